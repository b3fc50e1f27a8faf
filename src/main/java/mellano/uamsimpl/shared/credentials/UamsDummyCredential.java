package mellano.uamsimpl.shared.credentials;

import mellano.uams.UamsCredential;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

public class UamsDummyCredential implements UamsCredential, UamsSerializable, Serializable
{
    static final long serialVersionUID = -5762145710129761439L;
    
    public int check(UamsCredential newCredential) {
        return 0;
    }

    /**
     * Verifies whether the password has reached its current expiration date
     * @return True if the credential has reached its expiration date
     */
    public boolean isExpired() {
        return false;
    }

    /**
     * @return True if the credential is about to expire
     */
    public boolean isExpiring() {
    	return false;
    }

    /**
     * @return A clone of this credential
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * @return This credential's distinguished name
     */
    public String getDN()
    {
        return getClass().getName();
    }
}
