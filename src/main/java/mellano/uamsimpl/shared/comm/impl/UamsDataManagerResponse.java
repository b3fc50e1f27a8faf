/*
 * Data-manager response wrapping any result object in m_obj for getResponse; the no-arg
 * constructor leaves the payload null.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 *
 * Class UamsDataManagerResponse
 *
 */
public class UamsDataManagerResponse extends UamsAbstractAppResponse
{
  static final long serialVersionUID          = 3795536039377570995L;

  public UamsDataManagerResponse(Object obj)
  {
    m_obj = obj;
  }

// empty constructor

  public UamsDataManagerResponse()
  {
  }

}
