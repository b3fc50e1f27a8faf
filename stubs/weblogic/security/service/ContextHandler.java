/*
 * Stand-in for WebLogic Server's weblogic.security.service.ContextHandler (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.service;

/**
 * More facts about a request; nothing in this project reads it.
 */
public interface ContextHandler
{
}
