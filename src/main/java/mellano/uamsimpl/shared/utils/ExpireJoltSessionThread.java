/*
 * Ends a Jolt session on a separate thread and logs any failure instead of throwing it. It then
 * interrupts the owner thread.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltSession;

class ExpireJoltSessionThread extends Thread
{
  private Object resource = null;
  private Thread owner = null;

  public ExpireJoltSessionThread(Thread owner, 
    Object resource)
  {
    this.owner = owner;
    this.resource = resource;
  }

  public void run()
  {
    try
    {
      ((JoltSession)resource).endSession();
    }
    catch (Exception e)
    {
      DebugLog.log("JoltConnectionPool", e);
    }
    owner.interrupt();
  }
}
