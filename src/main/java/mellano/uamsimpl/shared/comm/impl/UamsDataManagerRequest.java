/*
 * Data-manager request covering fifteen method ids, 0 to 14, each named by a constant. The
 * argument array is passed to the constructor, and invokeServerRequestHandler dispatches the
 * request to the private static handler set through setServerRequestHandler, which returns the
 * handler it replaces. isIdempotent reads a separate nine-entry table indexed by the second
 * constant group, ADD_OBJECT (0) through NEW_OBJECT (8).
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 *
 * Class UamsDataManagerRequest
 *
 */
public class UamsDataManagerRequest extends UamsAbstractRequest
{
  static final long serialVersionUID          = -2636421015501737299L;

  /**
   * Method ids run contiguously from 0 here to 14; a request holds one of them after setMethodId.
   */
  public static final int GETTYPES_METHOD     = 0;

  public static final int NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_METHOD = 1;

  public static final int GETOBJECTS_OBJECT_STRING_LONG_INT_METHOD = 2;

  public static final int ADDOBJECT_OBJECT_UAMSOBJECT_INT_METHOD = 3;

  public static final int GETOBJECT_OBJECT_STRING_INT_METHOD = 4;

  public static final int GETNAMES_OBJECT_STRING_LONG_INT_METHOD = 5;

  public static final int GETTYPECOUNT_METHOD = 6;

  public static final int GETOBJECTS_OBJECT_STRING_LONG_INT_UAMSOBJECTVIEW_METHOD = 7;

  public static final int GETTYPEID_STRING_METHOD = 8;

  public static final int REMOVEOBJECT_OBJECT_STRING_INT_METHOD = 9;

  public static final int NEWOBJECT_OBJECT_STRING_INT_UAMSOBJECTVIEW_METHOD = 10;

  public static final int NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_UAMSOBJECTVIEW_METHOD = 11;

  public static final int GETOBJECT_OBJECT_STRING_INT_UAMSOBJECTVIEW_METHOD = 12;

  public static final int SETOBJECT_OBJECT_UAMSOBJECT_INT_METHOD = 13;

  public static final int NEWOBJECT_OBJECT_STRING_INT_METHOD = 14;

  //constants for is-idempotent map array

  public static final int ADD_OBJECT = 0;

  public static final int REMOVE_OBJECT = 1;

  public static final int GET_OBJECT = 2;

  public static final int SET_OBJECT = 3;

  public static final int GET_OBJECTS = 4;

  public static final int GET_NAMES = 5;

  public static final int GET_TYPE_ID = 6;

  public static final int GET_TYPE_COUNT = 7;

  /**
   * Last table index; the table below holds nine flags, false only for ADD_OBJECT and
   * REMOVE_OBJECT.
   */
  public static final int NEW_OBJECT = 8;                             // Initialize is-idempotent
                                                                      // map

  private static boolean[] isIdempotentMap = {false, false, true, true, true,
                                              true, true, true, true};

  // managers register their own handler for handling the request
  private static UamsRequestHandler m_serverHandler = null;

  // empty constructor
  public UamsDataManagerRequest()
  {
  }

  // General constructor which takes a list of parameters
  public UamsDataManagerRequest(Object[] params)
  {
    m_params = params;
  }

  /**
   * Replaces the one handler shared by every instance in this JVM and returns the previous one,
   * possibly null.
   */
  public static UamsRequestHandler setServerRequestHandler(
      UamsRequestHandler serverHandler)
  {
    UamsRequestHandler tmp = m_serverHandler;
    m_serverHandler = serverHandler;
    return tmp;
  }

  public UamsGenericResponse invokeServerRequestHandler()
  {
    // Throws NullPointerException until a handler has been registered.
    return m_serverHandler.handle(this);
  }

  public boolean isIdempotent(int methodId)
  {
    // Example: isIdempotent(REMOVE_OBJECT) reads index 1 and returns false,
    // isIdempotent(GET_OBJECT) reads index 2 and returns true; an argument above 8 throws
    // ArrayIndexOutOfBoundsException.
    return isIdempotentMap[methodId];
  }

}
