package mellano.uams.log;

/**
 * <p><code>UamsLogGlobalFilter</code> provides an interface to determine
 * if the event is loggable by the specific log service.
 *
 *
 */
public interface UamsLogGlobalFilter {
    /**
     * Check if the event is loggable.
     * @param i_bundle the event resource bundle.
     * @param i_event the event name.
     * @return <b>true</b> if the event is loggable, <b>false</b> otherwise.
     * @see UamsLogEventInfo
     * @see UamsLogEvent
     */
    public boolean isLoggable(UamsLogEventBundle i_bundle, String i_event);
}
