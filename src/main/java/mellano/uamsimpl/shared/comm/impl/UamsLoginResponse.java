/*
 * Login response wrapping a result object in m_obj for getResponse; the no-arg constructor leaves
 * it null.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 *
 * Class UamsLoginResponse
 *
 */
public class UamsLoginResponse extends UamsAbstractAppResponse
{
  static final long serialVersionUID = 1010161448815835911L;

  public UamsLoginResponse()
  {
  }

  public UamsLoginResponse(Object obj)
  {
    m_obj = obj;
  }

}
