/*
 * Stand-in for BEA Jolt's bea.jolt.pool.SessionPool (Oracle Tuxedo Jolt in WebLogic Server; no
 * registry serves it). Only the members this project calls. WebLogic creates these pools from its
 * own configuration; outside WebLogic there are none (SessionPoolManager.poolmgr stays null).
 */
package bea.jolt.pool;

/**
 * A pool of Jolt sessions managed by the application server.
 */
public class SessionPool
{
  /**
   * Calls a Tuxedo service through a pooled session.
   *
   * @throws IllegalStateException always: no WebLogic Jolt pool exists outside WebLogic
   */
  public Result call(String service, DataSet input, Object transaction)
  {
    throw new IllegalStateException("WebLogic Jolt session pools exist only inside WebLogic Server");
  }
}
