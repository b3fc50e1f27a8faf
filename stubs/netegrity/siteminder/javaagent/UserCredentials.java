/*
 * Stand-in for Netegrity/CA SiteMinder's Java Agent API, netegrity.siteminder.javaagent.UserCredentials
 * (smjavaagentapi.jar; no registry serves it). Only the members this project calls.
 */
package netegrity.siteminder.javaagent;

/**
 * A user name and password for a login by credentials.
 */
public class UserCredentials
{
  public UserCredentials(String name, String password)
  {
  }
}
