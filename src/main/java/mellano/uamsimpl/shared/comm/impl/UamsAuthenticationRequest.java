/*
 * Authentication request with a single method id; only the argument-array constructor exists, and
 * invokeServerRequestHandler hands the request to the static handler registered through
 * setServerRequestHandler.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 *
 * Class UamsAuthenticationRequest
 *
 */
public class UamsAuthenticationRequest extends UamsAbstractRequest
{
  static final long serialVersionUID = 1786973059196631136L;

  public static final int AUTHENTICATE = 0;
  
  /**
   * Covers only AUTHENTICATE (0); any other id passed to isIdempotent overflows the array.
   */
  private static boolean[] isIdempotentMap = {true};
  
  /**
   * Static fields are not serialized, so each receiving JVM must register its own handler.
   */
  static UamsRequestHandler m_serverHandler = null;

	public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverHandler)
	{
  	UamsRequestHandler tmp = m_serverHandler;
  	m_serverHandler = serverHandler;
  	return tmp;
  }
  
  public UamsAuthenticationRequest(Object[] params)
  {
	    m_params = params;
  }

  public boolean isIdempotent(int methodId)
	{
    return isIdempotentMap[methodId];
  }

  public UamsGenericResponse invokeServerRequestHandler ()
	{
	  return m_serverHandler.handle(this);
	}
}
