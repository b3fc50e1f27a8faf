/*
 * Stand-in for Netegrity/CA SiteMinder's Java Agent API, netegrity.siteminder.javaagent.SessionDef
 * (smjavaagentapi.jar; no registry serves it). Only the members this project calls.
 */
package netegrity.siteminder.javaagent;

/**
 * A SiteMinder session: its id and its session specification (the token the policy server
 * issued).
 */
public class SessionDef
{
  public String id;
  public String spec;
}
