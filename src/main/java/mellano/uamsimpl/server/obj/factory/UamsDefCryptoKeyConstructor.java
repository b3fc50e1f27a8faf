package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsCryptoKeyImpl;
import mellano.uamsimpl.shared.obj.impl.UamsCryptoKeySpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.security.Key;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * Default constructor for the crypto key.
 *
 */
public class UamsDefCryptoKeyConstructor
    implements UamsObjectConstructor {
  // Keys of the hashtable specification.
  public static final String algorithm = "key.algorithm";
  public static final String length = "key.length";

  public static final String defaultAlgorithm = "DESede";

  /**
   * @see UamsObjectConstructor#newObject(
   *   java.lang.String, mellano.uams.storage.UamsObjectSpec)
   * @param name the object name.
   * @param spec the configuration specification. Should be used accordingly.
   * @return the object.
   * @throws UamsIllegalArgumentException if the object specification is invalid.
   * @throws UamsException if the object could not be created.
   */
  public UamsObject newObject(String name, UamsObjectSpec spec)
      throws UamsIllegalArgumentException, UamsException {
    // Handle
    UamsCryptoKeyImpl obj = null;
    // Only these two spec types are handled; any other spec, or null, skips both branches and null
    // is returned.
    if (spec instanceof UamsCryptoKeySpec) {
      UamsCryptoKeySpec tspec = (UamsCryptoKeySpec) spec;
      obj = new UamsCryptoKeyImpl(name);

      // Algorithm.
      String alg = tspec.getAlgorithm();
      if (alg == null) {
        DebugLog.log("N/A",
                     "UamsEncryption:::The default algorithm is set for "
                     + name);
        alg = defaultAlgorithm;
      }
      obj.setAlgorithm(alg);

      // We have an algorithm, and a key size.
      int keyLength = tspec.getLength();
      // A length of 0 keeps the generator's default key size.
      obj.setLength(keyLength);

      // Create the new formatted key.
      byte[] keyValue = createFormatted(alg, keyLength);
      obj.setFormattedKey(keyValue);

      // Called last, after algorithm, length and key are all set.
      obj.setReadOnly();
    }
    // Handle hashtable spec.
    if (spec instanceof UamsObjectHashtableSpec) {
      UamsObjectHashtableSpec tspec = (UamsObjectHashtableSpec) spec;
      obj = new UamsCryptoKeyImpl(name);

      // Algorithm.
      String alg = (String) tspec.get(algorithm);
      if (alg == null) {
        DebugLog.log("N/A",
                     "UamsEncryption:::The default algorithm is set for "
                     + name);
        alg = defaultAlgorithm;
      }
      obj.setAlgorithm(alg);

      // We have an algorithm, and a key size.
      int keyLength = new Integer((String) tspec.get(length)).
          intValue();
      // The "key.length" entry must be a decimal string; a missing or non-numeric value raises
      // NumberFormatException rather than a UamsException.
      obj.setLength(new Integer((String) tspec.get(length)).
                    intValue());

      // Create the new formatted key.
      byte[] keyValue = createFormatted(alg, keyLength);
      obj.setFormattedKey(keyValue);

      obj.setReadOnly();
    }
    return obj;
  }

  /**
   * Generates a fresh random secret key on every call and returns its encoded bytes. An unknown
   * algorithm or unsupported size is logged and rethrown as UamsOperationException; e.g. "DESede"
   * with length 0 uses the provider's default size.
   */
  private byte[] createFormatted(String algorithm, int length)
      throws UamsOperationException {
    byte[] formatted = null;
    try {
      KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);

      // A zero length keeps the generator's default key size.
      if (length != 0) {
        keyGen.init(length);
      }

      Key key = keyGen.generateKey();
      // Wrapping in SecretKeySpec returns the generated key's raw bytes labelled with the
      // requested algorithm name.
      SecretKeySpec keySpec = new SecretKeySpec(key.getEncoded(), algorithm);
      formatted = keySpec.getEncoded();
    } catch (Exception e) {
      UamsOperationException exception = new UamsOperationException(
          "UamsEncryptionImpl error: encryption algorithm error: "
          + e);
      DebugLog.log("N/A", exception);
      throw exception;
    }

    if (formatted == null) {
      UamsOperationException exception = new UamsOperationException(
          "UamsEncryptionImpl error: encryption algorithm error; the key is null.");
      DebugLog.log("N/A", exception);
      throw exception;
    }
    return formatted;

  }
}
