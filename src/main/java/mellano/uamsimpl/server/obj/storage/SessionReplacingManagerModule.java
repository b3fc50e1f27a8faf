/*
 * Resolves the session argument before it reaches the delegate, so callers may pass a session id
 * string instead of a UamsSession. Write operations always resolve it. getObject, getObjects and
 * getNames resolve it only when get.replace is true (default false), and otherwise forward the
 * argument as given.
 */
package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

public class SessionReplacingManagerModule extends DelegationObjectManagerModule{	
  public static final String PN_SESSION_CTRL_SERVICE = "sess.ctrl.service"; 
  public static final String PN_REPLACE_ON_GET = "get.replace"; 
  public static final boolean DEFAULT_REPLACE_ON_GET = false;
    
  public SessionReplacingManagerModule(){
	 super();
   }
  
  public void init(UamsModuleManagmentContext context,UamsConfigProperties props) 
		throws UamsOperationException{
    // This runs first so the delegate and service exist; the session control service is then
    // required, and a missing key or failed lookup aborts init.
    super.init(context,props);
    
    String ctrlService = props.getString(PN_SESSION_CTRL_SERVICE,null);
    if(ctrlService == null) 
      throw new UamsConfigurationException(PN_SESSION_CTRL_SERVICE+"is not configured.");
    m_sess_ctrl = (UamsSessionCtrlService) context.lookup(ctrlService);
    if(m_sess_ctrl == null) 
      throw new UamsOperationException("Session control service "+ctrlService+" was not found.");
    
    m_replaceOnGet = props.getBoolean(PN_REPLACE_ON_GET,DEFAULT_REPLACE_ON_GET);
  }

  protected UamsService createService(){
    return new SessionReplaceService();
  }

  protected class SessionReplaceService extends DelegationObjectManagerModule.DelegationManagerService {
		protected SessionReplaceService(){super();}
        
		public UamsObject getObject(Object sess,String name) 
						throws UamsException{
		  // With get.replace off, a string id reaches the delegate unchanged.
		  if(m_replaceOnGet) sess = getSession(sess);
		  return super.getObject(sess,name);
		}
		
		public void addObject(Object sess,UamsObject object) 
						throws UamsException{
            // An argument that cannot be resolved is forwarded as null rather than rejected here,
            // leaving the delegate to handle a null session.
            super.addObject(getSession(sess),object);
		}
		
		public void setObject(Object sess,UamsObject object) 
						throws UamsException{
             super.setObject(getSession(sess),object);
		}
		
		public void removeObject(Object sess,String id) 
						throws UamsException{
             super.removeObject(getSession(sess),id);
		}

        public UamsEnumeration  getObjects(Object sess,String pattern,long max) 
                        throws UamsException{
		  if(m_replaceOnGet) sess = getSession(sess);
          return super.getObjects(sess,pattern,max);
        }

		public UamsEnumeration getNames(Object sess,String pattern,long max)
						throws UamsNotActiveException,UamsException{
		  if(m_replaceOnGet) sess = getSession(sess);
          return super.getNames(sess,pattern,max);
		}

		/**
		 * A UamsSession passes through as is, and a String is looked up through the control
		 * service with a null caller session. Any other type, null, or a lookup that throws
		 * UamsException yields null.
		 */
		protected Object getSession(Object sess){
		  if(sess instanceof UamsSession) return sess;
          if(!(sess instanceof  String )) return null;
          try{ return m_sess_ctrl.getSession(null,(String) sess); }
          catch(UamsException e){}
          return null;
        }
  }

  protected UamsSessionCtrlService m_sess_ctrl = null;
  protected boolean m_replaceOnGet;
}
