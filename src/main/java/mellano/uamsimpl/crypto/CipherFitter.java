package mellano.uamsimpl.crypto;

import javax.crypto.Cipher;

/**
 * Fits a cipher to the local Java cryptography before the ticket helpers (TicketHelperBase)
 * initialise it with the ticket key. The ticket cipher (TripleDES by default) needs no adjustment
 * on a Java 8u161 or later runtime, whose JCE policy is unlimited, so nothing is changed here;
 * the call stays the one place to adapt a cipher to another runtime or provider.
 */
public class CipherFitter
{
  /**
   * Makes the cipher ready for init; leaves it unchanged on the current runtime.
   * @param cipher a cipher just obtained from Cipher.getInstance
   */
  public static void fit(Cipher cipher)
  {
  }
}
