package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 *
 * Class CacheObjectInvalidatorResponse
 *
 */
public class CacheObjectInvalidatorResponse extends UamsAbstractAppResponse
{


  // empty constructor
  public CacheObjectInvalidatorResponse()
  {
  }

  // constructor which receives an object and wrap it
  public CacheObjectInvalidatorResponse(Object obj)
  {
    // Stored as is; getResponse returns this same reference.
    m_obj = obj;
  }

}
