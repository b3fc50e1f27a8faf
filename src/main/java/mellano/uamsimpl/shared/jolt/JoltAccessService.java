package mellano.uamsimpl.shared.jolt;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;

/**
 * The interface isolates the access to the BEA Jolt control services.
 */
public interface JoltAccessService extends UamsService
{

  /**
   * Calls the predefined Jolt service
   *
   * @param serviceName The jolt service name.
   * @param request the Jolt data set with the request parameters.
   *
   * @return the <code>JoltResult</code> with the remote execution results.
   *
   * @throw UamsOperationException An exception occured.
   */
  JoltResult callService(String serviceName, JoltDataSet request)
    throws UamsOperationException;
}
