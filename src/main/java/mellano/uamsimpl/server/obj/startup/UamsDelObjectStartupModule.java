/*
 * Deletes configured objects when the module is activated. init looks up a data manager by name
 * and reads a list of type:name entries. activate removes each named object after the data manager
 * turns its type into an id. A type or object that cannot be found is ignored, while any other
 * failure stops the loop and fails activation. init must run first, because activate uses the
 * manager and the list that init sets.
 */
package mellano.uamsimpl.server.obj.startup;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsDataManager;

/**
 * Module to delete UamsObject at service startup.
 */
public class UamsDelObjectStartupModule extends UamsAbstractModule
{
   // Module configuration properties names
   public static final String PN_DATA_MANAGER = "data.manager";
   public static final String PN_OBJECT_LIST = "object.list";

   // Members
   protected UamsDataManager dataManager;
   /**
    * Null when object.list is absent, which makes activate a no-op.
    */
   protected String[] objects = null;

   /**
    * @see mellano.uams.module.UamsModule#introduce()
    */
   public UamsModuleDescriptor introduce()
   {
      return null;
   }

   /**
    * @see mellano.uams.module.UamsModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
    */
   public void init(UamsModuleManagmentContext context,
      UamsConfigProperties props)
       throws UamsOperationException
   {
      String name = null;

      // Get the UamsDataManager
      name = props.getString(PN_DATA_MANAGER, null);
      if (name == null)
      {
         throw new UamsConfigurationException(PN_DATA_MANAGER + " not configured.");
      }

      // The cast means a name bound to a service of another type fails with ClassCastException
      // rather than a configuration error.
      dataManager = (UamsDataManager) context.lookup(name);
      if (dataManager == null)
      {
         throw new UamsConfigurationException("User manager " + name + " not found.");
      }

      // Get the init objects list
      objects = props.getStringArray(PN_OBJECT_LIST, null);
   }

   /**
    * @see mellano.uams.module.UamsModule#terminate()
    */
   public void terminate()
      throws UamsOperationException
   {
      dataManager = null;
   }

   /**
    * @see mellano.uams.module.UamsModule#getService()
    */
   public UamsService getService()
   {
      return null;
   }

   /**
    * @see mellano.uams.module.UamsModule#activate()
    */
   public void activate()
      throws UamsOperationException
   {
      super.activate();

      if (objects == null)
      {
         return;
      }

      String objName;
      String typeName;
      int sepIndex = -1;
      int typeId = -1;

      for (int i=0; i<objects.length; i++)
      {
         // Remove white spaces
         // Find the first : 
         sepIndex = objects[i].indexOf(':');
         
         // Same parsing as the create module: 'user:admin' gives the type 'user' and the name
         // 'admin', and entries with no colon or nothing before it are skipped.
         if (sepIndex < 1 || sepIndex > objects[i].length()-1)
         {
            continue;
         }

         typeName = objects[i].substring(0,sepIndex).trim();
         objName = objects[i].substring(sepIndex+1, objects[i].length()).trim();
         
         try
         {
            // The type id comes from the data manager rather than a factory, and removeObject is
            // called with a null caller.
            typeId = dataManager.getTypeId(typeName);
            // Destroy the object
            dataManager.removeObject(null, objName, typeId);
         }
         catch (UamsNotFoundException nfe)
         {
            // Nothing to do.
         }
         catch (UamsException ue)
         {
            // Failures other than not-found abort the remaining deletions, while entries already
            // processed stay deleted.
            throw new UamsOperationException(
               UamsException.getNestedMessage("Failed to delete object "+typeName+" with name "+objName+" : ", ue));
         }
      }
   }
}
