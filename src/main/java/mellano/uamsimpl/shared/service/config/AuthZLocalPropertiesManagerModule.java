package mellano.uamsimpl.shared.service.config;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;

import java.util.Hashtable;

/** The Authorization LocalPropertiesManager module delegates to another LocalPropertiesManager service,
  * using the roles hierarchy service to check which role player is allowed or denied to invoke the configuration methods.
   *
   *<p><table border cellpadding=3 width="100%">
   *<tr><th align="left">Property name</th>
   *    <th align="left">Argument type</th>
   *    <th align="left">Required</th>
   *    <th align="left">Default</th>
   *    <th align="left">Comment</th>
   *</tr>
   * <tr><td valign="top">allow.roles</td>
   *    <td valign="top">java.lang.String array (comma delimited)</td>
   *    <td valign="top">NO</td>
   *    <td master="top">&nbsp;</td>
   *    <td valign="top">
   *     <ul><li>List of names of allow roles</li>
   *         <li>Used to determine if authenticated session is allowed to invoke the configuration methods</li>
   *         <li>If not specified, no role player is allowed to access the configuration service methods.</li>
   *     </ul>
   *    </td>
   * </tr>
   * <tr><td valign="top">deny.roles</td>
   *    <td valign="top">java.lang.String array (comma delimited)</td>
   *    <td valign="top">NO</td>
   *    <td master="top">&nbsp;</td>
   *    <td valign="top">
   *     <ul><li>List of names of deny roles</li>
   *         <li>Used to determine if authenticated session is denied to invoke the configuration methods</li>
   *         <li>If deny.priority is TRUE, a role player containing one of these roles is denied access even if it contains one of the allow roles.</li>
   *     </ul>
   *    </td>
   * </tr>
   * <tr><td valign="top">deny.priority</td>
   *    <td valign="top">boolean</td>
   *    <td valign="top">NO</td>
   *    <td master="top">true</td>
   *    <td valign="top">
   *     <ul><li>Defines which role list has priorty, allow or deny</li>
   *     </ul>
   *    </td>
   * </tr>
   * <tr><td valign="top">role.hierarchy.service</td>
   *    <td valign="top">java.lang.String</td>
   *    <td valign="top">YES</td>
   *    <td master="top">&nbsp;</td>
   *    <td valign="top">
   *     <ul><li>Service name for the Role Hierarchy service</li>
   *     </ul>
   *    </td>
   * </tr>
   * <tr><td valign="top">expose.read.methods</td>
   *    <td valign="top">boolean</td>
   *    <td valign="top">NO</td>
   *    <td master="top">false</td>
   *    <td valign="top">
   *     <ul><li>If set to true, read operations (get, getEntries) will not check the role hierarchy, but other operations (putAll, remove, removeAll, set) stays protected.</li>
   *     </ul>
   *    </td>
   * </tr>
   *</table></p>
   */
public class AuthZLocalPropertiesManagerModule extends DelegationLocalPropertiesManagerModule
{
    /** Property name. List of allow roles */
    public static final String PN_ALLOW_ROLE_LIST = "allow.roles";
    /** Property name. List of deny roles */
    public static final String PN_DENY_ROLE_LIST = "deny.roles";
    /** Property name. Deny priorty */
    public static final String PN_DENY_PRIORITY ="deny.priority";
    /** Property name. Role hierarchy service name */
    public static final String PN_ROLE_HIERARCHY = "role.hierarchy.service";
    /** Property name. Expose read methods */
    public static final String PN_EXPOSE_READ = "expose.read.methods";
    /** Default deny priority */
    public static final boolean DEFAULT_DENY_PRIORITY = true;
    /** Deafult expose read */
    public static final boolean DEFAULT_EXPOSE_READ = false;

    /** List of roles allowed to use the service */
    protected String[] allowRoles;
    /** List of roles denied from using the service */
    protected String[] denyRoles;
    /** Tells whitch list has the priority over the other (allow or deny role list) */
    protected boolean denyPriority;
    /** Reference to roles hierarchy service */
    protected UamsRoleHierarchyService roleHierarchy;
    /** contail the parameter value for expose read method */
    protected boolean exposeRead;

    public void init(UamsModuleManagmentContext modManContext, UamsConfigProperties properties) throws UamsOperationException
    {
        // super.init looks up the delegate and already creates the service. The service reads the
        // fields below when called, so setting them afterwards is enough.
        super.init(modManContext, properties);

        String roleHierarchyServiceName = properties.getString(PN_ROLE_HIERARCHY,null);
        // The role hierarchy service is required; without it no permission check can be made.
        if (roleHierarchyServiceName==null)throw new UamsConfigurationException("Not configured: "+PN_ROLE_HIERARCHY);
        roleHierarchy = (UamsRoleHierarchyService)modManContext.lookup(roleHierarchyServiceName);
        if (roleHierarchy==null)throw new UamsConfigurationException("Service not found: "+roleHierarchyServiceName);

        // A missing or empty allow list makes every permission check fail. A missing or empty deny
        // list denies nobody.
        allowRoles = properties.getStringArray(PN_ALLOW_ROLE_LIST,null);
        denyRoles = properties.getStringArray(PN_DENY_ROLE_LIST,null);
        // When deny.priority is false, deny.roles is never consulted.
        denyPriority = properties.getBoolean(PN_DENY_PRIORITY,DEFAULT_DENY_PRIORITY);
        exposeRead = properties.getBoolean(PN_EXPOSE_READ,DEFAULT_EXPOSE_READ);
    }

    /** Creates service instance.
     */
    protected UamsService createService()
    {
        return new AuthZLocalPropertiesManagerImpl();
    }

    /** This method terminate the implemented service
     * @throws UamsOperationException if an error occurs while terminating the implemented service.
     */
    public void terminate() throws UamsOperationException
    {
        // super.terminate clears the service and the delegate before the role hierarchy is
        // released.
        super.terminate();
        roleHierarchy = null;
    }

    /** This class is the implementation of the Authorization LocalPropertiesManager service */
    public class AuthZLocalPropertiesManagerImpl extends DelegationLocalPropertiesManagerModule.DelegationLocalPropertiesManagerService
    {
        public AuthZLocalPropertiesManagerImpl()
        {
            super();
        }

        public String get(Object session, String name, String defaultValue) throws UamsSecurityException, UamsOperationException
        {
            // With exposeRead set, this read skips the role check entirely.
            if(!exposeRead)
               if (!checkPermission(session))throw new UamsSecurityException("Unsufficient permissions to access method");
            return super.get(session,name,defaultValue);
        }

        public Hashtable getEntries(Object session) throws UamsSecurityException, UamsOperationException
        {
            // The role check runs even when exposeRead is set, so its errors, such as a null
            // session with roles configured, still propagate from here.
            if (checkPermission(session))
            {
                return super.getEntries(session);
            } else if(exposeRead)
            {
                // Read-only callers get a shallow clone, so adding or removing keys in it does not
                // reach the table the delegate returned. Permitted callers get that table as it
                // is.
                Hashtable result = super.getEntries(session);
                return (Hashtable)(result==null ? null : result.clone());
            } else
            {
                throw new UamsSecurityException("Unsufficient permissions to access method");
            }
        }

        /**
         * Write methods are always checked, whatever expose.read.methods says.
         */
        public void putAll(Object session, Hashtable entries) throws UamsSecurityException, UamsOperationException
        {
            if (checkPermission(session))
            {
                super.putAll(session,entries);
            } else
            {
                throw new UamsSecurityException("Unsufficient permissions to access method");
            }
        }

        public void remove(Object session, String key) throws UamsSecurityException, UamsIllegalArgumentException, UamsOperationException
        {
            if (checkPermission(session))
            {
                super.remove(session,key);
            } else
            {
                throw new UamsSecurityException("Unsufficient permissions to access method");
            }
        }

        public void removeAll(Object session) throws UamsSecurityException, UamsOperationException
        {
            if (checkPermission(session))
            {
                super.removeAll(session);
            } else
            {
                throw new UamsSecurityException("Unsufficient permissions to access method");
            }
        }

        public void set(Object session, String key, String value) throws UamsSecurityException, UamsIllegalArgumentException, UamsOperationException
        {
            if (checkPermission(session))
            {
                super.set(session,key,value);
            } else
            {
                throw new UamsSecurityException("Unsufficient permissions to access method");
            }

        }

        /** This method check if the session is in one of the allow.roles in the role hierarchy.
         * @param session The session to validate
         * @return true if role is in one of the allow.roles, otherwise false.
         * @throws UamsException
         */
        protected boolean ifAllow(Object session) throws UamsException
        {
            // Returns false for a missing or empty allow list, so nobody is allowed. The session
            // is validated only when there are roles to check.
            if(allowRoles != null && allowRoles.length != 0)
            {
                if (session == null)
                {
                    throw new UamsIllegalArgumentException("Session is null");
                }
                // A UamsSession is itself the role player and a String is passed as the player
                // name; any other type is rejected.
                if ( session instanceof UamsSession)
                {
                    return checkRoles(session,(UamsRolePlayer)session,allowRoles);
                } else if (session instanceof String)
                {
                    return checkRoles(session,(String)session,allowRoles);
                }
                else throw new UamsIllegalArgumentException("Unknown session object");
            }
            return false;
        }

        /** This method check if the session is in one of the deny.roles in the role hierarchy.
         * @param session The session to validate
         * @return true if role is in one of the deny.roles, otherwise false.
         * @throws UamsException
         */
        protected boolean ifDeny(Object session) throws UamsException
        {
            // Returns false for a missing or empty deny list, so nobody is denied.
            if( denyRoles != null && denyRoles.length != 0)
            {
                if (session == null)
                {
                    throw new UamsIllegalArgumentException("Session is null");
                }
                if ( session instanceof UamsSession)
                {
                    return checkRoles(session,(UamsRolePlayer)session,denyRoles);
                } else if (session instanceof String)
                {
                    return checkRoles(session,(String)session,denyRoles);
                }
                else throw new UamsIllegalArgumentException("Unknown session object");
            }
            return false;
        }

        /**
         * Stops at the first listed role the player holds, and returns false for zero roles.
         */
        private boolean checkRoles(Object session, UamsRolePlayer rp, String[] roles) throws UamsException
        {
            for (int i=0; i<roles.length; i++)
            {
                if(roleHierarchy.isInRole(session,rp,roles[i]))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same as the overload above, for a player given by name.
         */
        private boolean checkRoles(Object session, String rp, String[] roles) throws UamsException
        {
            for (int i=0; i<roles.length; i++)
            {
                if(roleHierarchy.isInRole(session,rp,roles[i]))
                {
                    return true;
                }
            }
            return false;
        }

        /** This method check both allow and deny
         * @param session The principal to check
         * @throws UamsOperationException
         * @throws UamsSecurityException
         * @return true if session is allowed, otherwise false.
         */
        protected boolean checkPermission(Object session)throws UamsOperationException, UamsSecurityException
        {
            try
            {
                // Deny is checked first, so a player holding both an allow and a deny role is
                // refused. Example: allow [admin], deny [guest], player in both -> false.
                if(denyPriority)
                {
                    if(ifDeny(session))
                    {
                        return false;
                    } else
                    {
                        return ifAllow(session);
                    }
                } else
                {
                    // Deny roles play no part in this branch.
                    return ifAllow(session);
                }
            } catch (UamsOperationException ex)
            {
                // Operation and security exceptions pass through unchanged. Every other
                // UamsException is rewrapped as an operation exception carrying its nested
                // message.
                throw ex;
            } catch (UamsSecurityException ex)
            {
                throw ex;
            } catch (UamsException ex)
            {
                throw new UamsOperationException(UamsException.getNestedMessage(ex));
            }
        }
    }
}
