package mellano.uams.log;

/**
 * <p><code>UamsLogEventInfo</code> provides a holder for static event data.</p>
 *
 *
 */
public class UamsLogEventInfo {
    /**
     * The event name.
     */
    public final String   name;
    /**
     * The event severity.
     */
    public final int      severity;
    /**
     * The event facility.
     */
    public final int      facility;
    /**
     * The event message key in the resource bundle.
     */
    public final String   msg;
    /**
     * The event mask consisting of the set bits for attributes 
     * participating in the event.
     */
    public final long     attrMask;

    /**
     * Bit i of i_attrMask set means attribute id i belongs to the event. UamsLogEventImpl.verify
     * requires exactly those bits to be set, and its setters reject every other id.
     */
    public UamsLogEventInfo(String i_eventName, int i_severity, int i_facility, 
                            String i_msg, long i_attrMask) {
        name = i_eventName;
        severity = i_severity;
        facility = i_facility;
        msg = i_msg;
        attrMask = i_attrMask;
    }
            
}
