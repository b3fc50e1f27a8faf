package mellano.uams.crypto;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 *	The <code> UAMSEncryptionService </code> interface defines methods used to 
 *	encrypt/decrypt.
 *	This service limits itself to encrypting or decrypting the message. It does not ensure the 
 *	original message is intact, that is , not hash computation is involved in the process.
 */
public interface UamsEncryptionService extends UamsService
{
    /**
     * Encrypts data.
     * 
     * @param	iPrincipal  Principal involved in the operation
     * @param	iAlgorithm 	Algorithm to use, concatenated with default mechanism if desired; cannot be null
     * @param	iData  	  	Data to encrypt
     *             
     * @return a string of the hex representation of the byte array.
     */
	public abstract String encryptMsg (Object iPrincipal, String iAlgorithm, byte[] iData)
	throws UamsSecurityException,
		   UamsOperationException;

    /**
     * Decrypts data.
     * 
     * @param	iPrincipal  Principal involved in the operation
     * @param	iAlgorithm 	Algorithm to use, concatenated with default mechanism if desired; cannot be null
     * @param	iData  	  	Data to decrypt
     *             
     * @return byte[] value is decrypted message
     */
	public abstract byte[] decryptMsg (Object iPrincipal, String iAlgorithm, String iData)
	throws UamsSecurityException,
		   UamsOperationException;
}
