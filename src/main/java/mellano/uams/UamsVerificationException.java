/*
 * Signals that verify() found an object incomplete or invalid, with an optional message.
 */
package mellano.uams;

public class UamsVerificationException extends UamsException implements java.io.Serializable {
	public UamsVerificationException() {
		super();
	}
	public UamsVerificationException(String msg) {
		super(msg);
	}
}
