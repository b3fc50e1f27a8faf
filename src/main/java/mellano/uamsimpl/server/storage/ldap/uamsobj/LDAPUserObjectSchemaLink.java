package mellano.uamsimpl.server.storage.ldap.uamsobj;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;

/**
 * This class creates a link between UamsUser class and LDAP schema.
 */

public class LDAPUserObjectSchemaLink extends LDAPDefObjectSchemaLink {
	/**
	 * Every user entry sits under this segment. buildRdn appends it to each user RDN.
	 */
	public static final String LDAP_SCHEMA_USERS_REPOSITORY = "ou=Users";		
/** 
 * Creates a user object in an LDAP repository with using uamsObj as params for object creation
 * @param uamsObj - a Uams user object
 * @exception UamsException if the object is not a UamsUser or can't be added
 */	
	public void addObject(UamsObject uamsObj) throws UamsException {
		UamsUser uamsUser;
		// Anything other than a UamsUser is rejected before any directory access.
		if (uamsObj instanceof UamsUser) {
			uamsUser = (UamsUser) uamsObj;
			String dn = buildRdn(uamsObj.getName());			
			addObject(dn, uamsUser, buildAttributes(uamsUser));
		} else
			throw new UamsOperationException("Attribute problem. Can not add object of type " 
											+ uamsObj.getClass().getName() + " to the LDAP directory");
	}
/**
 * Removes UAMS user object with a specified name from the LDAP directory.
 * @param name - name of the user.
 * @exception UamsException - unexpected UAMS Application Error.
 */
	public void removeObject(String name) throws UamsException {
		String rdn = buildRdn(name);
		super.removeObject(rdn);
	}	

	public Object getObject(String name) throws UamsException {
		String rdn = buildRdn(name);
		return super.getObject(rdn);
	}

	public void setObject(UamsObject uamsObj) throws UamsException {
		UamsUser uamsUser;
		if (uamsObj instanceof UamsUser) {
			uamsUser = (UamsUser) uamsObj;
			String dn = buildRdn(uamsObj.getName());
			super.setObject(dn, uamsObj, buildAttributes(uamsUser));
		} else
			throw new UamsOperationException("Attribute problem. Can not add object of type " 
											+ uamsObj.getClass().getName() + " to the LDAP directory");
	}
/**
 * Enumerates the user objects of this LDAPSchemaLink. The attribute values for
 * retrieving objects are specified by filter; if it is null, "(cn=*)" is used.
 * @param filter - string filter representation.
 * @param countLimit - limit the maximum number of results to be returned as the result of 
 * the enumeration method.
 * @return an enumeration.
 * @exception UamsException - unexpected UAMS Application Error.
 */
	public UamsEnumeration enumObjects(String filter, long countLimit) 
			throws UamsException {
		// A null user name is passed, so only the repository part is built for the search base.
		String rdn = buildRdn(null);
		
		if (filter == null) {
			// This default is applied only when filter is null. An empty string is passed through
			// unchanged.
			filter = "(cn=*)";
		}		
		SearchControls sc = new SearchControls();
		// Asking for the bound objects makes the search return them, not just their names and
		// attributes.
		sc.setReturningObjFlag(true);
		// Under JNDI search controls, a limit of 0 means no limit.
		sc.setCountLimit(countLimit);
		return enumObjects(rdn, filter, sc);
	}

/*
 * Builds the RDN of this object with using an objects' repository from one
 * of the parent classes and the UAMS users repository
 */
	private String buildRdn(String userName) {
		String objRDN = buildObjRdn(userName);
		// 1. For the user objects we need to specify 
		// the users RDN segment
		if (!objRDN.equals(""))
			objRDN = objRDN + ",";
		return objRDN + LDAP_SCHEMA_USERS_REPOSITORY;		
	}

/*
 * Builds the user object's attributes with using uamsUser as the value source
 */
 	private Attributes buildAttributes(UamsUser uamsUser) {
 		Attributes attrs = initLDAPObjectAttributes(uamsUser);
 		if (uamsUser.getProperties() != null) {			
		}
		return attrs;
	}
}
