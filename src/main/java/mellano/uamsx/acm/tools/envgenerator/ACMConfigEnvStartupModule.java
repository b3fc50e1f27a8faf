package mellano.uamsx.acm.tools.envgenerator;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.server.obj.startup.UamsStartupCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.w3c.dom.Document;

/**
 * Startup callback that builds ACM objects from input.xml and envsTemplate.xml, both read from the
 * directory named by the mellano.system.home system property, and writes uams_env_generator.log
 * there.
 */
public class ACMConfigEnvStartupModule implements UamsStartupCallback
{
  /**
   * Name of the property from UamsConfigProperties passed to the init() method that contains the
   * name of the object (service) implementing the UamsObjectFactory interface.
   */
  public static final String PN_OBJECT_FACTORY = "object.factory";

  /**
   * Name of the property from UamsConfigProperties passed to the init() method that contains the name of
   * the object (service) implementing the UamsDataManager interface.
   */
  public static final String PN_DATA_MANAGER = "data.manager";

  /**
   * When true, an existing object with the same name and type is removed and recreated; when
   * false, it is kept and left unchanged.
   */
  public static final String PN_TO_DELETE_FIRST = "delete.first";

  public static final boolean DEFAULT_TO_DELETE_FIRST = true;

  /** database for storing objects */
  protected UamsDataManager m_dataManager;

  /** factory to create objects */
  protected UamsObjectFactory m_factory;

  /** startup properties */
  protected UamsConfigProperties m_props = null;

  /** caller used in storing objects */
  protected Object m_caller = null;

  protected boolean m_deleteFirst = false;

  /**
   * Static so that ACMObjectGenerator can log through writeLogMessage; while null, log messages
   * are dropped.
   */
  protected static FileWriter m_logWriter = null;
  
  protected final String ADMOCS_SYSTEM_HOME_PROPERTY = "mellano.system.home";
  
  private static final String INPUT_FILE = "input.xml";
  private static final String TEMPLATE_FILE = "envsTemplate.xml";
  
  public ACMConfigEnvStartupModule()
  {
  }

  /**
   * Both services are required; startup stops with UamsConfigurationException if either is absent.
   */
  public void init(UamsProperties uamsProperties, UamsConfigProperties startupProperties) throws UamsOperationException
  {
    m_dataManager = (UamsDataManager) uamsProperties.get("UamsDataManager");
    if (m_dataManager == null)
    {
      throw new UamsConfigurationException("User manager UamsDataManager not found.");
    }

    m_factory = (UamsObjectFactory) uamsProperties.get("UamsObjectFactory");
    if (m_factory == null)
    {
      throw new UamsConfigurationException("Object factory UamsObjectFactory not found.");
    }

    m_deleteFirst = startupProperties.getBoolean(PN_TO_DELETE_FIRST, DEFAULT_TO_DELETE_FIRST);
  }

  public void terminate() throws UamsOperationException
  {
  }

  public void onStartup(UamsProperties uamsProperties, UamsConfigProperties startupProperties) throws UamsOperationException,
      UamsSecurityException
  {
    init(uamsProperties, startupProperties);
     
    String xmls_path = System.getProperty(ADMOCS_SYSTEM_HOME_PROPERTY);
    // Appends a separator so file names can be concatenated directly, e.g. "/x/home" gives
    // "/x/home/input.xml".
    if (!xmls_path.endsWith("/")){
    	xmls_path = xmls_path + "/";
    }
    
	//input xml filename
	String inputFileName	= xmls_path + INPUT_FILE;
	//template filename
	String template_filename= xmls_path + TEMPLATE_FILE;
	//output xml filename
	String outputFileName	= xmls_path + "output" + (System.currentTimeMillis()) + ".xml";

	File file = new File(xmls_path + "uams_env_generator.log");
	try
	{
		// FileWriter truncates the file, so each startup replaces the previous log.
		m_logWriter = new FileWriter(file);
		writeLogMessage("UAMS ACM Object Generator Log File\n-------------------------------------\n");
	} catch (IOException e1)
	{
		e1.printStackTrace();
	}
	writeLogMessage("input path: " + inputFileName + "\ntemplate file: " + template_filename);

	// invoke an xml parser instance
	EnvXmlParser parser = new EnvXmlParser(inputFileName, template_filename, outputFileName);
	
	// Any failure while parsing or generating is printed and swallowed, so startup itself does not
	// fail.
	try
	{
		Document doc_1 = parser.init();
		
		ACMObjectGenerator objectGenerator = new ACMObjectGenerator();
		objectGenerator.init(m_dataManager, m_caller, null, m_deleteFirst);
		objectGenerator.generateObjects(doc_1);
		     
	}catch(Exception e)
	{
		e.printStackTrace();
		System.out.println("Environment construction failed");
	} finally {
		// the log writer stays null when the log file could not be opened
		if (m_logWriter != null)
		{
			try
			{
				m_logWriter.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
  }
  
  public static void writeLogMessage(String text)
  {
	if (m_logWriter == null) return;
	try
	{
		m_logWriter.write(text + "\n");
	} catch (IOException e)
	{
		e.printStackTrace();
	}
  }
  
  
  public static void main(String[] args) throws UamsSecurityException, UamsNotFoundException{
	  UamsDataManager uamsDataManager = (UamsDataManager)UamsSystem.getService(null, "UamsDataManager");
	  
  }
}
