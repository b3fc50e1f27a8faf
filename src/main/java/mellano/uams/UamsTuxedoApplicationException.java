/*
 * A UamsOperationException subtype, built either with no message or with one handed to the
 * superclass.
 */
package mellano.uams;

public class UamsTuxedoApplicationException extends UamsOperationException {

	public UamsTuxedoApplicationException() {
		super();
	}

	
	public UamsTuxedoApplicationException(String msg) {
		super(msg);
	}
}
