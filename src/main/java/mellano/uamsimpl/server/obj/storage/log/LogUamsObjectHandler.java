package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsObject;

/**
 * LogUamsObjectHandler extends LogObjectHandlerImpl.<br>
 * LogUamsObjectHandler bring information about log uams object actions.<br>
 * 
 * 
 * 
 */
public class LogUamsObjectHandler extends LogObjectHandlerImpl
{
  /**
   * The object type code that setObjectType stores in objectType.
   */
  public static final String UAMS_OBJECT_TYPE = "UO";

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
   * @return 0
   */
  public long bringHistory(UamsObject aObject, UamsObject aOldObject)
  {
    // No fields are compared for this type, so the mask is always 0 whatever is passed, including
    // nulls.
    return 0;
  }

  /**
   * set the object type.<br>
   * 
   */
  public void setObjectType()
  {
    objectType = UAMS_OBJECT_TYPE;
  }
}
