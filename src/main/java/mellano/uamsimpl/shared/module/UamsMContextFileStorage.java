package mellano.uamsimpl.shared.module;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**This class handles file storage for module configuration data in the format 
* of Property File.
* Module configuration format as follows.
* The object identifier is an unique name of the object , which is used 
* as the prefix of the properties that lists the object properties.
* <ul>
*  <li> name of the object (name.mcid) </li>
*  <li> type of the module (name.type) </li>
*  <li> access of the module (name.access) </li>
*  <li> startup of the module (name.startup) </li>
*  <li> class of the module (name.class) </li>
*  <li> class of the modules's mbean (name.mbeanclass if exists) </li>
* 
*  <li> Prefixed list of the module other objects names dependencies
*       <ul>
*        <li> prefix of the dependencies prefix (name.dependency.) </li>
*        <li> list of the objects, on which the object is depend 
*             (like name.dependency.<i> NUM </i>) </li>
*       </ul>
*   </li>
*  <li> Prefixed list of the names which this module wants it is clients to bind this 
*       implementation to.
*       <ul>
*        <li> prefix of the bindnames prefix (name.bindname.) </li>
*        <li> list of the bindname (like name.bindname.<i> NUM </i>) </li>
*       </ul>
*   </li>
*   <li>Prefixed list of the object properties
*       <ul>
*        <li> prefix of the properties prefix (name.property.) </li>
*        <li> list of the properties , like in System.properties file (key=value)
*             (like name.property.<i>KEY</i> =value) </li>
*       </ul>
*   </li>
* </ul>
* Notes.
* \n1. Methods, which affects the original data ( put and remove ),
* uses the local store() method to update the file.
* <br/>
*
* @see mellano.uams.UamsObject
*/
public class UamsMContextFileStorage extends Properties {
  
  ////////////////////////////////////////////////////////////
  //// Public Static constants
  
  /** Default module configuration file name.
   */
   public static final String MODULE_CONFIG_FILE_NAME = "uams.modules";

  ////////////////////////////////////////////////////////////
  //// Constructors
  
  public UamsMContextFileStorage() {
    // The default name has no directory, so it resolves against the working directory.
    super();
    m_fileName = MODULE_CONFIG_FILE_NAME;
  }

    
  /** Create object contexts storage connected to the steams,
  * either can be null.
  * @param is input stream to load from.
  * @param os output to store to.
  */
  public UamsMContextFileStorage(InputStream is, OutputStream os) {
    // No file name is set here, so load and store throw "not configured" when the matching stream
    // is null. The caller keeps ownership of both streams.
    super();
    m_inStream = is;
    m_outStream = os;
  }
  
  /** Create module contexts storage connected to the directory,
  	  the file name is default.
  * @param systemHome Uams Home Directory.
  */
  public UamsMContextFileStorage(String systemHome) {
  
    this(systemHome, (String)null);
  }
  
  /** Create module contexts storage connected to the directory,
  * and the file name.
  * @param systemHome UAMS Home Directory.
  * @param fileName Spesifies storage's file name, 
  * if null or blank the default one is used.
  */
  public UamsMContextFileStorage(String systemHome, String fileName) {
    super();
    if ( systemHome == null )
      systemHome = "";
    // "/" is appended only to a non-empty home. For example, "/opt/uams" gives
    // "/opt/uams/uams.modules", and "" gives "uams.modules".
    if ( !systemHome.equals("") ) {
      // add slash to the end
      if ( !systemHome.endsWith("/") )
        systemHome = systemHome+"/";
    }
    // A blank name such as "  " also falls back to the default.
    if ( fileName == null || fileName.trim().equals("") ) {
    	fileName = MODULE_CONFIG_FILE_NAME;
    }
    m_fileName = systemHome+fileName;
  }
  
  ////////////////////////////////////////////////////////////
  //// API

  /** Returns file storage's full name (including path).
  */
  public String getFileName() { return m_fileName; }
  
  /** Put object to the storage or replace object.
  * @param o object to put.
  */
  public void putObject(UamsObject o)
    throws UamsException {
    
    String key = o.getName();
    UamsModuleContext obj = (UamsModuleContext)o;
      
    // The old entry is removed first, so numbered or property keys from a longer earlier version
    // do not survive. removeObject already writes the file once.
    if ( containsObject(key) ) {
      removeObject(key);
    }
    String prefix = key;
    // put Mandatory checked configuration properties
    super.put(key+".mcid", key);
    super.put(key+".type", obj.getType());
    super.put(key+".access", obj.getAccess());
    super.put(key+".startup", obj.getStartup());
    super.put(key+".class", obj.getClassName());
    // The mbean class is optional: without one no name.mbeanclass entry is written, and getObject
    // reads it back as null.
    if ( obj.getMBeanClassName() != null )
      super.put(key+".mbeanclass", obj.getMBeanClassName());

    int itemIdx;
    Vector deps = obj.getDependencies();
    String depKey;
    itemIdx = 0;
    
    // Indices start at 0 in vector order. For example, dependencies [a, b] become
    // name.dependency.0=a and name.dependency.1=b.
    while ( deps != null && (itemIdx < deps.size() ) ) {
     depKey = prefix+".dependency."+itemIdx++;
     // itemIdx was already incremented in the key, so itemIdx-1 is the element just named.
     super.put(depKey,deps.elementAt(itemIdx-1));
    }
    Vector binds = obj.getBindNames();
    String bindKey;
    itemIdx = 0;
    
    while ( binds != null && (itemIdx < binds.size() ) ) {
     bindKey = prefix+".bindname."+itemIdx++;
     super.put(bindKey,binds.elementAt(itemIdx-1));
    }
    String propKey;
    propKey = prefix+".property.";
    
    Exception e = null;
    // Each entry becomes name.property.KEY. A non-String key fails the cast and surfaces as
    // UamsOperationException code -1.
    Hashtable iden = obj.getProperties();
    if ( iden != null ) {
      
      Enumeration e1 = iden.keys();
      while ( e1.hasMoreElements() ) {
        try {
          String k1 = (String)e1.nextElement();
          super.put(propKey+k1, iden.get(k1));
        } catch (Exception ex) {
           throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
                                            ex.getMessage()
                                           );
        }
      }
    }
    // The whole table is rewritten to the output, not just this object.
    store();
  }
  
 /** Get  object from the storage.
  * @param o object name to get .
  * @return object.
  */
  public UamsObject getObject(String o)
    throws UamsNotFoundException, UamsException {

    // An object exists only when both its mcid and its class records are present.
    if ( !containsObject(o) ) {
      throw new UamsNotFoundException(
              "Module configuration "+o+" was not found."
            );
    }

    // Every key in the table is scanned. Hashtable order is unspecified, so dependencies and bind
    // names come back in hash order, not index order.
    Enumeration e = keys();
    UamsProperties bean = new UamsProperties();
    // defaults
    String type     = "mandatory";
    String access   = "private";
    String startup  = "enabled";
    String clazz    = null;
    String mbeanClazz = null;
    
    // optional
    Vector deps = new Vector();
    Vector binds = new Vector();
    
    while ( e.hasMoreElements() ) {
      String key = (String)e.nextElement();
      
      try {
        
        if ( key.startsWith(o) ) {
           
          if ( key.startsWith(o+".class") ) {
            clazz = (String)get(key);
          }
          if ( key.startsWith(o+".mbeanclass") ) {
            mbeanClazz = (String)get(key);
          }
        
          if ( key.startsWith(o+".type") ) {
            type = (String)get(key);
          }
          if ( key.startsWith(o+".access") ) {
            access = (String)get(key);
          }
          if ( key.startsWith(o+".startup") ) {
            startup = (String)get(key);
          }
          
          if ( key.startsWith(o+".dependency") ) {
            deps.add(get(key));
          }
          
          if ( key.startsWith(o+".bindname") ) {
            binds.add(get(key));
          }
          
          // For o="auth", key "auth.property.timeout" gives "timeout". The prefix "auth.property"
          // is 13 characters, and the +1 skips the dot.
          if ( key.startsWith(o+".property") ) {
            // to cut prefix name.property. , always is in that format
            bean.put(key.substring(
                           (o+".property").length() + 1, key.length()
                           ), get(key)
                     );
          }
        } 
      } catch (Exception ex) {
        // Any failure, such as a non-String key, is reported with code -1.
        throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
                                         ex.getMessage());
      }
    }
    return new UamsModuleContext(o,clazz,mbeanClazz,type, access, startup,
                               deps,binds, bean
    	 );
  }

  /** Remove object from the storage.
  * @param o name of the object to remove.
  */
  public void removeObject(String o)
    throws UamsNotFoundException, UamsException {
    
    // Removing an unknown name throws, which is why putObject checks containsObject first.
    if ( !containsObject(o) ) {
      throw new UamsNotFoundException(
              "Module configuration "+o+" was not found."
            );
    }

    Enumeration e = keys();
    
    while ( e.hasMoreElements() ) {
      String k = (String)e.nextElement();
      
      // The trailing dot keeps "auth" from removing keys of "authx".
      if ( k.startsWith(o+".") ) {
        super.remove(k);
      }
    }
    store();
  }
  
  /**
  * Check whether the object exists in the storage.
  * Object considered to exist in case both its mcid 
  * and class records are contained in the storage.
  * @param obj name to check.
  * @return true if and only if the storage contains such object.
  */
  public boolean containsObject(String obj) {
    // An mcid record without a class record does not count as a stored object.
    return super.containsKey(obj+".mcid") && super.containsKey(obj+".class");
  }
  
/**Returns the names of the stored objects.
* Object identifier extracted as using only values which key suffix equals to 
* .<i>mcid</i> and whose class record exists.
* @param pat object identifier pattern, not used.
* @param importFlags maximal number of keys to scan, non-positive means no limit.
* @see UamsObject
*/   
  public Vector getObjectsNames(String pat, long importFlags) {
    Enumeration keys = keys();
    Vector out = new Vector();
    
    // A non-positive limit means no limit. The limit counts every scanned key, not matches: with 6
    // keys per module, a limit of 12 yields at most 2 names.
    if ( importFlags <= 0 ) {
      importFlags = Integer.MAX_VALUE;
    }
    int count = 0;
    
    while ( keys.hasMoreElements() && (count < importFlags) ) {
      String key = (String)keys.nextElement();
      count++;
      boolean include = true;
      // add some extra refinements
      include = key.endsWith(".mcid"); // primery search
      
      if ( include ) {
        
        // The mcid value is the object name, so the class key is built from that value.
        include = get((String)get(key)+".class") != null;
      }
      if ( !include ) {
        continue;
      }
     
      // pat is ignored; every qualifying name is returned.
      out.add(get(key));
    }
    return out;
  }
  /**
  *This method takes List of object names and convets it to the list of objects,
  *objects which fail to load are skipped.
  *@param obj object identifier pattern.
  *@param flags query flags, see getObjectsNames.
  *@return Vector of objects 
  */
  public Vector getObjects(String obj, long flags) {

    // Names whose getObject throws UamsException are skipped silently, so the result may be
    // shorter than the name list.
    Vector out = getObjectsNames(obj, flags);
    
    Vector result = new Vector();
    
    for ( int i=0; i<out.size(); i++) {
      
      try {
        
        String key = (String)out.elementAt(i);
        result.add(getObject(key));
      } catch (UamsException ex) {
      }
    }
    return result;
  }

  /** Stores properties to the stream.
  * @throws UamsOperationException if methods detects error.
  */
  void store() throws UamsOperationException {
  
    try {
      
      // A configured output stream takes precedence over the file. It is left open for its owner,
      // while the file stream is closed by try-with-resources.
      if ( m_outStream != null ) {
        super.store(m_outStream, "Modules Configuration Data File");
      } else if ( m_fileName != null ) {
        try (FileOutputStream out = new FileOutputStream(m_fileName)) {
          super.store(out, "Modules Configuration Data File");
        }
      } else {
        throw new UamsOperationException("Storage Output not configured.");
      }
    } catch (Exception ex) {
      // Every failure, including "not configured", is wrapped into one UamsOperationException.
      throw new UamsOperationException(
                  UamsException.getNestedMessage(
                                  "Failed to store configurations: ",
                                   ex
                                )
                 );
    }
  }
  
  /** Loads properties from stream.
  * @throws UamsOperationException if methods detects error.
  */
  void load() throws UamsOperationException {
   
    try {
      
      // load merges into the current entries and does not clear them first. A configured input
      // stream takes precedence and is left open.
      if ( m_inStream != null ) {
        super.load(m_inStream);
      } else if (m_fileName != null){
        // A missing file throws FileNotFoundException, which is reported as
        // UamsOperationException, so init fails without the file.
        try (FileInputStream in = new FileInputStream(m_fileName)) {
          super.load(in);
        }
      } else {
        throw new UamsOperationException("Storage Input not configured.");
      }
    } catch (Exception ex) {
      throw new UamsOperationException(
                  UamsException.getNestedMessage("Failed to load configurations :",
                                                 ex
                                                )
                 );
    }
  }
  
////////////////////////////////////////////////////////////
  //// Private
  
  private String m_fileName = null;
  
  private InputStream m_inStream = null;
  
  private OutputStream m_outStream = null;

  
}
