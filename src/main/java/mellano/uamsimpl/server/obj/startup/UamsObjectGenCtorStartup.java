/*
 * Generates objects from an XML definition file at startup. onStartup first runs init, which takes
 * the data manager from the services table, reads the delete and validation flags and the file
 * locations, and creates one spec handler per configured key. onStartup then finds the XML file
 * and the optional DTD file, trying each path as given and then under the mellano.system.home
 * directory. It reads the DTD into a string, parses the XML with it, and passes the document, the
 * handlers and the flags to a UamsObjectGeneratorImpl.
 */
package mellano.uamsimpl.server.obj.startup;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.obj.generator.UamsObjectGeneratorImpl;
import mellano.uamsimpl.shared.obj.generator.UamsObjectSpecGeneratorHandler;
import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

import org.w3c.dom.Document;

/**
 * Module to create UamsObject according to configuration file at startup.
 */
public class UamsObjectGenCtorStartup implements UamsStartupCallback
{
   // Properties Names 
   public static final String PN_DATA_MANAGER = "data.manager";
   public static final String PN_TO_DELETE_FIRST = "delete.first";
   public static final String PN_XML_FILE_DEFINITION_LOCATION = "xml.file.location";
   public static final String PN_DTD_FILE_DEFINITION_LOCATION = "dtd.file.location";
   public static final String PN_OBJECT_CTORS_HANDLERS = "spec.handlers";
   public static final String PN_TO_VALIDATE = "validate.xml";
   
   // Default Values  
   public static final boolean DEFAULT_TO_DELETE_FIRST = true;
   public static final boolean DEFAULT_TO_VALIDATE_XML = false;
   
  // Members
   protected UamsDataManager m_dataManager;
   protected UamsConfigProperties m_props = null;
   /**
    * Never set in this class, so the generator receives a null caller unless a subclass sets it.
    */
   protected Object m_caller = null;
   protected boolean m_deleteFirst = UamsObjectGenCtorStartup.DEFAULT_TO_DELETE_FIRST;
   protected String m_xmlFileLocation = null;
   protected String m_dtdFileLocation = null;
   protected boolean m_validateXml = UamsObjectGenCtorStartup.DEFAULT_TO_VALIDATE_XML;
   /**
    * Maps each key from spec.handlers to a handler instance; init fills it and the generator
    * receives it.
    */
   protected Hashtable m_handlers = null;

   /**
    * Reads the configuration and instantiates the spec handlers.
    */
   public void init(UamsProperties props, UamsConfigProperties config)
      throws UamsOperationException
   {
      String name = null;

      // Get the UamsDataManager
      name = "UamsDataManager";
      // Taken from the services table under the fixed key UamsDataManager, so UamsStartupModule's
      // uams.services must map some service to that reference name.
      m_dataManager = (UamsDataManager) props.get(name);
      if (m_dataManager == null)
      {
         throw new UamsConfigurationException("User manager "+name+" not found.");
      }

      // To delete pre-existing object
      m_deleteFirst = config.getBoolean(PN_TO_DELETE_FIRST, UamsObjectGenCtorStartup.DEFAULT_TO_DELETE_FIRST);
      m_validateXml = config.getBoolean(PN_TO_VALIDATE, UamsObjectGenCtorStartup.DEFAULT_TO_VALIDATE_XML);

      // Get the XML file location
      m_xmlFileLocation = config.getString(PN_XML_FILE_DEFINITION_LOCATION, null);
      if (m_xmlFileLocation == null)
      {
         throw new UamsConfigurationException("XML file location is missing.");
      }

      // Get the DTD file location
      m_dtdFileLocation = config.getString(PN_DTD_FILE_DEFINITION_LOCATION, null);
      // A missing DTD location is allowed only when validation is off.
      if (m_dtdFileLocation == null && m_validateXml)
      {
         throw new UamsConfigurationException("Could not validate without DTD file.");
      }

      // Get the Spec Handlers
      String[] strArr = config.getStringArray(PN_OBJECT_CTORS_HANDLERS, null);
      if (strArr == null)
      {
         throw new UamsConfigurationException("Object constructor handlers are missing.");
      }
      m_handlers = new Hashtable();
      for (int i=0; i<strArr.length;i++)
      {
         int sepIndex = strArr[i].indexOf(":");
         // Rejects entries with no colon; an entry like 'user:' passes with an empty class name
         // and then fails in Class.forName below.
         if (sepIndex == -1 || sepIndex >= strArr[i].length()) 
         {
            throw new UamsConfigurationException("Invalid object constructor configuration: "+strArr[i]);
         }
         
         // 'group : a.b.GroupHandler' maps the key 'group' to a new instance of that class, and a
         // duplicate key replaces the earlier handler.
         String key = strArr[i].substring(0,sepIndex).trim();
         String className = strArr[i].substring(sepIndex+1,strArr[i].length()).trim();
         UamsObjectSpecGeneratorHandler handler = null;
         try 
         {
            // Needs a public no-argument constructor; any reflection or cast failure becomes a
            // UamsOperationException.
            handler = (UamsObjectSpecGeneratorHandler) Class.forName(className).newInstance();
         }
         catch (Exception e) 
         {
            throw new UamsOperationException(UamsException.getNestedMessage(e));
         }   
         m_handlers.put(key,handler);
      }
   }
   
   /**
    * @see mellano.uamsimpl.server.obj.startup.UamsStartupCallback#onStartup(mellano.uams.UamsProperties, mellano.uams.module.UamsConfigProperties)
    */
   public void onStartup(UamsProperties props, UamsConfigProperties config)
      throws UamsOperationException, UamsSecurityException
   {
      // init runs on every call, so the handlers are created anew each time onStartup is invoked.
      init(props,config);
      
      // mellano.system.home must be set. This call is outside the try, so a missing property fails
      // with NullPointerException.
      String systemHome = System.getProperty("mellano.system.home");
      if (!systemHome.endsWith("/"))
      {
         systemHome = systemHome + "/";
      }

      try
      {
         // Get the XML Doc Definition
         File xmlFile = new File(m_xmlFileLocation);
         // A path that exists as given is used first; otherwise it is resolved under the system
         // home, e.g. 'conf/objects.xml' becomes '/opt/app/conf/objects.xml' when the home is
         // '/opt/app'.
         if (!xmlFile.exists())
         {
            xmlFile = new File(systemHome + m_xmlFileLocation);
         }
         
         if (!xmlFile.exists())
         {
            throw new UamsOperationException("UAMS objects generation file " + m_xmlFileLocation +
                                             " was not found.");
         }

         File dtd = null;
         if (m_dtdFileLocation != null)
         {
            // Get the DTD file
            dtd = new File(m_dtdFileLocation);
            // A DTD found at neither location is dropped, and dtdFile stays empty.
            if (!dtd.exists())
            {
               dtd = new File(systemHome + m_dtdFileLocation);
            }
         }
         
         // Optional to validate xml file 
         String dtdFile = "";
         if (dtd != null && dtd.exists())
         {
            // Each byte read is appended as one char.
            FileInputStream fin = new FileInputStream(dtd);
            int c;
            StringBuffer sb = new StringBuffer();
            while ((c = fin.read()) != -1)
            {
               sb.append((char) c);
            }
            dtdFile = new String(sb);
         } 
               
         // Parse the document
         Document doc = XmlToDomParser.parse(xmlFile, dtdFile, m_validateXml);

         // Generate the objects
         UamsObjectGeneratorImpl gen = new UamsObjectGeneratorImpl();
         // The generator receives the data manager, the caller, the handler table and the delete
         // flag before it processes the document.
         gen.init(m_dataManager, m_caller, m_handlers, m_deleteFirst);
         gen.generateObjects(doc);
      }
      catch (UamsException e)
      {
         // A UamsException, including the missing-file error above, is printed and not rethrown,
         // so startup continues without the generated objects.
         e.printStackTrace();
      }
      catch (Exception e)
      {
         // Any other exception, such as an I/O error while reading the DTD, fails startup.
         throw new UamsOperationException(UamsException.getNestedMessage(e));
      }
   }
}
