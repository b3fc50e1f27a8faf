/*
 * Keeps a bounded, ordered list of password digests so that a new password can be refused when it
 * matches a recent one. Entries sit in m_data from oldest at index 0 to newest at m_free - 1.
 * addPassword appends a copy of the digest from DigestCredential.getHashedPassword, and once the
 * array is full it shifts every entry left to drop the oldest. checkPassword compares a digest
 * byte by byte with each stored entry. PwdVerifier.checkPasswordHistory calls check first and add
 * second.
 */
package mellano.uamsimpl.shared.credentials.pwd;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsVerificationException;
import mellano.uamscore.io.UamsSerializable;
import mellano.uamsimpl.shared.credentials.DigestCredential;

import java.io.Serializable;
import java.util.Arrays;

public class PasswordHistory implements UamsSerializable,Serializable
{

    public PasswordHistory()
    {
        this(PasswordHistory.DAFAULT_SIZE);
    }

    /**
     * The argument fixes the capacity; with a capacity of zero, addPassword stores nothing.
     */
    public PasswordHistory(int i)
    {
        m_data = null;
        m_free = 0;
        m_data = new Object[i];
        for(int j = 0; j < i; j++)
            m_data[j] = null;

    }

    public int getSize()
    {
        return m_data.length;
    }

    /**
     * Shrinking below the number of stored entries keeps the newest ones. For example, with m_free
     * 5 (k = 4) and new size 3, indices 4, 3 and 2 move to 2, 1 and 0, and m_free becomes 3. Any
     * other size copies the entries in place and leaves the rest null.
     */
    public void updateSize(int i)
    {
        int j = getSize();
        Object newData[] = new Object[i];
        int k = m_free - 1;
        if(i <= k)
        {
            // keep only the newest entries
            for(int l = i - 1; l >= 0; l--)
                newData[l] = m_data[k--];

            m_free = i;
        } else
        if(i > k)
        {
            for(int i1 = 0; i1 < i; i1++)
                if(i1 <= k)
                    newData[i1] = m_data[i1];
                else
                    newData[i1] = null;

        }
        m_data = newData;
    }

    public void addPassword(UamsPasswordCredential uamspasswordcredential, int i)
     throws UamsOperationException
    {
        addPassword(new DigestCredential(uamspasswordcredential, i));
    }

    public void addPassword(DigestCredential digestcredential)
     throws UamsOperationException
    {
        if(m_data.length == 0)
            return;
        if(m_free >= m_data.length)
        {
            // history full: drop the oldest entry
            m_free--;
            for(int i = 0; i < m_free; i++)
                m_data[i] = m_data[i + 1];

            // clone stores an independent copy, so later changes to the credential's array cannot
            // alter the history.
            m_data[m_free] = digestcredential.getHashedPassword().clone();
            m_free++;
        } else
        {
            m_data[m_free++] = digestcredential.getHashedPassword().clone();
        }
    }

    public void checkPassword(UamsPasswordCredential uamspasswordcredential, int i)
     throws UamsVerificationException, UamsOperationException
    {
        checkPassword(new DigestCredential(uamspasswordcredential, i));
    }

    public void checkPassword(DigestCredential digestcredential)
     throws UamsVerificationException
    {
        byte digest[] = digestcredential.getHashedPassword();
        boolean found = false;
        // Only the first m_free slots hold entries; the rest are null.
        for(int i = 0; i < m_free; i++)
            if(Arrays.equals((byte[])m_data[i], digest))
                found = true;

        if(found)
            throw new UamsVerificationException("PasswordHistory >>> :Password already exist in the password history.");
        else
            return;
    }

    /**
     * m_data holds byte[] digests, and m_free is both the entry count and the next free index.
     */
    protected Object m_data[];
    protected int m_free;
    public static final int DAFAULT_SIZE = 12;
    static final long serialVersionUID = 668627620327814147L;

}
