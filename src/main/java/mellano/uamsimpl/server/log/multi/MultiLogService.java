/*
 * Forwards each log event, in array order, to a list of sub-loggers, each optionally gated by a
 * filter. The handler list comes either ready-made from the array constructor or from the
 * no-argument constructor. That constructor reads a comma-separated system property whose entries
 * take the form "loggerClass", "loggerClass:filterClass" or "loggerClass:severity[:second]", and
 * creates each class reflectively. Configuration problems surface as Error rather than as checked
 * exceptions.
 */
package mellano.uamsimpl.server.log.multi;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.server.log.LogFilter;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Provides combined logging service
 * (see description of MultiLogModule).
 * 
 */
public class MultiLogService implements UamsLogService
{
	// variables concerning the sequental configuration
	protected static final String PN_LOGGER_CLASSES = "multi.logging.classes";
	protected static final String DEFAULT_LOGGERR_CLASSES = null;
	
	private final LogHandler[] m_handlers;
	
	/**
	 * Constructs a multi log service
	 * using the given handlers array directly.
	 *
	 */
	public MultiLogService(LogHandler[] handlers)
	{
		// The caller's array reference is kept as is, so later changes to that array change which
		// handlers receive events.
		m_handlers = handlers;
	}
	
	/**
	 * Constructs a multi log service instance
	 * using the configuration facilities
	 *
	 */
	public MultiLogService()
	{
		String classNames = UamsSystem.getProperty(PN_LOGGER_CLASSES, DEFAULT_LOGGERR_CLASSES);
		if (classNames == null)
		{
			throw new Error("MultiLogService: could not find a sub-loggers list.");
		}

		StringTokenizer tok = new StringTokenizer(classNames, ",");
		// One slot per comma-separated entry; the loop below fills them in order.
		m_handlers = new LogHandler[tok.countTokens()];
		
		int i = 0;
		try {
			// The first token is read before any check, so an empty or comma-only property makes
			// nextToken throw, which is reported as an argument format error.
			do {
				StringTokenizer stok = new StringTokenizer(tok.nextToken(), ":", false);
				String className = stok.nextToken().trim();
				UamsLogService logger;
				try {
					logger = (UamsLogService) Class.forName(className).newInstance();
				} catch (Exception ex) {
					throw new Error(UamsException.getNestedMessage
						("MultiLogService: could not create instance of logger: "+ className, ex));
				}
				
				LogFilter filter = null;
				
				if (stok.hasMoreTokens())
				{
					className = stok.nextToken().trim();
					if (className.length() > 0)
					{
						// A leading digit means a numeric filter rather than a class name:
						// "x.Log:3:5" gives LogFilter(3, 5), while "x.Log:3" or "x.Log:3:abc"
						// gives LogFilter(3, -1).
						if (Character.isDigit(className.charAt(0)))
						{
							// Severity substitution of the LogFilter class
							int sev = Integer.parseInt(className);
							// check if the second level filter exists
							int compl;
							if (stok.hasMoreTokens() &&
								(className = stok.nextToken().trim()).length() != 0 &&
								Character.isDigit(className.charAt(0)))
								compl = Integer.parseInt(className);
							else
								compl = -1;
							filter = new LogFilter(sev, compl);
						}
						else
						try {
							filter = (LogFilter) Class.forName(className).newInstance();
						} catch (Exception ex) {
							throw new Error(UamsException.getNestedMessage
								("MultiLogService: could not create instance of filter: "+ className, ex));
						}
					}
				}
				m_handlers[i] = new LogHandler(logger, filter);
			} while(tok.hasMoreTokens() && ++i >= 0);
		} catch (NoSuchElementException ex) {
			throw new Error(UamsException.getNestedMessage("MultiLogService: argument format error", ex));
		}
	}
	
	// javadoc inherited
	public void	reportEvent(UamsLogEvent event)
		throws UamsIllegalArgumentException
	{
		for(int i = 0; i < m_handlers.length; ++i)
		{
			try {
				LogHandler h = m_handlers[i];
				// A handler with no filter receives every event.
				if (h.filter == null || h.filter.isLoggable(event))
					h.service.reportEvent(event);
			} catch (UamsOperationException ex) {/*ignore the unlikely problem*/}
		}
	}
}
