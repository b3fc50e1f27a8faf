/*
 * Declares one service operation that runs session constraints on a session with given properties,
 * signalling a broken one by SessionConstraintViolationException.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSession;

public interface SessionConstraintsService extends UamsService {
    void runOn (UamsSession session, UamsPropertiesReader props)
                                    throws SessionConstraintViolationException, UamsException;
}
