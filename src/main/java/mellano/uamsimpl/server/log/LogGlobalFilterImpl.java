package mellano.uamsimpl.server.log;

import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogGlobalFilter;

/**
 * default global log filter implementation
 */

public class LogGlobalFilterImpl implements UamsLogGlobalFilter {
	protected static final String PN_BASE = "log.filter.";

	/**
	 * determines whether the log is loggable or not, using system properties
	 */
	public boolean isLoggable(UamsLogEventBundle bundle, String key) {
		// The key is log.filter.<runtime bundle class>.<key>, and logging stays off unless it is
		// true. Every check is echoed to stdout.
		boolean result = UamsSystem.getPropertyBoolean(PN_BASE + 
				bundle.getClass().getName() + "." + key, false);
		System.out.println(PN_BASE + bundle.getClass().getName() 
				+ "." + key + "=" + (result ? "Y" : "N"));
		return result;
	}
}
