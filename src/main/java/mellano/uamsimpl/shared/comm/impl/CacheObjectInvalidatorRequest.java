package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 *
 * Class CacheObjectInvalidatorRequest
 *
 */
public class CacheObjectInvalidatorRequest extends UamsAbstractRequest
{
  /**
   * These method ids are also indices into isIdempotentMap, so the array needs one entry per id.
   */
  public static final int CLEAR_OBJECT_METHOD = 0;
  public static final int INVALIDATE_OBJECT_STRING_METHOD = 1;

  // initialized is-idempotemt map
  private static boolean[] isIdempotentMap = {true, true};


  // managers register their own handler for handling the request
  static UamsRequestHandler m_serverHandler = null;

  // empty constructor
  public CacheObjectInvalidatorRequest()
  {
  }

  // General constructor which takes a list of parameters
  public CacheObjectInvalidatorRequest(Object[] params)
  {
    m_params = params;

  }

  /**
   * Replaces the handler for all instances and returns the previous one, or null if none was set.
   */
  public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverHandler)
  {
    UamsRequestHandler tmp = m_serverHandler;
    m_serverHandler = serverHandler;
    return tmp;
  }

  public boolean isIdempotent(int methodId)
  {
    // Ids outside 0 to 1 throw ArrayIndexOutOfBoundsException.
    return isIdempotentMap[methodId];
  }

  public UamsGenericResponse invokeServerRequestHandler()
  {
    // Throws NullPointerException if no handler has been registered.
    return m_serverHandler.handle(this);
  }

}
