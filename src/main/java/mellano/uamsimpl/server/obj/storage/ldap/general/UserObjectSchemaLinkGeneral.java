package mellano.uamsimpl.server.obj.storage.ldap.general;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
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

public class UserObjectSchemaLinkGeneral extends DefObjectSchemaLinkGeneral {
  // Prefix for user property attributes
  public static final String PROP_NAME_PREFIX    = "PROP";
  // Separator for user property attribute names
  public static final String PROP_NAME_SEPERATOR = ":";

  // number of UAMS attributes for using in the rawobject
  private static final int UAMS_ATTR_COUNT = 3;

  /** Parameter name for user attributes objectclass */
  protected static final String PN_USER_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "user.shemalink.attributes.objectclass";
  /** Default value for user attributes objectclass */
  protected static final String DEFAULT_USER_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "uamsuser";
  /** Parameter name for user attributes parameters */
  protected static final String PN_USER_SHEMALINK_ATTRIBUTES_PARAMETERS = "user.shemalink.attributes.parameters";
  /** Default value for user attributes parameters */
  protected static final String DEFAULT_USER_SHEMALINK_ATTRIBUTES_PARAMETERS = "userparam";
  protected static final String PN_USER_SHEMALINK_ATTRIBUTES_ROLELIST = "user.shemalink.attributes.rolelist";
  protected static final String DEFAULT_USER_SHEMALINK_ATTRIBUTES_ROLELIST = "rolelist";
  /** Parameter name for users repository DN */
  public static final String PN_USERS_REPOSITORY = "schemalink.users.repository";
  /** Default value for users repository DN */
  public static final String DEFAULT_USERS_REPOSITORY = null;

  /** Guser's general object class value */
  protected static final String MAIN_OBJECTCLASS = "guser";
  /** User's object class value */
  protected static String m_userObjectName = null;
  /** User's parameter attribute name */
  protected static String m_userParam = null;
  /** Guser object class name */
  protected static String m_mainObjectName = null;
  protected static String m_userUamsRolesAttrName = null;


  /** Init for Directory connection and schemalink parameters */
  public void init(UamsModuleManagmentContext moduleContext,
                   UamsConfigProperties configProperties) throws UamsOperationException {
    super.init(moduleContext, configProperties);
    // Setting user shemalink parameters
    m_userParam = configProperties.getString(
        PN_USER_SHEMALINK_ATTRIBUTES_PARAMETERS,
        DEFAULT_USER_SHEMALINK_ATTRIBUTES_PARAMETERS);
    m_userObjectName = configProperties.getString(
        PN_USER_SHEMALINK_ATTRIBUTES_OBJECTCLASS,
        DEFAULT_USER_SHEMALINK_ATTRIBUTES_OBJECTCLASS);
    m_userUamsRolesAttrName = configProperties.getString(PN_USER_SHEMALINK_ATTRIBUTES_ROLELIST,
        DEFAULT_USER_SHEMALINK_ATTRIBUTES_ROLELIST);
    m_userRepository = configProperties.getString(PN_USERS_REPOSITORY,
        DEFAULT_USERS_REPOSITORY);
    m_mainObjectName = MAIN_OBJECTCLASS;
  }
  /**
  * Adds an object to the data storage
  * @param caller the object, used by for session identification
  * @param object the object to be added
  * @throws UamsException if an error occurs
  */
  public void addObject(Object caller, UamsObject object) throws UamsException {
    UamsUser user = (UamsUser) object;
    Object value = null;
    Object innerValue = null;
    Object namingValue = null;
    // Writing set of attributes
    Attributes attrs = new BasicAttributes(true);
    // Building name
    String userName = buildRdn(user.getName(), m_userRepository,
                               "uid");
    try {
      Enumeration e = user.getRoles();
      // Do we have input roles
      boolean setUserRoles = e.hasMoreElements();
      // Set object class
      Attribute oc = new BasicAttribute("objectclass");
      oc.add(m_mainObjectName);
      oc.add(m_userObjectName);
      // Building name attribute
      BasicAttribute uid = new BasicAttribute("uid", user.getName());
      if (m_projectParamsProcessor != null) {
        // Adding Objectclass attrs
        addProjectObjectClassAttrs(oc);
        if (setUserRoles == false) {
          // If no roles were given, taking default roles we have
          e = m_projectParamsProcessor.defaultUserRoles();
          setUserRoles = e != null && e.hasMoreElements();
        }
        // Filling in missing properties with the default ones
        user = buildUserProperties(user);
        m_projectParamsProcessor.writeProjectAttrs(user, attrs);
      }
      // Setting user binary record
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(object);
      oos.close();
      String encoded = NonRFCBase64.encode(baos.toByteArray());
      BasicAttribute param = new BasicAttribute(m_userParam, encoded);
      // Adding attributes to the attribute list
      attrs.put(oc);
      attrs.put(uid);
      // Set user roles if the user has any
      if (setUserRoles) {
        attrs.put(buildRolesAttribute(e));
      }
      attrs.put(param);
      super.addObject(userName, null, attrs);
    }
    catch (UamsException ue) {
      throw ue;
    }
    catch (Exception ex) {
      String errMessage = UamsException.getNestedMessage(ex);
      System.out.println(errMessage);
      throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, errMessage);
    }
  }

  public void removeObject(Object caller, String name) throws UamsException {
    String userName = buildRdn(name, m_userRepository, "uid");
    try {
      super.removeObject(userName);
    }
    catch (UamsException ue) {
      throw ue;
    }
    catch (Exception ex) {
      String errMessage = UamsException.getNestedMessage(ex);
      System.out.println(errMessage);
      throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, errMessage);
    }
  }

  public Object getObject(Object caller, String name) throws UamsException {
    Object obj = null;
    String userName = buildRdn(name, m_userRepository, "uid");
    // Reading attrs by names
    Attributes attrs = null;
    attrs = super.getAttributes(userName,
                                new String[] {
                                "objectclass",
                                "uid", m_userParam, m_userUamsRolesAttrName});
    try {
      // Reading attribute objects and check object attributes
      obj = new UamsUserImpl(name);
      String objectClassValue = null;
      Attribute attr = attrs.get("objectclass");
      if (!checkObjectClass(attr, m_userObjectName)) {
        throw new UamsNotFoundException("UserObjectSchemaLinkGeneral : no object class : " + m_userObjectName);
      }
      else {
        attr = attrs.get(m_userParam);
        if (attr != null) {
          // Reading binary serialized object
          byte[] baDecoded = NonRFCBase64.decode( (String) attr.get());
          ByteArrayInputStream bais = new ByteArrayInputStream(baDecoded);
          ObjectInputStream ois = new ObjectInputStream(bais);
          obj = ( (UamsUser) ois.readObject());
          ois.close();
        }
        attr = attrs.get("uid");
        if (attr != null) {
          ( (UamsUser) obj).setName( (String) attr.get());
        }
        attr = attrs.get(m_userUamsRolesAttrName);
        if (attr != null) {
          Enumeration e = attr.getAll();
          while (e.hasMoreElements()) {
            // Adding Modified Role
            ( (UamsUser) obj).addRole( (String) e.nextElement());
          }
        }
        if (m_projectParamsProcessor != null) {
          // Additional attrs reading
          Attributes attrsProject = super.getAttributes(userName,
              m_projectParamsProcessor.getSchemaAttrs());
          m_projectParamsProcessor.readProjectAttrs(attrsProject, (UamsUser)obj);
        }
      }
    }
    catch (UamsException e) {
      throw e;
    }
    catch (Exception ex) {
      String errMessage = UamsException.getNestedMessage(ex);
      System.out.println(errMessage);
      throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, errMessage);
    }
    return obj;
  }

  public void setObject(Object caller, UamsObject object) throws
      UamsException {
    UamsUser user = (UamsUser) object;
    int attrsNum = 0;
    Object value = null;
    Object innerValue = null;
    Object namingValue = null;
    // Building attributes
    Attributes attrs = new BasicAttributes(true);
    String userName = buildRdn(user.getName(), m_userRepository,
                               "uid");
    try {
      Enumeration e = user.getRoles();
      // Do we have input roles
      boolean setUserRoles = e.hasMoreElements();
      // Check for changing of object class
      if (!isObjectClassSet(userName, m_userObjectName)) {
        throw new UamsNotFoundException("UserObjectSchemaLinkGeneral : no object class : " +
                                        m_userObjectName);
      }
      else {
        // Set object class
        Attribute oc = new BasicAttribute("objectclass");
        oc.add(m_mainObjectName);
        oc.add(m_userObjectName);
        // Building name attribute
        BasicAttribute uid = new BasicAttribute("uid",
            user.getName());
        // Setting user binary record
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
          oos.close();
        String encoded = null;
        encoded = NonRFCBase64.encode(baos.toByteArray());
        BasicAttribute param = new BasicAttribute(m_userParam, encoded);
        if (m_projectParamsProcessor != null) {
          // Adding Objectclass attrs
          addProjectObjectClassAttrs(oc);
          if (setUserRoles == false) {
            // If no roles were given, taking default roles we have
            e = m_projectParamsProcessor.defaultUserRoles();
            setUserRoles = e != null && e.hasMoreElements();
          }
          // Additional attrs writing
          m_projectParamsProcessor.writeProjectAttrs(user, attrs);
        }
        // Adding attributes to the attribute list
        attrs.put(oc);
        attrs.put(uid);
        // Set user roles if the user has any
        if (setUserRoles) {
          attrs.put(buildRolesAttribute(e));
        }
        attrs.put(param);
        // Performing storage writing
       super.setObject(userName, null, attrs);
      }
    }
    catch (UamsException e) {
      throw e;
    }
    catch (Exception e) {
      String errMessage = UamsException.getNestedMessage(e);
      System.out.println(errMessage);
      throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, errMessage);
    }
  }

  /* Basic entry manipulation  *******************************************/
  public UamsEnumeration enumObjects(Object caller, String nameFilter,
                                     long sizeLimit) throws UamsException {
    SearchControls sc = null;
    if (sizeLimit != (long)0) {
      sc = new SearchControls();
      sc.setCountLimit(sizeLimit);
    }
    return searchObjects(m_userRepository, nameFilter, sc);
  }

  public UamsEnumeration getObjectsNames(Object caller, String nameFilter,
                                         long sizeLimit) throws UamsException {
    SearchControls sc = null;
    if (sizeLimit != 0) {
      sc = new SearchControls();
      sc.setCountLimit(sizeLimit);
    }
    return searchObjectsNames(m_userRepository, nameFilter, sc);
  }

  protected String getAllFilter(String nameFilter) {
    return "uid=*";
  }

  public void addProjectObjectClassAttrs(Attribute ocAttr) {
    Enumeration e = null;
    Object obj = null;
    e = m_projectParamsProcessor.buildObjectClassAttrs();
    while (e.hasMoreElements()) {
      obj = e.nextElement();
      ocAttr.add(obj);
    }
  }

  public Attribute buildRolesAttribute(Enumeration
                                       e) throws
      NamingException {
    Object value = null;
    Attribute roles = new BasicAttribute(m_userUamsRolesAttrName);
    if (e != null) {
      while (e.hasMoreElements()) {
        // Adding Modified Role
        value = e.nextElement();
        roles.add(value);
      }
    }
    return roles;
  }

  /**
  * Filling in default user's properties that the user does not have yet
  */
  protected UamsUser buildUserProperties(UamsUser user) throws
      UamsVerificationException {
    UamsUser result = null;
    String propName = null;
    Object propValue = null;
    result = user;
    Hashtable props = m_projectParamsProcessor.defaultUserProperties();
    // Checking if there are any properties in the Hash table
    if (props != null && !props.isEmpty()) {
      Enumeration e = props.keys();
      while (e.hasMoreElements()) {
        propName = (String) e.nextElement();
        // Is the property not yet set on the user
        if (user.getProperty(propName) == null) {
          // Taking the default value of the property
          propValue = props.get(propName);
          user.setProperty(propName, propValue);
        }
      }
    }
    return user;
  }
}
