/*
 * Turns a hex-encoded digest string into a credential object that carries an expiry flag, and
 * turns a credential back into its string. The factory recognises only its own private subclass,
 * but string extraction works for any digest credential.
 */
package mellano.uamsimpl.server.sum.storage.sec21;

import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.sum.storage.SumDigestCredential;
import mellano.uamsimpl.shared.utils.Base16;

public class DgstSumCredFactory extends SumCredentialFactory {

   /**
    * Builds the private subclass, which carries the expiry flag and which isInstanceOf tests for.
    * Returns null when the digest constructor rejects the decoded bytes.
    */
   public UamsCredential getInstance(String extended, boolean expired) {
		SumDigestCredential cred = null;
		byte[] data = Base16.decode(extended);
		try {
			cred = new DgstUamsCredential(data, expired);
		} catch (UamsOperationException e) {
			// ignored, null is returned
		}

       return cred;
    }

    public boolean isInstanceOf(UamsCredential cred) {
	return cred instanceof DgstUamsCredential;
    }

    public String getCredentialString(UamsCredential inCred) {
	// Any digest credential qualifies here, not only the private subclass that isInstanceOf
	// recognises.
	if(!(inCred instanceof SumDigestCredential)) {
	    return null;
	}
	return ((SumDigestCredential)inCred).getCredentialString();
    }

    private static class DgstUamsCredential extends SumDigestCredential {

	DgstUamsCredential(byte[] data, boolean expired) throws UamsOperationException {
	    super(data);
	    m_expireFlag = expired;
	}
	
	public boolean isExpired() {
	    return m_expireFlag;
	}

	/**
	 * Both sides must be this subclass, and the expiry flag is not compared, so the superclass
	 * rule alone decides.
	 */
	public boolean equals(Object object) {
	    if(!(object instanceof DgstUamsCredential)) {
		return false;
	    }
	    return super.equals(object);
	}
	
	private boolean m_expireFlag;
    }

}
