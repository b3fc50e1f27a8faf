package mellano.uamscore.io;

import java.io.DataOutput;
import java.io.IOException;

/**
 * The write side of UamsObjectInput. DataOutput supplies the primitive writes; this interface adds
 * writes for objects, arrays and stream codes.
 */
public interface UamsObjectOutput extends DataOutput {
	/**
	 * Writes an object to the stream.
	 */
	void writeObject(Object obj) throws IOException;

	/**
	 * Writes a stream code.
	 */
	void writeCode(int code) throws IOException;

	/**
	 * Writes an array; className names the element class or is null for the array's own.
	 */
	void writeArray(Object array, String className) throws IOException;

	void flush() throws IOException;

	void close() throws IOException;
}
