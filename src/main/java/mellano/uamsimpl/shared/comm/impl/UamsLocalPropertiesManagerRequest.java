/*
 * Local-properties request with six method ids, 0 to 5, all marked idempotent. Callers pass the
 * arguments as an array to the constructor; invokeServerRequestHandler forwards the request to the
 * single static handler installed by setServerRequestHandler.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 *
 * Class UamsLocalPropertiesManagerRequest
 *
 */
public class UamsLocalPropertiesManagerRequest extends UamsAbstractRequest
{
  private final static String timeLable = "Mon Aug 18 17:14:44 IDT 2003";
  static final long serialVersionUID = -7293164140781661615L;

  public static final        int GET_OBJECT_STRING_STRING_METHOD = 0;
  public static final        int SET_OBJECT_STRING_STRING_METHOD = 1;
  public static final        int PUTALL_OBJECT_HASHTABLE_METHOD = 2;
  public static final        int GETENTRIES_OBJECT_METHOD = 3;
  public static final        int REMOVEALL_OBJECT_METHOD = 4;
  public static final        int REMOVE_OBJECT_STRING_METHOD = 5;

  /**
   * Six true flags, one per method id from GET_OBJECT_STRING_STRING_METHOD (0) to
   * REMOVE_OBJECT_STRING_METHOD (5).
   */
  private static boolean[] isIdempotentMap = {true,true,true,true,true,true};          // managers register their own handler for handling the request
  static UamsRequestHandler m_serverHandler = null;

  // empty constructor
  public UamsLocalPropertiesManagerRequest()
  {
  }

  // General constructor which takes a list of parameters
  public UamsLocalPropertiesManagerRequest(Object[] params)
  {
    m_params = params;
  }

  /**
   * Returns the old handler, null the first time.
   */
  public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverHandler)
  {
    UamsRequestHandler tmp = m_serverHandler;
    m_serverHandler = serverHandler;
    return tmp;
  }

  public boolean isIdempotent(int methodId)
  {
    // Any id from 0 to 5 yields true; 6 or a negative id throws ArrayIndexOutOfBoundsException.
    return isIdempotentMap[methodId];
  }

  public UamsGenericResponse invokeServerRequestHandler()
  {
    // Fails with NullPointerException before setServerRequestHandler has run.
    return m_serverHandler.handle(this);
  }

}
