/*
 * Holds settings shared by the standard LDAP schema links and provides their helpers. Each
 * instance reads three attribute-name properties in its constructor. It also creates an optional
 * project extender by reflection from a configured class name and stops with an Error if that
 * fails. buildObjRdn turns a name into a "uid=" component, which RoleObjectSchemaLinkStandard
 * joins with its repository. convertAttribToStringArray copies attribute values into a String
 * array.
 */
package mellano.uamsimpl.server.storage.ldap.standard;

import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.storage.ldap.base.LDAPObjectSchemaLink;
import mellano.uamsimpl.server.storage.ldap.base.LDAPObjectSchemaLinkBase;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

/**
* deafult implementation of the LDAPObjectSchemaLink interface
*
*
*/

public abstract class DefObjectSchemaLinkStandard extends LDAPObjectSchemaLinkBase implements LDAPObjectSchemaLink {

    protected static final String LDAP_SCHEMA_ENTRY_KEY    = "cn";
    /**
     * This key prefixes every name built by buildObjRdn.
     */
    protected static final String LDAP_SCHEMA_USERID_KEY   = "uid";

    protected static final String OBJECTCLASS 	= "objectclass";
    protected static final String DEFAULT_LDAP_PROJECT 	= "";

    protected static final String PN_LDAP_PROJECT 	= "ldap.manager.project";
    /**
     * This stays null when no project class is configured, so subclasses must test it before use.
     */
    protected ProjectExtender 	m_projectParamsProcessor = null;
    protected String   		m_projectClassName = null;

    protected static final String PN_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_UAMSROLES = "ldap.manager.shemalink.attributes.uamsroles";
    protected static final String PN_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_PARAMETERS = "ldap.manager.shemalink.attributes.parameters";
    protected static final String PN_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "ldap.manager.shemalink.attributes.objectclass";
    
    protected static final String DEFAULT_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_UAMSROLES = "doxuamsroles";
    protected static final String DEFAULT_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_PARAMETERS = "doxattr1";
    protected static final String DEFAULT_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "doxobject";

    /**
     * Unlike the static names in the user link, these are per-instance and re-read from the
     * properties on each construction.
     */
    protected       String m_doxUamsRolesAttrName = null;
    protected       String m_doxAttrName = null;
    protected       String m_doxObjectName = null;

    public DefObjectSchemaLinkStandard() {

	m_doxUamsRolesAttrName = UamsSystem.getProperty(PN_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_UAMSROLES, DEFAULT_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_UAMSROLES);
	m_doxAttrName = UamsSystem.getProperty(PN_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_PARAMETERS, DEFAULT_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_PARAMETERS);
	m_doxObjectName = UamsSystem.getProperty(PN_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_OBJECTCLASS, DEFAULT_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_OBJECTCLASS);
	
	// find out and instantiate project specific class
	m_projectClassName = UamsSystem.getProperty(PN_LDAP_PROJECT, DEFAULT_LDAP_PROJECT);	
	// With the project property at its default, no extender is created.
	if (!m_projectClassName.equalsIgnoreCase(DEFAULT_LDAP_PROJECT)) {
	    try {
		// The named class must have a public no-argument constructor and implement
		// ProjectExtender; otherwise the cast or the instantiation throws here.
		m_projectParamsProcessor = (ProjectExtender)Class.forName(m_projectClassName).newInstance();
	    } catch  (Exception e) {
		// Throwing an Error rather than an Exception lets the failure escape catch (Exception)
		// blocks, so the object is never constructed half-configured.
		throw new java.lang.Error("DefObjectSchemaLinkStandard fatal error: Could\tnot\tinstantiate\tproject\tclass.\n" + e.getMessage());		
	    }
	}

    }

    ////////////////////////////////////////////////////////////////////////
    // Helper functions
    ////////////////////////////////////////////////////////////////////////    

    //////////////////////////////////////////////////////////////////
    // !
    // ! \brief      get distinguished name for a given user/group
    // !
    // ! \param[in]  user/group name
    // !
    // ! \return     distinguished name
    // !
    // !
    ///////////////////////////////////////////////////////////////////
    protected String buildObjRdn (String objName)
    {
        String userRdn = "";
        
        // The empty-string test comes first because "".equals(null) is false, so a null name
        // reaches the null check and returns "". For example, "alice" gives "uid=alice".
        if (!"".equals(objName) && objName!=null)
	    userRdn  = LDAP_SCHEMA_USERID_KEY + "=" + objName;

	return (userRdn);
    }


    /////////////////////////////////////////////////////////////////////////
    //! 
    //! \brief      convert some attribute contents to string array
    //! 
    //! \param[in]  attribute
    //! 
    //! \return     string array, or null for a missing or empty attribute
    ////////////////////////////////////////////////////////////////////////    
    protected String[] convertAttribToStringArray (Attribute attr) throws NamingException 
    {

	String[] strArr = null;

	// A missing attribute and an attribute with no values both return null, not an empty array.
	if (attr == null)
	    return null;

	int attrSize = attr.size ();

	if (attrSize == 0)
	    return null;

	strArr = new String[attr.size ()];
	NamingEnumeration enu = attr.getAll ();
	String str = null;
	// The loop runs for the size read up front and casts each value to String, so a non-String
	// value raises ClassCastException.
	for (int i=0; i<attrSize; i++)
	    {
		str = (String) enu.next (); 
		strArr [i] = str;
	    }

	return strArr;
    }
}
