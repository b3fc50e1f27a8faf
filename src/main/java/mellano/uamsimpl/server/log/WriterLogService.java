/*
 * Drops any event the filter rejects, verifies the rest, and passes each one to the writer as a
 * formatter built for that event. init must set the writer and formatter factory before
 * reportEvent runs; a null filter lets every event through.
 */
package mellano.uamsimpl.server.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogService;

public class WriterLogService implements UamsLogService {
    protected LogWriter          m_writer = null;
    protected LogFormatterFactory m_formatFactory = null;
    protected LogFilter          m_filter = null;

    public void init(LogWriter writer, LogFormatterFactory factory, LogFilter filter) {
	m_writer = writer;
	m_formatFactory = factory;
	m_filter = filter;
    }

    public void reportEvent(UamsLogEvent ev) throws UamsIllegalArgumentException,UamsOperationException {
	if(m_filter != null && m_filter.isLoggable(ev) == false) {
	    return;
	}

	// Only events the filter accepts are verified.
	ev.verify();
	m_writer.write(m_formatFactory.newFormatter(ev));
    }
}
