package mellano.uamsimpl.server.log;

import mellano.uams.UamsOperationException;
import mellano.uams.log.UamsLogEvent;

//  -----------------------------------------------------------------------
//  I N T E R F A C E   L o g F o r m a t t e r F a c t o r y
//  -----------------------------------------------------------------------

/**
 * LogFormatterFactory creates a LogFormatter giving access to the
 * log record fields of a UamsLogEvent
 */

public interface LogFormatterFactory {
	/**
	 * Returns a formatter bound to the event; implementations throw UamsOperationException when
	 * the event's source has no field mapping.
	 */
	public LogFormatter newFormatter(UamsLogEvent event)
		throws UamsOperationException;
}
