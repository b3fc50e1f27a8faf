/*
 * Stores WebLogic role assignments as properties on UamsResource objects kept by a configured
 * UamsObjectManager. init resolves that manager by the name under PN_RESOURCE_MANAGER and then
 * builds the helper service, which getService returns. Each helper method maps the Resource to a
 * storage name, fetches the UamsResource, and reads or edits two kinds of property. One is the
 * wlroles Vector listing role names; the other is one wlrole.<role> entry per role holding its
 * principal array. Writes go back through addObject for a new resource or setObject for an
 * existing one.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.obj.impl.UamsResourceImpl;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import weblogic.security.spi.Resource;

/**
 * A UamsWLResourceHelperModule represents an instance of UAMS module, which wires
 * {@link UamsWLResourceHelper} with Weblogic specific roles, and persists them
 * using predefined UamsObject {@link UamsResource}.
 * <p>
 * A UamsObjectManager configured as the resource manager is used for this persisting.
 * <p>
 * Resource name here corresponds to {@link weblogic.security.spi.Resource} name.
 * The roles are stored as properties on UamsResource instance.
 */
public class UamsWLResourceHelperModule extends UamsAbstractModule
{
    /**
     * Config key naming the object manager that init looks up in the module context; init throws
     * UamsConfigurationException when it is absent.
     */
    public static final String PN_RESOURCE_MANAGER = "resource.manager";
    
    /**
     * Property key whose value is a Vector of trimmed role names; setRole and removeRole keep it
     * in step with the per-role keys.
     */
    public static final String KEY_RESOURCE_WLROLES="wlroles";
    
    /**
     * Prefix of the per-role key holding that role's principal array, e.g. role Admin is stored
     * under wlrole.Admin.
     */
    public static final String KEY_RES_WLROLE_PREFIX="wlrole.";
    
    /**
     * Global resource name. 
     */
    public static final String GLOBAL_RESOURCE_NAME = "global";
    
    protected UamsService service = null;
    
    /**
     * Set by init and cleared by terminate; every helper method dereferences it, so init must have
     * run before any call.
     */
    protected UamsObjectManager res_manager = null;
    
    /**
     * Passed as the first argument of every object-manager call the helper makes.
     */
    protected Object m_secret = null;
    
    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
    {
        // The manager is resolved and checked before createService runs, so a failed init throws
        // before service is assigned.
        String rm_name=props.getString(PN_RESOURCE_MANAGER,null);
        if(rm_name==null)
            throw new UamsConfigurationException("Resource manager is not configured :"+PN_RESOURCE_MANAGER);
        
        // The lookup result is cast, so a name bound to a different type fails with
        // ClassCastException rather than the not-found message.
        res_manager= (UamsObjectManager)context.lookup(rm_name);
        if(res_manager==null)
            throw new UamsConfigurationException("Resource manager "+rm_name+" was not found.");
        
        service=createService();
    }

    public void terminate() throws UamsOperationException
    {
        // After terminate getService returns null, and a helper still held elsewhere would fail on
        // the nulled manager.
        service=null;
        res_manager=null;
    }

    public UamsService getService()
    {
        return service;
    }
    
    /**
     * Overridable factory called from init; a subclass can supply a different service.
     */
    protected UamsService createService()
    {
        return new WLResourceHelper();
    }
    
    protected class WLResourceHelper implements UamsWLResourceHelper 
    {

        public void setRole(Resource r, String role, String[] principals) throws UamsException
        {
            // A null resource maps to the shared name global; otherwise the Resource's toString is
            // the storage name.
            String res_name=(r==null? GLOBAL_RESOURCE_NAME:r.toString());
            
            boolean create=false;
            UamsResource resource=null;
            try{
                // UamsNotFoundException is the only signal of a new resource; the create flag
                // later picks addObject instead of setObject.
                resource=(UamsResource)res_manager.getObject(m_secret,res_name);
            }catch(UamsNotFoundException uex)
            {
                resource=new UamsResourceImpl(res_name);
                create=true;
            }
            
            // A null role throws NullPointerException here; trimming makes " Admin " and "Admin"
            // the same role.
            String rolename=role.trim();
            
            
            UamsProperties resprops=resource.getProperties();
            // A resource with no property table gets a fresh one attached before roles are added.
            if(resprops==null)
            {
                resprops=new UamsProperties();
                resource.setProperties(resprops);
            }
            Vector roles=(Vector)resprops.get(KEY_RESOURCE_WLROLES);
            if(roles==null)
            {
                roles=new Vector();
            }
            // Keeps the name list free of duplicates, so calling setRole again for a role only
            // replaces its principal array.
            if(!roles.contains(rolename))
            {
                roles.add(rolename);
            }
            
            // Re-putting the Vector covers the case where it was created just above and is not yet
            // in the table.
            resprops.put(KEY_RESOURCE_WLROLES,roles);
            resprops.put(KEY_RES_WLROLE_PREFIX+rolename,principals);
            
            if(create)
            {
                res_manager.addObject(m_secret,resource);
            }else
            {
                res_manager.setObject(m_secret,resource);
            }
            
            
            
        }

        /**
         * Returns silently when the resource, its properties, its role list or the role itself is
         * missing; a resource whose last role is removed is still kept.
         */
        public void removeRole(Resource r, String role) throws UamsException
        {
            String res_name=(r==null? GLOBAL_RESOURCE_NAME:r.toString());
            
            UamsResource resource=null;
            try{
                resource=(UamsResource)res_manager.getObject(m_secret,res_name);
            }catch(UamsNotFoundException uex)
            {
                DebugLog.log("N/A",this.getClass().getName(),"removeRole","Resource "+res_name+" was not found.");
                return;
            }
            
            String rolename=role.trim();
            
            
            Hashtable resprops=resource.getProperties();
            if(resprops==null)
            {
                return;
            }
            
            Vector roles=(Vector)resprops.get(KEY_RESOURCE_WLROLES);
            if(roles==null)
            {
                return;
            }
            if(!roles.contains(rolename))
            {
                return;
            }else
            {
                roles.remove(rolename);
            }
            
            resprops.put(KEY_RESOURCE_WLROLES,roles);
            // Drops the principal array along with the list entry, so getPrincipalsForRole stops
            // returning it.
            resprops.remove(KEY_RES_WLROLE_PREFIX+rolename);
            
            res_manager.setObject(m_secret,resource);
            
            
        }

        /**
         * Answers from the role-name list only, not from whether a wlrole. key exists.
         */
        public boolean roleExists(Resource r, String role) throws UamsException
        {
            String res_name=(r==null? GLOBAL_RESOURCE_NAME:r.toString());
                       
            UamsResource resource=null;
            try{
                resource=(UamsResource)res_manager.getObject(m_secret,res_name);
            }catch(UamsNotFoundException uex)
            {
                return false;
            }
            
            String rolename=role.trim();
            
            
            Hashtable resprops=resource.getProperties();
            if(resprops==null)
            {
                return false;
            }
            
            Vector roles=(Vector)resprops.get(KEY_RESOURCE_WLROLES);
            if(roles==null)
            {
                return false;
            }
            
            return roles.contains(rolename);
           
        }

        public UamsEnumeration getPrincipalsForRole(Resource r, String role) throws UamsException
        {
            // Empty result whose hasMore is false and next returns null, returned instead of null
            // whenever a lookup step finds nothing.
            UamsEnumeration nullenum=
                new UamsEnumeration()
                {
                    
                    public boolean hasMore() throws UamsException
                    {
                        return false;
                    }
                    
                    public Object next() throws UamsException
                    {
                        return null;
                    }
                };
            
            String res_name=(r==null? GLOBAL_RESOURCE_NAME:r.toString());
                       
            UamsResource resource=null;
            try{
                resource=(UamsResource)res_manager.getObject(m_secret,res_name);
            }catch(UamsNotFoundException uex)
            {
                return nullenum;
            }
            
            String rolename=role.trim();
            
            
            Hashtable resprops=resource.getProperties();
            if(resprops==null)
            {
                return nullenum;
            }
            // Reads the per-role key directly without consulting the role list; a null or
            // zero-length array counts as no principals.
            String principals[]=(String[])resprops.get(KEY_RES_WLROLE_PREFIX+rolename);
            if(
                    (principals==null) ||
                    (principals.length==0)
              )
            {
                return nullenum;
            }
            return new UamsArrayEnumeration(principals);
        }

        /**
         * Lists role names from the wlroles Vector, returning the empty enumeration when the
         * resource, its properties or the list is missing.
         */
        public UamsEnumeration getRoles(Resource r) throws UamsException
        {
            UamsEnumeration nullenum=
                new UamsEnumeration()
                {
                    
                    public boolean hasMore() throws UamsException
                    {
                        return false;
                    }
                    
                    public Object next() throws UamsException
                    {
                        return null;
                    }
                };
            
            String res_name=(r==null? GLOBAL_RESOURCE_NAME:r.toString());
                       
            UamsResource resource=null;
            try{
                resource=(UamsResource)res_manager.getObject(m_secret,res_name);
            }catch(UamsNotFoundException uex)
            {
                return nullenum;
            }
            
            
            Hashtable resprops=resource.getProperties();
            if(resprops==null)
            {
                return nullenum;
            }
            
            Vector roles=(Vector)resprops.get(KEY_RESOURCE_WLROLES);
            if(roles==null)
            {
                return nullenum;
            }
            
            // Copies the names into an array in list order, e.g. a list [Admin, Deployer] yields
            // Admin then Deployer.
            String[] rolenames= new String[roles.size()];
            int i=0;
            Iterator iter= roles.iterator();
            while(iter.hasNext())
            {
                rolenames[i++]=(String)iter.next();
            }
            
            return new UamsArrayEnumeration(rolenames);
        }
        
        
    }

}
