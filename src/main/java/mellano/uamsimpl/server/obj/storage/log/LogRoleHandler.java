package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsObject;
import mellano.uams.UamsRole;

/**
 * LogRoleHandler extends LogObjectHandlerImpl.<br>
 * LogRoleHandler bring information about Role history changes.<br>
 * 
 * 
 * 
 */
public class LogRoleHandler extends LogObjectHandlerImpl
{
  /**
   * A bit in the event mask. The same value 0x0001 means CREDENTIALS_UPDATED in LogUserHandler, so
   * a mask has to be read together with its object type.
   */
  public static final long ROLES_UPDATED = 0x0001;
  public static final String ROLE_OBJECT_TYPE = "RO";

  /**
   * bring the history differences between the new objects and old objects.<br>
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
  public long bringHistory(UamsObject aObject, UamsObject aOldObject)
  {
    // no old
    if (aOldObject == null || aObject == null)
    {
      // Nothing can be compared when either side is missing, so no event bits are set.
      return 0;
    }

    long returnEvents = 0;

    // Both objects must be UamsRole. Any other type throws ClassCastException here.
    UamsRole role = (UamsRole) aObject;
    UamsRole oldRole = (UamsRole) aOldObject;

    // check the roles updated
    if (rolesUpdated(role, oldRole))
    {
      returnEvents |= ROLES_UPDATED;
    }

    return returnEvents;
  }

  /**
   * set the object type.<br>
   * 
   */
  public void setObjectType()
  {
    objectType = ROLE_OBJECT_TYPE;
  }
}
