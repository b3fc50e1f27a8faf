package mellano.uamsimpl.server.audit.log;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;

/**
 * LogReader
 *
 */
public interface LogReader {
    /**
     * Read event
     *
     * @returns iterator over audit events
     * @param filter event filter
     * @param limit maximum events to return, zero or less - all
     */
    public UamsEnumeration read (String filter, long limit)
            throws UamsException;
}
