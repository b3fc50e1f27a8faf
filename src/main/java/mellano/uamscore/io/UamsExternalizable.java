/*
 * Custom serialization hooks over UamsObjectOutput and UamsObjectInput; readExternal returns an
 * Object.
 */
package mellano.uamscore.io;

import java.io.IOException;

public interface UamsExternalizable extends UamsSerializable {

	void writeExternal(UamsObjectOutput out) throws IOException;
	Object readExternal(UamsObjectInput in) throws IOException;
}
