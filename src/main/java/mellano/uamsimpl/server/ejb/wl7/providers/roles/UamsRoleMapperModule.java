/*
 * Maps a WebLogic Subject to UAMS security roles on a requested resource. Based on use.sessions,
 * init looks up a session control service or an object manager; it also looks up a role storage, a
 * ticket helper and a role hierarchy service, then builds a plain or tracing RoleMapper. For each
 * request the mapper treats principal names as tickets and takes the role player of the first
 * valid one. It then walks the resource, its parents and finally the resource-less entries, adding
 * each stored role when the hierarchy service puts the player in any of that role's principal
 * names. The inner mappers read the outer module's fields.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.trace.UamsTraceModule;

import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;
import weblogic.security.spi.RoleMapper;

/**
 * weblogic RoleMapper implementation with UAMS API
 */
public class UamsRoleMapperModule extends UamsTraceModule
{
    /**
     * Configuration key naming the object manager service; read only when use.sessions is false.
     */
    public static final String PN_OBJECT_MANAGER = "object.manager";
        // Property name : UamsService name for ObjectManager

    public static final String PN_SESS_CTRL = "session.ctrl";
        // Property name : UamsService name for SessionControl

    public static final String PN_ROLE_STORAGE = "role.storage";
        // Property name : UamsService name for RoleStorage

    public static final String PN_TICKET_HELPER = "ticket.helper";
        // Property name : UamsService name for ticket helper

    public static final String PN_ROLE_HIERARCHY = "role.hierarchy";
        // Property name : UamsService name for role hierarchy service


    public static final String PN_USE_UAMS_PRINCIPAL = "use.uams.principal";
        // Property name : if true, only mellano.uams.UamsPrincipalImpl principals
        // are used to resolve roles, otherwise any principal of the subject

    public static final boolean DEFAULT_USE_UAMS_PRINCIPAL = true;

    /**
     * Selects which of the two player sources init looks up; only the selected one is required in
     * the configuration.
     */
    public static final String PN_USE_SESSION = "use.sessions";
        // Property name : if true - role players are taken from sessions, otherwise - from the object manager

    public static final boolean DEFAULT_USE_SESSION = true;

    /**
     * Shared empty result returned whenever no role applies; being unmodifiable, callers cannot
     * add to it and affect later calls.
     */
    private static final Map NO_ROLES = Collections.unmodifiableMap (new HashMap (1));

    protected UamsTicketHelper ticket_helper = null;
    /**
     * Passed as the first argument to every ticket helper, session control and object manager
     * call; this file never assigns it, so it stays null here.
     */
    protected Object m_secret = null;

    protected UamsObjectManager manager = null;
    protected UamsSessionCtrlService sessCtrl = null;
    protected boolean useSess = true;
    protected UamsWLResourceHelper database = null;
    protected UamsRoleHierarchyService role_helper = null;
    protected boolean use_uams_principal = true;
    protected UamsService service = null;
    
    public UamsModuleDescriptor introduce ()
    {
        return null;
    }

    public void init (UamsModuleManagmentContext ctx, 
                      UamsConfigProperties config) throws UamsOperationException
    {
        super.init (ctx, config);

        String f;

        // Only one of sessCtrl and manager is set; getRolePlayer branches on the same flag, so it
        // never uses the field left null.
        useSess = config.getBoolean (PN_USE_SESSION, DEFAULT_USE_SESSION);
        if (useSess)
            {
            f = config.getString (PN_SESS_CTRL, null);
            if (f == null)
                {
                throw new UamsConfigurationException ("Not configured: " + PN_SESS_CTRL);
                }

            sessCtrl = (UamsSessionCtrlService)ctx.lookup (f);
            if (sessCtrl == null)
                {
                throw new UamsOperationException ("Session control " + f + " was not found.");
                }
            }
        else
            {
            f = config.getString (PN_OBJECT_MANAGER, null);
            if (f == null)
                {
                throw new UamsConfigurationException ("Not configured: " + PN_OBJECT_MANAGER);
                }
        
            manager = (UamsObjectManager)ctx.lookup (f);
            if (manager == null)
                {
                throw new UamsOperationException ("Object manager " + f + " was not found.");
                }
            }

        // Role storage, ticket helper and role hierarchy are required in both modes: a missing
        // name raises UamsConfigurationException, a failed lookup UamsOperationException.
        f = config.getString (PN_ROLE_STORAGE, null);
        if (f == null)
            {
            throw new UamsConfigurationException ("Not configured: " + PN_ROLE_STORAGE);
            }

        database = (UamsWLResourceHelper)ctx.lookup (f);
        if (database == null)
            {
            throw new UamsOperationException ("Role storage " + f + " was not found.");
            }

        f = config.getString (PN_TICKET_HELPER, null);
        if (f == null)
            {
            throw new UamsConfigurationException ("Not configured: " + PN_TICKET_HELPER);
            }

        ticket_helper = (UamsTicketHelper)ctx.lookup (f);
        if (ticket_helper == null)
            {
            throw new UamsOperationException ("Ticket helper " + f + " was not found.");
            }

        f = config.getString (PN_ROLE_HIERARCHY, null);
        if (f == null)
            {
            throw new UamsConfigurationException ("Not configured: " + PN_ROLE_HIERARCHY);
            }

        role_helper = (UamsRoleHierarchyService)ctx.lookup (f);
        if (role_helper == null)
            {
            throw new UamsOperationException ("Role hierarchy service " + f + " was not found.");
            }

        // A missing key falls back to true, so by default only UamsPrincipalImpl principals are
        // tried as tickets.
        use_uams_principal = config.getBoolean (PN_USE_UAMS_PRINCIPAL, DEFAULT_USE_UAMS_PRINCIPAL);

        // Created after every service field is set, since the mapper reads them through the
        // enclosing instance.
        service = createService ();
    }

    protected UamsService createService ()
    {
        return toTrace ? (UamsService)new UamsTraceRoleMapper() : (UamsService)new UamsRoleMapper();
    }
    
    /**
     * Clears manager, database, ticket_helper and service; sessCtrl and role_helper keep their
     * references.
     */
    public void terminate () throws UamsOperationException
    {
        manager = null;
        database = null;
        ticket_helper = null;
        service = null;
    }

    public UamsService getService ()
    {
        return service;
    }

    /**
       UamsRoleMapper implementation
     */
    protected class UamsRoleMapper implements RoleMapper, UamsService
    {
        /**
         * Decides which security roles apply to the given subject on the
         * given resource. The roles stored for the resource and each of its
         * parent resources are checked, followed by the roles stored without
         * a resource (null).
         * 
         * @param subject subject of the request
         * @param request requested resource
         * @param context additional info for the request
         * 
         * @return a map of role names to security roles, or an empty map
         * if no role player was found for the subject or no role applies
         */
        public Map getRoles (Subject subject, Resource request, ContextHandler context)
        {
            // Keyed by role name, so a role found on several resource levels appears only once.
            Map roles = new HashMap ();
            UamsRolePlayer player = getRolePlayer (subject);
            if (player == null)
                {
                // No principal held a valid ticket, or the player lookup failed.
                return NO_ROLES;
                }
            // For a request with parent P and grandparent G this checks the request, then P, then
            // G, stopping when getParentResource returns null.
            for (Resource r = request; r != null; r = r.getParentResource())
                {
                getRoles (r, player, roles);
                }

            getRoles (null, player, roles);//Null means all roles
            
            // An empty result is swapped for the shared NO_ROLES map.
            return roles.isEmpty() ? NO_ROLES : roles;
        }

        protected UamsRolePlayer getRolePlayer (Subject subject)
        {
            UamsRolePlayer player = null;
            String ticket;

            Set s;
            // With the flag off, every principal of the subject has its name tried as a ticket,
            // whatever its class.
            if (use_uams_principal)
                {
                s = subject.getPrincipals (UamsPrincipalImpl.class);
                }
            else
                {
                s = subject.getPrincipals ();
                }
            
            for (Iterator i = s.iterator (); i.hasNext (); )
                {
                Principal p = (Principal)i.next ();
                // The principal's name is used as the ticket string for validation and lookup.
                ticket = p.getName ();
                boolean valid = false;
                try
                    {
                    valid = ticket_helper.isValid (m_secret, ticket);
                    }
                catch (UamsException u)
                    {
                    u.printStackTrace ();
                    // A failing validity check aborts the whole role lookup with an Error. A
                    // failure in the later session or object lookup instead makes this method
                    // return null.
                    throw new Error (UamsException.getNestedMessage (u));
                    }
                
                if (!valid)
                    {
                    // Invalid tickets are skipped and the next principal is tried.
                    continue;
                    }
                try
                    {
                    if (useSess)
                        {
                        player = sessCtrl.getSession (m_secret, ticket);
                        // Each role lookup also resets the session's idle time for this ticket.
                        sessCtrl.resetIdleTime (m_secret, ticket);
                        }
                    else
                        {
                        player = (UamsRolePlayer)manager.getObject (m_secret, ticket);
                        }
                    // The first valid ticket wins; which one comes first follows the Set's
                    // iteration order, which this code does not fix.
                    break;
                    }
                catch (UamsException u)
                    {
                    // A lookup failure on a valid ticket ends the search with null without trying
                    // the remaining principals.
                    return null;
                    }
                }
            return player;
        }

        /**
         * Adds to map every role stored on r for which the player is in at least one of the role's
         * principal names; r may be null for the resource-less entries.
         */
        protected void getRoles (Resource r, UamsRolePlayer player, Map map)
        {
            try
                {
                String txt = "N/A";
                UamsEnumeration e = database.getRoles (r);
                for (; e.hasMore (); )
                    {
                    String role = (String)e.next ();
                    UamsEnumeration p = database.getPrincipalsForRole (r, role);
                    for (; p.hasMore (); )
                        {
                        try
                            {
                            // Each stored principal name is tested in turn. A failure on one is
                            // ignored and the next is tried. A second match only puts an equal
                            // role under the same key again.
                            if (isInRole (player, (String)p.next ()))
                                {
                                map.put (role, new UamsSecurityRoleImpl (role));
                                }
                            }
                        catch (UamsException x)
                            {
                            // continue
                            }
                        }
                    }
                }
            catch (UamsException u)
                {
                // A storage error ends the scan for this resource only; roles already added stay
                // in map and the caller still goes on to the next level.
                DebugLog.log (player instanceof UamsObject ? ((UamsObject)player).getName () : "N/A", u);
                }
        }

        protected boolean isInRole (UamsRolePlayer player, String role) throws UamsException
        {
            // The stored principal name is passed as the role to test against the player, with
            // null as the first argument.
            return role_helper.isInRole (null, player, role);
        }
    }

    protected class UamsTraceRoleMapper extends UamsRoleMapper
    {
        private String className = UamsTraceRoleMapper.class.getName();

        protected UamsTraceRoleMapper ()
        {
            super ();
        }

        public Map getRoles (Subject subject, Resource request, ContextHandler context)
        {
            // Collects principal names, each followed by a comma, for example "alice,bob," for two
            // principals.
            StringBuffer buf = new StringBuffer ();
            if (subject != null)
                {
                for (Object o : subject.getPrincipals())
                    {
                    if (o instanceof Principal) {
                        buf.append (((Principal)o).getName ()).append (',');
                    }
                    }
                }
            DebugLog.log ("N/A", className , "getRoles(subject, resource)", "subject = " + buf.toString() + "\tresource = " + request);
            return super.getRoles (subject, request, context);
        }

        protected void getRoles (Resource r, UamsRolePlayer player, Map map)
        {
            // Logged once per resource level, including the final call with a null resource.
            DebugLog.log ("N/A", className , "getRoles(resource, rolePleayer)", "\nrolePlayer : " + player + "\nresource = " + r);
            super.getRoles (r, player, map);
        }

        protected boolean isInRole (UamsRolePlayer player, String role) throws UamsException
        {
            boolean result = false;
            DebugLog.log ("N/A", className , "isInRole", "\nrolePlayer\t= " + player + "\nrole\t= " + role);
            try
                {
                result = super.isInRole (player, role);
                }
            catch (UamsException ex)
                {
                DebugLog.log ("N/A", ex);
                // Rethrown after logging, so the base class still skips this principal and goes on
                // to the next.
                throw ex;
                }
            DebugLog.log ("N/A", className , "isInRole", "Result is " + result);
            return result;
        }
    }
}
