/*
 * Stand-in for BEA Jolt's bea.jolt.pool.servlet.ServletSessionPoolManager (Oracle Tuxedo Jolt in
 * WebLogic Server; no registry serves it). Only the members this project calls.
 */
package bea.jolt.pool.servlet;

import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolManager;

/**
 * The pool manager of WebLogic's Jolt servlet support, pools by name.
 */
public class ServletSessionPoolManager extends SessionPoolManager
{
  /**
   * @return the named pool; null, since outside WebLogic no pool is configured
   */
  public SessionPool getSessionPool(String name)
  {
    return null;
  }
}
