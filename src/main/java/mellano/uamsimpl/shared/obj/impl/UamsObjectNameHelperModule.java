package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsObjectNameHelper;

/**
 * Module providing the object name helper service.
 * The name delimiter and the root namespace name are taken from the configuration.
 * <br/>
 * implements {@link mellano.uams.module.UamsModule UamsModule}
 */
public class UamsObjectNameHelperModule extends UamsAbstractModule {

  /**
   * differenetiate objects with the same name by namespaces
   */
  public static final String PN_OBJ_NAME_DELIM = "object.name.delim";

  /**
   * all 'top level' objects are under root namespace
   */
  public static final String PN_ROOT_NAMESPACE = "root.namespace";

  /**
   * default name for root namespace
   */
  public static final String DEFAULT_ROOT_NAMESPACE_NAME = "$";

  protected String delimiter = null;
  protected UamsService service = null;

  protected String rootnamespace = null;

  /**
   * Constructor.
   */
  public UamsObjectNameHelperModule() {
    super();
  }

  /**
   * @see mellano.uams.module.UamsModule#init(UamsModuleManagmentContext, UamsConfigProperties)
   */
  public void init(UamsModuleManagmentContext ctx,
                   UamsConfigProperties config) throws
      UamsOperationException {

    // get delimiter
    delimiter = config.getString(PN_OBJ_NAME_DELIM, "@");

    // Both settings are read at init. The helper reads these fields on every call, so running init
    // again also changes helpers already handed out.
    rootnamespace = config.getString(PN_ROOT_NAMESPACE,
                                     DEFAULT_ROOT_NAMESPACE_NAME);

    service = createService();
  }

  /**
   * @see mellano.uams.module.UamsModule#introduce()
   */
  public UamsModuleDescriptor introduce() {
    return null;
  }

  /**
   * @see mellano.uams.module.UamsModule#terminate()
   */
  public void terminate() throws UamsOperationException {
    service = null;
  }

  /**
   * @see mellano.uams.module.UamsModule#getService()
   */
  public UamsService getService() {
    return service;
  }

  protected UamsService createService() {
    return new UamsObjectNameHelperImpl();
  }

  //------------------------------------------------------------------------------------
  // Inner class implementing UamsObjectNameHelper
  //------------------------------------------------------------------------------------
  /**
   * All the staff related to object names is implemented in this class.
   */
  public class UamsObjectNameHelperImpl implements UamsObjectNameHelper {

    /**
         * Constructor.
         */
    protected UamsObjectNameHelperImpl() {

    }

    public String getRootNamespace() {
      return rootnamespace;
    }

    /**
     * получить только namespace из канонического имени
     * @param canonicalObjectName
     */
    public String getObjectNamespace(String canonicalObjectName) {

      // Splits at the last delimiter. With "@", "a@b@c" has namespace "a@b". No delimiter, or one
      // only at index 0, means the root namespace.
      int iPos = canonicalObjectName.lastIndexOf(delimiter);

      if (iPos <= 0)
        return rootnamespace; // top level namespace
      else
        return canonicalObjectName.substring(0, iPos);
    }

    /**
     * получить только имя из канонического имени
     * @param canonicalObjectName
     */
    public String getObjectName(String canonicalObjectName) {

      // Mirrors getObjectNamespace, so "a@b@c" gives "c". With no delimiter, or one only at index
      // 0, the whole string comes back, e.g. "@x".
      int iPos = canonicalObjectName.lastIndexOf(delimiter);

      if (iPos <= 0)
        return canonicalObjectName;
      else
        return canonicalObjectName.substring(iPos + delimiter.length(), canonicalObjectName.length());
    }

    public String getDefaultNamespaceNameDelimiter() {
      return delimiter;
    }

    public String getNamespaceNameDelimiter(String canonicalNamespace) {
      return delimiter;
    }

    /**
     * Null stays null. Only the last dot becomes the delimiter: with "@", " a.b.c " becomes
     * "a.b@c", while "x" and ".x" are returned trimmed but otherwise unchanged.
     */
    public String toCanonicalForm(String externalObjectName) {
      if (externalObjectName == null)
        return null;

      // trim the string
      externalObjectName = externalObjectName.trim();

      int iPos = externalObjectName.lastIndexOf('.');

      if (iPos <= 0) // если separator просто не найден
        return externalObjectName;
      else { // separator найден

        String oldns = externalObjectName.substring(0, iPos);
        String oldname = externalObjectName.substring(iPos + 1,
            externalObjectName.length());

        return oldns + delimiter + oldname;
      }
    }

    public String toCanonicalForm(String namespace, String objectName) {

      // A null or root namespace gives the bare name, so root-level names carry no prefix. For
      // example, ("a", "b") gives "a@b".
      if (namespace == null || namespace.equals(rootnamespace))
        return objectName;
        else
          return namespace.concat(delimiter).concat(objectName);
    }

    public String fromCanonicalForm(String canonicalObjectName) {

      // Every delimiter becomes a dot, so "a@b@c" gives "a.b.c". toCanonicalForm turns that into
      // "a.b@c", not the original input.
      return replaceAll(canonicalObjectName, delimiter, ".");
    }

    // 1 - same namespace, 2 - first is ancestor, 3 - first is offspring, 0 - unknown relation
    public int isRelatedNamespaces(String namespace1,
                                   String namespace2) {
      // both are top level namespaces
      if (namespace1 == null && namespace2 == null)
        return SAME_NAMESPACE;

      // This is checked before equality, so a root first argument gives 2 even when the second is
      // also root.
      if (namespace1 == null || namespace1.equals(rootnamespace))
        return PARENT_NAMESPACE;

      if (namespace2 == null || namespace2.equals(rootnamespace))
        return CHILD_NAMESPACE;

      if (namespace1.equals(namespace2))
        return SAME_NAMESPACE;

      // Ancestry is a prefix test ending at a delimiter, e.g. "a" against "a@b" gives 2.
      if (namespace2.startsWith(namespace1 + delimiter))
        return PARENT_NAMESPACE;
      else if (namespace1.startsWith(namespace2 + delimiter))
        return CHILD_NAMESPACE;
      else
        return UNRALATED_NAMESPACES;
    }

    /**
     * replaces every occurrence of oldStr in the input with newStr
     */
    private String replaceAll(String in, String oldStr, String newStr) {
      // Returns the input itself when oldStr does not occur. Scanning resumes past each match, so
      // inserted text is never rescanned. oldStr must not be empty, or pos never advances.
      int oldStrPos = in.indexOf(oldStr);

      if (oldStrPos < 0)
        return in;

      int oldStrLen = oldStr.length();
      int pos = 0;
      StringBuffer out = new StringBuffer(oldStrLen);

      for (; oldStrPos > -1; oldStrPos = in.indexOf(oldStr, pos)) {
        out.append(in.substring(pos, oldStrPos));
        out.append(newStr);
        pos = oldStrPos + oldStrLen;
      }

      out.append(in.substring(pos));

      return out.toString();
    }
  }
}
