/*
 * Answers configuration requests by publishing the server's service access descriptions, tracing
 * each name and id, and returning them in a UamsConfigurationResponse; the incoming request is not
 * read.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsSecurityException;
import mellano.uams.UamsServiceAccessInfo;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsConfigurationResponse;
import mellano.uamsimpl.shared.utils.Tracer;

/**
 * Class ServerConfHandler
 * 
 * @see UamsRequestHandler
 * @see UamsGenericRequest
 * @see UamsGenericResponse
 */
public class ServerConfHandler implements UamsRequestHandler
{
  /**
   * @see UamsRequestHandler#handle(UamsGenericRequest)
   */
  public UamsGenericResponse handle(UamsGenericRequest r)
  {

    UamsGenericResponse response = null;
    UamsServiceAccessInfo[] serviceAccessInfoList = null;

    try {
      serviceAccessInfoList = UamsSystem.publishServices(null);
    }
    catch (UamsSecurityException se) {
      // On a security failure the handler returns null, because response is never assigned, rather
      // than an error response.
      return response;
    }
  
    // Each published entry's name and id are traced before the whole array is returned.
    for (int i=0; i<serviceAccessInfoList.length; i++){
      Tracer.TRACE("Name: "+serviceAccessInfoList[i].getName() + " Index: "+serviceAccessInfoList[i].getId());
    }
    return new UamsConfigurationResponse(serviceAccessInfoList);
    
  }
}
