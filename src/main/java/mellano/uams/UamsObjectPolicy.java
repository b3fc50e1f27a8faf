package mellano.uams;

/**
 *       The interface of policy applied to UAMS objects.
 *  This interface is supposed that this implementation functionality
 *  is used by Manager normally: it is perches object or create a new instance,
 *  before targeting it to the storage.
 *      Implementations of the interface must put restrictions of creation
 *  or using of UamsObject. Allowed errors must be used as hint of
 *  using system which can admissions objects creation. <P>
 *  Thread-safe objects with implemented the interface must be declared with
 *  marked interface SafeThread. <P>
 *  This interface has no getInstance method. Creating procedure implemented by
 *  Manager which required correct object from Factory.
 *  @see mellano.uams.manager.UamsObjectStorageFactory
 */


public interface UamsObjectPolicy
{
                    // Events which are appropriate of using requesting object.
                    // For running Manager configuration must be put together
                    // an integer number composed of this constants.
  static final int NEW_OBJ_EVENT  = 1;
  static final int ADD_OBJ_EVENT  = (1 << 1);
  static final int SET_OBJ_EVENT  = (1 << 2);
  static final int GET_OBJ_EVENT  = (1 << 3);
  static final int REM_OBJ_EVENT  = (1 << 4);
  static final int ENUM_OBJ_EVENT = (1 << 5);
  static final int ENUM_NAME_EVENT= (1 << 6);

  /** For each permitted operation must be put action on this object
   *  target to the storage according their rules.
   *  For every operation must checked an object on its consistency
   *  with the storage.
   * @param caller proprietor of Manager, caused some action on an object.
   * @param obj an object (may be passive), first argument of request.
   * @param c an consumer with that the object must correspond
   *        (may be null, if no of got objects was restricted).
   * @param event code of event which occured with an object.
   *        this code must match with a one of odd value of mask.
   * @return an object for putting to storage.
   */
  public UamsObject verify(  Object caller,
                             UamsObject obj,
                             UamsObject c, int event)
                       throws UamsVerificationException,
                              UamsOperationException;

  /** Get a mask of bits for possible event description, allowing flags.
   */
  public int getPolicyEvents();

}
