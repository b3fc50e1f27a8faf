package mellano.uams.crypto;

import mellano.uams.UamsExpirable;
import mellano.uams.UamsObject;

/**
 *    This interface provides root for the encryption/decryption keys
 * passed to UAMS_EncryptionInterface/UAMS_DecryptionInterface.
 * 
 * The interface current provides no methods but since the type of the
 * parameter for the the methods in the above interfaces are defined
 * to be UamsCryptoKey it can always be extended later.
 */
public interface UamsCryptoKey extends UamsObject, UamsExpirable, UamsCryptoKeyInfo
{
}
