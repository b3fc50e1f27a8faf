package mellano.uamsimpl.shared.module;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsModule;
import mellano.uamsimpl.shared.obj.impl.AbstractPropertiesOwnerImpl;

import java.util.Vector;

/**
 * This class represents configuration information about UamsModule.
 *
 * @see mellano.uams.UamsObject
 */
public class UamsModuleContext extends AbstractPropertiesOwnerImpl implements UamsObject {

    /**
     * Changing this makes previously serialised contexts unreadable.
     */
    static final long serialVersionUID = 1064824955372087175L;

    /**
     * The numeric codes below are mapped to their named strings by the update methods, e.g. 0 to
     * "mandatory".
     */
    public static final int MANDATORY_TYPE = 0;
    public static final int OPTIONAL_TYPE = 1;

    public static final int PRIVATE_ACCESS = 0;
    public static final int PUBLIC_ACCESS = 1;

    public static final int ENABLED_STARTUP = 0;
    public static final int DISABLED_STARTUP = 1;

    public static final String STR_MANDATORY_TYPE = "mandatory";
    public static final String STR_OPTIONAL_TYPE = "optional";

    public static final String STR_PRIVATE_ACCESS = "private";
    public static final String STR_PUBLIC_ACCESS = "public";

    public static final String STR_ENABLED_STARTUP = "enabled";
    public static final String STR_DISABLED_STARTUP = "disabled";

    private String className = null;
    private String mbeanClassName = null;
    /**
     * These defaults hold only for the no-arg and name-only constructors; the full constructor
     * overwrites them.
     */
    private String type = STR_MANDATORY_TYPE;
    private String access = STR_PRIVATE_ACCESS;
    private String startup = STR_ENABLED_STARTUP;
    private Vector dependencies = null; // of String
    private Vector bindNames = null;    // of String
    private UamsModule module = null;
    /**
     * Stays -1 until setModuleId is called.
     */
    private int moduleId = -1;          // UAMS module management id.

    /**
     * Default constructor
     */
    public UamsModuleContext() {
    }

    /**
     * Constructor that set only name UAMS module.
     *
     * @param name - String UAMS module name.
     */
    public UamsModuleContext(String name) {
        m_name = name;
    }

    /**
     * Constructor that set all properties for Uams module. Properties include UamsModule
     * class names, type, access, startup parameters, lists of dependencies and bind names and List of properties.
     *
     * @param name        - String UAMS module name that must be unique (used as unique identifier).
     * @param className   - String UamsModule implementation class name
     * @param mbeanClassName - String UamsModule mbean implementation class name
     * @param type        - String UAMS module type; it must be either "mandatory" or "optional"
     * @param access      - String UAMS module accessebility; it must be either "public" or "private"
     * @param startup     - String defines is UAMS module enabled for startup loading or not;
     *                    it must be either "enabled" or "disabled"
     * @param dependencies - Vector of String UAMS module dependencies.
     * @param bindNames   - Vector of String UAMS module bind names.
     * @param props       - UamsProperties parameters for UAMS module.
     *
     * @see UamsModule
     * @see UamsProperties
     */
    public UamsModuleContext(
            String name, String className, String mbeanClassName, String type, String access,
            String startup, Vector dependencies, Vector bindNames, UamsProperties props) {
        m_name = name;
        this.className = className;
        this.mbeanClassName = mbeanClassName;
        this.type = type;
        this.access = access;
        this.startup = startup;
        this.dependencies = dependencies;
        this.bindNames = bindNames;
        m_properties = props;
        // Maps "0"/"1" to the named strings. type, access and startup must be non-null here, or
        // these calls throw NullPointerException.
        updateType();
        updateAccess();
        updateStartup();
    }

    /**
     * Gets type of the UAMS module.
     *
     * @return String type
     */
    public String getType() {
        return type;
    }

    /**
     * Gets accessebility of the UAMS module.
     *
     * @return String access
     */
    public String getAccess() {
        return access;
    }

    /**
     * Gets startup parameter of the UAMS module.
     *
     * @return String startup
     */
    public String getStartup() {
        return startup;
    }

    /**
     * Gets dependencies of the UAMS module.
     *
     * @return Vector of String dependencies
     */
    public Vector getDependencies() {
        return dependencies;
    }

    /**
     * Gets bind names of the UAMS module.
     *
     * @return Vector of String bindNames.
     */
    public Vector getBindNames() {
        return bindNames;
    }

    /**
     * Gets the configuration parameters of the UAMS module.
     *
     * @return UamsProperties m_properties
     * @see UamsProperties
     */
    public UamsProperties getProperties() {
        return m_properties;
    }

    /**
     * Gets implementation class name of the UAMS module.
     *
     * @return String className
     */
    public String getClassName() {
        return className;
    }

    /**
     * Gets mbean interface implementation class name of the UAMS module.
     *
     * @return String mbeanClassName
     */
    public String getMBeanClassName() {
        return mbeanClassName;
    }

    /**
     * Gets UamsModule object itself.
     *
     * @return UamsModule moduleObj
     * @see UamsModule
     */
    protected UamsModule getModule() {
        return module;
    }

    /**
     * Sets UamsModule object.
     *
     * @param module - UamsModule object to set
     * @see UamsModule
     */
    protected void setModule(UamsModule module) {
        this.module = module;
    }

    /**
     * Gets UAMS module management identifier.
     *
     * @return int moduleId - id for UAMS module management model.
     */
    protected int getModuleId() {
        return moduleId;
    }

    /**
     * Sets UAMS module management identifier.
     *
     * @param id - module id to set.
     */
    protected void setModuleId(int id) {
        moduleId = id;
    }

    /**
     * Creates a copy of this configuration with cloned dependencies, bind names and properties.
     *
     * @return UamsModuleContext
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // Null dependencies, bindNames or properties stay null in the copy. The copies are shallow, so the
        // copy can add or remove entries without affecting this object.
        return new UamsModuleContext(m_name, className, mbeanClassName, type, access, startup,
                dependencies == null ? null : (Vector) dependencies.clone(),
                bindNames == null ? null : (Vector) bindNames.clone(),
                m_properties == null ? null : (UamsProperties) m_properties.clone());
    }

    /**
     * Overrides method from object.
     *
     * @see Object#equals(Object)
     */
    public boolean equals(Object obj) {
        // Equality is by module name only, since the name is the unique identifier.
        if (!(obj instanceof UamsModuleContext))
            return false;
        return getName().equals(((UamsModuleContext) obj).getName());
    }

    /**
     * Sets implementation class name.
     *
     * @param className - String class name to set
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Sets mbean interface implementation class name.
     *
     * @param mbeanClassName - String class name to set
     */
    public void setMBeanClassName(String mbeanClassName) {
        this.mbeanClassName = mbeanClassName;
    }

    /**
     * Sets type of the UamsModule.
     *
     * @param type - String type to set; could be "mandatory" or "optional"
     */
    public void setType(String type) {
        this.type = type;
        updateType();
    }

    /**
     * Sets type of the UamsModule.
     *
     * @param type - int type to set; could be MANDATORY_TYPE or OPTIONAL_TYPE
     */
    public void setType(int type) {
        // Goes through the string form so updateType can map 0 and 1. Any other int stays as
        // digits, e.g. 5 becomes "5" and is later rejected by verify.
        this.type = (new Integer(type)).toString();
        updateType();
    }

    protected void updateType() {
        // Only an exact "0" or "1" after trimming is mapped. Every other value, including the
        // named strings, is kept unchanged.
        if (type.trim().equals(MANDATORY_TYPE + ""))
            type = STR_MANDATORY_TYPE;
        else if (type.trim().equals(OPTIONAL_TYPE + ""))
            type = STR_OPTIONAL_TYPE;
    }

    /**
     * Sets accessebility of the UamsModule.
     *
     * @param access - String access to set; could be "public" or "private"
     */
    public void setAccess(String access) {
        this.access = access;
        updateAccess();
    }

    /**
     * Sets accessebility of the UamsModule.
     *
     * @param access - int access to set; could be PRIVATE_ACCESS or PUBLIC_ACCESS
     */
    public void setAccess(int access) {
        this.access = (new Integer(access)).toString();
        updateAccess();
    }

    protected void updateAccess() {
        if (access.trim().equals(PRIVATE_ACCESS + ""))
            access = STR_PRIVATE_ACCESS;
        else if (access.trim().equals(PUBLIC_ACCESS + ""))
            access = STR_PUBLIC_ACCESS;
    }

    /**
     * Sets startup parameter of the UamsModule.
     *
     * @param startup - String startup to set; could be "enabled" or "disabled"
     */
    public void setStartup(String startup) {
        this.startup = startup;
        updateStartup();
    }

    /**
     * Sets startup parameter of the UamsModule.
     *
     * @param startup - int startup to set; could be ENABLED_STARTUP or DISABLED_STARTUP
     */
    public void setStartup(int startup) {
        this.startup = (new Integer(startup)).toString();
        updateStartup();
    }

    protected void updateStartup() {
        if (startup.trim().equals(ENABLED_STARTUP + ""))
            startup = STR_ENABLED_STARTUP;
        else if (startup.trim().equals(DISABLED_STARTUP + ""))
            startup = STR_DISABLED_STARTUP;
    }


    /**
     * Sets UAMS modules dependencies.
     *
     * @param deps - Vector of String dependencies to set
     */
    public void setDependencies(Vector deps) {
        dependencies = deps;
    }

    /**
     * Adds a dependency to UAMS module configuration.
     *
     * @param dep - String dependency name to add
     * @return boolean true if dependency has been added successfully.
     */
    public boolean addDependency(String dep) {
        // Null or blank names are rejected. Duplicates are not checked, so the same name can be
        // added twice.
        if (dep == null || dep.trim().equals(""))
            return false;
        if (dependencies == null)
            dependencies = new Vector();
        dependencies.add(dep);
        return true;
    }

    /**
     * Removes a dependency from UAMS module configuration.
     *
     * @param dep - String dependency name to remove
     * @return boolean true if dependency has been removed otherwise false.
     */
    public boolean removeDependency(String dep) {
        if (dependencies == null)
            return false;
        // removeElement removes only the first occurrence of a duplicated name.
        return dependencies.removeElement(dep);
    }

    /**
     * Sets UAMS modules bind names.
     *
     * @param names - Vector of String names to set
     */
    public void setBindNames(Vector names) {
        bindNames = names;
    }

    /**
     * Adds a bind name to UAMS module configuration.
     *
     * @param name - String name to add
     * @return boolean true if name has been added successfully.
     */
    public boolean addBindName(String name) {
        if (name == null || name.trim().equals(""))
            return false;
        if (bindNames == null)
            bindNames = new Vector();
        bindNames.add(name);
        return true;
    }

    /**
     * Removes a bind name from UAMS module configuration.
     *
     * @param name - String bind name to remove
     * @return boolean true if name has been removed successfully.
     */
    public boolean removeBindName(String name) {
        if (bindNames == null)
            return false;
        // Removes only the first occurrence of a duplicated name.
        return bindNames.removeElement(name);
    }

    /**
     * Add configuration parameter to UAMS module configuration. If previously a value
     * with such key exists the key will be overwritten.
     *
     * @param key   - String name of the parameter.
     * @param value - String value to add.
     * @return boolean true if name has been added successfully.
     */
    public boolean setProperty(String key, String value) {
        // The properties are created on first use, so this always returns true.
        if (m_properties == null)
            m_properties = new UamsProperties();
        m_properties.put(key, value);
        return true;
    }

    /**
     * Removes configuration parameter from UAMS module configuration. If parameter with such
     * key does't exist nothing happens.
     *
     * @param key - String name of the parameter to remove.
     */
    public void removeProperty(String key) {
        if (m_properties == null)
            return;
        m_properties.remove(key);
    }

    /**
     * Verifies correcteness of the data in UAMS module.
     *
     * @throws UamsVerificationException if the object contents is not correct.
     */
    public void verify() throws UamsVerificationException {
        try {
            // Instantiates the class only to prove it loads, has a public no-arg constructor and
            // implements UamsModule; the instance is discarded. A null className is reported
            // through the same message.
            UamsModule obj = (UamsModule) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new UamsVerificationException(
                    UamsException.getNestedMessage("Illegal class " + className + " for Uams Module " + m_name, e));
        }
        // A value still wrapped in "%" is accepted, so an unresolved template variable passes
        // verification.
        if (!type.equals(STR_MANDATORY_TYPE) && !type.equals(STR_OPTIONAL_TYPE) && !checkVariable(type))
            throw new UamsVerificationException("Illegal type " + type + " for Uams Module " + m_name);
        if (!access.equals(STR_PRIVATE_ACCESS) && !access.equals(STR_PUBLIC_ACCESS) && !checkVariable(access))
            throw new UamsVerificationException("Illegal access " + access + " for Uams Module " + m_name);
        if (!startup.equals(STR_ENABLED_STARTUP) && !startup.equals(STR_DISABLED_STARTUP) && !checkVariable(startup))
            throw new UamsVerificationException("Illegal startup " + startup + " for Uams Module " + m_name);
        super.verify();
    }

    /**
     * Checks if a template variable was not replaced by real value from properties
     * @param text - String value to check
     * @return true if the value is enclosed in '%' characters
     */
    public boolean checkVariable(String text) {
        // For example, "%mellano.uams.type%" gives true. A lone "%" also gives true, because it
        // both starts and ends with "%".
        return text.startsWith("%") && text.endsWith("%");
    }
}
