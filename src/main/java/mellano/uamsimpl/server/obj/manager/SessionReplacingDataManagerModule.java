/*
 * Adds session handling in front of the delegation data manager. Every call that takes a session
 * first turns it into a session object from the session control service and resets that session's
 * idle time, then forwards to the delegate through the parent service. A UamsSession is kept as
 * is, a String is treated as a session name and looked up, and any other value, including null, is
 * forwarded as null. getTypeCount and getTypeId take no session and pass straight through the
 * parent.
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
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;

/**
 * the module controls all data manager operations.
 * it replaces session names with the respective session objects from the
 * session control service and resets the session idle time before delegating.
 */
public class SessionReplacingDataManagerModule
  extends DelegationDataManagerModule {

  /**
   * configuration of session control service.
   */
  public static final String PN_SESSION_CTRL_SERVICE = "sess.ctrl.service";

  /**
   * session control service.
   */
  protected UamsSessionCtrlService m_sess_ctrl = null;

  /**
   * initializes a session control service instance.
   */
  public void init(UamsModuleManagmentContext context,
                   UamsConfigProperties       properties)
    throws UamsOperationException {
    // super.init also calls createService, so the service exists before m_sess_ctrl is set; this
    // works because the service reads m_sess_ctrl only when a call arrives.
    super.init(context, properties);
    String sess_ctrl_service = properties.getString(PN_SESSION_CTRL_SERVICE, null);
    if (sess_ctrl_service == null) {
      throw new UamsConfigurationException("sess.ctrl.serviceis not configured.");
    }
    // A missing property is a configuration error; a name the context does not resolve is an
    // operation error.
    m_sess_ctrl = (UamsSessionCtrlService) context.lookup(sess_ctrl_service);
    if (m_sess_ctrl == null) {
      throw new UamsOperationException(
        "Session control service " + sess_ctrl_service + " was not found.");
    }
  }

  /**
   * Makes super.init install the session-replacing service instead of the plain delegation one.
   */
  protected UamsService createService() {
    return new SessionReplacingDataManager();
  }

  /**
   * the actual data manager service implementation.
   */
  protected class SessionReplacingDataManager
    extends DelegationDataManagerModule.DelegationDataManagerService {
    protected SessionReplacingDataManager() {
    }

    /**
     * obtains a session object for a session name, or returns the given
     * session object as is.
     *
     * null is returned if the given session is neither a UamsSession nor a String.
     */
    protected Object getSession(Object session)
      throws UamsOperationException {
      // For an existing session object only its idle time is reset, looked up by the session's
      // name; null is passed as the caller session to the control service.
      if (session instanceof UamsSession) {
        try {
          m_sess_ctrl.resetIdleTime(null, ((UamsSession) session).getName());
        } catch (UamsException ex) {
          // A failed reset ends the call here, so the delegate is never reached.
          throw new UamsOperationException(UamsException.getNestedMessage(ex));
        }
        return session;
      }

      // Anything that is neither a session nor a String, e.g. null or an Integer, is forwarded as
      // a null session and left to the delegate.
      if (!(session instanceof String)) {
        return null;
      }

      try {
        // The idle time is reset before the session object is fetched; an exception from either
        // call is rethrown as UamsOperationException.
        m_sess_ctrl.resetIdleTime(null, (String) session);
        // Whatever the control service returns for the name is what the delegate receives as the
        // session.
        return m_sess_ctrl.getSession(null, (String) session);
      } catch (UamsException ex) {
        throw new UamsOperationException(UamsException.getNestedMessage(ex));
      }
    }

    /**
     * Each override resolves the session exactly once and passes every other argument unchanged to
     * the parent, which forwards to the delegate.
     */
    public UamsObject newObject(Object session, String objectName, int typeId)
      throws UamsIllegalArgumentException, UamsException {
      return super.newObject(getSession(session), objectName, typeId);
    }

    public UamsObject newObject(Object session, String objectName,
                                UamsObjectSpec objectSpec, int typeId)
      throws UamsIllegalArgumentException, UamsException {
      return super.newObject(getSession(session), objectName, objectSpec, typeId);
    }

    public UamsObject newObject(Object session, String objectName, int typeId,
                                UamsObjectView objectViewer)
      throws UamsIllegalArgumentException, UamsException {
      return super.newObject(getSession(session), objectName, typeId, objectViewer);
    }

    public UamsObject newObject(Object session, String objectName,
                                UamsObjectSpec objectSpec, int typeId,
                                UamsObjectView objectViewer)
      throws UamsIllegalArgumentException, UamsException {
      return super.newObject(getSession(session), objectName, objectSpec, typeId,
                             objectViewer);
    }

    /**
     * Writes, reads and listings all go through getSession, so every data manager call counts as
     * activity for the session.
     */
    public void addObject(Object session, UamsObject object, int typeId)
      throws UamsDuplicationException, UamsVerificationException,
             UamsNotActiveException, UamsException {
      super.addObject(getSession(session), object, typeId);
    }

    public void removeObject(Object session, String objectName, int typeId)
      throws UamsNotFoundException, UamsNotActiveException, UamsException {
      super.removeObject(getSession(session), objectName, typeId);
    }

    public UamsObject getObject(Object session, String objectName, int typeId,
                                UamsObjectView objectViewer)
      throws UamsNotFoundException, UamsNotActiveException, UamsException {
      return super.getObject(getSession(session), objectName, typeId,
                             objectViewer);
    }

    public UamsObject getObject(Object session, String objectName, int typeId)
      throws UamsNotFoundException, UamsNotActiveException, UamsException {
      return super.getObject(getSession(session), objectName, typeId);
    }

    public void setObject(Object session, UamsObject object, int typeId)
      throws UamsNotFoundException, UamsVerificationException,
             UamsNotActiveException, UamsException {
      super.setObject(getSession(session), object, typeId);
    }

    public UamsEnumeration getObjects(Object session, String name,
                                      long searchSizeLimit, int typeId,
                                      UamsObjectView objectViewer)
      throws UamsNotActiveException, UamsException {
      return super.getObjects(getSession(session), name, searchSizeLimit,
                              typeId, objectViewer);
    }

    public UamsEnumeration getObjects(Object session, String name,
                                      long searchSizeLimit, int typeId)
      throws UamsNotActiveException, UamsException {
      return super.getObjects(getSession(session), name, searchSizeLimit,
                              typeId);
    }

    public UamsEnumeration getNames(Object session, String name,
                                    long searchSizeLimit, int typeId)
      throws UamsNotActiveException, UamsException {
      return super.getNames(getSession(session), name, searchSizeLimit, typeId);
    }
  }
}
