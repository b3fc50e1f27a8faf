package mellano.uamsimpl.shared.module;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

/**It is a manager of module configurations, which takes its data from 
*file "uams.modules" located in the system home directory.
*Module configuration is UamsModuleContext, it contains listed below 
*attributes:
*
*     .   mcid - name.
*     .   type - module type;
*     .   access - module access;
*     .   startup - module startup;
*     .   class - module implementation class name;
*     .   mbeanclass - module mbean class name;
*     .   dependency.0, ..., dependency.N - module predecessor dependencies;
*     .   bindname.0, ..., bindname.N - module bined names;
*     .   property - module properties;
*
* @see mellano.uams.UamsObject
* @see mellano.uams.storage.UamsObjectManager
* @see mellano.uams.module.UamsModuleManagmentContext
* @see mellano.uams.UamsService
* This manager does not provide sessions.
* @see mellano.uamsimpl.shared.module.UamsMContextFileStorage
* 
* <br>The following parameters are taken from environment loader:
* <code>
* <br>     mellano.system.home
* </code>
* <br>
*
*   @resource.use Java IO ( file system )
*/
public class FileMContextManagerImpl extends UamsAbstractModule {

  ////////////////////////////////////////////////////////////
  //// Initialization
  
  /** Ctor
  */
  public FileMContextManagerImpl() {
    super();
    m_name = MODULE_NAME;
  }
  
  public UamsModuleDescriptor introduce() {
    return null;
  }

  public void init(UamsModuleManagmentContext ctx,
                   UamsConfigProperties props)
     throws UamsOperationException {
     
    // The environment loader must already be registered as "system.environment". If it is absent,
    // init fails. If it is of another type, the cast throws ClassCastException.
    env = (UamsEnvironmentLoader)ctx.lookup(
              "system.environment"
          );
    if (env == null) {
    
      throw new UamsOperationException(
                  "Failed to obtain environment loader module."
                );
    }
    // A missing home gives "", so the file is the bare "uams.modules", resolved against the
    // process working directory.
    String systemHome = env.getProperty(
                          "mellano.system.home", ""
                        );
    storage = new UamsMContextFileStorage( systemHome );
    // The file is loaded before the service exists. If loading fails, init throws and getService
    // keeps returning null.
    storage.load();
    manager =  new MyModuleConfigFileManager();
  }
  
  public void terminate() throws UamsOperationException {
  
    // The in-memory contents are written out before the references are dropped. The service must
    // not be used after terminate, since storage becomes null.
    storage.store();
    env = null;
    manager = null;
    storage = null;
  }
  
  public UamsService getService() {
    // This is null before a successful init and after terminate.
    return manager;
  }
  
  ////////////////////////////////////////////////////////////
  //// Private
  
  private MyModuleConfigFileManager manager = null;
  
  private UamsEnvironmentLoader env = null;

  private UamsMContextFileStorage storage = null;
  
  
  private class MyModuleConfigFileManager implements UamsObjectManager, UamsService {

    /**
     * Sessions are not supported: open returns null, close does nothing, and every method ignores
     * sess.
     */
    public Object openUamsSession(Object sess)
      throws UamsNotActiveException, UamsException{ return null;}
      
    public void closeUamsSession(Object sess)
      throws UamsNotActiveException, UamsException{}

      
    public void addObject(Object sess, UamsObject obj)
      throws UamsDuplicationException,UamsVerificationException,
           UamsNotActiveException, UamsException {
        
      // Only UamsModuleContext is accepted, and any other type fails the cast. verify runs first,
      // so a context that fails verification never reaches the file.
      UamsModuleContext ctx = (UamsModuleContext)obj;
      ctx.verify();
      // An existing context with the same name is replaced.
      storage.putObject(ctx);
    }
    
    public void removeObject(Object sess, String name)
     throws UamsNotFoundException,
            UamsNotActiveException, UamsException {
      storage.removeObject(name);    
    }
    
    public UamsObject getObject(Object sess, String name)
      throws UamsNotFoundException,
             UamsNotActiveException, UamsException {

      return storage.getObject( name );    
    }

    public void setObject(Object sess, UamsObject obj)
      throws UamsNotFoundException, UamsVerificationException,
           UamsNotActiveException, UamsException {

      // This behaves like addObject: a name that is not yet stored is added rather than reported
      // as not found.
      UamsModuleContext ctx = (UamsModuleContext)obj;
      ctx.verify();
      storage.putObject(ctx);
    }
    
    public UamsEnumeration getObjects(Object sess, String pattern, long flags)
         throws UamsNotActiveException, UamsException {
      // pattern is ignored. flags caps the raw property keys scanned, not the objects returned
      // (see getObjectsNames).
      return new UamsVectorEnumeration(storage.getObjects(pattern, flags));
    }
    
    public UamsEnumeration getNames(Object sess, String pattern, long flags)
         throws UamsNotActiveException, UamsException {
      return new UamsVectorEnumeration(storage.getObjectsNames(pattern, flags));
    }
  }  

  ////////////////////////////////////////////////////////////
  //// Protected
  
  /** Manager Module Name. */
  protected final String MODULE_NAME = "moduleconfig.file.manager";
  
  
}
