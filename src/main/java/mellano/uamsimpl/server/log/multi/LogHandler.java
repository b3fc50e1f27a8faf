package mellano.uamsimpl.server.log.multi;

import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.server.log.LogFilter;

/**
 * An internal structure holding two objects:
 * logger service and its (optional) filter.
 * 
 */
public class LogHandler
{
	public final UamsLogService	service;
	/**
	 * May be null, in which case MultiLogService passes every event to the service.
	 */
	public final LogFilter		filter;
	
	public LogHandler(UamsLogService service, LogFilter filter)
	{
		this.service = service;
		this.filter = filter;
	}
}
