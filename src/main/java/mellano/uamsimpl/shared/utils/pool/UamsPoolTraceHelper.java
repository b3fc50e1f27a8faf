/*
 * Service contract that reads and sets three boolean flags: quiet running, resource tracking and
 * stack tracking.
 */
package mellano.uamsimpl.shared.utils.pool;

import mellano.uams.UamsService;

public interface UamsPoolTraceHelper extends UamsService {

	boolean isRunQuiet();
	
	void setRunQuiet(boolean value);

	boolean isTrackResources();
	
	void setTrackResources(boolean value);

	boolean isTrackStack();
	
	void setTrackStack(boolean value);

}
