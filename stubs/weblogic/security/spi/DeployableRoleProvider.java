/*
 * Stand-in for WebLogic Server's weblogic.security.spi.DeployableRoleProvider (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.spi;

/**
 * A role provider that keeps the roles deployed applications declare.
 */
public interface DeployableRoleProvider extends SecurityProvider
{
    public RoleMapper getRoleMapper();

    /** Grants the role on the resource to the named users and groups. */
    public void deployRole(Resource resource, String role, String[] principals) throws RoleCreationException;

    public void undeployRole(Resource resource, String role) throws RoleRemovalException;
}
