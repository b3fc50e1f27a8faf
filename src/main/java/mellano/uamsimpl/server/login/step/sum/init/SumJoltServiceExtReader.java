/*
 * Contract for configured extension readers that copy fields from a finished Jolt reply into
 * properties merged into the session.
 */
package mellano.uamsimpl.server.login.step.sum.init;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;

import bea.jolt.JoltRemoteService;

public interface SumJoltServiceExtReader {
  public void fillProperties(UamsProperties extData, JoltRemoteService gnService, 
      String userName, String password, String envCode, String marketCode) throws UamsOperationException;
}
