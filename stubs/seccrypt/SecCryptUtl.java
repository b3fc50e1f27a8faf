/*
 * Stand-in for seccrypt.SecCryptUtl, the SUM password encryption library seccrypt (the maker's,
 * no registry serves it). Only the members this project calls. Its 3DES form of a password is
 * this stand-in's own (the original's is not known); the Tuxedo stand-in (bea.jolt) encrypts with
 * this class too, so both sides agree.
 */
package seccrypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Encrypts passwords with triple DES (DESede, ECB, PKCS5 padding), giving the base64 text of the
 * cipher bytes; the same password always gives the same text. The 24 key bytes are the first
 * bytes of the SHA-256 digest of the key text: the JVM property seccrypt.key, or else the first
 * line of the file seccrypt.key in the folder of the JVM property mellano.system.home.
 */
public class SecCryptUtl
{
  public static final String PN_KEY = "seccrypt.key";

  /**
   * @param password the plain password
   * @return its encrypted form
   * @throws SecCryptExc when no key is set or the encryption fails
   */
  public static String JSec3DesCryptApi(String password) throws SecCryptExc
  {
    if (password == null)
    {
      throw new SecCryptExc("No password to encrypt");
    }
    try
    {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText().getBytes("UTF-8"));
      Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(digest)));
      return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes("UTF-8")));
    }
    catch (SecCryptExc e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new SecCryptExc("3DES encryption failed: " + e);
    }
  }

  private static String keyText() throws SecCryptExc
  {
    String key = System.getProperty(PN_KEY);
    if (key != null && key.trim().length() > 0)
    {
      return key.trim();
    }
    File file = new File(System.getProperty("mellano.system.home", "."), PN_KEY);
    try
    {
      BufferedReader in = new BufferedReader(new FileReader(file));
      try
      {
        key = in.readLine();
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new SecCryptExc("No 3DES key: set the JVM property " + PN_KEY + " or write it into " + file);
    }
    if (key == null || key.trim().length() == 0)
    {
      throw new SecCryptExc("The 3DES key file " + file + " is empty");
    }
    return key.trim();
  }
}
