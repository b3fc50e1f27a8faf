/*
 * Stand-in for seccrypt.SecCryptExc, the error of the SUM password encryption library seccrypt
 * (the maker's, no registry serves it). Only the members this project calls.
 */
package seccrypt;

/**
 * A failure of the password encryption.
 */
public class SecCryptExc extends Exception
{
  public SecCryptExc(String message)
  {
    super(message);
  }
}
