/*
 * JMX MBean that edits one UAMS module context and persists it through the UamsAdminManager object
 * manager. The context comes from the constructor; for a bean built with no arguments, preRegister
 * loads or creates it from the name key of the MBean's ObjectName. preRegister also fetches the
 * object manager. Getters and setters read and change the in-memory context, and nothing reaches
 * the store until save; remove deletes the stored context by name. So addDependency, save and
 * remove need the bean to have been registered first.
 */
package mellano.uamsimpl.tools.admin.mm.jmx;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.module.UamsModule;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.module.UamsModuleContext;

import java.util.Map;
import java.util.Vector;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * This class is one UAMS module management object.
 */

public class ModuleContextAdmin implements ModuleContextAdminMBean,
                                           MBeanRegistration {

    /*
     * Static namings.
     */

    /** Module name key. */
    public static final String MCID_KEY = "name";

    /*
     * Private members.
     */

    /** UAMS object manager. */
    protected UamsObjectManager m_om = null;

    /** UAMS module. */
    protected UamsModuleContext m_context = null;

    /*
     * Constructors.
     */

    /**
     * Constructor.
     */
    public ModuleContextAdmin() {
    }

    /**
     * Constructor.
     * @param context a UAMS module configuration.
     */
    public ModuleContextAdmin(UamsModuleContext context) {
        // A context passed here must have the same name as the ObjectName's name key, or
        // preRegister rejects the registration.
        m_context = context;
    }

    /*
     * Implementation of the ModuleContextAdminMBean interface.
     */

    public String getType() {
        return(m_context.getType());
    }

    public void setType(String type)
        throws UamsIllegalArgumentException {
        if(checkType(type) == false) {
            throw(new UamsIllegalArgumentException("Illegal module " +
                                                   "context type."));
        }
        m_context.setType(type);
    }

    protected boolean checkType(String type) {
        //!!! needs impl !!!
        return(true);
    }

    public String getAccess() {
        return(m_context.getAccess());
    }

    public void setAccess(String access)
        throws UamsIllegalArgumentException {
        if(checkAccess(access) == false) {
            throw(new UamsIllegalArgumentException("Illegal module " +
                                                   "context access."));
        }
        m_context.setAccess(access);
    }

    protected boolean checkAccess(String access) {
        //!!! needs impl !!!
        return(true);
    }

    public String getStartup() {
        return(m_context.getStartup());
    }

    public void setStartup(String startup)
        throws UamsIllegalArgumentException {
        if(checkStartup(startup) == false) {
            throw(new UamsIllegalArgumentException("Illegal module " +
                                                   "context startup."));
        }
        m_context.setStartup(startup);
    }

    protected boolean checkStartup(String startup) {
        //!!! needs impl !!!
        return(true);
    }

    public String getClassName() {
        return(m_context.getClassName());
    }

    public void setClassName(String className)
        throws Exception {
        UamsModule mgr = null;
        // The class is loaded and instantiated through its no-argument constructor; failures other
        // than a failed cast, such as a missing class, propagate unchanged, which is why this
        // method declares Exception.
        try {
            // the cast checks that the class is a UamsModule
            mgr  = (UamsModule)Class.forName(className).newInstance();
        } catch(ClassCastException e) {
            throw(new UamsIllegalArgumentException("Given class does " +
                                                   "is not a UamsModule."));
        }
        // The context is only updated once instantiation and the cast have succeeded.
        m_context.setClassName(className);
    }

    public String[] getBindNames() {
        Vector bn = m_context.getBindNames();
        // A missing list is replaced by an empty Vector stored back into the context, so callers
        // get an empty array rather than null.
        if(bn == null) {
            bn = new Vector();
            m_context.setBindNames(bn);
        }
        String[] tmp = new String[bn.size()];
        for(int i=0; i<tmp.length; i++) {
            // Each element is cast to String; a non-String entry raises ClassCastException.
            tmp[i] = (String)bn.elementAt(i);
        }
        return(tmp);
    }

    public void addBindName(String bindName)
        throws UamsIllegalArgumentException {
        // The context decides what counts as a legal bind name; a false return becomes an
        // exception here.
        if(m_context.addBindName(bindName) == false) {
            throw(new UamsIllegalArgumentException("Illegal bind " +
                                                   "name."));
        }

    }

    public void removeBindName(String bindName) {
        m_context.removeBindName(bindName);
    }

    public String[] getDependencies() {
        Vector deps = m_context.getDependencies();
        if(deps == null) {
            deps = new Vector();
            m_context.setDependencies(deps);
        }
        String[] tmp = new String[deps.size()];
        for(int i=0; i<tmp.length; i++) {
            tmp[i] = (String)deps.elementAt(i);
        }
        return(tmp);
    }

    public void addDependency(String mcid)
        throws UamsIllegalArgumentException {
        // The id is added first, then checked against the store; if the store reports it missing,
        // the add is undone before throwing, so an unknown id is not kept, while other store
        // errors leave the dependency in place.
        if(m_context.addDependency(mcid) == false) {
            throw(new UamsIllegalArgumentException("Illegal " +
                                                   "module id."));
        }
        try {
            // The returned object is not used; the lookup only serves as an existence check.
            Object depMc = m_om.getObject(null,
                                                                       mcid);
        } catch(UamsNotFoundException e) {
            m_context.removeDependency(mcid);
            throw(new UamsIllegalArgumentException("UAMS module " +
                                                   mcid +
                                                   " does not exist."));
        } catch(UamsException e) {
            //ignore other UamsExceptions... such as connection exceptions
        }
    }

    public void removeDependency(String mcid) {
        m_context.removeDependency(mcid);
    }

    public String[] getProperties() {
        UamsProperties props = m_context.getProperties();
        if(props == null) {
            props = new UamsProperties();
            m_context.setProperties(props);
        }
        // Each entry is formatted as key=value, e.g. key host with value db1 gives host=db1; the
        // order follows the properties' entry set.
        Object[] entrySet = props.entrySet().toArray();
        String[] tmp = new String[entrySet.length];
        for(int i=0; i<tmp.length; i++) {
            Map.Entry entry = (Map.Entry)entrySet[i];
            tmp[i] = entry.getKey() + "=" +
                entry.getValue();
        }
        return(tmp);
    }

    public void addProperty(String key, String val)
        throws UamsIllegalArgumentException {
        if(key == null || val == null) {
            throw(new UamsIllegalArgumentException("Illegal property."));
        }
        // Trimming before the emptiness check means a key of only spaces is rejected, and " host "
        // is stored as "host".
        key = key.trim();
        val = val.trim();
        if(key.equals("") || val.equals("")) {
            throw(new UamsIllegalArgumentException("Illegal property."));
        }
        UamsProperties props = m_context.getProperties();
        if(props == null) {
            props = new UamsProperties();
            m_context.setProperties(props);
        }
        props.put(key, val);
    }

    public void removeProperty(String key) {
        m_context.removeProperty(key);
    }

    public void save()
        throws Exception {
        try{
            // Adding first and falling back to setObject on UamsDuplicationException lets one call
            // both create a new stored context and overwrite an existing one; other exceptions
            // propagate.
            m_om.addObject(null, m_context);
        }catch(UamsDuplicationException de){
            m_om.setObject(null, m_context);
        }
    }

    public void remove()
        throws Exception {
        // Deletes the stored context by its name; the in-memory context is untouched and this
        // method does not unregister the MBean.
        m_om.removeObject(null, m_context.getName());
    }

     /*
      * Implementation of the MBeanRegistration interface.
      */

     public ObjectName preRegister(MBeanServer server, ObjectName name)
        throws Exception {
         //check the ObjectName
         if(name == null) {
             throw(new UamsIllegalArgumentException("Illegal module " +
                                                    "context name."));
         }
         // The module id is the value of the name key, e.g. UAMS Module:name=auth gives auth; a
         // missing or blank value aborts registration.
         String mcid = name.getKeyProperty(MCID_KEY);
         if(mcid == null || mcid.trim().equals("")) {
             throw(new UamsIllegalArgumentException("Illegal module " +
                                                    "context name."));
         }
         //set up uams system
         m_om = (UamsObjectManager)UamsSystem.getService(null,
                                                                          "UamsAdminManager");
         // A bean built with no arguments loads its context from the store, or starts a new one
         // under that id if none is stored; other lookup errors abort registration.
         if(m_context == null) {
             try {
                 m_context =
                     (UamsModuleContext)m_om.getObject(null, mcid);
             } catch(UamsNotFoundException e) {
                 m_context = new UamsModuleContext(mcid);
             }
         } else {
             // A bean built with a context must be registered under that context's own name.
             if(mcid.equals(m_context.getName()) == false) {
                 throw(new UamsIllegalArgumentException("Illegal module " +
                                                        "context MBean name."));
             }
         }
         return(name);
     }

     public void postRegister(java.lang.Boolean registrationDone) {
     }

     public void preDeregister() throws java.lang.Exception {
     }

     public void postDeregister(){
     }

}
