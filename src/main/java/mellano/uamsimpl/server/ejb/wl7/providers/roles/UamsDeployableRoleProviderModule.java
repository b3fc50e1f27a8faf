/*
 * Exposes a WebLogic DeployableRoleProvider as a UAMS module service that writes role definitions
 * into a role storage service. init reads the storage service name from the configuration and
 * looks it up in the management context. It then builds the provider, picking the tracing subclass
 * when the inherited toTrace flag is set. deployRole and undeployRole forward to that storage and
 * turn UamsException into the WebLogic role exceptions. The inner provider reads the enclosing
 * module's database field, so it only works between init and terminate.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.trace.UamsTraceModule;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.DeployableRoleProvider;
import weblogic.security.spi.Resource;
import weblogic.security.spi.RoleCreationException;
import weblogic.security.spi.RoleMapper;
import weblogic.security.spi.RoleRemovalException;
import weblogic.security.spi.SecurityServices;

/**
 * weblogic Deployable Role Provider implementation with UAMS API
 */
public class UamsDeployableRoleProviderModule extends UamsTraceModule
{
    /**
     * Configuration key whose value is the name under which the role storage service is registered
     * in the management context.
     */
    public static final String PN_ROLE_STORAGE = "role.storage";
        // Property name : UamsService name for RoleStorage

    protected UamsWLResourceHelper database = null;
    /**
     * Provider built by createService as the last step of init; null before init and after
     * terminate.
     */
    protected UamsService service = null;
    
    public UamsModuleDescriptor introduce ()
    {
        return null;
    }

    public void init (UamsModuleManagmentContext ctx, 
                      UamsConfigProperties config) throws UamsOperationException
    {
        // Base init runs before anything else here; createService later reads the inherited
        // toTrace flag.
        super.init (ctx, config);

        // No default is given, so a missing key yields null and init stops with a configuration
        // error instead of using any fallback storage.
        String dbf = config.getString (PN_ROLE_STORAGE, null);
        if (dbf == null)
            {
            throw new UamsConfigurationException ("Not configured: " + PN_ROLE_STORAGE);
            }

        // The looked-up service must implement UamsWLResourceHelper; a service of another type
        // under this name fails with ClassCastException rather than the not-found error below.
        database = (UamsWLResourceHelper)ctx.lookup (dbf);
        if (database == null)
            {
            throw new UamsOperationException ("Role storage " + dbf + " was not found.");
            }

        // Built after database is set, because the provider's methods reach database through the
        // enclosing instance.
        service = createService ();
    }

    protected UamsService createService ()
    {
        // With tracing on, each provider call is logged and then delegated to the plain
        // implementation, so both variants store roles the same way.
        return toTrace ? (UamsService)new UamsTraceDeployableRoleProvider() : (UamsService)new UamsDeployableRoleProvider();
    }
    
    /**
     * Drops both references; a provider handed out earlier still points at this module, whose
     * database is now null, so it must not be used after terminate.
     */
    public void terminate () throws UamsOperationException
    {
        database = null;
        service = null;
    }

    public UamsService getService ()
    {
        return service;
    }

    /**
       UamsDeployableRoleProvider implementation
     */
    protected class UamsDeployableRoleProvider implements DeployableRoleProvider, UamsService
    {
        public RoleMapper getRoleMapper ()
        {
            return  null;
        }

        public String getDescription ()
        {
            return null;
        }

        public void initialize(ProviderMBean mbean, SecurityServices services)
        {
        }

        public void shutdown()
        {
        }

        /**
         * The targets array is passed to the storage as the principal list of the role on this
         * resource.
         */
        public void deployRole(Resource resource, String role, String[] targets)
            throws RoleCreationException
        {
            try 
                {
                   database.setRole (resource, role, targets);
                }
            catch (UamsException u)
                {
                    // Only the nested message is carried over; the UamsException is not attached
                    // as a cause, so its stack trace does not reach WebLogic.
                    throw new RoleCreationException (UamsException.getNestedMessage (u));
                }
        }

        public void undeployRole(Resource r, String role) throws RoleRemovalException
        {
            try 
                {
                    database.removeRole (r, role);
                }
            catch (UamsException u)
                {
                    // Same conversion as in deployRole: only the nested message survives in the
                    // RoleRemovalException.
                    throw new RoleRemovalException (UamsException.getNestedMessage (u));
                }
        }
    }
    
    protected class UamsTraceDeployableRoleProvider extends UamsDeployableRoleProvider
    {
        /**
         * Class name used as the source label in every trace entry written by this subclass.
         */
        private String className = UamsTraceDeployableRoleProvider.class.getName();

        protected UamsTraceDeployableRoleProvider ()
        {
            super ();
        }

        public RoleMapper getRoleMapper ()
        {
            DebugLog.log ("N/A", className , "getRoleMapper", "");
            return super.getRoleMapper();
        }

        public String getDescription ()
        {
            DebugLog.log ("N/A", className , "getDescription", "");
            return super.getDescription ();
        }

        public void initialize(ProviderMBean mbean, SecurityServices services)
        {
            DebugLog.log ("N/A", className , "initialize", "");
            super.initialize (mbean, services);
        }

        public void shutdown()
        {
            DebugLog.log ("N/A", className , "shutdown", "");
            super.shutdown ();
        }

        public void deployRole(Resource resource, String role, String[] targets)
            throws RoleCreationException
        {
            // The log shows the resource and role but not the target principals.
            DebugLog.log ("N/A", className , "deployRole", "resource: " + resource + "\n role: " + role);
            super.deployRole (resource, role, targets);
        }

        public void undeployRole(Resource resource, String role) throws RoleRemovalException
        {
            DebugLog.log ("N/A", className , "undeployRole", "resource: " + resource + "\n role: " + role);
            super.undeployRole (resource, role);
        }
    }

}
