package mellano.uamsimpl.server.storage.ldap.uamsobj;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;

/**
 * Object schema for role object storage on LDAP directory
 * 
 */
public class LDAPRoleObjectSchemaLink extends LDAPDefObjectSchemaLink {
    /**
     * The attribute defines where the Uams Roles will be added in the LDAP
     * directory
     */
    public static final String LDAP_SCHEMA_ROLES_REPOSITORY = "ou=Roles";

    /**
     * Adds a new role object to the directory.
     * 
     * @param obj
     *          the role object to add
     * @exception UamsException
     *              an exception occurred at directory operation, or the
     *              object is not a role
     */
    public void addObject(UamsObject obj) throws UamsException {
        UamsRole role = null;
        // A non-role object is rejected before any directory access.
        if (obj instanceof UamsRole) role = (UamsRole) obj;
        else
            throw new UamsOperationException("Attribute problem. Can not add object of type "
              + obj.getClass().getName()
              + " to the LDAP directory");

        String objRdn = buildRdn(obj.getName());

        addObject(objRdn, role, buildAttributes(role));
    }

    /**
     * Removes a role object with a given ID from the directory
     * 
     * @param objectId
     *          the ID of the role to remove
     * @exception UamsException
     *              an exception occurred at directory operation
     */
    public void removeObject(String objectId) throws UamsException {
        // The superclass receives the full DN, for example "cn=admin,ou=Roles".
        super.removeObject(buildRdn(objectId));
    }

    /**
     * Get a role object from the directory with a given ID from the pre-specified
     * repository.
     * 
     * @param objectId
     *          the ID of the role to retrieve
     * @return the role with the given ID
     * @exception UamsException
     *              an exception occurred at directory operation
     */
    public Object getObject(String objectId) throws UamsException {
        return super.getObject(buildRdn(objectId));
    }

    /**
     * Modifies a role object in the directory.
     * 
     * @param obj
     *          the role object to modify
     * @exception UamsException
     *              an exception occurred at directory operation
     */
    public void setObject(UamsObject obj) throws UamsException {
        UamsRole role = null;
        // The same type check as addObject. Only the attributes built from the role are written.
        if (obj instanceof UamsRole) role = (UamsRole) obj;
        else
            throw new UamsOperationException("Attribute problem. Can not add object of type "
              + obj.getClass().getName()
              + " to the LDAP directory");

        super.setObject(buildRdn(obj.getName()), role, buildAttributes(role));
    }

    /**
     * Retrieves the list of roles that are located in the LDAP directory, using
     * the filter and countLimit.
     * 
     * @param filter
     *          the search filter string for the operation
     * @param countLimit
     *          the number of entries to enumerate
     * @return the List of the Roles that match the criteria
     * @exception UamsException
     *              an exception occurred at directory operation
     */
    public UamsEnumeration enumObjects(String filter, long countLimit)
            throws UamsException {
        // A null ID yields only "ou=Roles", so the search starts at the roles repository.
        String objRdn = buildRdn(null);

        // With no filter, every entry that has a cn under the repository matches.
        if (filter == null) filter = "(" + LDAP_SCHEMA_ENTRY_KEY + "=*)";

        SearchControls searchControls = new SearchControls();
        // Results carry the stored objects, not only their attributes. A count limit of 0 means no
        // limit in JNDI.
        searchControls.setReturningObjFlag(true);
        searchControls.setCountLimit(countLimit);

        return enumObjects(objRdn, filter, searchControls);
    }

    /**
     * Build Rdn string.
     * 
     * @param objectId
     *          the ID of the role to retrieve
     * @return the role rdn with the given ID
     */
    private String buildRdn(String objectId) {
        String objRdn = buildObjRdn(objectId);
        if (!objRdn.equals("")) objRdn += ",";
        // Unlike the users repository, the roles repository is fixed and not read from the UAMS
        // properties.
        return objRdn + LDAP_SCHEMA_ROLES_REPOSITORY;
    }

    /**
     * Builds for the given role object the set of its attributes according to the
     * requests of the user object schema.
     * 
     * @param role
     *          the role object
     * @return the list of its attributes
     */
    private Attributes buildAttributes(UamsRole role) {
        return initLDAPObjectAttributes(role);
    }
}
