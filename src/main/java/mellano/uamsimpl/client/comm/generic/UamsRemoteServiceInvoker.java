package mellano.uamsimpl.client.comm.generic;

import mellano.uams.UamsConfigurationException;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;

/**
 * UamsRemoteServiceInvoker - Encapsulates the details of remote dispatch.
 * It it takes Generic request, builds the request message to be sent, and
 * dispatches the request to remote process. It then takes the response
 * message from the response and converts it into a Generic Response and
 * returns that to the invoker.
 */
public interface UamsRemoteServiceInvoker {
  /**
   * This method takes the generic request and transforms it into a request that can
   * actualy be sent to a remote process.
   *
   * @param request The object that needs to be sent to the Remote Factory for it to
   * handle. The object will only contain the Generic Request interface. The actual parameters will be under the
   * INVOCATION attribute in the request context.
   */
  public UamsGenericResponse invoke(UamsGenericRequest request,UamsRemoteTarget targets);

  /**
   * Resolves a service name to the targets that invoke expects; configuration problems surface as
   * UamsConfigurationException.
   */
  public UamsRemoteTarget getRemoteTarget(String serviceName) throws UamsConfigurationException;
}
