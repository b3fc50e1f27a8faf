package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 *
 * Class UamsLogServiceResponse
 *
 */
public class UamsLogServiceResponse extends UamsAbstractAppResponse
{

  // empty constructor
  public UamsLogServiceResponse()
  {
  }

  // constructor which receives an object and wrap it
  public UamsLogServiceResponse(Object obj)
  {
    // Stored as is; getResponse returns this same reference.
    m_obj = obj;
  }
}
