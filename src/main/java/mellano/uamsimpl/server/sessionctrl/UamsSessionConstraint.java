/*
 * A session check applied in two steps: isApplicableOn decides whether it concerns the session,
 * and apply then enforces it, throwing on violation.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.sessionctrl.UamsSession;

public interface UamsSessionConstraint {
    boolean isApplicableOn (UamsSession session, UamsPropertiesReader props)
                                                        throws UamsException ;
    void apply (UamsSession session, UamsPropertiesReader props)
                            throws SessionConstraintViolationException, UamsException ;
}
