package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsCredential;
import mellano.uams.UamsPasswordCredential;
import mellano.uamsimpl.shared.credentials.DigestCredential;

/**
 *  This class represents a Wrapper class for UamsCredential.
  */
class WUamsCredential implements UamsCredential
{
    /**
     * Every call goes to this credential except getExpiration. It must not be null.
     */
    protected UamsCredential m_cred = null;
    /**
     * getExpiration returns this for credential types that carry no expiration.
     */
    public static long NEVER_EXPIRED = 0;


    public WUamsCredential (UamsCredential credFile)
    {
       m_cred = credFile;
    }

    /**
    * implements UamsCredential.getExpiration Method
    */
    public long getExpiration()
    {
        // Only password and digest credentials expose an expiration. Any other type reports
        // NEVER_EXPIRED, which is 0.
        if( m_cred instanceof UamsPasswordCredential) {
            return ((UamsPasswordCredential)m_cred).getExpiration();
        }
        if (m_cred instanceof DigestCredential)
            return ((DigestCredential)m_cred).getExpiration();
        return NEVER_EXPIRED;
    }

    /**
    * implements UamsCredential.check Method
    */
    public int check(UamsCredential dummy)
    {
        return m_cred.check(dummy);
    }

    /**
    * implements UamsCredential.isExpired Method
    */
    public boolean isExpired()
    {
        return m_cred.isExpired();
    }

    /**
    * implements UamsCredential.isExpiring Method
    */
    public boolean isExpiring()
    {
        return m_cred.isExpiring();
    }

    /**
    * implements UamsCredential.clone Method
    */
    public Object clone()throws CloneNotSupportedException
    {
        // The result is a clone of the wrapped credential, not a new WUamsCredential.
        return m_cred.clone();
    }

    /**
    * implements UamsCredential.getDN Method
    */
    public String getDN()
    {
        return m_cred.getDN();
    }

    // delegates to the wrapped credential
    public boolean equals(Object obj)
    {
        return m_cred.equals(obj);
    }

    // delegates to the wrapped credential
    public int hashCode()
    {
        return m_cred.hashCode();
    }


}
