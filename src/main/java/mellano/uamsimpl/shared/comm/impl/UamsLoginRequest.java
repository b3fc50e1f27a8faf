/*
 * Login request with three method ids, LOGIN (0), IS_VALID_TICKET (1) and LOGOUT (2), all marked
 * idempotent; invokeServerRequestHandler forwards the request to the static handler set through
 * setServerRequestHandler.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 *
 * Class UamsLoginRequest
 *
 */
public class UamsLoginRequest extends UamsAbstractRequest
{
  static final long serialVersionUID = 8235282713126170260L;

  public static final int LOGIN = 0;
  public static final int IS_VALID_TICKET = 1;
  public static final int LOGOUT = 2;
  
  /**
   * Indexed by the three ids above; isIdempotent(3) throws ArrayIndexOutOfBoundsException.
   */
  private static boolean[] isIdempotentMap = {true,true,true};
  
  static UamsRequestHandler m_serverHandler = null;

	public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverHandler)
	{
  	UamsRequestHandler tmp = m_serverHandler;
  	m_serverHandler = serverHandler;
  	return tmp;
  }

  public UamsLoginRequest()
  {
  }

  public UamsLoginRequest(Object[] params)
  {
	    m_params = params;
  }

  public boolean isIdempotent(int methodId)
	{
    return isIdempotentMap[methodId];
  }

  public UamsGenericResponse invokeServerRequestHandler ()
	{
	  // NullPointerException until a handler is registered; the handler slot is shared by all
	  // instances.
	  return m_serverHandler.handle(this);
	}
}
