/*
 * Stand-in for Netegrity/CA SiteMinder's Java Agent API, netegrity.siteminder.javaagent.RealmDef
 * (smjavaagentapi.jar; no registry serves it). Only the members this project calls.
 */
package netegrity.siteminder.javaagent;

/**
 * The realm of a resource, filled by the policy server.
 */
public class RealmDef
{
}
