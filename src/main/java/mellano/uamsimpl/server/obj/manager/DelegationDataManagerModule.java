/*
 * Forwards every UamsDataManager call unchanged to another data manager, which init looks up by
 * the name under delegate.service. init resolves that delegate first and then calls the
 * createService hook, whose result getService returns. Subclasses override the hook to return a
 * subclass of the inner service, and override single methods to add work before calling super. The
 * inner service reads the module's delegateManager on every call, so it works only between init
 * and terminate.
 */
package mellano.uamsimpl.server.obj.manager;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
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
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;

/**
 * implementation of UamsDataManager service delegating all calls to another
 * implementation provided as module configuration.
 *
 * NOTE: if authentication is needed, it should be placed inside the delegation
 * service.
 */
public abstract class DelegationDataManagerModule extends UamsAbstractModule {

  /**
   * configuration of the delegation service.
   */
  public static final String PN_DELEGATE_SERVICE = "delegate.service";

  /**
   * delegatation data manager as obtained from the context.
   */
  protected UamsDataManager delegateManager = null;

  /**
   * special session for calls on delegate.
   */
  protected Object delegateSession = null;
  
  /**
   * Set by createService at the end of init and cleared by terminate; null outside that span.
   */
  protected UamsService service = null;

  public UamsModuleDescriptor introduce() { return null; }

  /**
   * Because createService runs inside this method, a subclass that calls super.init first still
   * has its own configuration fields unset when its service is created; services must read those
   * fields at call time, not in their constructors.
   */
  public void init(UamsModuleManagmentContext context,
                   UamsConfigProperties       properties)
  throws UamsOperationException {
    String deleg_service = properties.getString(PN_DELEGATE_SERVICE, null);
    // A missing property is a configuration error, while a name the context cannot resolve below
    // is reported as an operation error.
    if (deleg_service == null) {
      throw new UamsConfigurationException("Delegation service not configured: " +
                                           PN_DELEGATE_SERVICE);
    }
    delegateManager = (UamsDataManager) context.lookup(deleg_service);
    if (delegateManager == null) {
      throw new UamsOperationException("Delegation service not found: " +
                                       deleg_service);
    }
    
    // Runs last so the new service can rely on delegateManager already being set.
    service = createService();
  }

  /**
   * Clears service and delegate so getService returns null; delegateSession is left as it is.
   */
  public void terminate()
  throws UamsOperationException {
    service = null;
    delegateManager = null;
  }

  public UamsService getService() { return service; }
  
  /**
   * overridable method that creates instance of service.
   * plain delegation service by default.
   * overriders are allowed to call super() constructor, as long as it does not take
   * params.
   */
  protected UamsService createService() {
    // Subclasses replace this to wrap calls; the default adds nothing on top of the delegate.
    return new DelegationDataManagerService();
  }

  /**
   * plain delegation data manager.
   */
  public class DelegationDataManagerService implements UamsDataManager {
    /**
     * Protected: instances come from createService or from subclass services calling it as
     * super().
     */
    protected DelegationDataManagerService() {
    }

    /**
     * The session object is passed on exactly as received, so whatever form the caller used
     * reaches the delegate; exceptions from the delegate propagate unwrapped.
     */
    public UamsObject newObject(Object session, String objectName, int typeIndex)
    throws UamsIllegalArgumentException, UamsException {
      return delegateManager.newObject(session, objectName, typeIndex);
    }

    public UamsObject newObject(Object session, String objectName, UamsObjectSpec objectSpec, int typeIndex)
    throws UamsIllegalArgumentException, UamsException {
      return delegateManager.newObject(session, objectName, objectSpec, typeIndex);
    }

    public UamsObject newObject(Object session, String objectName, int typeIndex, UamsObjectView viewer)
    throws UamsIllegalArgumentException, UamsException {
      return delegateManager.newObject(session, objectName, typeIndex, viewer);
    }

    public UamsObject newObject(Object session, String objectName, UamsObjectSpec objectSpec, int typeIndex, UamsObjectView viewer)
    throws UamsIllegalArgumentException, UamsException {
      return delegateManager.newObject(session, objectName, objectSpec, typeIndex, viewer);
    }

    /**
     * Type counts and ids come from the delegate, so typeIndex values used with this service
     * follow the delegate's numbering.
     */
    public int getTypeCount()
    throws UamsException {
      return delegateManager.getTypeCount();
    }

    public int getTypeId(String name)
    throws UamsNotFoundException, UamsException {
      return delegateManager.getTypeId(name);
    }

    /**
     * Write operations apply no checks here; any authorization or verification happens in the
     * delegate or in a subclass override.
     */
    public void addObject(Object session, UamsObject object, int typeIndex)
    throws UamsDuplicationException, UamsVerificationException,
           UamsNotActiveException, UamsException {
      delegateManager.addObject(session, object, typeIndex);
    }

    public void removeObject(Object session, String objectName, int typeIndex)
    throws UamsNotFoundException, UamsNotActiveException, UamsException {
      delegateManager.removeObject(session, objectName, typeIndex);
    }

    public UamsObject getObject(Object session, String objectName, int typeIndex, UamsObjectView viewer)
    throws UamsNotFoundException, UamsNotActiveException, UamsException {
      return delegateManager.getObject(session, objectName, typeIndex, viewer);
    }

    public UamsObject getObject(Object session, String objectName, int typeIndex)
    throws UamsNotFoundException, UamsNotActiveException, UamsException {
      return delegateManager.getObject(session, objectName, typeIndex);
    }

    public void setObject(Object session, UamsObject object, int typeIndex)
    throws UamsNotFoundException, UamsVerificationException,
           UamsNotActiveException, UamsException {
      delegateManager.setObject(session, object, typeIndex);
    }

    /**
     * searchSizeLimit and the viewer are passed through unchanged; how a zero limit or a null
     * viewer is treated is left to the delegate.
     */
    public UamsEnumeration getObjects(Object session, String namePrefix,
                                      long searchSizeLimit, int typeIndex,
                                      UamsObjectView objectViewer)
    throws UamsNotActiveException, UamsException {
      return delegateManager.getObjects(session, namePrefix, searchSizeLimit,
                                        typeIndex, objectViewer);
    }

    public UamsEnumeration getObjects(Object session, String namePrefix,
                                      long searchSizeLimit, int typeIndex)
    throws UamsNotActiveException, UamsException {
      return delegateManager.getObjects(session, namePrefix, searchSizeLimit,
                                        typeIndex);
    }

    public UamsEnumeration getNames(Object session, String namePrefix,
                                    long searchSizeLimit, int typeIndex)
    throws UamsNotActiveException, UamsException {
      return delegateManager.getNames(session, namePrefix, searchSizeLimit,
                                      typeIndex);
    }

  }
}
