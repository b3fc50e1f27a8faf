/*
 * Opens a Jolt session on its own thread so that the thread passed in as owner is not held up by
 * the connect call. run retries until a session exists or the fifth attempt fails, then interrupts
 * the owner in both cases. getJoltSession afterwards reports the outcome.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;

import java.rmi.RemoteException;

class CreateJoltSessionThread extends Thread
{
  private String joltUser;
  private String joltPwd;
  private String joltUrl = null;
  private JoltSession joltSess = null;
  private Thread owner = null;
  private RemoteException exception = null;

  public CreateJoltSessionThread(String joltUrl, 
  	                             String joltUser,
  	                             String joltPwd,
        
    Thread owner)
  {
    this.owner = owner;
    this.joltUrl = joltUrl;
    this.joltUser = joltUser;
    this.joltPwd = joltPwd;
  }

  public void run()
  {
    int i = 0;
    // Retries at once with no pause. i++ > 3 is true only when i was already 4, so the loop stops
    // after the fifth failed attempt.
    while (joltSess == null)
    {
      try
      {
        JoltSessionAttributes jsa = new JoltSessionAttributes();
        
        jsa.setString("APPADDRESS", joltUrl);
        jsa.setInt("IDLETIMEOUT", 0);
        joltSess = new JoltSession(jsa, 
                                   joltUser, 
                                   null, 
                                   joltPwd, 
                                   null);
      }
      catch (Exception e)
      {
        String nested = UamsException.getNestedMessage(e);
        DebugLog.log("JoltConnectionPool", nested);
        exception = new RemoteException("Failed to create a Jolt session: " + nested);
        if (i++ > 3)
        {
          break;
        }
      }
    }
    owner.interrupt();
  }

  /**
   * A session takes precedence over an earlier stored failure. If neither exists yet, null is
   * returned.
   */
  protected JoltSession getJoltSession() throws RemoteException
  {
    if ((joltSess == null) && (exception != null))
    {
      throw exception;
    }
    return joltSess;
  }
}
