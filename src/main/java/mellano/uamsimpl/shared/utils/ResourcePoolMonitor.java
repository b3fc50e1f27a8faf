/*
 * Runs a daemon thread that repeatedly sleeps and then calls the owning pool's checkResources. The
 * sleep period and expiration are read from the pool once, in the constructor, so the pool must
 * have set them first. An interrupt during sleep is ignored. Any exception from a check is
 * printed, and the outer loop starts the cycle again.
 */
package mellano.uamsimpl.shared.utils;

/**
 *
 * Class that provides activation of the resource pool
 * check for pool cleaning
 */

public class ResourcePoolMonitor extends Thread {
	private ResourcePool pool = null;
	private long sleepTime = 0;
	private long expiration = 0;
	private static final String header = "<<Resource pool monitor>> ";

	ResourcePoolMonitor(ResourcePool pool) {
		super();
		this.pool = pool;
		sleepTime = this.pool.m_idleTime;
		expiration = this.pool.m_expirationTime;
		// The longer of idle time and expiration wins unless expiration is unexpired; with
		// defaults, 1800000 ms idle beats 600000 ms expiration.
		if(expiration != ResourcePool.UNEXPIRED &&
			expiration > sleepTime) {
			sleepTime = expiration;
		}
		setDaemon(true);
	}

	public void run() {
		while(true) {
			try {
				while (true) {
					try {
						sleep(sleepTime);
					} catch ( InterruptedException e ) {
						if(pool.m_trackRes) {
							System.out.println(header + "Interrrupted exception was ignored. " +
										System.currentTimeMillis());
						}
					} // try
					if(pool.m_trackRes) {
						System.out.println(header + "Start check. " +
											System.currentTimeMillis());
					}
					pool.checkResources();
					if(pool.m_trackRes) {
						System.out.println(header + "Finish check. " +
											System.currentTimeMillis());
					}
				} // while
			} catch ( Exception e ) {
				System.out.println("Pool monitor failure. Monitor restarted. " + e);
				// The outer loop resumes the periodic checks.
			}
		} // while
	}
}
