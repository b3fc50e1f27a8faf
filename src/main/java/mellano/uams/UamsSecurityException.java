package mellano.uams;

import java.io.Serializable;

/** <p>
* This exception will be thrown if the UAMS manager black box includes a security
* check that fails.
*/

public class UamsSecurityException extends UamsException implements Serializable {

	public UamsSecurityException() {
		super();
	}

	
	/**
	 * A UamsException subtype, so handlers for that type also catch it.
	 */
	public UamsSecurityException(String msg) {
		super(msg);
	}
}
