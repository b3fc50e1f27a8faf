package mellano.uamsimpl.server.obj;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectType;

import java.util.Hashtable;

/**
 * Holds number of declated classes which may get instances.
 * New classes may be declared by configuration property.
 *
 * <P>
 * Configuration properties:
 * <OL>
 *   <LI>
 *   {@link UamsObjectTypeModule#PN_OBJECT_TYPES object.types} -
 *   the list of allowed UAMS object types.
 *   Each entry is of the form: "InterfaceName".
 *   Each entry may be of the form: "InterfaceName:ImplClassName".
 *   </LI>
 * </OL>
 */
public class UamsObjectTypeModule extends UamsAbstractModule {
  // The classes which members may be instantiated.
  public static final String PN_OBJECT_TYPES = "object.types";

  // The default declared classes.
  public static final String[] defaultClasses = {
    "mellano.uams.UamsUser",
    "mellano.uams.UamsRole",
    "mellano.uams.obj.UamsNamespace",
  };

  /**
   * Null when object.types is not configured; only the default classes are declared then.
   */
  protected String[] declaredClasses = null;

  private static boolean isInstance = false;

  protected UamsObjectType m_objectType = null;

  /**
   * Crate an instance of the object type module.
   *
   * @throws UamsSecurityException declared for subclasses.
   */
  public UamsObjectTypeModule() throws UamsSecurityException {
  }

  /**
   * @see mellano.uams.module.UamsModule#introduce()
   * @return associated SP module descriptor.
   */
  public UamsModuleDescriptor introduce() {
    return null;
  }

  /**
   * @see mellano.uams.module.UamsModule#init(
   *    mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
   * @param mmc the management context.
   * @param config the configuration properties.
   * @throws mellano.uams.UamsOperationException if initialization fails.
   */
  public void init(UamsModuleManagmentContext mmc, UamsConfigProperties config)
      throws UamsOperationException {
    // Read parameters.
    declaredClasses = config.getStringArray(PN_OBJECT_TYPES, null);

    // Create service instance.
    m_objectType = createService();
  }

  /**
   * Create the plugin service object.
   *
   * @return implementation object.
   * @throws UamsOperationException if any failure.
   */
  protected UamsObjectType createService()
      throws UamsOperationException {
    // Called from init after declaredClasses is read; the MyObjectType constructor reads
    // declaredClasses at once, so the read must stay before this call.
    return new MyObjectType();
  }

  /**
   * Terminates this module.
   */
  public void terminate()
      throws UamsOperationException {

    m_objectType = null;
  }

  public UamsService getService() {
    return m_objectType;
  }

  /**
   * Ids are assigned from 0 in declaration order: the three defaults get 0, 1 and 2, configured
   * entries follow from 3, and count ends one past the highest id.
   */
  protected class MyObjectType
      implements UamsObjectType {
    protected Hashtable map = null;

    protected int count = 0;

    public MyObjectType()
        throws UamsOperationException {
      init();
    }

    protected void init()
        throws UamsOperationException {
      map = new Hashtable();
      String classname = null;

      try {
        // Read the default classes.
        for (int i = 0; i < defaultClasses.length;
            i++) {
          classname = defaultClasses[i];
          // forName only checks that the class can be loaded; any failure aborts the whole table
          // with a configuration exception.
          Class.forName(classname);
          Integer id = new Integer(count++);
          map.put(classname, id);
        }

        // Read the declated classes.
        for (int i = 0; declaredClasses != null && i < declaredClasses.length;
            i++) {
          classname = declaredClasses[i].trim();
          // 58 is the character code of ':'. A colon at the start or end leaves the whole entry as
          // the class name to check.
          int idx = classname.indexOf(58);
          String interfacename = classname;
          if (idx > 0 && idx < classname.length() - 1) {
            // Entry is configured InterfaceClass:ImplClass
            // Only interface class can get instanse.
            interfacename = classname.substring(0, idx);
          }
          Class.forName(interfacename);
          // The key is the full trimmed entry, including ":ImplClass" when present, so getTypeId
          // must be called with that same text. Duplicates, including repeats of a default, keep
          // their first id and do not advance count.
          if (!map.containsKey(classname)) {
            Integer id = new Integer(count++);
            map.put(classname, id);
          }
        }
      } catch (ClassNotFoundException cnfe) {
        // classname holds the entry being processed when loading failed; for "I:Impl" entries that
        // is the full entry.
        String message = "Class " + classname + " was not found.";
        message = UamsException.getNestedMessage(message, cnfe);
        throw new UamsConfigurationException(message);
      }
    }

    /**
     * @see UamsObjectType#getTypeCount()
     * @return number of declared UAMS types.
     */
    public int getTypeCount() {
      return count;
    }

    /**
     * @see UamsObjectType#getTypeId(String)
     * @param classname the class name to query.
     * @return the class id between 0 - getTypeCount()
     * @exception UamsNotFoundException if this class is undefined to the UAMS system.
     */
    public int getTypeId(String classname)
        throws UamsNotFoundException {
      // Lookup is by exact, case-sensitive name.
      Integer x = (Integer) map.get(classname);
      if (x == null) {
        String message = "Class " + classname
            + " is not declared at UAMS configuration.";
        throw new UamsNotFoundException(message);
      }
      return x.intValue();
    }
  }
}
