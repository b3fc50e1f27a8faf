/*
 * Signals that a session constraint was broken. It keeps the constraint text, which is also the
 * exception message, together with an array of related data for the caller.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsOperationException;

public class SessionConstraintViolationException extends UamsOperationException {

    /*----------------------------------------------------------------
     *  constants and variables
     ----------------------------------------------------------------*/

    protected String constraint = null;
    protected Object [] relevantData = null;

    /*----------------------------------------------------------------
     * methods
     ----------------------------------------------------------------*/

    public SessionConstraintViolationException (String s, Object [] rdat) {
        super (s);
        constraint = s;
        // The array is stored as given, not copied, so later changes by the caller show through
        // getRelevantData.
        relevantData = rdat;
    }

    public String getFiredConstraint () {
        return (constraint);
    }

    public Object [] getRelevantData () {
        return (relevantData);
    }
}
