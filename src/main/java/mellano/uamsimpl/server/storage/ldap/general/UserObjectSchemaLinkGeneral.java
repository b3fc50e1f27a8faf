/*
 * Maps UAMS user objects to LDAP entries named by "uid" under the user repository. addObject and
 * setObject build one attribute set: the object classes, the uid, an optional role list, and the
 * whole user Java-serialized and base64-encoded into a single parameter attribute. getObject
 * reverses this. It reads four attributes, checks the object class and restores the serialized
 * user, then lets the stored uid and role values override it. When a project processor is
 * configured, it adds object classes, default roles, default properties and its own attributes on
 * every path. Any failure that is not already a UamsException is rethrown as a
 * UamsOperationException with UNKNOWN_ERROR.
 */
package mellano.uamsimpl.server.storage.ldap.general;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;

/**
* A major functionality expected from a Storage
* implementation is to read and store UAMS objects within and
* repository (has to be somewhat structured, not necessarily meaning that
* RDBMS has to back it up).
*
* This class is responsible for handling User Objects from
* the system perspective intreacting with LDAP server.
*
*/

public class UserObjectSchemaLinkGeneral extends DefObjectSchemaLinkGeneral {
    
    public static final String PROP_NAME_SEPERATOR = ":";
    public static final String PROP_NAME_PREFIX    = "PROP";
        
    private static final int UAMS_ATTR_COUNT  = 3;

    /**
     * Each PN_ key names a system property read once in the static block, and the matching
     * DEFAULT_ value applies when that property is unset.
     */
    protected static final String PN_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "ldap.manager.user.shemalink.attributes.objectclass";
    protected static final String DEFAULT_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "uamsuser";
    protected static final String PN_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_PARAMETERS = "ldap.manager.user.shemalink.attributes.parameters";
    protected static final String DEFAULT_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_PARAMETERS = "userparam";
    protected static final String PN_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_ROLELIST = "ldap.manager.user.shemalink.attributes.rolelist";
    protected static final String DEFAULT_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_ROLELIST = "rolelist";
    /**
     * This class is always added first to the objectclass attribute on add and set, ahead of the
     * configured user class and any project classes.
     */
    protected static final String MAIN_OBJECTCLASS = "guser"; 

    /**
     * These static fields are shared by every instance and assigned once at class load, so later
     * changes to the properties are not picked up.
     */
    protected static String m_userParam  = null;
    protected static String m_userObjectName = null;
    protected static String m_mainObjectName = null;
    protected static String m_userUamsRolesAttrName = null;

    static {

        m_userParam = UamsSystem.getProperty(PN_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_PARAMETERS, DEFAULT_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_PARAMETERS);

        m_userObjectName = UamsSystem.getProperty(PN_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_OBJECTCLASS, DEFAULT_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_OBJECTCLASS);

        m_userUamsRolesAttrName = UamsSystem.getProperty(PN_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_ROLELIST, DEFAULT_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_ROLELIST);
        m_mainObjectName = MAIN_OBJECTCLASS;
        
    }

    /**
     * The cast and buildRdn run before the try block, so a non-user argument fails with
     * ClassCastException instead of being wrapped.
     */
    public void addObject(UamsObject obj) throws UamsException {

	UamsUser user = (UamsUser)obj;
	BasicAttribute userParamAttr = null;
	String objRdn = null;
	// Passing true makes attribute IDs case-insensitive, so "objectclass" and "objectClass" name
	// the same attribute in this set.
	Attributes attribs = new BasicAttributes(true);
	
	objRdn = buildRdn(user.getName(), m_userRepository, "uid");
	
	try {

	    Enumeration rolesList = user.getRoles();
	    // setRoles records whether any roles exist; with an empty list no role attribute is
	    // written unless project defaults supply some.
	    boolean setRoles = rolesList.hasMoreElements();
	    
	    //
	    // Build object class
	    //
	    Attribute objectClassAttr = new BasicAttribute("objectclass");
            objectClassAttr.add(m_mainObjectName);
	    objectClassAttr.add(m_userObjectName);

	    //
	    // Build user ID
	    //
	    BasicAttribute userNameAttr = new BasicAttribute("uid", user.getName());

	    //
	    // See if extender project is specified. If yes, append additional
	    // attributes to the outer user object.
	    // 
	    if (m_projectParamsProcessor != null) {
		// Project object classes are appended after the two fixed classes, in the order the
		// processor enumerates them.
		addProjectObjectClassAttrs(objectClassAttr);
		if (!setRoles) {
		    // Defaults replace only an empty role list, and a null enumeration from the processor
		    // leaves setRoles false.
		    rolesList = m_projectParamsProcessor.defaultUserRoles();
		    setRoles = rolesList != null && rolesList.hasMoreElements();
		}
		// This fills in missing properties on the same instance as obj, so the defaults end up
		// inside the serialized blob written below.
		buildUserProperties(user);
		// Write project specific user attributes
		m_projectParamsProcessor.writeProjectAttrs(user, attribs);
	    }
        	
	    //
            // Serializing UAMS object
	    //
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	    // The whole object, including its roles and properties, is serialized, so the blob
    	    // alone can rebuild the user in getObject.
    	    ObjectOutputStream encoder = new ObjectOutputStream(bos);
    	    encoder.writeObject(obj);
    	    // Closing the stream flushes the serializer's buffered bytes into bos; reading
    	    // toByteArray before this could yield a truncated stream.
    	    encoder.close();
    	    String tmpStr = NonRFCBase64.encode(bos.toByteArray());
	    userParamAttr = new BasicAttribute(m_userParam,tmpStr);

	    //
	    // Put all built attributes
	    //
	    attribs.put(objectClassAttr);
	    attribs.put(userNameAttr);
	    // The role attribute is left out entirely when no roles were found, rather than written
	    // with no values.
	    if (setRoles)
		attribs.put(buildRolesAttribute(rolesList));
	    attribs.put(userParamAttr);
    
	    super.addObject(objRdn, null, attribs);

	} catch (UamsException e) {
            // already a UamsException
            throw e;
        } catch (Exception e) {
	    // The nested message is printed and carried into the new exception, but the original
	    // exception object is not attached.
	    String eMsg = UamsException.getNestedMessage(e);
	    System.out.println(eMsg);
            throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, eMsg);
	}

    }

    /**
     * The entry name is built the same way as in addObject, so removal targets the entry that
     * addObject created for that name.
     */
    public void removeObject(String name) throws UamsException {

	String objRdn = null;

	objRdn = buildRdn(name, m_userRepository, "uid");
    
	try {
	    super.removeObject(objRdn);
	} catch (UamsException e) {
            // already a UamsException
            throw e;
        } catch (Exception e) {
	    String eMsg = UamsException.getNestedMessage(e);
	    System.out.println(eMsg);
	    throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, eMsg);
        }

    }

    public Object getObject(String objName) throws UamsException {
        
	String userRdn = null;
	UamsUser user = null;
	Attributes attribs = null;
	Attribute attrib = null;

	userRdn = buildRdn(objName, m_userRepository, "uid");
    
	// Only these four attributes are fetched here; project attributes need a second read further
	// down.
	String[] userAttribs = new String[4];
	userAttribs[0] = "objectclass";
	userAttribs[1] = "uid";
	userAttribs[2] = m_userParam;
	userAttribs[3] = m_userUamsRolesAttrName;

	// This read runs before the try block, so its exceptions propagate as thrown and are not
	// rewrapped.
	attribs = super.getAttributes(userRdn, userAttribs);

	try {
	    
            // This bare user, holding only the name, is returned when the entry stores no
            // serialized blob.
            user = new UamsUserImpl(objName);

	    // verify object class
	    boolean res = checkObjectClass(attribs.get("objectclass"), m_userObjectName);
	    // A missing user object class is reported as not found, and the first catch passes that
	    // exception through unchanged.
	    if (res == false)
		throw   new UamsNotFoundException ("UserObjectSchemaLinkGeneral : no object class : " + m_userObjectName);
	
	    //
	    // Restore the serialized user object, if stored
	    //
	    attrib = attribs.get(m_userParam);
	    // When a blob is present, the deserialized object replaces the bare user completely, and
	    // the uid and role steps then apply on top of it.
	    if (attrib != null) {
		// Only the first value of the parameter attribute is decoded.
		String str = (String)attrib.get();
    		byte[] concreteBuff = NonRFCBase64.decode(str);
    		ByteArrayInputStream bis = new ByteArrayInputStream(concreteBuff);
    		ObjectInputStream decoder = new ObjectInputStream(bis);
    		user = (UamsUser)decoder.readObject();
    		decoder.close();
	    }	    

	    // The stored uid wins over any name carried in the serialized object.
	    attrib = attribs.get("uid");
	    if (attrib != null) {
		String str = (String)attrib.get();
		user.setName(str);
	    }
        
	    // Every value of the role attribute is passed to addRole, including on a user already
	    // restored with roles from the blob.
	    attrib = attribs.get(m_userUamsRolesAttrName);
	    if (attrib != null) {
		Enumeration rolesList = attrib.getAll();
		while (rolesList.hasMoreElements())
		    user.addRole((String)rolesList.nextElement());
	    }

	    // Project attributes come from a separate LDAP read of the same entry, using the schema
	    // attributes the processor names.
	    if (m_projectParamsProcessor != null) {
		// look up for project specific user attributes
		Attributes projAttribs = super.getAttributes(userRdn, m_projectParamsProcessor.getSchemaAttrs());
		// Read project specific attributes
		m_projectParamsProcessor.readProjectAttrs(projAttribs, user);
	    }
	    
	} catch (UamsException e) {
            // already a UamsException
            throw e;
        } catch (Exception e) {
	    String eMsg = UamsException.getNestedMessage(e);
	    System.out.println(eMsg);
	    throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, eMsg);
        }
	
	return user;

    }

    /**
     * Unlike addObject, this requires the entry to already carry the user object class, and it
     * does not fill in default user properties. Otherwise it builds the same attribute set and
     * hands it to super.setObject.
     */
    public void setObject(UamsObject obj) throws UamsException {
    
        UamsUser user = (UamsUser)obj;
        BasicAttribute paramAttr = null;
        String objRdn = null;
        Attributes attribs = new BasicAttributes(true);

        objRdn = buildRdn(user.getName(), m_userRepository, "uid");

        try { 

	Enumeration rolesList = user.getRoles();
	boolean setRoles = rolesList.hasMoreElements();

	//
	// the entry must already carry the user object class
	//
	if (isObjectClassSet(objRdn, m_userObjectName) == false) {
	    throw   new UamsNotFoundException ("UserObjectSchemaLinkGeneral : no object class : " + m_userObjectName);
	}
        Attribute objectClassAttr = new BasicAttribute("objectclass");
	objectClassAttr.add(m_mainObjectName);
        objectClassAttr.add(m_userObjectName);

   	BasicAttribute userNameAttr = new BasicAttribute("uid", user.getName());

	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	ObjectOutputStream encoder = new ObjectOutputStream(bos);
    	encoder.writeObject(obj);
	encoder.close();
        String tmpStr = NonRFCBase64.encode(bos.toByteArray());
    	paramAttr = new BasicAttribute(m_userParam, tmpStr);

	
	if (m_projectParamsProcessor != null) {
	    addProjectObjectClassAttrs(objectClassAttr);
	    if (!setRoles) {
		rolesList = m_projectParamsProcessor.defaultUserRoles();
		setRoles = rolesList != null && rolesList.hasMoreElements();
	    }
	    // Write project specific user attributes
	    m_projectParamsProcessor.writeProjectAttrs(user, attribs);
	}
	
	
	attribs.put(objectClassAttr);
   	attribs.put(userNameAttr);
	if (setRoles)
	    attribs.put(buildRolesAttribute(rolesList));
   	attribs.put(paramAttr);

	super.setObject (objRdn, null, attribs);

	} catch (UamsException e) {
            // already a UamsException
            throw e;
        } catch (Exception e) {
	    String eMsg = UamsException.getNestedMessage(e);
	    System.out.println(eMsg);
	    throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, eMsg);
	}
	
    }

    /**
     * A countLimit of 0 leaves the controls null, so no limit is set on the search; 25, for
     * example, caps the search at 25 entries. The filter is passed through unchanged.
     */
    public UamsEnumeration enumObjects(String filter, long countLimit) throws UamsException {
	SearchControls searchControls = null;
	
	if (countLimit != 0) {
	    searchControls = new SearchControls();
	    searchControls.setCountLimit(countLimit);
	}
	return searchObjects (m_userRepository,filter,searchControls);
	    
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Helper functions
    ////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////
    //!
    //! \brief      Add prohect defined object class to the set
    //!
    //! \param[in]  Attribute to add the set
    //!
    //! \return     None 
    //!
    //!
    /////////////////////////////////////////////////////////////////////////

    public void addProjectObjectClassAttrs(Attribute attr) {

	// The caller must ensure m_projectParamsProcessor is non-null; both callers in this class
	// check it first.
	Enumeration en = null;

	en = m_projectParamsProcessor.buildObjectClassAttrs();
	while (en.hasMoreElements()) {
	    attr.add(en.nextElement());
	}

    }


    /////////////////////////////////////////////////////////////////////////
    //!
    //! \brief      const the Attribute object with roles associated with 
    //!             a particular object 
    //!
    //! \param[in]  Enumeration of Strings with roles
    //!
    //! \return     roles attribute
    //!
    //!
    /////////////////////////////////////////////////////////////////////////
    public Attribute buildRolesAttribute(Enumeration roles) throws NamingException  {
	
	// A null enumeration yields an attribute with this name and no values; the callers here only
	// pass non-empty lists.
	Attribute rolesAttr = new BasicAttribute(m_userUamsRolesAttrName);
	if (roles != null) {
	    while (roles.hasMoreElements()) {
		rolesAttr.add(roles.nextElement());
	    }
	}
	return rolesAttr;

    }

    /////////////////////////////////////////////////////////////////////////
    //!
    //! \brief      Fill-up a particular user properties (must be UAMSImpl 
    //!             specific) with default vales. Those, if present, meant to 
    //!             be set by the loaded project extender.
    //!
    //! \return     the same user, with missing properties set
    //! 
    /////////////////////////////////////////////////////////////////////////
    protected UamsUser buildUserProperties(UamsUser user) throws UamsVerificationException {

	// Only properties the user lacks are set. For example, with defaults {lang=en, tz=UTC} and a
	// user already holding lang=fr, lang stays fr and tz becomes UTC. A null or empty table
	// returns the user untouched, and the same instance is returned in every case.
	Enumeration en = null;
	Hashtable ht = m_projectParamsProcessor.defaultUserProperties();
	
	if (ht == null || ht.isEmpty())
	    return user;
		
	en = ht.keys();
	String pname = null;
	while (en.hasMoreElements()) {
	    pname = (String)en.nextElement();
	    // set the property value if user didn't
	    if (user.getProperty(pname) == null)
		user.setProperty(pname, ht.get(pname));
	}

	return user;
	
    }
    

}
