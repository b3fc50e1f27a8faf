package mellano.uamsimpl.server.obj.startup;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Startup module.
 * This module performs the operations that should be performed at the service startup.
 * The operations that are currently implemented by this module are:
 * 1. Run the implementations of UamsStartupCallback (stored in the configuration as startup.callbacks property).
 *
 */
public class UamsStartupModule extends UamsAbstractModule
{
   // Properties Names
   public static final String PN_STARTUP_CALLBACKS = "startup.callbacks";

   // uams services Names
   public static final String PN_UAMS_SERVICES = "uams.services";

   // delimiter
   public static final String DELIMITER = ":";

   private UamsProperties uamsServicesTable = null;
   private String[] callbackClasses;
   private UamsConfigProperties props;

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
      uamsServicesTable = new UamsProperties();
      
      // Store services in the table
      String[] uamsServices = props.getStringArray(PN_UAMS_SERVICES,null);
      
      this.props = props;
      // Each entry is "serviceName:ref". The service looked up by name is stored under ref, and
      // callbacks find it under that ref.
      for (int i=0;uamsServices != null && i<uamsServices.length;i++)
      {
         try
         {
            StringTokenizer strTok = new StringTokenizer(uamsServices[i],DELIMITER);
            String serviceName = strTok.nextToken().trim();
            String serviceRef = strTok.nextToken().trim();

            // Save it
            UamsService uamsService = context.lookup(serviceName);
            uamsServicesTable.put(serviceRef, uamsService);
         }
         catch (NoSuchElementException e)
         {
            // A missing part raises NoSuchElementException, which is reported as a configuration
            // error.
            throw new UamsConfigurationException("startup.callbacks was not configured properly "+e.getMessage());
         }
      }
      
      // Get the CallbackClasses
      callbackClasses = props.getStringArray(PN_STARTUP_CALLBACKS, null);
}

   /**
    * @see mellano.uams.module.UamsModule#terminate()
    */
   public void terminate()
      throws UamsOperationException
   {
      // callbackClasses is kept, so activating again would run the callbacks with null services
      // and properties.
      uamsServicesTable = null;
      props = null;
   }

   /**
    * @see mellano.uams.module.UamsModule#activate()
    */
   public void activate()
      throws UamsOperationException
   {
      super.activate();

      // With no startup.callbacks configured, activation runs nothing.
      if (callbackClasses == null)
      {
         return;
      }

      // Activate the callbacks
      for (int i=0; i<callbackClasses.length;i++)
      {
         // Callbacks run in listed order, and the first failure stops the rest. All of them share
         // one services table and this module's whole configuration.
         handleCallback(callbackClasses[i], uamsServicesTable, props);
      }
   }

   /**
    * @see mellano.uams.module.UamsModule#getService()
    */
   public UamsService getService()
   {
      return null;
   }

   /**
    * Instantiate a callback object and call onStartup.
    */
   private void handleCallback(String className, UamsProperties services, UamsConfigProperties props)
      throws UamsOperationException
   {
      try
      {
         // Create a new callback object an fire it
         UamsStartupCallback callback = (UamsStartupCallback) Class.forName(className).newInstance();
         // A new instance is made per call, so each callback class needs a public no-argument
         // constructor.
         callback.onStartup(services, props);
      }
      catch (UamsSecurityException use)
      {
         throw new UamsOperationException("Startup Callback " + className + 
                                          " performed an Illegal action: " + use.getMessage());
      }
      catch (UamsOperationException uoe)
      {
         // Rethrown unchanged so the generic handler below does not replace its message.
         throw uoe;
      }
      catch (Exception e)
      {
         // Class-not-found, a failed cast and runtime errors from onStartup all end up here. The
         // cause's message is not included.
         throw new UamsOperationException("Failed to instantiate class " + className);
      }
   }
}
