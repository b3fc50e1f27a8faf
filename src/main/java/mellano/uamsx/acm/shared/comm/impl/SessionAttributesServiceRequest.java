/*
 * Request message for the session attributes service: it carries the call parameters together with
 * a method index, and the server passes it to one shared static handler. setServerRequestHandler
 * has to install that handler before invokeServerRequestHandler is called.
 */
package mellano.uamsx.acm.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class SessionAttributesServiceRequest extends UamsAbstractRequest{

  /**
   * Method indices: each one selects an entry in isIdempotentMap.
   */
  public static final int
  SETPROPERTY_STRING_STRING_OBJECT_METHOD = 0;

  public static final int 
  GETPROPERTY_STRING_STRING_OBJECT_METHOD = 1;
  
  public static final int
  GETPROPERTY_STRING_STRING_METHOD = 2;  

  /**
   * Every listed method is marked idempotent; an index outside 0 to 2 throws
   * ArrayIndexOutOfBoundsException.
   */
  private static boolean[] isIdempotentMap = {true,true,true};
  
  static UamsRequestHandler m_serverHandler = null;

  public SessionAttributesServiceRequest() { }

  public SessionAttributesServiceRequest(Object[] params) {
    m_params = params;
  }
  
  /**
   * Swaps in the handler for all instances and returns the previous one, which is null the first
   * time.
   */
  public static UamsRequestHandler setServerRequestHandler(
    UamsRequestHandler requestHandler) {
    UamsRequestHandler ret = m_serverHandler;
    m_serverHandler = requestHandler;
    return ret;
  }

  public boolean isIdempotent(int methodIndex) { return isIdempotentMap[methodIndex]; }

  public UamsGenericResponse invokeServerRequestHandler() {
    return m_serverHandler.handle(this);
  }
}
