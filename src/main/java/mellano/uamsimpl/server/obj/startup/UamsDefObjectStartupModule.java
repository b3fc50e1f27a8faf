/*
 * Creates configured objects when the module is activated. init looks up an object factory and a
 * data manager by name through the management context, and reads the object list, the delete flag
 * and the whole configuration. activate then walks the list of type:name entries. For each entry
 * the factory turns the type into an id, an existing object is either kept or removed depending on
 * the delete flag, and a new object built from optional spec lines is added. init must run before
 * activate, since activate uses the fields init sets.
 */
package mellano.uamsimpl.server.obj.startup;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Module to create UamsObject at service startup.
 */
public class UamsDefObjectStartupModule extends UamsAbstractModule
{
   // Module configuration properties names
   public static final String PN_DATA_MANAGER = "data.manager";
   public static final String PN_OBJECT_FACTORY = "object.factory";
   public static final String PN_OBJECT_LIST = "object.list";
   /**
    * Prefix joined with the object name to find that object's spec lines, e.g. spec.list.admin for
    * the entry user:admin.
    */
   public static final String PN_SPEC_LIST_PREFIX = "spec.list.";
   public static final String PN_TO_DELETE_FIRST = "delete.first";

   // Default values
   public static final boolean DEFAULT_TO_DELETE_FIRST = false;

   // Members
   protected UamsDataManager dataManager;
   protected UamsObjectFactory factory;
   /**
    * Entries of the form type:name; null when object.list is absent, in which case activate does
    * nothing.
    */
   protected String[] objects = null;
   protected UamsConfigProperties m_props = null;
   protected boolean deleteFirst = DEFAULT_TO_DELETE_FIRST;
   /**
    * Never assigned in this class, so every factory and data manager call receives a null caller
    * unless a subclass sets it.
    */
   protected Object caller = null;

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

      // Get the UamsObjectFactory 
      name = props.getString(PN_OBJECT_FACTORY, null);
      if (name == null)
      {
         throw new UamsConfigurationException(PN_OBJECT_FACTORY + " not configured.");
      }

      // The looked-up service is cast, so a name bound to a service of another type fails with
      // ClassCastException rather than a configuration error.
      factory = (UamsObjectFactory) context.lookup(name);
      if (factory == null)
      {
         throw new UamsConfigurationException("Object factory " + name + " not found.");
      }

      // Get the UamsDataManager
      name = props.getString(PN_DATA_MANAGER, null);
      if (name == null)
      {
         throw new UamsConfigurationException(PN_DATA_MANAGER + " not configured.");
      }

      dataManager = (UamsDataManager) context.lookup(name);
      if (dataManager == null)
      {
         throw new UamsConfigurationException("User manager " + name + " not found.");
      }

      // Get the init objects list
      objects = props.getStringArray(PN_OBJECT_LIST, null);
      
      // To delete pre-existing object
      deleteFirst = props.getBoolean(PN_TO_DELETE_FIRST,
            DEFAULT_TO_DELETE_FIRST);

      // Kept so activate can read the per-object spec.list entries, whose keys depend on the
      // object names.
      m_props = props;
   }

   /**
    * @see mellano.uams.module.UamsModule#terminate()
    */
   public void terminate()
      throws UamsOperationException
   {
      dataManager = null;
      factory = null;
      m_props = null;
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
      UamsObject obj = null;

      for (int i=0; i<objects.length; i++)
      {
         // Remove white spaces
         // Find the first : 
         sepIndex = objects[i].indexOf(':');
         
         // Skips entries with no colon or with the colon first: ':admin' gives sepIndex 0 and is
         // skipped, while 'user:' gives sepIndex 4, which is not greater than length-1 = 4, so it
         // passes with an empty name.
         if (sepIndex < 1 || sepIndex > objects[i].length()-1)
         {
            continue;
         }

         // For ' user : admin ' the type is 'user' and the name is 'admin' after trimming; only
         // the first colon splits, so any later colons stay in the name.
         typeName = objects[i].substring(0,sepIndex).trim();
         objName = objects[i].substring(sepIndex+1, objects[i].length()).trim();
         
         try
         {
            typeId = factory.getTypeId(typeName);
            // First check if it exists
            obj = null;
            try
            {
               // A UamsNotFoundException here is caught below and leads to creation; when an
               // object comes back and deletion is off, continue moves to the next entry without
               // touching it.
               obj = dataManager.getObject(caller, objName, typeId);
               if (deleteFirst)
               {
                  // Remove the existing object
                  dataManager.removeObject(caller, objName, typeId);
                  // Cleared so the add step below runs for the replacement object.
                  obj = null;
               }
               else
               {
                  continue;
               }
            }
            catch (UamsNotFoundException e)
            {
               // Nothing to do...
            }
            
            // Check if we have some custom properties for the object
            UamsObjectHashtableSpec spec = null;
            // Each spec line becomes one line of Properties text, so a line such as 'level=3'
            // yields the key level with the value 3.
            String[] propLines = m_props.getStringArray(PN_SPEC_LIST_PREFIX+objName, null);
            if (propLines != null)
            {
               StringBuffer propsStr = new StringBuffer();
               int j;
               for (j=0; j<propLines.length; j++)
               {
                  propsStr.append(propLines[j] + '\n');
               }

               Properties props = new Properties();
               try
               {
                  // Any IOException is ignored, leaving props with whatever entries were loaded
                  // before it.
                  props.load(new StringReader(propsStr.toString()));
               }
               catch (IOException e)
               {
                  // Nothing to do
               }

               // spec stays null when no spec lines are configured, and the factory then receives
               // null.
               spec = new UamsObjectHashtableSpec(props);
            }

            // Create the object
            UamsObject newObj = factory.newObject(caller,
                                 objName,
                                 spec,
                                 typeId);
            // Store it
            if (obj == null)
            {
               dataManager.addObject(caller, newObj, typeId);
            }
         }
         catch (UamsException ue)
         {
            // Any UamsException, such as an unknown type from getTypeId or a failed add, stops the
            // remaining entries and fails activation with this entry's type and name.
            throw new UamsOperationException(UamsException.getNestedMessage("Failed to create object "+typeName+" with name "+objName+" : ", ue));
         }
      }
   }
}
