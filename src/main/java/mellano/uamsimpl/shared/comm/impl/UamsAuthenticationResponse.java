/*
 * Wraps the authentication context given at construction and returns it from getResponse; unlike
 * the other responses it keeps no failure flag, so setUamsFailure has no effect.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uamsimpl.shared.comm.generic.UamsAppResponse;

/**
 *
 * Class UamsAuthenticationResponse
 *
 */
public class UamsAuthenticationResponse implements UamsAppResponse
{
  private UamsAuthenticationContext m_ac;
  static final long serialVersionUID = -7998359855109459354L;

  public UamsAuthenticationResponse(UamsAuthenticationContext uamsAc)
  {
    m_ac = uamsAc;
  }

  public void setUamsFailure()
  {
  }

  public Object getResponse()
  {
    return m_ac;
  }

}
