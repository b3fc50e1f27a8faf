package mellano.uamsimpl.crypto;

import mellano.uams.UamsSystem;

import java.security.MessageDigest;

import javax.crypto.Cipher;

/**
 * The crypto system of the tickets. TicketHelperBase and TicketSwitchingAuthService load this
 * class by name before they make any cipher or digest; loading it checks that the ticket cipher
 * (authentication.tickethelper.cipher.algorithm, default TripleDES, from the provider in
 * authentication.tickethelper.cipher.provider if set) and the ticket digest
 * (authentication.ticketinfo.digest.algorithm, default MD5, provider
 * authentication.ticketinfo.digest.provider) are served by the installed JCE providers. The JDK's
 * own providers serve the defaults, so nothing needs registering. A setting no provider serves
 * makes loading fail, so the ticket helper stops at start instead of at its first ticket.
 */
public class CryptoSystem
{
  static
  {
    String algorithm = UamsSystem.getProperty("authentication.tickethelper.cipher.algorithm", "TripleDES");
    String provider = UamsSystem.getProperty("authentication.tickethelper.cipher.provider", null);
    String digest = UamsSystem.getProperty("authentication.ticketinfo.digest.algorithm", "MD5");
    String digestProvider = UamsSystem.getProperty("authentication.ticketinfo.digest.provider", null);
    try
    {
      if (provider == null)
        Cipher.getInstance(algorithm);
      else
        Cipher.getInstance(algorithm, provider);
      if (digestProvider == null)
        MessageDigest.getInstance(digest);
      else
        MessageDigest.getInstance(digest, digestProvider);
    }
    catch (Exception e)
    {
      throw new SecurityException("crypto system: " + e.getMessage());
    }
  }
}
