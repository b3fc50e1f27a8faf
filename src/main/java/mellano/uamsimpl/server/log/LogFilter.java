/*
 * Decides whether a log event passes by AND-ing its severity and facility with two bit masks; both
 * results must be nonzero, and a zero mask given to a constructor becomes all bits set.
 */
package mellano.uamsimpl.server.log;

import mellano.uams.log.UamsLogEvent;

public class LogFilter {
	public static final int DEFAULT_FILTER_SEVERITY = ~0;
	public static final int DEFAULT_FILTER_FACILITY = ~0;
	
	private int m_severity;
	private int m_facility;
	
	public LogFilter() {
		m_severity = DEFAULT_FILTER_SEVERITY;
		m_facility = DEFAULT_FILTER_FACILITY;
	}

	public LogFilter(int severity) {
		m_severity = (severity != 0) ? severity : DEFAULT_FILTER_SEVERITY;
		m_facility = DEFAULT_FILTER_FACILITY;
	}

	public LogFilter(int severity, int facility) {
		m_severity = (severity != 0) ? severity : DEFAULT_FILTER_SEVERITY;
		m_facility = (facility != 0) ? facility : DEFAULT_FILTER_FACILITY;
	}

	public boolean isLoggable(UamsLogEvent event) {
    	// With the all-bits mask, any nonzero event value passes.
    	return ((event.getSeverity() & m_severity) != 0)
    		&& ((event.getFacility() & m_facility) != 0);
	}
}
