package mellano.uamsimpl.server.storage.ldap.standard;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uamsimpl.server.storage.ldap.credentials.PwdLDAPRefCredential;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * Object schema for user object storage.
 */
public class UserObjectSchemaLinkStandard extends DefObjectSchemaLinkStandard {
  /**
   * The property name in the UAMS properties file for getting the Server LDAP
   * access point, specifically the repository into which users are stored.
   */
  public static final String PN_LDAP_SCHEMA_USERS_REPOSITORY =
    "ldap.manager.schemalink.users.repository";

  /**
   * the default value of server ldap schema users repository
   */
  public static final String DEFAULT_LDAP_SCHEMA_USERS_REPOSITORY = null;

  /*
     *	Separates a key from its value when stored as a value of the Properties attribute
     */
  public static final String PROP_NAME_SEPERATOR = ":";
  /*
     *	PROP_NAME_PREFIX: When a Properties name does not have an explicit "key:value" form, but is just a single
     *  string, it is used as the value, and as the key, prepended with this prefix, followed by a sequence number.
     */
  public static final String PROP_NAME_PREFIX = "PROP";

  /**
   * The attribute defines where the Uams Users will be added in the LDAP
   * directory
   */
  protected static String m_userRepository = null;

  /**
   * read the users repository from the UAMS properties
   */
  static {
    // Read once, when the class loads, and shared by every instance. A later change to the
    // property has no effect until the class is loaded again.
    m_userRepository =
      UamsSystem.getProperty(PN_LDAP_SCHEMA_USERS_REPOSITORY,
        DEFAULT_LDAP_SCHEMA_USERS_REPOSITORY);
  }

  /**
   * Adds a new user object to the directory. If the user object has any roles,
   * then the roles are added to the LDAP user located.
   * 
   * @param obj
   *          the user object to add
   * @exception UamsException
   *              an exception occurred at directory operation
   */
  public void addObject(UamsObject obj) throws UamsException {
    Enumeration roles = null;
    Attribute rolesAttr = null;
    BasicAttribute dox = null;
    ModificationItem[] modifyItems = null;
    Attribute properties = null;
    Hashtable props = null;

    String name = obj.getName();

    String objRdn = buildRdn(name);

    // This does not create a directory entry. It marks an existing user entry as a UAMS user by
    // adding the UAMS object class and writing its roles and properties. Any failure, including a
    // failed cast below, is rethrown as UamsOperationException.
    try {
      dox = new BasicAttribute("objectclass", m_doxObjectName);

      roles = ((UamsRolePlayer) obj).getRoles();

      /*
       * Case there are no roles sent from the user, use the default initial roles (if provided).
       */
      if ((roles == null || !roles.hasMoreElements())
        && m_projectParamsProcessor != null)
        roles = m_projectParamsProcessor.defaultUserRoles();

      rolesAttr = buildRolesAttribute(roles);

      props = ((UamsPropertiesOwner) obj).getProperties();

      /*
       * Case there are no properties sent from the user, use the default initial properties (if provided).
       */
      if ((props == null || props.isEmpty())
        && m_projectParamsProcessor != null)
        props = m_projectParamsProcessor.defaultUserProperties();

      properties = buildPropertiesAttribute(props);

      // All three changes go in one modify request, so the directory applies all or none. REPLACE
      // with an attribute that has no values deletes that attribute, which is how empty roles or
      // properties are cleared.
      modifyItems = new ModificationItem[3];
      modifyItems[0] =
        new ModificationItem(DirContext.ADD_ATTRIBUTE, dox);
      modifyItems[1] =
        new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
          properties);
      modifyItems[2] =
        new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
          rolesAttr);

      super.modifyAttributes(objRdn, modifyItems);
    } catch (Exception le) {
      le.printStackTrace();
      throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
        UamsException.getNestedMessage(le.getMessage(), le));
    }
  }

  /**
   * Removes a user object with a given ID from the directory
   * 
   * @param objectId
   *          the ID of the user to remove
   * @exception UamsException
   *              an exception occurred at directory operation
   */
  public void removeObject(String objectId) throws UamsException {
    Attribute dox = null;
    Attribute properties = null;
    Attribute roles = null;
    ModificationItem[] modifyItems = null;

    String objRdn = buildRdn(objectId);

    // This strips the UAMS object class, properties and roles from the user entry. The entry
    // itself is not deleted.
    try {
      dox = new BasicAttribute("objectclass", m_doxObjectName);
      properties = new BasicAttribute(m_doxAttrName);
      roles = new BasicAttribute(m_doxUamsRolesAttrName);

      modifyItems = new ModificationItem[3];
      modifyItems[0] =
        new ModificationItem(DirContext.REMOVE_ATTRIBUTE, dox);
      modifyItems[1] =
        new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
          properties);
      modifyItems[2] =
        new ModificationItem(DirContext.REMOVE_ATTRIBUTE, roles);

      // Because the batch is atomic, one absent attribute makes the whole request fail and removes
      // nothing.
      try {
        super.modifyAttributes(objRdn, modifyItems);
      }
      catch (Exception le) {
        // We get to this catch clause if one of the above three
        // attributes does not exist for this user.
        // Unless the message reports a non-existing attribute,
        // we issue an exception since we don't know the reason
        // for failure.
        if (!le.getMessage().endsWith(
          "NoSuchAttributeException")) {
          throw new UamsOperationException(
            UamsOperationException.UNKNOWN_ERROR,
            UamsException.getNestedMessage(le.getMessage(),
              le));
        }
        // If we got to this point it means we got a
        // NoSuchAttributeException so we remove the
        // attributes separately, ignoring failures.
        ModificationItem[] mod = new ModificationItem[1];

        // Roles and properties are removed before the object class. This keeps the entry from
        // holding attributes whose class is already gone. Each step's failure is ignored, so
        // attributes that are absent are skipped.
        mod[0] = modifyItems[2];
        removeAttribute(objRdn, mod);

        mod[0] = modifyItems[1];
        removeAttribute(objRdn, mod);

        mod[0] = modifyItems[0];
        removeAttribute(objRdn, mod);
      }
    } catch (Exception ne) {
      throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
        UamsException.getNestedMessage(ne.getMessage(), ne));
    }
  }

  /**
   * Gets a user object from the directory with a given ID from the
   * pre-specified repository.
   * 
   * @param objectId
   *          the ID of the user to retrieve
   * @return the user with the given ID
   * @exception UamsException
   *              an exception occurred at directory operation
   */
  public Object getObject(String objectId) throws UamsException {
    Attributes attrs = null;
    UamsUserImpl obj = null;
    String objRdn = buildRdn(objectId);
    String[] attrsArr =
      { "objectclass", m_doxUamsRolesAttrName, m_doxAttrName };

    // This call is outside the try, so its exceptions reach the caller without being wrapped.
    attrs = super.getAttributes(objRdn, attrsArr);

    try {
      obj = new UamsUserImpl(objectId);

      // An entry without the UAMS object class still yields a user, filled with the default roles
      // and properties.
      if (checkObjectClass(attrs.get("objectclass"))) {
        // user entry carries the UAMS object class
        addRolesToUamsObject(obj, attrs.get(m_doxUamsRolesAttrName));
        addPropertiesToUamsObject(obj, attrs.get(m_doxAttrName));
      }
      else {
        // user entry lacks the UAMS object class, use the defaults
        addDefaults(obj);
      }
    } catch (Exception e) {
      throw new UamsOperationException(
        UamsOperationException.UNKNOWN_ERROR,
        UamsException.getNestedMessage(e.getMessage(), e));
    }

    // The credential refers to the entry's full DN, for example "cn=bob," followed by the users
    // repository.
    obj.setCredentials(new PwdLDAPRefCredential(objRdn));

    return obj;
  }

  /**
   * Modifies a user object in the directory. If the user object has any roles,
   * then the roles are added to the LDAP user location.
   * 
   * @param obj
   *          the user object to modify
   * @exception UamsException
   *              an exception occurred at directory operation
   */
  public void setObject(UamsObject obj) throws UamsException {
    BasicAttribute dox = null;
    ModificationItem[] modifyItems = null;
    Attribute rolesAttr = null;
    Attribute propsAttr = null;
    int i = 0;
    String objRdn = buildRdn(obj.getName());

    try {
      // The object class is added only when it is missing. The array is sized 3 or 2 so that every
      // slot gets filled, and i counts the slots filled so far.
      if (!isObjectClassSet(objRdn)) {
        dox = new BasicAttribute("objectclass",
          m_doxObjectName);
        modifyItems = new ModificationItem[3];
        modifyItems[i++] =
          new ModificationItem(DirContext.ADD_ATTRIBUTE, dox);
      }
      else
        modifyItems = new ModificationItem[2];

      // No defaults are applied here. An empty role set removes the roles attribute, while in
      // addObject it would be replaced by the defaults.
      rolesAttr =
        buildRolesAttribute(((UamsRolePlayer) obj).getRoles());
      if (rolesAttr.size() == 0)
        modifyItems[i++] =
          new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
            rolesAttr);
      else
        modifyItems[i++] =
          new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
            rolesAttr);

      propsAttr =
        buildPropertiesAttribute(((UamsPropertiesOwner) obj)
          .getProperties());
      if (propsAttr.size() == 0)
        modifyItems[i++] =
          new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
            propsAttr);
      else
        modifyItems[i++] =
          new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
            propsAttr);

      super.modifyAttributes(objRdn, modifyItems);
    } catch (Exception e) {
      throw new UamsOperationException(
        UamsOperationException.UNKNOWN_ERROR,
        UamsException.getNestedMessage(e.getMessage(), e));
    }
  }

  /**
   * Enumerating users is not supported; this operation always throws.
   * 
   * @param filter
   *          the search filter string for the operation
   * @param countLimit
   *          the number of entries to enumerate
   * @return never returns normally
   * @exception UamsException
   *              always, as the operation is not implemented
   */
  public UamsEnumeration enumObjects(String filter, long countLimit)
    throws UamsException {
    throw new UamsNotImplementedException(getClass().getName()
      + " - enumObjects() function.");
  }

  /********************************************************
   * Private operations
   ********************************************************/

  /**
   * Build Rdn string.
   * 
   * @param objectId
   *          the ID of the user to retrieve
   * @return the user's rdn with the given ID
   */
  private String buildRdn(String objectId) {
    // With a null or empty ID the result is the repository DN itself. Otherwise it is "cn=<id>,"
    // followed by the repository.
    String objRdn = buildObjRdn(objectId);
    if (!objRdn.equals(""))
      objRdn = objRdn + ",";

    return objRdn + m_userRepository;
  }

  /**
   * Add the roles in the LDAP user location to the uams obj.
   * 
   * @param obj
   *          the user that will store the roles
   * @param rolesAttr
   *          the location that have the roles
   * @exception NamingException
   *              an exception occurred at directory operation
   */
  private void addRolesToUamsObject(UamsUser obj, Attribute rolesAttr)
    throws NamingException {
    NamingEnumeration attrs = null;
    String attr = null;

    if (obj == null)
      return;
    // An entry with no roles attribute gets the processor's default roles. Those defaults must be
    // a NamingEnumeration, because of the cast.
    if (rolesAttr == null) {
      if (m_projectParamsProcessor != null)
        attrs =
          (NamingEnumeration) m_projectParamsProcessor
            .defaultUserRoles();
    }
    else
      attrs = rolesAttr.getAll();

    if (attrs == null)
      return;

    while (attrs.hasMore()) {
      attr = (String) attrs.next();
      // Empty role values are skipped.
      if (attr.length() > 0) {
        obj.addRole(attr);
      }
    }
  }

  /**
   * Adds the properties from the LDAP location to the user, using the project
   * parameters processor when present, otherwise the basic "name:value"
   * splitting.
   * 
   * @param obj
   *          the user that will store the properties
   * @param propAttr
   *          the location that have the properties
   * @exception NamingException
   *              an exception occurred at directory operation
   */
  private void addPropertiesToUamsObject(UamsUser obj, Attribute propAttr)
    throws NamingException {
    UamsProperties uamsProperties = new UamsProperties();
    String[] propsArr = null;
    Hashtable props = null;

    if (propAttr != null && propAttr.size() > 0)
      propsArr = convertAttribToStringArray(propAttr);

    // The processor takes precedence. When it is absent or returns null, the built-in "key:value"
    // splitting is used instead.
    if (m_projectParamsProcessor != null) {
      if (propsArr != null)
        props =
          m_projectParamsProcessor.buildUserProperties(propsArr);
      else
        props = m_projectParamsProcessor.defaultUserProperties();
    }
    /*
          * If no m_projectParamsProcessor, default properties processing
          * will be performed.
          */
    if (props == null)
      props = defaultUserPropertiesProcessing(propsArr);

    // When nothing comes out of either path, the user's properties are left untouched.
    if (props != null) {
      Enumeration keys = props.keys();
      String key = null;

      while (keys.hasMoreElements()) {
        key = (String) keys.nextElement();
        uamsProperties.put(key, props.get(key));
      }
      obj.setProperties(uamsProperties);
    }
  }

  /**
   * Add the default roles and properties in case of non matching objectclass.
   * 
   * @param obj
   *          user uams obj
   * @exception NamingException
   *              an exception occurred at directory operation
   */
  private void addDefaults(UamsObject obj) throws NamingException {
    addRolesToUamsObject((UamsUser) obj, null);
    addPropertiesToUamsObject((UamsUser) obj, null);
  }

  /**
   * Check the objectclass of the user object stored under the given rdn.
   * 
   * @param objRdn
   *          the rdn of the user object
   * @return bool indicates if objectclass matching was found or not
   */
  private boolean isObjectClassSet(String objRdn) throws NamingException,
    UamsException {
    Attributes attrs = null;
    String[] attrsArr = { "objectclass" };
    Attribute objectclass = null;

    attrs = super.getAttributes(objRdn, attrsArr);
    objectclass = attrs.get("objectclass");

    return checkObjectClass(objectclass);
  }

  /**
   * Check if the given attribute contains the objectclass of the UAMS users.
   * 
   * @param attr
   *          the objectclass of the user object
   * @return bool indicates if objectclass matching was found or not
   */
  private boolean checkObjectClass(Attribute attr) throws NamingException {
    if (attr == null)
      return false;

    boolean matchFound = false;
    NamingEnumeration ocAll = attr.getAll();
    String ocVal = null;
    while (ocAll.hasMore()) {
      ocVal = (String) ocAll.next();
      // Object class names in LDAP are case-insensitive, so "UamsUser" matches "uamsuser".
      if (ocVal.equalsIgnoreCase(m_doxObjectName)) {
        matchFound = true;
        break;
      }
    }

    return matchFound;
  }

  /**
   * Build the properties in a form the LDAP understands and will add it to the
   * attribute.
   * 
   * @return the properties in a form the LDAP understands
   */
  private Attribute buildPropertiesAttribute(Hashtable properties)
    throws NamingException {
    Attribute propertiesAttr = new BasicAttribute(m_doxAttrName);
    Enumeration propKeys = null;
    String key = null;

    if (properties != null) {
      // Put all the properties as values of the multi-valued attribute
      propKeys = properties.keys();
      while (propKeys.hasMoreElements()) {
        key = (String) propKeys.nextElement();
        // Each entry becomes one value, for example key "lang" with value "de" becomes "lang:de".
        // Keys must be Strings.
        propertiesAttr.add(key
          + PROP_NAME_SEPERATOR
          + properties.get(key));
      }
    }
    return propertiesAttr;
  }

  /**
   * Build the roles in a form the LDAP understands and will add it to the
   * attribute.
   * 
   * @return the roles in a form the LDAP understands
   */
  private Attribute buildRolesAttribute(Enumeration roles)
    throws NamingException {
    Attribute rolesAttr = new BasicAttribute(m_doxUamsRolesAttrName);

    if (roles != null) {
      while (roles.hasMoreElements()) {
        // BasicAttribute ignores a value it already holds, so duplicate roles are stored once.
        rolesAttr.add(roles.nextElement());
      }
    }

    return rolesAttr;
  }

  /**
   * Tries to remove an attribute from the user object. There can be a case
   * where the attribute to be removed is not defined on the user object.
   * 
   * @param objRdn
   *          user rdn
   * @param modifyAttrsArr
   *          arr contains the attribute to remove
   */
  private void removeAttribute(String objRdn,
    ModificationItem[] modifyAttrsArr) {
    // Every failure is swallowed, not only a missing attribute.
    try {
      super.modifyAttributes(objRdn, modifyAttrsArr);
    }
    catch (Exception e) {
    } // catch non-existing attribute and ignore.
  }

  /**
   * Basic properties processing. Each entry is a name - value pair
   * with ':' as the delimiter, e.g.: "language:german-switzerland"
   * 
   * @param propsArr
   *          the list of properties
   * @return Hashtable the properties that has been processed
   */
  public static Hashtable defaultUserPropertiesProcessing(String[] propsArr) {
    if (propsArr == null || propsArr.length == 0)
      return null;

    int len = propsArr.length;
    Hashtable propsHashTable = new Hashtable(len);
    String key = null, value = null;
    int j = 1, i;
    StringTokenizer st = null;

    // PROP numbering counts only keyless entries. For example, ["x", "k:v", "y"] gives PROP1=x,
    // k=v and PROP2=y. A repeated key keeps the last value.
    for (i = 0; i < len; i++) {
      st = new StringTokenizer(propsArr[i], PROP_NAME_SEPERATOR);
      // StringTokenizer skips empty tokens. ":x" is one token, so the whole string ":x" is stored
      // under a generated key. "a::b" is two tokens and gives a=b.
      switch (st.countTokens()) {
        case 0:
        case 1: // In case no key is specified, generate a key for the value.
          key = PROP_NAME_PREFIX + j++;
          value = propsArr[i];
          break;
        case 2: // String can be split to two tokens,
          // first is its key and second is its value.
          key = st.nextToken();
          value = st.nextToken();
          break;
        default: // String has more than two tokens..
          // Look for its first token, take it to be the 'key'
          key = st.nextToken();
          // Drop this 'key' token and take whats left,
          // including additional delimiters, to be its 'value'.
          value =
            propsArr[i].substring(key.length()
              + PROP_NAME_SEPERATOR.length());
      }

      propsHashTable.put(key, value);
    }
    return propsHashTable;

  }
}
