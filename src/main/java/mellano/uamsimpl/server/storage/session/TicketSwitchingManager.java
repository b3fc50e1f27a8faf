package mellano.uamsimpl.server.storage.session;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.server.storage.DelegationManagerImpl;

/**
 *  Delegating manager which looks up users by the "ticket" property of the session with the given id,
 *  falling back to the id itself when no such session exists.
 */
public class TicketSwitchingManager extends DelegationManagerImpl {

   /**
    *  the name of the property controlling the delegated UamsManager class name
    */
   public static final String PN_DELEGATED_UAMSMANAGER_CLASS = "uamsmanager.session.adapter.delegate";

   protected UamsSessionCtrlService sessionService = null;
   protected Object m_secret = null;

   public TicketSwitchingManager() throws UamsException {
      String delClass = null;
      UamsManager mgr = null;
      delClass = UamsSystem.getProperty(PN_DELEGATED_UAMSMANAGER_CLASS, null);
      try {
         mgr = (UamsManager) Class.forName(delClass).newInstance();
      } catch (Exception e) {
         String trace = UamsException.getNestedMessage("Failed to get delegated manager.", e);
         System.out.println(trace);
         throw new UamsOperationException(trace);
      }
      setManager(mgr);
      sessionService = UamsSessionCtrl.getSessionCtrlService();
   }


   public UamsUser getUser(Object caller, String id) throws UamsNotFoundException, UamsException {
      String username = null;
      String ticket = null;
      try {
         ticket = (String) sessionService.getSession(m_secret, id).getProperty("ticket", id);
         username = ticket;
      } catch (UamsNotFoundException unfe) {
         username = id;
      }
      return super.getUser(caller, username);
   }
}
