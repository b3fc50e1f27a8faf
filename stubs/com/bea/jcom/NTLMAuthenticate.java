/*
 * Stand-in for BEA jCOM's com.bea.jcom.NTLMAuthenticate (part of weblogic.jar; no registry serves
 * it). Only the members this project calls. A plain stand-in for the sign-in service: the "domain
 * controller" is a properties file of accounts, user@DOMAIN=password, named by the JVM property
 * ntlm.accounts, else ntlm.accounts in the folder of the JVM property mellano.system.home.
 */
package com.bea.jcom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Checks a Windows domain logon.
 */
public class NTLMAuthenticate
{
  /**
   * @param host the host asking (must be given)
   * @param domain the user's domain (compared without case)
   * @throws IOException when no host is given or the accounts cannot be read
   * @throws SecurityException with the reason when the domain refuses the logon
   */
  public static void validate(String host, String domain, String user, String password) throws IOException
  {
    if (host == null || host.trim().length() == 0)
    {
      throw new IOException("No host given to reach the domain controller");
    }
    String path = System.getProperty("ntlm.accounts");
    File file = path != null ? new File(path) : new File(System.getProperty("mellano.system.home", "."), "ntlm.accounts");
    Properties accounts = new Properties();
    InputStream in = new FileInputStream(file);
    try
    {
      accounts.load(in);
    }
    finally
    {
      in.close();
    }
    String key = user + "@" + domain;
    for (Enumeration e = accounts.propertyNames(); e.hasMoreElements();)
    {
      String k = (String) e.nextElement();
      if (k.equalsIgnoreCase(key) && k.startsWith(user + "@"))
      {
        if (password != null && password.length() > 0 && password.equals(accounts.getProperty(k).trim()))
        {
          return;
        }
        throw new SecurityException("Logon failure: bad password of " + key);
      }
    }
    throw new SecurityException("Logon failure: unknown user " + key);
  }
}
