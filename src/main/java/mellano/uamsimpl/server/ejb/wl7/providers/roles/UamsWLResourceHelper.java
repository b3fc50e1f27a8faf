package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsService;

import weblogic.security.spi.Resource;

/**
 * Helper service storing roles on weblogic resources
 */
public interface UamsWLResourceHelper extends UamsService
{
        /**
         * Sets list of principals to given role on given resource
         */
    public void setRole (Resource resource, String role, String[] principals) throws UamsException;

        /**
         * Removes role from given resource
         */
    public void removeRole (Resource resource, String role) throws UamsException;
    
        /**
         * Tests if role is exist on given resource
         */
    public boolean roleExists (Resource resource, String role) throws UamsException;
    
        /**
         * Gets list of principals for given role on given resource.
         *        
         * @param resource, resource which to looking for role
         * @param role, role name
         * @return enumeration of Strings, names of principals.
         */
    public UamsEnumeration getPrincipalsForRole (Resource resource, String role)  throws UamsException ;

        /**
         * Gets list of roles on given resource
         * @param resource, resource which to looking for roles
         * @return enumeration of Strings, names of roles.
         */
    public UamsEnumeration getRoles (Resource resource) throws UamsException ;
    
}
