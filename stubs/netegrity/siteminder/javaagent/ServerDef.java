/*
 * Stand-in for Netegrity/CA SiteMinder's Java Agent API, netegrity.siteminder.javaagent.ServerDef
 * (smjavaagentapi.jar; no registry serves it). Only the members this project calls.
 */
package netegrity.siteminder.javaagent;

/**
 * The address and connection settings of a SiteMinder policy server.
 */
public class ServerDef
{
  public String serverIpAddress;
  public int connectionMin;
  public int connectionMax;
  public int connectionStep;
  public int timeout;
  public int authorizationPort;
  public int authenticationPort;
  public int accountingPort;
}
