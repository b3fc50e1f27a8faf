/*
 * Stand-in for Netegrity/CA SiteMinder's Java Agent API, netegrity.siteminder.javaagent.AgentAPI
 * (smjavaagentapi.jar; no registry serves it). Only the members this project calls. A plain
 * stand-in for the sign-in service: the "policy server" is a properties file of registered agents
 * and issued sessions, the file named by the JVM property siteminder.policy, else siteminder.policy
 * in the folder of the JVM property mellano.system.home. Keys: agent.&lt;name&gt;=&lt;shared
 * secret&gt;, session.&lt;id&gt;=&lt;session spec&gt;.
 */
package netegrity.siteminder.javaagent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The agent's connection to the policy server. Both calls answer 0 for success.
 */
public class AgentAPI
{
  private Properties m_policy = null;

  /**
   * Connects the agent: the server address must be set, the policy file readable, and the
   * agent's name registered there with its shared secret.
   *
   * @return 0, or -1 when the connection is refused
   */
  public int init(InitDef def)
  {
    m_policy = null;
    if (def == null || def.m_server == null || def.m_server.serverIpAddress == null
        || def.m_server.serverIpAddress.trim().length() == 0)
    {
      return -1;
    }
    String path = System.getProperty("siteminder.policy");
    File file = path != null ? new File(path) : new File(System.getProperty("mellano.system.home", "."), "siteminder.policy");
    Properties policy = new Properties();
    try
    {
      InputStream in = new FileInputStream(file);
      try
      {
        policy.load(in);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      return -1;
    }
    String secret = policy.getProperty("agent." + def.m_agentName);
    if (secret == null || !secret.trim().equals(def.m_secret))
    {
      return -1;
    }
    m_policy = policy;
    return 0;
  }

  /**
   * Validates a session: its spec must be the one the policy server issued for its id.
   *
   * @return 0 when valid, 2 when not, -1 when the agent is not connected
   */
  public int login(String clientIp, ResourceContextDef resource, RealmDef realm, UserCredentials credentials,
      SessionDef session, AttributeList attributes)
  {
    if (m_policy == null)
    {
      return -1;
    }
    String spec = session == null || session.id == null ? null : m_policy.getProperty("session." + session.id);
    return spec != null && spec.trim().length() > 0 && spec.trim().equals(session.spec) ? 0 : 2;
  }
}
