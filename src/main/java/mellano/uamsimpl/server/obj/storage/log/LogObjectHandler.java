package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.UamsInitializable;

public interface LogObjectHandler extends UamsInitializable {
  /** Notify logging service with actual object add event
      @param caller interface that notifys about the operation.
    @param newUser added object
    @throws UamsOperationException
   */
  public void logAddObjectSuccess(Object caller, UamsObject newUser) throws
      UamsOperationException;

/** Notify logging service with actual object add event
      @param caller interface that notifys about the operation.
    @param newUser added object
   *@param failure cause of the failure
    @throws UamsOperationException
   */
  public void logAddObjectFailure(Object caller, UamsObject newUser, Object
                                  failure) throws UamsOperationException;

/** Notify logging service with actual object removal event
      @param caller interface that notifys about the operation.
     @param userName removed object name
    @throws UamsOperationException
   */
  public void logRemoveObjectSuccess(Object caller,
                                     String userName) throws
      UamsOperationException;

/** Notify logging service with actual object removal event
      @param caller interface that notifys about the operation.
     @param userName removed object name
     * @param failure cause of the failure
   @throws UamsOperationException when logging operation failed
   */
  public void logRemoveObjectFailure(Object caller,
                                     String userName,
                                     Object failure) throws
      UamsOperationException;

/** Notify logging service with actual object retrival event
      @param caller interface that notifys about the operation.
     @param userName retrieved object name
    @throws UamsOperationException
   */
  public void logGetObjectSuccess(Object caller,
                                  String userName) throws
      UamsOperationException;

/** Notify logging service with actual object retrival event
      @param caller interface that notifys about the operation.
     @param userName retrieved object name
     * @param failure cause of the failure
   @throws UamsOperationException when logging operation failed
   */
  public void logGetObjectFailure(Object caller,
                                  String userName,
                                  Object failure) throws
      UamsOperationException;

  /** Notify logging service with actual object update event
   @param caller interface that notifys about the operation.
 *@param oldUser set object
  @param newUser new object content
 @throws UamsOperationException
   */
  public void logSetObjectSuccess(Object caller,
                                  UamsObject oldUser,
                                  UamsObject newUser) throws
      UamsOperationException;

/** Notify logging service with actual object update event
      @param caller interface that notifys about the operation.
     @param oldUser set object
     *@param newUser new object content
     * @param failure cause of the failure
   @throws UamsOperationException when logging operation failed
   */
  public void logSetObjectFailure(Object caller,
                                  UamsObject oldUser,
                                  UamsObject newUser,
                                  Object failure) throws
      UamsOperationException;

/** Notify logging service with actual object retrival event
      @param caller interface that notifys about the operation.
     @param filter used filter
  @param cursor limitation
 @throws UamsOperationException
   */
  public void logGetObjectsSuccess(Object caller,
                                   String filter,
                                   long cursor) throws UamsOperationException;

/** Notify logging service with actual object retrival event
      @param caller interface that notifys about the operation.
     @param filter used filter
  @param cursor limitation
     @param failure cause of the failure
 @throws UamsOperationException
   */
  public void logGetObjectsFailure(Object caller,
                                   String filter,
                                   long cursor,
                                   Object failure) throws
      UamsOperationException;

/** Notify logging service with actual object names retrival event
      @param caller interface that notifys about the operation.
     @param filter used filter
  @param cursor limitation
 @throws UamsOperationException
   */
  public void logGetNamesSuccess(Object caller,
                                 String filter,
                                 long cursor) throws UamsOperationException;

/** Notify logging service with actual object names retrival event
      @param caller interface that notifys about the operation.
     @param filter used filter
  @param cursor limitation
     @param failure cause of the failure
 @throws UamsOperationException
   */
  public void logGetNamesFailure(Object caller,
                                 String filter,
                                 long cursor,
                                 Object failure) throws
      UamsOperationException;
}
