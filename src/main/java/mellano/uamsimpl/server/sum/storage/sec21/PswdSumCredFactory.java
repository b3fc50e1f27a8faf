/*
 * Wraps plain password strings as credentials that carry an expiry flag, and reads the password
 * back from any password credential. Only the private subclass counts as this factory's own type.
 */
package mellano.uamsimpl.server.sum.storage.sec21;

import mellano.uams.UamsCredential;
import mellano.uams.UamsPasswordCredential;

public class PswdSumCredFactory extends SumCredentialFactory
{
   public UamsCredential getInstance(String cred, boolean expired) {
       return new PswdUamsCredential(cred, expired);
    }

    public boolean isInstanceOf(UamsCredential cred) {
	return cred instanceof PswdUamsCredential;
    }

    public String getCredentialString(UamsCredential inCred) {
	// Credentials of any other kind yield null.
	if(!(inCred instanceof UamsPasswordCredential)) {
	    return null;
	}
	return ((UamsPasswordCredential)inCred).getPassword();
    }


    private static class PswdUamsCredential extends UamsPasswordCredential {
    	PswdUamsCredential(String password, boolean expired) {
    		super(password);
    		m_expireFlag = expired;
    	}
	
    	public boolean isExpired() {
    		return m_expireFlag;
    	}

    	/**
    	 * Unlike the digest variant, equality here also requires the same expiry flag.
    	 */
    	public boolean equals(Object object) {
    		if(!(object instanceof PswdUamsCredential)) {
    			return false;
    		}

    		PswdUamsCredential cred = (PswdUamsCredential)object;
 
		return super.equals(object) && this.m_expireFlag == cred.m_expireFlag;
    	}
	
    	private boolean m_expireFlag;
    }

}
