package mellano.uamsimpl.server.login.step.sum.init;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uamsimpl.shared.jolt.JoltResult;

/**
 * This interface should by implemented by reader that is able to read data from Jolt service 
 * results and store it into UamsService properties
 */
public interface JoltServiceExtReader {
    /**
     * Implementations are created by class name with newInstance, so they need an accessible
     * no-argument constructor.
     */
    public void fillProperties(UamsProperties props, JoltResult jResult,String user,String pwd,String envCode,String marketCode)
		throws UamsOperationException;
}
