/*
 * Stand-in for Netegrity/CA SiteMinder's Java Agent API, netegrity.siteminder.javaagent.InitDef
 * (smjavaagentapi.jar; no registry serves it). Only the members this project calls.
 */
package netegrity.siteminder.javaagent;

/**
 * The agent's name and shared secret and the policy server it uses.
 */
public class InitDef
{
  String m_agentName;
  String m_secret;
  ServerDef m_server;

  public InitDef(String agentName, String sharedSecret, boolean failover, ServerDef server)
  {
    m_agentName = agentName;
    m_secret = sharedSecret;
    m_server = server;
  }
}
