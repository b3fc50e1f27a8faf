/*
 * Service contract that builds UamsSession objects from a spec and reports the idle and expiration
 * timeouts it applies.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSession;

public interface UamsSessionFactory extends UamsService {
	public UamsSession createInstance(UamsSessionSpec spec)
								throws UamsOperationException;

	public long getIdleTimeout();
	
	public long getExpirationTimout();
}
