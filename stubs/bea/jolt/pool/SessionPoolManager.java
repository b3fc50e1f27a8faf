/*
 * Stand-in for BEA Jolt's bea.jolt.pool.SessionPoolManager (Oracle Tuxedo Jolt in WebLogic
 * Server; no registry serves it). Only the members this project calls.
 */
package bea.jolt.pool;

/**
 * Holds the Jolt session pools of the server.
 */
public class SessionPoolManager
{
  /**
   * The pool manager WebLogic's Jolt startup class installs; null outside WebLogic.
   */
  public static SessionPoolManager poolmgr = null;
}
