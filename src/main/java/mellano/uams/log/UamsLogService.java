package mellano.uams.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;

/**
 * The <b>UamsLogService</b> provides an interface to report an event 
 * for further processing in a specific implementation.
 */
public interface UamsLogService extends UamsService {

    /**
     * Post an event for further logging in a corresponding 
     * service implementation. Additional parameters, if any,
     * are supplied in a log specific way.
     * @param i_event the log event.
     * @exception mellano.uams.UamsIllegalArgumentException if the event 
     *            object cannot be handled by the service.
     * @exception mellano.uams.UamsOperationException if the event
     *            cannot be queued for processing.
     * @see UamsLogEvent
     */
    public void reportEvent(UamsLogEvent i_event) 
        throws UamsIllegalArgumentException, UamsOperationException;

}
