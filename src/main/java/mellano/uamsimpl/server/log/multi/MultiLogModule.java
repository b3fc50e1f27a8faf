package mellano.uamsimpl.server.log.multi;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.log.LogFilter;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Provides combined logging service
 * that sends the messages to a list of subservices.
 * built from a list of loggers with or
 * without filters
 * individually specified by the configuration property members.
 * 
 */
public class MultiLogModule extends UamsAbstractModule implements UamsModule
{
	protected static final String PN_LOGGER_CLASSES = "loggers";
	
	// the configured service instance
	protected MultiLogService	m_service = null;
	
	// javadoc inherited
	public UamsModuleDescriptor	introduce()
	{
		// This module supplies no descriptor.
		return null;
	}
	
	// javadoc inherited
	public void	init(UamsModuleManagmentContext uamsContext, UamsConfigProperties props)
		throws UamsOperationException
	{	
		String[] classNames = props.getStringArray(PN_LOGGER_CLASSES, null);
		// A missing "loggers" property stops init with an Error rather than an
		// UamsOperationException.
		if (classNames == null)
			throw new Error("MultiLogModule: could not find a sub-loggers list.");
		
		LogHandler[] handlers = new LogHandler[classNames.length];
		try {
			for(int i = 0; i < classNames.length; ++i)
			{
				// Each entry is "logger", "logger:filter" or "logger:sev[:compl]". For example,
				// "A:3:7" gives LogFilter(3, 7) and "A:3" gives LogFilter(3, -1).
				StringTokenizer stok = new StringTokenizer(classNames[i], ":", false);
				
				// An empty entry, or one holding only ":", has no token, so nextToken throws and
				// the entry is reported as an argument format error.
				String className = stok.nextToken().trim();
				
				UamsLogService logger;
				try {
					logger = (UamsLogService) uamsContext.lookup(className);
				} catch (Exception ex) {
					throw new Error(UamsException.getNestedMessage
						("MultiLogService: Failed to obtain logger: "+ className, ex));
				}
				
				LogFilter filter = null;
				
				if (stok.hasMoreTokens())
				{
					className = stok.nextToken().trim();
					if (className.length() > 0)
					{
						// A leading digit selects the numeric form, and anything else is looked up
						// as a LogFilter. A token such as "3a" makes parseInt throw
						// NumberFormatException, which is not wrapped.
						if (Character.isDigit(className.charAt(0)))
						{
							// Severity substitution of the LogFilter class
							int sev = Integer.parseInt(className);
							// check if the second level filter exists
							int compl;
							// The second number is used only if it is present and starts with a
							// digit, otherwise -1. Further tokens are ignored.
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
							filter = (LogFilter) uamsContext.lookup(className);
						} catch (Exception ex) {
							throw new Error(UamsException.getNestedMessage
								("MultiLogService: Failed to obtain filter: "+ className, ex));
						}
					}
				}
				handlers[i] = new LogHandler(logger, filter);
			} // end of for
		} catch (NoSuchElementException ex) {
			throw new Error(UamsException.getNestedMessage("MultiLogService: argument format error", ex));
		}
		// create a service instance from the list of logger objects
		m_service = new MultiLogService(handlers);
	}
	
	// javadoc inherited
	public void terminate()
		throws UamsOperationException
	{
		// After terminate, getService returns null until init runs again.
		m_service = null;
	}

	// javadoc inherited
	public UamsService	getService()
	{
		return m_service;
	}
}
