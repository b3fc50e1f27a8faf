/*
 * Memberless UamsSerializable marker that newObject accepts and UamsObjectView.getSpec returns.
 */
package mellano.uams.storage;

import mellano.uamscore.io.UamsSerializable;

public interface UamsObjectSpec extends UamsSerializable {
}
