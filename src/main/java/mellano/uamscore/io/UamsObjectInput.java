/*
 * Extends DataInput with reads for whole objects, object arrays by dimension and class name,
 * primitives, arrays and single stream codes.
 */
package mellano.uamscore.io;

import java.io.DataInput;
import java.io.IOException;
import java.io.StreamCorruptedException;

public interface UamsObjectInput extends DataInput {

	/**
	* Reads the next object from the stream.
	*/

	Object readObject() throws IOException;
	Object readObjArray(int dim, String className) throws IOException;
	Object readPrimitive() throws IOException ;
	Object readArray() throws IOException;
	Object readPrimArray(int firstDim) throws IOException;
	/**
	 * Besides general IOException, this may report a corrupted stream with
	 * StreamCorruptedException.
	 */
	byte readCode() throws IOException, StreamCorruptedException;

}
