package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

/**
 * LogObjectManagerModule is the Object Management module.<br>
 * it will support the following configuration variables:<br>
 *  - "log.object.handler" (class name) the LogObjectHandler to use.<br>
 *  
 */
public class LogObjectManagerModule extends DelegationObjectManagerModule
{

  /**
   * Configuration key that names the handler class. It is read only in init.
   */
  protected static final String LOG_OBJECT_HANDLER = "log.object.handler";

  /**
   * Stays null when the key is absent. Every report helper then does nothing, so the delegate
   * calls still run without logging.
   */
  protected LogObjectHandler logObjectHandler = null;

  /**
   * Initializes the delegation base first, then builds the optional handler. The handler class
   * needs a public no-argument constructor and must implement LogObjectHandler.
   */
  public void init(UamsModuleManagmentContext aContext, UamsConfigProperties aProperties)
      throws UamsOperationException
  {
    super.init(aContext, aProperties);

    // create the log object handler
    String handlerName = aProperties.getString(LOG_OBJECT_HANDLER, null);
    // With no handler key configured, init still succeeds and no operation is logged.
    if (handlerName != null)
    {
      // A missing class, a failed construction or a class that is not a LogObjectHandler all land
      // in this block. Each one surfaces as UamsOperationException, so init fails instead of
      // running without the configured logging.
      try
      {
        logObjectHandler = (LogObjectHandler) Class.forName(handlerName).newInstance();
      }
      catch (Exception e)
      {
        throw new UamsOperationException(UamsException.getNestedMessage(e));
      }
      // Runs only after the instance exists, with the same context and properties as this module.
      // The handler can therefore read its own keys from this configuration.
      logObjectHandler.init(aContext, aProperties);
    }
  }

  /**
   * override the createService method to create LogObjectManager.<br>
   */
  protected UamsService createService()
  {
    // An inner-class instance bound to this module, so it sees the logObjectHandler set in init.
    return new LogObjectManager();
  }

  /**
   * LogObjectManager implements the delegation based <code>ObjectManager</code> service.<br>
   * the logObjectManager service delegate all calls to the underlying OMM and associates the result
   * with the logging in case a log-worthy action is performed.<br>
   * 
   */
  protected class LogObjectManager extends DelegationManagerService
  {

    /**
     * default ctor.<br>
     * call super.<br>
     */
    protected LogObjectManager()
    {
      super();
    }

    /**
     * override addObject.<br>
     * delegate to underlying OM.<br>
     * then log the result.<br>
     * 
     * @param sessionId the session id before the operation.
     * @param aObject the given object.
     * @throws UamsException
     *           <ul>
     *           <li>Object already exists.</li>
     *           <li>Illegal update - the object is invalid.</li>
     *           </ul>
     */
    public void addObject(Object sessionId, UamsObject aObject) throws UamsException
    {
      // Success is reported only after the delegate returns. A delegate failure is reported with
      // its exception and then rethrown unchanged, so callers see the same exception as without
      // logging.
      try
      {
        // perform object creation.
        delegateManager.addObject(sessionId, aObject);
        
        // perform log
        reportAddObjectSuccess(sessionId, aObject);

      }
      catch (UamsException e)
      {
        // log the failure
        reportAddObjectFailure(sessionId, aObject, e);
        // rethrow
        throw e;
      }
    }

    /**
     * override setObject.<br>
     * delegate to underlying OM.<br>
     * then log the result.<br>
     * 
     * @param sessionId the session id before the operation.
     * @param aObject the given object.
     * @throws UamsException
     *           <ul>
     *           <li>Object does not exist exists.</li>
     *           <li>Illegal update - the object is invalid.</li>
     *           </ul>
     */
    public void setObject(Object sessionId, UamsObject aObject) throws UamsException
    {
      // first retrieve the old value
      UamsObject oldObject = delegateManager.getObject(sessionId, aObject.getName());
      // The old value is read before the update so the handler can compare old against new. This
      // read sits outside the try. If it throws, for example because the object does not exist,
      // the exception reaches the caller and no failure is reported.
      try
      {
        // perform the update
        delegateManager.setObject(sessionId, aObject);
        
        // report the update operation
        reportSetObjectSuccess(sessionId, aObject, oldObject);
      }
      catch (UamsException e)
      {
        // report the failure of the update operation.
        reportSetObjectFailure(sessionId, aObject, oldObject, e);

        // rethrow
        throw e;
      }
    }

    /**
     * override removeObject.<br>
     * delegate to underlying OM.<br>
     * then log the result.<br>
     * 
     * @param sessionId the session id before the operation.
     * @param aSearchKey the object name to remove.
     * @throws UamsException
     *           <ul>
     *           <li>Object does not exist exists.</li>
     *           </ul>
     */
    public void removeObject(Object sessionId, String aSearchKey) throws UamsException
    {
      // Only the key is known here, so the handler receives the name and not the removed object.
      try
      {
        // perform object removal.
        delegateManager.removeObject(sessionId, aSearchKey);

        // report the removal.
        reportRemoveObjectSuccess(sessionId, aSearchKey);
      }
      catch (UamsException e)
      {
        // report the removal failure.
        reportRemoveObjectFailure(sessionId, aSearchKey, e);

        throw e;
      }
    }

    /**
     * override getObject.<br>
     * delegate to underlying OM.<br>
     * then log the result.<br>
     * 
     * @param sessionId the session Id.
     * @param aSearchKey the key to search for.
     * @return the found object.
     * @throws UamsException
     *           <ul>
     *           <li>Object does not exist exists.</li>
     *           </ul>
     */
    public UamsObject getObject(Object sessionId, String aSearchKey) throws UamsException
    {
      UamsObject returnedObject;

      // Success is reported before the object is returned. A null result from the delegate also
      // goes through the success report.
      try
      {
        // perform the search
        returnedObject = delegateManager.getObject(sessionId, aSearchKey);

        // report the get operation.
        reportGetObjectSuccess(sessionId, aSearchKey);

        return returnedObject;
      }
      catch (UamsException e)
      {
        // report the failure of the retrieval
        reportGetObjectFailure(sessionId, aSearchKey, e);

        // rethrow
        throw e;
      }

    }

    /**
     * override getObjects.<br>
     * delegate to underlying OM.<br>
     * then log the result.<br>
     * 
     * @param sessionId the session Id.
     * @param aSearchKey the key to search for.
     * @param aMaxToReturn the maximum objects to return.
     * @return the enumeration returned by the underlying OM.
     * @throws UamsException
     *           <ul>
     *           <li>Critical internal problem occurred while searching for results, for instace:
     *           storage access failure.</li>
     *           </ul>
     */
    public UamsEnumeration getObjects(Object sessionId, String aSearchKey, long aMaxToReturn)
        throws UamsException
    {
      // Success is reported as soon as the enumeration is returned, before the caller reads it.
      // Errors raised later while iterating are not reported here.
      try
      {
        // perform get objects
        UamsEnumeration retEnum = delegateManager.getObjects(sessionId, aSearchKey, aMaxToReturn);

        // report the get objects operation
        reportGetObjectsSuccess(sessionId, aSearchKey, aMaxToReturn);

        return retEnum;
      }
      catch (UamsException e)
      {
        // report the get objects operation failure
        reportGetObjectsFailure(sessionId, aSearchKey, aMaxToReturn, e);

        // rethrow
        throw e;
      }
    }

    /**
     * override getNames.<br>
     * delegate to underlying OM.<br>
     * then log the result.<br>
     * 
     * @param sessionId the session Id.
     * @param aSearchKey the key to search for.
     * @param aMaxToReturn the max Objects to return.
     * @return the enumeration returned by the underlying OM.
     * @throws UamsNotActiveException
     *           in case the service is yet init/started.
     * @throws UamsException
     *           <ul>
     *           <li>Critical internal problem occurred while searching for results, for instace:
     *           storage access failure.</li>
     *           </ul>
     */
    public UamsEnumeration getNames(Object sessionId, String aSearchKey, long aMaxToReturn)
        throws UamsNotActiveException, UamsException
    {
      // As in getObjects, only the call that builds the enumeration is logged, with the key and
      // limit as passed in.
      try
      {
        // perform the get names operation
        UamsEnumeration retEnum = delegateManager.getNames(sessionId, aSearchKey, aMaxToReturn);

        // report the get names operation
        reportGetNamesSuccess(sessionId, aSearchKey, aMaxToReturn);

        return retEnum;
      }
      catch (UamsException e)
      {
        // report the get names operation failure
        reportGetNamesFailure(sessionId, aSearchKey, aMaxToReturn, e);

        // rethrow
        throw e;
      }
    }

    // reporting functions

    /**
      * call the log handler to report the add object failure.
      * 
      * @param aSessionId  the session Id.
      * @param aObject the added object.
      * @param aError the delegate failure.
      */
    private void reportAddObjectFailure(Object aSessionId, UamsObject aObject, Object aError)
    {
      // All report helpers share this shape: no handler means no work. A UamsOperationException
      // from the handler is only written to the debug log, so it does not replace the delegate's
      // result or exception.
      if (logObjectHandler != null)
      {
        try
        {
          logObjectHandler.logAddObjectFailure(aSessionId, aObject,aError);
        }
        catch (UamsOperationException e)
        {
          // Log error
          DebugLog.log("N/A", this, "reportAddObjectFailure", "Failed to report: " + e);
        }
      }
    }

    /**
        * call the log handler to report the add object success.
        * 
        * @param aSessionId  the session Id.
        * @param aObject the added object.
        */
    private void reportAddObjectSuccess(Object aSessionId, UamsObject aObject)
    {
      // Reached only after the delegate add returned without an exception.
      if (logObjectHandler != null)
      {
        try
        {
          logObjectHandler.logAddObjectSuccess(aSessionId, aObject);
        }
        catch (UamsOperationException e)
        {
          // Log error
          DebugLog.log("N/A", this, "reportAddObjectSuccess", "Failed to report: " + e);
        }
      }

    }

    /**
     * call the log handler to report the set object failure.
      * 
      * @param aSessionId  the session Id.
      * @param aObject the set object.
      * @param aOldObject the old object.
      * @param aError the delegate failure.
      *          
      */
    private void reportSetObjectFailure(
        Object aSessionId,
        UamsObject aObject,
        UamsObject aOldObject,
        Object aError)
    {
      // aOldObject is the value read before the update. The handler gets both objects so it can
      // compare them even though the update failed.
      if (logObjectHandler != null)
      {
        try
        {
          logObjectHandler.logSetObjectFailure(aSessionId, aObject, aOldObject, aError);
        }
        catch (UamsOperationException e)
        {
          // Log error
          DebugLog.log("N/A", this, "reportSetObjectFailure", "Failed to report: " + e);
        }
      }

    }

    /**
     * call the log handler to report the set object success.
      * 
      * @param aSessionId  the session Id.
      * @param aObject the set object.
      * @param aOldObject the old object.
      */
    private void reportSetObjectSuccess(Object aSessionId, UamsObject aObject, UamsObject aOldObject)
    {
      if (logObjectHandler != null)
      {
        try
        {
          logObjectHandler.logSetObjectSuccess(aSessionId, aObject, aOldObject);
        }
        catch (UamsOperationException e)
        {
          // Log error
          DebugLog.log("N/A", this, "reportSetObjectSuccess", "Failed to report: " + e);
        }
      }
    }

    /**
     * call the log handler to report the remove object failure.
      * 
      * @param aSessionId  the session Id.
      * @param aSearchKey the remove key.
      * @param aError the delegate failure.
      *  
      */
    private void reportRemoveObjectFailure(
        Object aSessionId,
        String aSearchKey,
        Object aError)
    {
      if (logObjectHandler != null)
      {
        try
        {
          logObjectHandler.logRemoveObjectFailure(aSessionId, aSearchKey,aError);
        }
        catch (UamsOperationException e)
        {
          // Log error
          DebugLog.log("N/A", this, "reportRemoveObjectFailure", "Failed to report: " + e);
        }
      }
    }

    /**
        * call the log handler to report the remove object success.
        * 
        * @param aSessionId  the session Id.
        * @param aSearchKey the remove key.
        *  
        */
    private void reportRemoveObjectSuccess(Object aSessionId, String aSearchKey)
    {
      if (logObjectHandler != null)
      {
        try
        {
          logObjectHandler.logRemoveObjectSuccess(aSessionId, aSearchKey);
        }
        catch (UamsOperationException e)
        {
          // Log error
          DebugLog.log("N/A", this, "reportRemoveObjectSuccess", "Failed to report: " + e);
        }
      }
    }

    /**
     * call the log handler to report the get object failure.
      * 
      * @param aSessionId  the session Id.
      * @param aSearchKey the search key option.
      * @param aError the delegate failure.
      *  
      */
    private void reportGetObjectFailure(
        Object aSessionId,
        String aSearchKey,
        Object aError)
    {
      if (logObjectHandler != null)
      {
        try
        {
          logObjectHandler.logGetObjectFailure(aSessionId, aSearchKey,aError);
        }
        catch (UamsOperationException e)
        {
          // Log error
          DebugLog.log("N/A", this, "reportGetObjectFailure", "Failed to report: " + e);
        }
      }
    }

    /**
        * call the log handler to report the get object success.
        * 
        * @param aSessionId  the session Id.
        * @param aSearchKey the search key option.
        *  
        */
    private void reportGetObjectSuccess(Object aSessionId, String aSearchKey)
    {
      if (logObjectHandler != null)
      {
        try
        {
          logObjectHandler.logGetObjectSuccess(aSessionId, aSearchKey);
        }
        catch (UamsOperationException e)
        {
          // Log error
          DebugLog.log("N/A", this, "reportGetObjectSuccess", "Failed to report: " + e);
        }
      }
    }

    /**
          * call the log handler to report the get objects failure.
          * 
          * @param aSessionId  the session Id.
          * @param aSearchKey the search key option.
          * @param aMaxToReturn the max to return option.
          * @param aError the delegate failure.
          *  
          */
    private void reportGetObjectsFailure(
        Object aSessionId,
        String aSearchKey,
        long aMaxToReturn,
        Object aError)
    {
      // aMaxToReturn is passed on as the caller gave it, not as the number of results.
      if (logObjectHandler != null)
      {
        try
        {
          logObjectHandler.logGetObjectsFailure(aSessionId, aSearchKey, aMaxToReturn,aError);
        }
        catch (UamsOperationException e)
        {
          // Log error
          DebugLog.log("N/A", this, "reportGetObjectsFailure", "Failed to report: " + e);
        }
      }
    }

    /**
          * call the log handler to report the get objects success.
          * 
          * @param aSessionId  the session Id.
          * @param aSearchKey the search key option.
          * @param aMaxToReturn the max to return option.
          *  
          */
    private void reportGetObjectsSuccess(
        Object aSessionId,
        String aSearchKey,
        long aMaxToReturn)
    {
      if (logObjectHandler != null)
      {
        try
        {
          logObjectHandler.logGetObjectsSuccess(aSessionId, aSearchKey, aMaxToReturn);
        }
        catch (UamsOperationException e)
        {
          // Log error
          DebugLog.log("N/A", this, "reportGetObjectsSuccess", "Failed to report: " + e);
        }
      }
    }

    /**
     * call the log handler to report the get names failure.
          * 
          * @param aSessionId  the session Id.
          * @param aSearchKey the search key option.
          * @param aMaxToReturn the max to return option.
          * @param aError the delegate failure.
      *  
      */
    private void reportGetNamesFailure(
        Object aSessionId,
        String aSearchKey,
        long aMaxToReturn,
        Object aError)
    {
      if (logObjectHandler != null)
      {
        try
        {
          logObjectHandler.logGetNamesFailure(aSessionId, aSearchKey, aMaxToReturn,aError);
        }
        catch (UamsOperationException e)
        {
          // Log error
          DebugLog.log("N/A", this, "reportGetNamesFailure", "Failed to report: " + e);
        }
      }
    }
    
    /**
     * call the log handler to report the get names success.
          * 
          * @param aSessionId  the session Id.
          * @param aSearchKey the search key option.
          * @param aMaxToReturn the max to return option.
      *  
      */
    private void reportGetNamesSuccess(
        Object aSessionId,
        String aSearchKey,
        long aMaxToReturn)
    {
      if (logObjectHandler != null)
      {
        try
        {
          logObjectHandler.logGetNamesSuccess(aSessionId, aSearchKey, aMaxToReturn);
        }
        catch (UamsOperationException e)
        {
          // Log error
          DebugLog.log("N/A", this, "reportGetNamesSuccess", "Failed to report: " + e);
        }
      }
    }
  }
}
