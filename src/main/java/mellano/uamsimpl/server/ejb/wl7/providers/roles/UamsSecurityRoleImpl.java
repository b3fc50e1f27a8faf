/*
 * Role value handed back to WebLogic by the role mapper. Equality and hash code depend only on the
 * role name, so two roles with the same name count as equal map keys.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import weblogic.security.service.SecurityRole;

/**
 * Security role descriptor
 */
class UamsSecurityRoleImpl implements SecurityRole
{
    private String roleName = null;
    /**
     * Computed once in the constructor as the name's hash plus 17; for the name "a" (hash 97) this
     * gives 114.
     */
    private int hashCode;
    
    UamsSecurityRoleImpl (String role)
    {
        super ();

        roleName = role;
        // The role name must not be null, since its hashCode is taken here.
        hashCode = role.hashCode () + 17;
    }

    public boolean equals (Object that)
    {
        if (that == null)
        {
            return false;
        }

        if (this == that)
        {
            return true;
        }

        if (!(that instanceof UamsSecurityRoleImpl))
        {
            return false;
        }

        UamsSecurityRoleImpl o = (UamsSecurityRoleImpl)that;
    
        // Names are compared case-sensitively, matching the String hash used in hashCode.
        if (!roleName.equals (o.getName ()))
        {
            return false;
        }

        return true;
    }

    public String toString ()
    {
        return roleName;
    }
    
    public int hashCode ()
    {
        return hashCode;
    }
    
    /* (non-Javadoc)
     * @see weblogic.security.service.SecurityRole#getName()
     */
    public String getName ()
    {
        return roleName;
    }

    /* (non-Javadoc)
     * @see weblogic.security.service.SecurityRole#getDescription()
     */
    public String getDescription ()
    {
        // Every role has an empty description.
        return "";
    }

}
