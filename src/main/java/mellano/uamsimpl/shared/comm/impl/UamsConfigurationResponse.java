/*
 * Carries the service access-info array handed to the constructor and returns that same array
 * reference from getAccessInfo; the no-arg constructor leaves it null, so callers must expect a
 * null result.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uams.UamsServiceAccessInfo;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;

/**
 *
 * Class UamsConfigurationResponse
 *
 */
public class UamsConfigurationResponse implements UamsGenericResponse
{
  static final long serialVersionUID= -7814410378210812818L;

  private UamsServiceAccessInfo[] uamsAccessInfo;

  public UamsConfigurationResponse()
  {
  }

  public UamsConfigurationResponse(UamsServiceAccessInfo[] uamsAccessInfo)
  {
    this.uamsAccessInfo = uamsAccessInfo;
  }

  public UamsServiceAccessInfo[] getAccessInfo()

  {
    return uamsAccessInfo;
  }

}
