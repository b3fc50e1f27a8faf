/*
 * A byte sink whose write methods accept data and discard it, so nothing is ever output.
 */
package mellano.uamsimpl.server.authentication.templates;

import java.io.OutputStream;

/**
 * A Null OutputStream.
 */
class NullOutputStream extends OutputStream {
	public NullOutputStream() {}
	public void write(byte[] buf) {}
	/**
	 * No bounds or null checks here, so any buf, off and len are accepted.
	 */
	public void write(byte[] buf, int off, int len) {}
	public void write(int b) {}
}
