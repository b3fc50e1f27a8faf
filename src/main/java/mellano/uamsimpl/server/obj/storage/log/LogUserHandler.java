package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uams.sessionctrl.UamsSession;

/**
 * LogUserHandler extends LogObjectHandlerImpl.<br>
 * LogUserHandler bring information about log history user object.<br>
 * 
 * 
 * 
 */
public class LogUserHandler extends LogObjectHandlerImpl
{
  /**
   * Each flag is its own bit, so several changes combine with OR into one mask. For example, a
   * credentials change plus a roles change gives 0x01 | 0x08 = 0x09.
   */
  public static final long CREDENTIALS_UPDATED = 0x0001;
  public static final long STATUS_UPDATED = 0x0002;
  public static final long EXPIRATION_UPDATED = 0x0004;
  public static final long ROLES_UPDATED = 0x08;
  public static final long WORKING_HOURS_UPDATED = 0x10;
  public static final long EFFECTIVE_DATE_UPDATED = 0x20;
  public static final long SESSIONS_LIMIT_UPDATED = 0x40;

  /**
   * The object type code that setObjectType stores and that every user event below passes to the
   * reporter.
   */
  public static final String USER_OBJECT_TYPE = "US";

  /**
   * bring the hisotry differences between the new objects and old objects.<br>
   * on success - return the events that were the object change included.<br>
   * <br>
   * this method do note extract the information from the event that caused that object caused the
   * change, so some of the information might be left out.<br>
   * 
   * @param aObject
   *          the newly objevt to put.
   * @param aOldObject
   *          the old value of the object.
   * @return
   *           <li>0 - if no difference identified.</li>
   *           <li>(!0) - if difference identified. </li>
   */
  protected long bringHistory(UamsObject aObject, UamsObject aOldObject)
  {
    // no old
    if (aOldObject == null || aObject == null)
    {
      // Add and remove pass null here, so their events value is always 0.
      return 0;
    }

    long returnEvents = 0;

    // Both objects must be UamsUser. Any other type throws ClassCastException here.
    UamsUser user = (UamsUser) aObject;
    UamsUser oldUser = (UamsUser) aOldObject;

    // perform credentials test - first examine nulls.
    if (user.getCredentials() != null || oldUser.getCredentials() != null)
    {
      // Both null counts as unchanged, and exactly one null counts as a change. When both are set
      // they are compared with equals.
      if (user.getCredentials() != null && oldUser.getCredentials() != null)
      { // check not equals.
        if (!user.getCredentials().equals(oldUser.getCredentials()))
        {
          returnEvents |= CREDENTIALS_UPDATED;
        }
      }
      else
      { // old credetials != new credentials
        returnEvents |= CREDENTIALS_UPDATED;
      }
    }

    // check the user status flags updated
    if (user.flagsToLong() != oldUser.flagsToLong())
    {
      // The status flags are compared as one packed long, so a change in any single flag sets
      // STATUS_UPDATED.
      returnEvents |= STATUS_UPDATED;
    }

    // check expiration
    if (user.getExpiration() != oldUser.getExpiration())
    {
      returnEvents |= EXPIRATION_UPDATED;
    }

    if (rolesUpdated(user, oldUser))
    {
      returnEvents |= ROLES_UPDATED;
    }

    // compare the working hours by their string values.
    if (!user.getProperty(
        "WorkingHours",
        "").toString().equals(oldUser.getProperty("WorkingHours", "").toString()))
    {
      // Compared by their string forms, so two different objects with the same text count as
      // unchanged.
      returnEvents |= WORKING_HOURS_UPDATED;
    }

    // check the effective date.
    if (user.getEffectiveDate() != oldUser.getEffectiveDate())
    {
      returnEvents |= EFFECTIVE_DATE_UPDATED;
    }

    // check the sessions limit.
    if (!user.getProperty("MaxSessions", "").toString().equals(
        oldUser.getProperty("MaxSessions", "").toString()))
    {
      // Compared as text as well, so an Integer 5 and the string "5" count as the same limit.
      returnEvents |= SESSIONS_LIMIT_UPDATED;
    }
    return returnEvents;
  }

  /**
   * set the object type.<br>
   * 
   */
  protected void setObjectType()
  {
    objectType = USER_OBJECT_TYPE;
  }

  /**
   * log user add object action.<br>
   * 
   * @param aSessionId
   *          the session identifier.
   * @param aObject
   *          the added object.
   * @throws UamsOperationException
   *          in case of error while reporting.
   */
  public void logAddObjectSuccess(Object aSessionId, UamsObject aObject)
      throws UamsOperationException
  {
    // With no log service, nothing is recorded and no error is raised.
    if (logService == null)
    {
      return;
    }

    String username = "N/A";
    String sessionName = "N/A";

    // get the object's event flags
    long events = bringHistory(aObject, null);

    // The session id may be a UamsSession, which gives both session and user names. It may also be
    // a plain String, used as the session name while the user stays "N/A". Any other type leaves
    // both as "N/A".
    if (aSessionId != null)
    {
      if (aSessionId instanceof UamsSession)
      {
        sessionName = ((UamsSession) aSessionId).getName();
        username = ((UamsSession) aSessionId).getUserName();
      }
      else if (aSessionId instanceof String)
      {
        sessionName = (String) aSessionId;
      }
    }

    String attribute = "N/A";
    long eventFlags = 0;
    // The name and status flags are taken only from a UamsUser. Otherwise the event carries "N/A"
    // and 0.
    if (aObject != null && aObject instanceof UamsUser)
    {
      UamsUser user = (UamsUser) aObject;
      // extract attributes
      attribute = user.getName();
      eventFlags = user.flagsToLong();
    }

    try
    {
      // Any exception from reporting becomes UamsOperationException. LogObjectManager writes that
      // to the debug log instead of failing the add.
      logEvents.reportUSER_ADD_SUCCESSEvent(
          username,
          sessionName,
          "UAMS",
          events,
          objectType,
          attribute,
          eventFlags,
      logService);
    }
    catch (Exception e)
    {
      throw new UamsOperationException(UamsException.getNestedMessage(e));
    }

  }

  /**
   * log user add object failure action.<br>
   * 
   * @param aSessionId
   *          the session identifier.
   * @param aObject
   *          the added object.
   * @param aError
   *          the exception that caused the add operation failure.
   * @throws UamsOperationException
   *          in case of error while reporting.
   */
  public void logAddObjectFailure(Object aSessionId, UamsObject aObject, Object aError)
      throws UamsOperationException
  {
    if (logService == null)
    {
      return;
    }

    String username = "N/A";
    String sessionName = "N/A";

    // get the history of the add action
    long events = bringHistory(aObject, null);

    if (aSessionId != null && aSessionId instanceof UamsSession)
    {
      sessionName = ((UamsSession) aSessionId).getName();
      username = ((UamsSession) aSessionId).getUserName();
    }

    // The failed object's name and flags are not extracted, so this event always carries "N/A" and
    // 0.
    String attribute = "N/A";
    long eventFlags = 0;

    if (aSessionId != null)
    {
      if (aSessionId instanceof UamsSession)
      {
        sessionName = ((UamsSession) aSessionId).getName();
        username = ((UamsSession) aSessionId).getUserName();
      }
      else if (aSessionId instanceof String)
      {
        sessionName = (String) aSessionId;
      }
    }

    try
    {
      logEvents.reportUSER_ADD_FAILUREEvent(
          username,
          sessionName,
          "UAMS",
          events,
          objectType,
          attribute,
          eventFlags,
      logService);
    }
    catch (Exception e)
    {
      throw new UamsOperationException(UamsException.getNestedMessage(e));
    }
  }

  /**
   * log user remove object success action.<br>
   * 
   * @param aSessionId
   *          the session identifier.
   * @param aSearchKey
   *          the removal key.
   * @throws UamsOperationException
   *          in case of error while reporting.
   */
  public void logRemoveObjectSuccess(Object aSessionId, String aSearchKey)
      throws UamsOperationException
  {
    if (logService == null)
    {
      return;
    }

    String username = "N/A";
    String sessionName = "N/A";

    long events = bringHistory(null, null);

    if (aSessionId != null)
    {
      if (aSessionId instanceof UamsSession)
      {
        sessionName = ((UamsSession) aSessionId).getName();
        username = ((UamsSession) aSessionId).getUserName();
      }
      else if (aSessionId instanceof String)
      {
        sessionName = (String) aSessionId;
      }
    }

    // Only the key is known on removal, so the key is recorded as the attribute.
    String attribute = aSearchKey;
    long eventFlags = 0;

    try
    {
      logEvents.reportUSER_REMOVE_SUCCESSEvent(
          username,
          sessionName,
          "UAMS",
          events,
          objectType,
          attribute,
          eventFlags,
      logService);
    }
    catch (Exception e)
    {
      throw new UamsOperationException(UamsException.getNestedMessage(e));
    }

  }

  /**
   * log user remove object failure action.<br>
   * 
   * @param aSessionId
   *          the session identifier.
   * @param aSearchKey
   *          the removal key.
   * @param aError
   *          the exception that caused the remove operation failure.
   * @throws UamsOperationException
   *          in case of error while reporting.
   */
  public void logRemoveObjectFailure(Object aSessionId, String aSearchKey, Object aError)
      throws UamsOperationException
  {
    if (logService == null)
    {
      return;
    }

    String username = "N/A";
    String sessionName = "N/A";

    long events = bringHistory(null, null);

    if (aSessionId != null)
    {
      if (aSessionId instanceof UamsSession)
      {
        sessionName = ((UamsSession) aSessionId).getName();
        username = ((UamsSession) aSessionId).getUserName();
      }
      else if (aSessionId instanceof String)
      {
        sessionName = (String) aSessionId;
      }
    }

    String attribute = aSearchKey;
    long eventFlags = 0;

    try
    {
      logEvents.reportUSER_REMOVE_FAILUREEvent(
          username,
          sessionName,
          "UAMS",
          events,
          objectType,
          attribute,
          eventFlags,
      logService);
    }
    catch (Exception e)
    {
      throw new UamsOperationException(UamsException.getNestedMessage(e));
    }

  }

  /**
   * log user object set action.<br>
   * 
   * @param aSessionId
   *          the session identifier.
   * @param aObject
   *          the object to set.
   * @param aOldObject
   *          the old object.
   * @throws UamsOperationException
   *          in case of error while reporting.
   */
  public void logSetObjectSuccess(Object aSessionId, UamsObject aObject, UamsObject aOldObject)
      throws UamsOperationException
  {
    if (logService == null)
    {
      return;
    }

    String username = "N/A";
    String sessionName = "N/A";

    // identify the events
    long events = bringHistory(aObject, aOldObject);

    // if no events exist then returns.
    if (events == 0)
    {
      // A set that changed no tracked field writes no event at all.
      return;
    }

    if (aSessionId != null)
    {
      if (aSessionId instanceof UamsSession)
      {
        sessionName = ((UamsSession) aSessionId).getName();
        username = ((UamsSession) aSessionId).getUserName();
      }
      else if (aSessionId instanceof String)
      {
        sessionName = (String) aSessionId;
      }
    }

    String attribute = "N/A";
    long eventFlags = 0;

    if (aObject != null && aObject instanceof UamsUser)
    {
      UamsUser user = (UamsUser) aObject;
      // extract attributes
      attribute = user.getName();
      eventFlags = user.flagsToLong();
    }

    try
    {
      logEvents.reportUSER_SET_SUCCESSEvent(
          username,
          sessionName,
          "UAMS",
          events,
          objectType,
          attribute,
          eventFlags,
      logService);
    }
    catch (Exception e)
    {
      throw new UamsOperationException(UamsException.getNestedMessage(e));
    }
  }

  /**
   * log user object set failure.<br>
   * 
   * @param aSessionId
   *          the session identifier.
   * @param aObject
   *          the object to set.
   * @param aOldObject
   *          the old object.
   * @param aError
   *          the exception that caused the set operation failure.
   * @throws UamsOperationException
   *          in case of error while reporting.
   */
  public void logSetObjectFailure(
      Object aSessionId,
      UamsObject aObject,
      UamsObject aOldObject,
      Object aError) throws UamsOperationException
  {
    if (logService == null)
    {
      return;
    }

    String username = "N/A";
    String sessionName = "N/A";

    // get the events
    long events = bringHistory(aObject, aOldObject);

    // Unlike the success path, a failed set is logged even when events is 0.
    if (aSessionId != null)
    {
      if (aSessionId instanceof UamsSession)
      {
        sessionName = ((UamsSession) aSessionId).getName();
        username = ((UamsSession) aSessionId).getUserName();
      }
      else if (aSessionId instanceof String)
      {
        sessionName = (String) aSessionId;
      }
    }

    String attribute = "N/A";
    long eventFlags = 0;

    if (aObject != null && aObject instanceof UamsUser)
    {
      UamsUser user = (UamsUser) aObject;
      // extract attributes
      attribute = user.getName();
      eventFlags = user.flagsToLong();
    }

    try
    {
      logEvents.reportUSER_SET_FAILUREEvent(
          username,
          sessionName,
          "UAMS",
          events,
          objectType,
          attribute,
          eventFlags,
      logService);
    }
    catch (Exception e)
    {
      throw new UamsOperationException(UamsException.getNestedMessage(e));
    }

  }

}
