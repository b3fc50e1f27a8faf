/*
 * Marks a session constraint that also takes part in initialization.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uamsimpl.shared.utils.UamsInitializable;

public interface UamsInitializableSessionConstraint extends UamsSessionConstraint, UamsInitializable {

}
