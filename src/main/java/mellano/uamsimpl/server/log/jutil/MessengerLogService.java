package mellano.uamsimpl.server.log.jutil;

import mellano.jutil.message.Messenger;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;

/**
 * This module provides an implementation of UamsLogService 
 * using the log level in the messenger to determine the severity level 
 *  
 */
public class MessengerLogService extends Messenger implements UamsLogService
{
	
	public void	reportEvent(UamsLogEvent event)
	{
		int severity = event.getSeverity();
		// Severity 1 goes to ERROR and 4096 to TRACE; every other value, including unknown ones,
		// goes to LOG.
		switch(severity)
		{
		case UamsLogEventBundle.S_UAMS_ERROR:
			ERROR(event.getEventMessage());
			break;
		
		case UamsLogEventBundle.S_UAMS_DEBUG:
			TRACE(event.getEventMessage());
			break;		
		
		default:
			LOG(event.getEventMessage());
			break;		
		}	
	}
}
