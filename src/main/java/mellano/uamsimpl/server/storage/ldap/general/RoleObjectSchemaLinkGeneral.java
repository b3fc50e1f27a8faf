/*
 * Maps role objects to LDAP entries named rid=<role name> under the configured roles repository.
 * addObject and setObject store the objectclass, the rid and each parent role as a value of a
 * multi-valued role list attribute. When the role has properties, they also store the whole role,
 * serialized with Java serialization and encoded by NonRFCBase64, in a parameter attribute.
 * getObject reverses this: it rebuilds the role from that attribute or creates a new UamsRoleImpl,
 * then applies the rid and role list found in the entry. enumObjects searches the roles
 * repository, and the inherited enumeration loads each hit through getObject.
 */
package mellano.uamsimpl.server.storage.ldap.general;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uamscore.io.ClassFilterObjectInputStream;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;

/**
 * Default role object schema link
 * 
 */
 
public class RoleObjectSchemaLinkGeneral extends DefObjectSchemaLinkGeneral {

	/**
	 * Property key and default for the objectclass that marks role entries; getObject and
	 * setObject refuse entries that lack it.
	 */
	protected static final String PN_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "ldap.manager.role.shemalink.attributes.objectclass";
	protected static final String DEFAULT_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "uamsrole";

	protected static final String PN_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_PARAMETERS = "ldap.manager.role.shemalink.attributes.parameters";
	protected static final String DEFAULT_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_PARAMETERS = "roleparam";

	protected static final String PN_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_ROLELIST = "ldap.manager.role.shemalink.attributes.rolelist";
	protected static final String DEFAULT_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_ROLELIST = "rolelist";

	/**
	 * Static, so the attribute names are shared by all instances and fixed when the class is first
	 * loaded.
	 */
	protected static String m_roleParam=null;
	protected static String m_roleObjectName=null;	
	protected static String m_roleUamsRolesAttrName = null;

	static {
		//Retrieve the various systems properties
		m_roleParam = UamsSystem.getProperty(PN_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_PARAMETERS,DEFAULT_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_PARAMETERS);
		m_roleObjectName = UamsSystem.getProperty(PN_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_OBJECTCLASS,DEFAULT_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_OBJECTCLASS);
		m_roleUamsRolesAttrName = UamsSystem.getProperty(PN_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_ROLELIST,DEFAULT_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_ROLELIST);
	}

	public RoleObjectSchemaLinkGeneral() {
	}            
	
	public void addObject(UamsObject obj) throws UamsException {
		UamsRole roleObject = (UamsRole)obj;
		BasicAttribute base64= null;
		Attribute attrUamsRoles=null;
		String roleId = obj.getName();
		// For a role named admin this gives rid=admin followed by the roles repository name.
		String rdn = buildRdn( roleId, m_rolesRepository, LDAP_SCHEMA_ROLEID_KEY );
	
		try
		{
			Enumeration roles = roleObject.getRoles();
			// The role list attribute is created only when the role has parent roles, so no empty
			// attribute is sent on add.
			boolean hasAttrUamsRoles=roles.hasMoreElements();
			Attributes attrs = null;

			BasicAttribute objClassAttr = new BasicAttribute(OBJECTCLASS, m_roleObjectName);
			BasicAttribute roleIdAttr =new BasicAttribute(LDAP_SCHEMA_ROLEID_KEY, roleObject.getName());
			if (hasAttrUamsRoles){
				attrUamsRoles = new BasicAttribute(m_roleUamsRolesAttrName);
				while (roles.hasMoreElements()) {					
						String parentRdn=(String)roles.nextElement(); 
						attrUamsRoles.add(parentRdn);
				}
			}
			// Build base64 attribute, if there is one. 
            if (roleObject.getProperties() != null)	{
				// Write	class into stream as a string
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Serializes the complete role object, not only its properties; getObject reads it
				// back through ClassFilterObjectInputStream.
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(roleObject);
				oos.close();
				// Extract the string and encode
				base64 = new BasicAttribute(m_roleParam,NonRFCBase64.encode( bos.toByteArray() ));
			}

			// Passing true makes attribute ids case-insensitive.
			attrs = new BasicAttributes(true);
			attrs.put(objClassAttr);
			attrs.put(roleIdAttr);
			if (attrUamsRoles != null)
					attrs.put(attrUamsRoles);
			if (base64 != null)
				attrs.put(base64);
			
			super.addObject( rdn, null, attrs );
			
		}
		catch (UamsDuplicationException ude)
		{
			// Duplicate entries are rethrown without the stack trace that other UamsExceptions
			// print.
			throw ude;
		}
		catch (UamsException ue)
		{
			ue.printStackTrace();
			throw ue;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(),e));
		}
	}
	
	/**
	 * Deletes the entry rid=<roleName> under the roles repository; UamsExceptions pass through
	 * unchanged and any other failure is wrapped as UamsOperationException.
	 */
	public void removeObject( String roleName ) throws UamsException {
		
		String rdn = buildRdn( roleName, m_rolesRepository, LDAP_SCHEMA_ROLEID_KEY );
		try
		{
			super.removeObject(rdn);
		}
		catch (UamsException ue)
		{
			throw ue;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(),e));
		}
	}
	
	public Object getObject( String roleName) throws UamsException {

		String rdn = buildRdn( roleName, m_rolesRepository, LDAP_SCHEMA_ROLEID_KEY );
		// Requests only the four attributes this class writes.
		String[] attrs = {OBJECTCLASS, LDAP_SCHEMA_ROLEID_KEY, m_roleParam, m_roleUamsRolesAttrName};
		UamsRole roleObject = null;

		// Called outside the try, so errors from this read reach the caller unwrapped.
		Attributes attrSet = super.getAttributes( rdn, attrs );

		try
		{
			String roleId = "";

			// Check the object class is the role object class
			Attribute attrObjects = attrSet.get(OBJECTCLASS);
			// An entry without the role objectclass is refused, so another kind of entry under the
			// same name is not read as a role.
			if (! checkObjectClass( attrObjects, m_roleObjectName ))
				throw new UamsOperationException("RoleObjectSchemaLinkGeneral : no object class : " + m_roleObjectName);

			Attribute attrBase64 = attrSet.get(m_roleParam);

			if (attrBase64 != null) {
				byte[] bt = NonRFCBase64.decode( (String) attrBase64.get() );
				// Rebuild the role object from the byte stream
				ByteArrayInputStream bis = new ByteArrayInputStream(bt);
				ObjectInputStream ois = new ClassFilterObjectInputStream(bis);
				// If the stored object is not a UamsRole the cast throws ClassCastException, which
				// the generic catch wraps as UamsOperationException.
				roleObject = (UamsRole)ois.readObject();
				ois.close();
			}
			else {
				// Create new role object if none exists in repository
				roleObject = new UamsRoleImpl( roleName );
			}

			// Get ID, may need to override value stored in object
			Attribute attrRoleID = attrSet.get(LDAP_SCHEMA_ROLEID_KEY);
			// The rid stored in the directory overrides the name saved inside the serialized
			// object.
			if (attrRoleID != null) {
				roleId = (String) attrRoleID.get();
				roleObject.setName( roleId );
			}

			// Add roles from attribute
			Attribute attrRoles= attrSet.get(m_roleUamsRolesAttrName);
			// Each list value is added through addRole after deserialization, on top of whatever
			// roles the serialized object already holds.
			if (attrRoles != null) {
				Enumeration values = attrRoles.getAll();
			// Attribute enum returns Objects, they need to be typed
			while (values.hasMoreElements())
				roleObject.addRole((String)values.nextElement());
			}
		}
		catch (UamsException ue)
		{
			throw ue;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(),e));
		}

		return roleObject;
	}	
		
	public void setObject( UamsObject obj ) throws UamsException {

		UamsRole roleObject = (UamsRole)obj;
		Attribute attrBase64 = null;
		Attribute attrUamsRoles=null;


		UamsProperties props = null;
		String rdn = buildRdn( roleObject.getName(), m_rolesRepository, LDAP_SCHEMA_ROLEID_KEY );
		boolean hasAttrUamsRoles=false;
		try
		{

			Enumeration roles = roleObject.getRoles();
			hasAttrUamsRoles=roles.hasMoreElements();

			// Updating requires an existing role entry; a missing objectclass gives
			// UamsNotFoundException, unlike the UamsOperationException that getObject throws.
			if (! isObjectClassSet( rdn, m_roleObjectName )) 
				throw new UamsNotFoundException("RolerObjectSchemaLinkGeneral : no object class : " + m_roleObjectName);

			//Update the attributes to be written in ldap with our class object
			// Save	class info in attribute
			BasicAttribute objClassAttr = new BasicAttribute(OBJECTCLASS, m_roleObjectName);
			BasicAttribute roleIdAttr =new BasicAttribute(LDAP_SCHEMA_ROLEID_KEY, roleObject.getName());


			attrUamsRoles = new BasicAttribute(m_roleUamsRolesAttrName);
			if (hasAttrUamsRoles){
				while (roles.hasMoreElements()) {
					String parentRolesRdn=(String)roles.nextElement(); 
					attrUamsRoles.add(parentRolesRdn);
				}
			}
			attrBase64 = new BasicAttribute(m_roleParam);
			props = roleObject.getProperties();
			if (props != null) {
				// Write	class into stream as a string
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				// Serializes obj, which is the same instance as roleObject.
				oos.writeObject(obj);
				oos.close();

				attrBase64.add(NonRFCBase64.encode( bos.toByteArray() ));
			}
			
			Attributes attrs = new BasicAttributes(true);
			// Add class	attribute
			attrs.put(objClassAttr);
			// Add Instance manager id attribute
			attrs.put(roleIdAttr);
			// The role list and parameter attributes are put only when they carry values, as in
			// addObject.
			if (hasAttrUamsRoles)
					attrs.put(attrUamsRoles);
			if (props != null)
				attrs.put(attrBase64);

			super.setObject( rdn, null, attrs );
			
		}
		catch (UamsException ue)
		{
			throw ue;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(),e));
		}

		return;
	
	}
	
	/**
	 * A lim of 0 passes null controls to searchObjects, so no count limit is set here. Any other
	 * value becomes the count limit, and reaching it ends the enumeration without an error. A null
	 * or blank expr uses the match-all filter from getAllFilter.
	 */
	public UamsEnumeration enumObjects( String expr, long lim ) throws UamsException {
		
		SearchControls cons = null;
		
		if (lim != 0) {
			cons = new SearchControls();
			cons.setCountLimit(lim);
		}

		return searchObjects(m_rolesRepository,expr,cons);
	}
}
