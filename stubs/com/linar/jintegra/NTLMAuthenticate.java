/*
 * Stand-in for Intrinsyc J-Integra's com.linar.jintegra.NTLMAuthenticate (jintegra.jar; no
 * registry serves it). Only the members this project calls. BEA jCOM is J-Integra under another
 * name, so this stand-in checks the logon as the com.bea.jcom stand-in does (same accounts file).
 */
package com.linar.jintegra;

import java.io.IOException;

/**
 * Checks a Windows domain logon.
 */
public class NTLMAuthenticate
{
  /**
   * @throws IOException when the domain controller cannot be reached
   * @throws SecurityException with the reason when the domain refuses the logon
   */
  public static void validate(String host, String domain, String user, String password) throws IOException
  {
    com.bea.jcom.NTLMAuthenticate.validate(host, domain, user, password);
  }
}
