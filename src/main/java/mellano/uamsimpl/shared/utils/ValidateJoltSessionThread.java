package mellano.uamsimpl.shared.utils;

import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltSession;

/**
 * The thread that validates connection to be checked out.
 */
class ValidateJoltSessionThread extends Thread {
	private Object resource = null;
	private Thread owner = null;
	private boolean validated = false;

	/**
	 *	Constructor
	 */
	public ValidateJoltSessionThread( Thread t, Object o ){
		owner = t; resource = o;
	}

	/**
	 *	Called to start validation of the connection
	 */
	public void run()	{
		try {
			// validated stays false if isAlive throws.
			validated = ((JoltSession)resource).isAlive();
		} catch ( Exception e) {
			DebugLog.log( "JoltConnectionPool", e );
		}
		// Interrupts the owner in every case, including when isAlive threw.
		owner.interrupt();
	}

	/**
	 *	Accessor
	 */
	protected boolean isValid() {
		return validated;
	}
}
