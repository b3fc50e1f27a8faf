package mellano.uamsimpl.shared.jolt;

import bea.jolt.Message;

/*
 * Common interface over the different Jolt result implementations, so that
 * layers above Jolt can use one name/value API.
 */

public interface JoltResult extends Message {};
