package mellano.uamsimpl.tools.admin.mm.jmx;

import mellano.uams.UamsIllegalArgumentException;

/**
 * MBean interface to manage the configuration of Uams modules.
 */
public interface ModuleContextAdminMBean {

    /**
     *  Get/set type of module context.
     *  @return The string type.
     */
    public String getType();
    public void setType(String type)
        throws UamsIllegalArgumentException;

    /**
     *  Get/set type of module context access.
     *  @return The string access.
     */
    public String getAccess();
    public void setAccess(String access)
        throws UamsIllegalArgumentException;

    /**
     *  Get/set type of module context startup.
     *  @return The string startup.
     */
    public String getStartup();
    public void setStartup(String startup)
        throws UamsIllegalArgumentException;

    /**
     *  Get/set class name of module context.
     *  @return The string class name.
     */
    public String getClassName();
    public void setClassName(String className)
        throws Exception;

    /**
     *  Get/add/remove bind names of module context.
     *  @return The bind names.
     */
    public String[] getBindNames();
    public void addBindName(String bindName)
        throws UamsIllegalArgumentException;
    public void removeBindName(String bindName);

    /**
     *  Get/add/remove dependencies of module context.
     *  @return The ids of the module dependencies.
     */
    public String[] getDependencies();
    public void addDependency(String mcid)
        throws UamsIllegalArgumentException;
    public void removeDependency(String mcid);

    /**
     *  Get/add/remove properties of module context.
     *  @return The properties of the module context as key=value strings.
     */
    public String[] getProperties();
    public void addProperty(String key, String val)
        throws UamsIllegalArgumentException;
    public void removeProperty(String key);

    /**
     *  Persist module management object.
     */
    public void save()
        throws Exception;

    /**
     *  Remove module management object.
     */
    public void remove()
        throws Exception;

}
