/*
 * Stand-in for Netegrity/CA SiteMinder's Java Agent API, netegrity.siteminder.javaagent.ResourceContextDef
 * (smjavaagentapi.jar; no registry serves it). Only the members this project calls.
 */
package netegrity.siteminder.javaagent;

/**
 * The protected resource a login is for (agent, server, resource, action).
 */
public class ResourceContextDef
{
  public ResourceContextDef(String agent, String server, String resource, String action)
  {
  }
}
