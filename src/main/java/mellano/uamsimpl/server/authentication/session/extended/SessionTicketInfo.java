package mellano.uamsimpl.server.authentication.session.extended;

/** This interface represents a single instance of 
 *  session IDs information.
 */
public interface SessionTicketInfo {

    /** convert information to a byte array representation.
     *  A string form may be obtained as 
     *     new String(toByteArray());
     */
    public byte[] toByteArray();

    /** get encoded name of the session.
     */
    public String getName();

}
