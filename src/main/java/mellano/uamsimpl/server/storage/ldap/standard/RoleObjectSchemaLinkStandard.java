package mellano.uamsimpl.server.storage.ldap.standard;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSystem;

/**
* A major functionality expected from a AdapterStore
* implementation is to read and store UAMS objects within and
* repository (has to be somewhat structured, not necessarily meaning that
* RDBMS has to be implementation).
*
* This class is responsible for handling Role Objects from
* the system perspective to intreact with LDAP server.
*
*/

public class RoleObjectSchemaLinkStandard extends DefObjectSchemaLinkStandard  {

    //
    // LDAP role class configuration parameters
    //
    public static final String 	PN_LDAP_SCHEMA_ROLES_REPOSITORY = "ldap.manager.schemalink.roles.repository";
    public static final String 	DEFAULT_LDAP_SCHEMA_ROLES_REPOSITORY = null;
    protected static String 	m_rolesRepository = null;



    static {

        // Retrieve base domain name for Role entries
        //

        m_rolesRepository = UamsSystem.getProperty(PN_LDAP_SCHEMA_ROLES_REPOSITORY, DEFAULT_LDAP_SCHEMA_ROLES_REPOSITORY);

    }
    ////////////////////////////////////////////////////////////////////////
    // Public functions
    ////////////////////////////////////////////////////////////////////////

    public void addObject (UamsObject adObj) throws UamsException 
    {

	throw   new UamsNotImplementedException (this.getClass ().getName () + " - addObject() function.");

    }

    public void removeObject (String objName) throws UamsException 
    {

	throw   new UamsNotImplementedException (this.getClass ().getName () + " - removeObject() function.");

    }


    public Object getObject(String objName) throws UamsException 
    {

	throw   new UamsNotImplementedException (this.getClass ().getName () + " - getObject() function.");

    }

    public void setObject (UamsObject adObj) throws UamsException 
    {
	
	throw   new UamsNotImplementedException (this.getClass ().getName () + " - setObject() function.");

    }

    public UamsEnumeration enumObjects(String filter, long countLimit) throws UamsException 
    {
	
	throw   new UamsNotImplementedException (this.getClass ().getName () + " - enumObjects() function.");

    }


    ////////////////////////////////////////////////////////////////////////
    // Private functions
    ////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////
    // !
    // ! \brief      get distinguished name for a given user/group
    // !
    // ! \param[in]  user/group name
    // 
    // ! \return     distinguished name
    // !
    // !
    ///////////////////////////////////////////////////////////////////

    private String buildRdn(String name)
    {
	
	String entryRdn =  buildObjRdn(name);

	if (entryRdn.equals("") == false)
	    entryRdn += ",";

	entryRdn += m_rolesRepository;

	return entryRdn;

    }
}
