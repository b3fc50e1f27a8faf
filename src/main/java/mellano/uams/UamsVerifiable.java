/*
 * Contract for objects that check their own consistency, throwing UamsVerificationException on
 * failure.
 */
package mellano.uams;

public interface UamsVerifiable {
	void verify() throws UamsVerificationException;
}
