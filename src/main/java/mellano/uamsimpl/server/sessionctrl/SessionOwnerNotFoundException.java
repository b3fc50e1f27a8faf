/*
 * An IOException reporting that the owner of a named session was not found; it carries both names
 * as public final fields.
 */
package mellano.uamsimpl.server.sessionctrl;

import java.io.IOException;

public class SessionOwnerNotFoundException extends IOException {

    /*----------------------------------------------------------------
     *  constants and variables
     ----------------------------------------------------------------*/
    public final String sessionName;
    public final String ownerName;

    /*----------------------------------------------------------------
     *  methods
     ----------------------------------------------------------------*/

    public SessionOwnerNotFoundException (String sname, String oname) {
        // The message is built from both names: owner u1 and session s1 give "Session owner not
        // found: Owner: u1  Session: s1".
        super ("Session owner not found: Owner: "+oname+"  Session: "+ sname);
        ownerName = oname;
        sessionName = sname;
    }

    /**
     * Argument order is session name, then message, then owner name.
     */
    public SessionOwnerNotFoundException (String sname, String msg, String oname) {
        super (msg);
        ownerName = oname;
        sessionName = sname;
    }
}
