/*
 * Answers ticket questions through a session control service: a ticket is recognized by its
 * prefix, and it is valid when the session control service finds a session for it that verifies.
 * init resolves the session control service by its configured name, which has no default and must
 * be set. The inner service reads that shared reference on each call, so it works only between
 * init and terminate. Wrapping and unwrapping raw bytes are not supported and always throw.
 */
package mellano.uamsimpl.server.authentication.login;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.utils.PrefixAdder;

/**
* Implements a simple authentication ticket helper
* backed by a session control service.
*/
public class TicketHelperModule extends UamsAbstractModule
{
    // Properties names
    public static final String PN_SESSION_CTRL_SERVICE = "sess_ctrl.service";


    // Properties

    protected String DEFAULT_SESSION_CTRL_SERVICE = null;

    /**
     * Stays null within this module and is passed as the secret to every session lookup, in place
     * of the caller's secret.
     */
    protected Object m_secret = null;
    protected UamsSessionCtrlService sessCtrl =  null;

    /**
     * Created during field initialization, so it exists before init has resolved the session
     * control service.
     */
    protected UamsService service = createService();

   // construction
   public TicketHelperModule(){ super(); }

   // UamsModule

   public UamsModuleDescriptor introduce()
   {
       return null;
   }

   public void init (UamsModuleManagmentContext ctx, UamsConfigProperties moduleProps)
                                             throws UamsOperationException
   {
      // Properties
      String propValue = moduleProps.getString( PN_SESSION_CTRL_SERVICE,
                                                DEFAULT_SESSION_CTRL_SERVICE);
      // The default is null, so this property must always be configured.
      if (propValue == null){
           throw new UamsConfigurationException("not configured: " +
                                               PN_SESSION_CTRL_SERVICE);
      }
      // The configured value is resolved as a service name through the management context.
      sessCtrl = (UamsSessionCtrlService) ctx.lookup(propValue);
      if (sessCtrl == null){
         throw new UamsOperationException("SessCtrl service not found: " +
                                               propValue);
      }
   }

   public void terminate() throws UamsOperationException
   {
      // Clears both references; getService returns null afterwards.
      sessCtrl = null;
      service = null;
   }
   public UamsService getService()
   {
      return service;
   }


   protected UamsService createService()
   {
      return new THelperService();
   }
   /////////////////////////////////////////////////////
   // Service's inner classes

   protected class THelperService implements UamsTicketHelper
   {

   public boolean isTicket(Object secret, String ticket)
   {
      // Checks only the ticket's format through its prefix and does not contact session control.
      return PrefixAdder.hasValidPrefix(ticket);
   }
   public boolean isValid(Object secret, String ticket)
   {
      boolean res = false;
      try{
         // Any exception, from a missing session or from a failed verify, yields false.
         sessCtrl.getSession(m_secret, ticket).verify();
         res = true;
      }catch (Exception e){
         // unknown or invalid ticket
      }

      return res;
   }

   public String getPrincipalName(Object secret, String ticket)
                           throws UamsException
   {
      String name = null;
      try{
         // Returns null when the ticket has no session or the lookup fails in any way.
         name = sessCtrl.getSession(m_secret, ticket).getUserName();
      }catch (Exception e){
         // unknown ticket: no principal
      }

      return name;
   }


   /**
    * Every call throws a not-implemented exception, as does unwrap below.
    */
   public String wrap(Object secret, byte[] toWrap) throws UamsException
   {throw new UamsNotImplementedException();}

   public byte[] unwrap(Object secret, String ticket)
                           throws UamsException
   { throw new UamsNotImplementedException(); }

   } // THelperService class.
}
