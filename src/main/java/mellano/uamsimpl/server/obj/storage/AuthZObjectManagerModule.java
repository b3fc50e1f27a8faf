/*
 * Gates every object manager call behind a role check. init reads allow and deny role lists, a
 * deny-priority flag and a required role hierarchy service. The AuthZObjectManager service calls
 * checkPermission before forwarding each of its six operations to the delegate through the
 * superclass. checkPermission asks the role hierarchy whether the session holds a listed role, and
 * a refused call raises UamsSecurityException without reaching the delegate.
 */
package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;

public class AuthZObjectManagerModule extends DelegationObjectManagerModule 
{
    /**
     * These are the keys that init reads: the two role lists are string arrays, and
     * role.hierarchy.service names a service looked up in the management context.
     */
    public static final String PN_ALLOW_ROLE_LIST = "allow.roles"; 
    public static final String PN_DENY_ROLE_LIST = "deny.roles";
    public static final String PN_DENY_PRIORITY = "deny.priority";
    public static final String PN_ROLE_HIERARCHY = "role.hierarchy.service"; 

    /**
     * This is used when deny.priority is absent, so by default a deny-list match overrides any
     * allow-list match.
     */
    public static final boolean DEFAULT_DENY_PRIORITY = true;
    /**
     * Construct and initializes the AuthZObjectManagerModule instance.
     */
    public AuthZObjectManagerModule()
    {
        super();
    }

    public void init(UamsModuleManagmentContext context,UamsConfigProperties props) throws UamsOperationException
    {
		// This runs first so the delegate and service exist; the service reads the fields set
		// below only when it is called, so setting them afterwards still takes effect.
		super.init(context,props);

        allow_roles = props.getStringArray(PN_ALLOW_ROLE_LIST,null);
        deny_roles = props.getStringArray(PN_DENY_ROLE_LIST,null);
        deny_priority = props.getBoolean(PN_DENY_PRIORITY, DEFAULT_DENY_PRIORITY);

        String role_hierarchy_name = props.getString(PN_ROLE_HIERARCHY,null);
        // Unlike the role lists, the hierarchy service is mandatory: a missing name or a failed
        // lookup aborts init with UamsConfigurationException.
        if( role_hierarchy_name == null ) throw new UamsConfigurationException("Role Hieararchy service not configured.");
        roleHierarchy = (UamsRoleHierarchyService) context.lookup(role_hierarchy_name);
        if( roleHierarchy == null ) throw new UamsConfigurationException("Role Hieararchy service "+
                                                                  role_hierarchy_name+" not found.");
    }

    public void terminate() throws UamsOperationException
    {
        super.terminate();
        roleHierarchy = null;
    }
    
    protected UamsService createService()
    {
        return new AuthZObjectManager();
    }

    protected class AuthZObjectManager extends DelegationObjectManagerModule.DelegationManagerService 
    {
        protected AuthZObjectManager()
        { 
            super(); 
        }

        /**
         * An empty or missing allow list admits everyone, even a null session. Otherwise the
         * session must pass isInRole for at least one listed role, checked in order until the
         * first hit.
         */
        protected boolean ifAllow(Object session) throws UamsException
        {
            if( allow_roles == null || allow_roles.length == 0 ) return true;
            if( session == null ) throw new UamsIllegalArgumentException("Session is null.");
            UamsSession sess = null;
            // Only a non-UamsSession argument fails here, and its ClassCastException is rethrown
            // as UamsIllegalArgumentException with the same message.
            try { sess = (UamsSession) session; }
            catch( Exception ex ) { throw new UamsIllegalArgumentException(ex.getMessage()); }

            for( int i=0;i<allow_roles.length;i++ )
                if( roleHierarchy.isInRole(sess,sess,allow_roles[i]) ) 
                    return true;
            return false; 
        }

        /**
         * This mirrors ifAllow with the opposite default: an empty or missing deny list denies no
         * one, and otherwise any matching role denies.
         */
        protected boolean ifDeny(Object session) throws UamsException
        {
            if( deny_roles == null || deny_roles.length == 0 ) return false;
            if( session == null ) throw new UamsIllegalArgumentException("Session is null.");
            UamsSession sess = null;
            try { sess = (UamsSession) session; }
            catch( Exception ex ) { throw new UamsIllegalArgumentException(ex.getMessage()); }

            for( int i=0;i<deny_roles.length;i++ )
                if( roleHierarchy.isInRole(sess,sess,deny_roles[i]) )
                    return true;

            return false; 
        }

        /**
         * With deny_priority true, a session holding both an allowed and a denied role is refused.
         * With deny_priority false, only the allow list is consulted, so the same session is
         * admitted.
         */
        protected boolean checkPermission(Object session) throws UamsException
        {
            if( deny_priority ) 
                if( ifDeny(session) ) return false;
                else return ifAllow(session);
            else return ifAllow(session);
        }

		/**
		 * All six operations follow this pattern: the check runs first, success forwards to the
		 * delegate, and failure throws UamsSecurityException.
		 */
		public void addObject(Object session,UamsObject object) throws UamsException
		{
            if( checkPermission(session) ) super.addObject(session,object);
            else throw new UamsSecurityException("Unsufficient permissions to access method.");
		}

		public void removeObject(Object session,String name) throws UamsException
		{
            if( checkPermission(session) ) super.removeObject(session,name);
            else throw new UamsSecurityException("Unsufficient permissions to access method.");
		}

		public UamsObject getObject(Object session,String name) throws UamsException
		{
            if( checkPermission(session) ) return super.getObject(session,name);
            else throw new UamsSecurityException("Unsufficient permissions to access method.");
		}

		public void setObject(Object sessId,UamsObject object) throws UamsException
		{
            if( checkPermission(sessId) ) super.setObject(sessId,object);
            else throw new UamsSecurityException("Unsufficient permissions to access method.");
		}

		public UamsEnumeration  getObjects(Object sessId,String filter,long max) 
                    throws UamsException
		{
            if( checkPermission(sessId) ) return super.getObjects(sessId,filter,max);
            else throw new UamsSecurityException("Unsufficient permissions to access method.");
		}

		public UamsEnumeration getNames(Object sessId,String filter,long max)
                    throws UamsNotActiveException,UamsException
		{
            if( checkPermission(sessId) ) return super.getNames(sessId,filter,max);
            else throw new UamsSecurityException("Unsufficient permissions to access method.");
		}
    }

    protected String[] allow_roles;
    protected String[] deny_roles;
    protected boolean deny_priority;
    protected UamsRoleHierarchyService roleHierarchy;
}
