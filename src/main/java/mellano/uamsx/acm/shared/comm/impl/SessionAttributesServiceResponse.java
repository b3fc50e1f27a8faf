/*
 * Response message for the session attributes service; it holds one result object in the inherited
 * field.
 */
package mellano.uamsx.acm.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class SessionAttributesServiceResponse extends UamsAbstractAppResponse {

  public SessionAttributesServiceResponse() { }

  public SessionAttributesServiceResponse(Object obj) {
    m_obj = obj;
  }
}
