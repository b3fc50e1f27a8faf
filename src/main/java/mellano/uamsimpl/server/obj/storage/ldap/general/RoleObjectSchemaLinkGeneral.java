/*
 * Stores roles as LDAP entries named rid=<name> under a configured repository DN. addObject and
 * setObject write the object class, the rid, any member role names as a multi-valued attribute
 * and, when the role has properties, the whole role Java-serialized into one text attribute.
 * getObject reverses this: it deserializes the stored role or creates a new UamsRoleImpl, then
 * overwrites its name and adds the listed roles from the entry. Searches go through the base class
 * and match every rid entry when no filter is given.
 */
package mellano.uamsimpl.server.obj.storage.ldap.general;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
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

public class RoleObjectSchemaLinkGeneral extends DefObjectSchemaLinkGeneral {

	/**
	 * The three key and default pairs below name the LDAP object class and attributes that init
	 * copies into the static fields.
	 */
	protected final static String PN_ROLE_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "role.shemalink.attributes.objectclass";
	protected final static String DEFAULT_ROLE_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "uamsrole";

	protected final static String PN_ROLE_SHEMALINK_ATTRIBUTES_PARAMETERS = "role.shemalink.attributes.parameters";
	protected final static String DEFAULT_ROLE_SHEMALINK_ATTRIBUTES_PARAMETERS = "roleparam";

	protected final static String PN_ROLE_SHEMALINK_ATTRIBUTES_ROLELIST = "role.shemalink.attributes.rolelist";
	protected final static String DEFAULT_ROLE_SHEMALINK_ATTRIBUTES_ROLELIST = "rolelist";

	/**
	 * The default is null, so without this key buildRdn appends the string "null" and searches run
	 * against a null base.
	 */
	public static final String PN_ROLES_REPOSITORY = "schemalink.roles.repository";
	public static final String DEFAULT_ROLES_REPOSITORY = null;

	/**
	 * These are static, so every instance shares them and the most recent init overwrites them for
	 * all.
	 */
	protected static String m_roleParam = null;
	protected static String m_roleObjectName = null;
	protected static String m_roleUamsRolesAttrName = null;

	public RoleObjectSchemaLinkGeneral() {
		super();
	}
	
	public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
		throws UamsOperationException
	{
		super.init(context, props);
		m_roleParam = props.getString(PN_ROLE_SHEMALINK_ATTRIBUTES_PARAMETERS,DEFAULT_ROLE_SHEMALINK_ATTRIBUTES_PARAMETERS);
		m_roleObjectName = props.getString(PN_ROLE_SHEMALINK_ATTRIBUTES_OBJECTCLASS,DEFAULT_ROLE_SHEMALINK_ATTRIBUTES_OBJECTCLASS);
		m_roleUamsRolesAttrName = props.getString(PN_ROLE_SHEMALINK_ATTRIBUTES_ROLELIST,DEFAULT_ROLE_SHEMALINK_ATTRIBUTES_ROLELIST);

 		m_rolesRepository = props.getString(PN_ROLES_REPOSITORY,DEFAULT_ROLES_REPOSITORY);
	}

	/**
	 * Builds a full attribute set and hands it to the base addObject. A UamsDuplicationException
	 * is passed on untouched, other UamsExceptions are printed and rethrown, and anything else is
	 * wrapped.
	 */
	public void addObject(Object session, UamsObject obj)
		throws UamsException
	{
		UamsRole newRole = (UamsRole) obj;
		String roleDN = buildRdn(obj.getName(), m_rolesRepository, LDAP_SCHEMA_ROLEID_KEY);
		Attributes addAttrs = null;
		BasicAttribute objectClass = null;
		BasicAttribute idAttr = null;
		BasicAttribute roleParam = null;
		Attribute rolesAttr = null;
		String roleAttrString = null;
		try
		{
			Enumeration e = newRole.getRoles();
			boolean rolesExist = e.hasMoreElements();

			objectClass = new BasicAttribute(OBJECTCLASS, m_roleObjectName);
			idAttr = new BasicAttribute(LDAP_SCHEMA_ROLEID_KEY, newRole.getName());

			// The rolelist attribute is added only if there is at least one role, since an
			// attribute with no values is left out.
			if (rolesExist)
			{
				rolesAttr = new BasicAttribute(m_roleUamsRolesAttrName);
				while(e.hasMoreElements())
				{
					String nextRole = (String) e.nextElement();
					rolesAttr.add(nextRole);
				}
			}

            /* setting serialization attribute */
            if(newRole.getProperties() != null)
            {
                // The entire role, not just its properties, is serialized and Base64-encoded into
                // a single value of the parameter attribute; this happens only when getProperties
                // is non-null.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                ObjectOutputStream objectOs = new ObjectOutputStream(buffer);
                objectOs.writeObject(newRole);
                objectOs.close();
                byte[] bufser = buffer.toByteArray();
                roleAttrString = NonRFCBase64.encode(bufser);
                roleParam = new BasicAttribute(m_roleParam, roleAttrString);

            }

			// true makes attribute IDs case-insensitive, matching how LDAP compares attribute
			// names.
			addAttrs = new BasicAttributes(true);

			addAttrs.put(objectClass);
			addAttrs.put(idAttr);
			if (rolesAttr != null)
			{
				addAttrs.put(rolesAttr);
			}
            if(roleParam != null)
            {
                addAttrs.put(roleParam);
            }

			super.addObject(roleDN, null, addAttrs);

		}
		catch(UamsDuplicationException e)
		{
			throw e;
		}
		catch(UamsException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e1.getMessage(),e1));
		}

	}

	/**
	 * Deletes the entry at rid=<name> plus the repository; non-Uams failures are printed and
	 * wrapped as UNKNOWN_ERROR.
	 */
	public void removeObject(Object session, String objectName)
		throws UamsException
	{
		String roleDN = buildRdn(objectName, m_rolesRepository, LDAP_SCHEMA_ROLEID_KEY);
		try
		{
			super.removeObject(roleDN);
		}
		catch(UamsException e)
		{
			throw e;
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e1.getMessage(),e1));
		}
	}

	/**
	 * Reads the four role attributes in one request and rejects the entry if it lacks the role
	 * object class.
	 */
	public Object getObject(Object session, String objectName)
		throws UamsException
	{
		String roleDN = buildRdn(objectName, m_rolesRepository, LDAP_SCHEMA_ROLEID_KEY);
		Attributes readAttrs = null;
		Attribute classAttrs = null;
		Attribute parameters = null;
		Attribute rolesAttr = null;
		Attribute id = null;
		UamsRole roleObj = null;

		String[] searchAttrs = { OBJECTCLASS, LDAP_SCHEMA_ROLEID_KEY, m_roleParam, m_roleUamsRolesAttrName };

		readAttrs = super.getAttributes(roleDN, searchAttrs);

		try
		{
			classAttrs = readAttrs.get(OBJECTCLASS);


			if (!checkObjectClass(classAttrs, m_roleObjectName))
			{
				throw new UamsOperationException("RoleObjectSchemaLinkGeneral : no object class : " + m_roleObjectName);
			}

			parameters = readAttrs.get(m_roleParam);

			if(parameters != null)
            {
				// A stored parameter value is decoded and read back through
				// ClassFilterObjectInputStream as the complete role object written by addObject or
				// setObject.
				byte[] buf = NonRFCBase64.decode((String)parameters.get());
				ByteArrayInputStream buffer = new ByteArrayInputStream(buf);
				ObjectInputStream objin = new ClassFilterObjectInputStream(buffer);
				roleObj = (UamsRole)objin.readObject();
				objin.close();
			}
            else
			{
				// Without serialized data, a role is created from the requested name, so it has no
				// properties.
				roleObj = new UamsRoleImpl(objectName);
			}

			
			// The directory's rid wins over both the requested name and the serialized name.
			id = readAttrs.get(LDAP_SCHEMA_ROLEID_KEY);
			if (id != null)
			{
				roleObj.setName((String)id.get());
			}

			// Each rolelist value is added onto the role, including one that was just
			// deserialized.
			rolesAttr = readAttrs.get(m_roleUamsRolesAttrName);
			if (rolesAttr != null)
			{
				Enumeration rolesValues = rolesAttr.getAll();
				while(rolesValues.hasMoreElements())
				{
					String nextRole = (String) rolesValues.nextElement();
					roleObj.addRole(nextRole);
				}
			}
			return roleObj;
		}
		catch(UamsException e)
		{
			throw e;
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e1.getMessage(),e1));
		}

	}

	/**
	 * Updates only an entry that already carries the role object class, and otherwise throws
	 * UamsNotFoundException. The replacement set holds objectclass and rid, plus rolelist when
	 * roles exist and parameters when properties exist.
	 */
	public void setObject(Object session, UamsObject obj)
		throws UamsException
	{
		UamsRole newRole = (UamsRole) obj;
		String roleDN = buildRdn(newRole.getName(), m_rolesRepository, LDAP_SCHEMA_ROLEID_KEY);
		BasicAttribute objectClass = null;
		BasicAttribute idAttr = null;
		Attribute rolesAttr = null;
		Attribute roleParam = null;
		Attributes setAttrs = null;
		UamsProperties props = null;
		boolean addRolesAttr = false;
		try
		{
			Enumeration roles = newRole.getRoles();
			addRolesAttr = roles.hasMoreElements();

			if (isObjectClassSet(roleDN, m_roleObjectName))
			{


				objectClass = new BasicAttribute(OBJECTCLASS, m_roleObjectName);
				idAttr = new BasicAttribute(LDAP_SCHEMA_ROLEID_KEY, newRole.getName());

				// Built even when there are no roles, but put into setAttrs only when addRolesAttr
				// is true.
				rolesAttr = new BasicAttribute(m_roleUamsRolesAttrName);
				if (addRolesAttr)
				{
					while(roles.hasMoreElements())
					{
						Object val = roles.nextElement();
						rolesAttr.add(val);
					}
				}

				/* setting serialization attribute */
                roleParam = new BasicAttribute(m_roleParam);
				// Null properties mean no serialized value is written, and the parameters
				// attribute is left out of setAttrs.
				props = newRole.getProperties();
                if(props != null)
                {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    ObjectOutputStream objectOs = new ObjectOutputStream(buffer);
                    objectOs.writeObject(obj);
                    objectOs.close();
                    byte[] bufser = buffer.toByteArray();
                    String roleAttrString = NonRFCBase64.encode(bufser);
					roleParam.add(roleAttrString);
                }

				setAttrs = new BasicAttributes(true);

				setAttrs.put(objectClass);
				setAttrs.put(idAttr);

				if (addRolesAttr)
				{
					setAttrs.put(rolesAttr);
				}

				if (props != null)
				{
					setAttrs.put(roleParam);
				}

				// The base setObject receives only the attributes gathered above; whether omitted
				// attributes are cleared depends on that call.
				super.setObject(roleDN, null, setAttrs);

			}
			else
			{
                throw new UamsNotFoundException("RolerObjectSchemaLinkGeneral : no object class : " + m_roleObjectName);

			}
		}
		catch(UamsException e)
		{
			throw e;
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e1.getMessage(),e1));
		}


	}

	/**
	 * Returns full role objects built by getObject for each match.
	 */
	public UamsEnumeration enumObjects(Object session, String objectFilter, long sizeLimit)
		throws UamsException
	{
		SearchControls ctr = null;


		// a size limit of 0 leaves the search unlimited
		if (sizeLimit != 0L)
		{
			ctr = new SearchControls();
			// For example, a sizeLimit of 50 caps the search at 50 entries, while 0 passes null
			// controls so JNDI uses its defaults.
			ctr.setCountLimit(sizeLimit);

		}
		
		return searchObjects(m_rolesRepository, objectFilter,ctr);
	}

	/**
	 * Like enumObjects, but it yields rid strings without reading each role entry again.
	 */
	public UamsEnumeration getObjectsNames(Object session, String objectFilter, long sizeLimit)
		throws UamsException
	{
		SearchControls ctr = null;

		// a size limit of 0 leaves the search unlimited
		if (sizeLimit != 0L)
		{
	 		ctr = new SearchControls();
			ctr.setCountLimit(sizeLimit);
		}

		return searchObjectsNames(m_rolesRepository, objectFilter,ctr);
	}

	/**
	 * The presence filter "rid=*" matches every entry that has a rid attribute, so a blank filter
	 * lists all roles under the repository.
	 */
	protected String getAllFilter( String repositoryDN )
	{
		return LDAP_SCHEMA_ROLEID_KEY + "=*";
	}

}
