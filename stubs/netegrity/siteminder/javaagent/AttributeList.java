/*
 * Stand-in for Netegrity/CA SiteMinder's Java Agent API, netegrity.siteminder.javaagent.AttributeList
 * (smjavaagentapi.jar; no registry serves it). Only the members this project calls.
 */
package netegrity.siteminder.javaagent;

/**
 * The attributes a login returns.
 */
public class AttributeList
{
}
