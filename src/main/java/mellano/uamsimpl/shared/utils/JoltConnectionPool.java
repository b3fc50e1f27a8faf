/*
 * Supplies pooled Jolt sessions by implementing the create, validate and expire operations of its
 * base pool. init reads the server address, user and password before calling the inherited init.
 * createResource opens a session with those settings, validateResource asks the session whether it
 * is alive, and expireResource ends it. A failed check returns false, a failed close is ignored,
 * and a failed creation is rethrown as RemoteException.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;

import java.rmi.RemoteException;
import java.util.Properties;

public class JoltConnectionPool extends ResourcePool
{
  public static final String URL = "joltUrl";
  public static final String USER = "joltUser";
  public static final String PASSWORD = "joltPwd";
  private String joltUrl;
  private String joltUser;
  private String joltPwd;

  
  /**
   * Missing values are only passed to TRACE and are not fatal. The null is stored and later used
   * when a session is created.
   */
  public void init(Properties prop)
  {
  	
    TRACE("init", "");
    joltUrl = prop.getProperty(URL);
    if (joltUrl == null)
    {
      TRACE("init", ("Failed to get property " + URL));
    }
    joltUser = prop.getProperty(USER);
    if (joltUser == null)
    {
      TRACE("init", ("Failed to get property " + USER));
    }
    joltPwd = prop.getProperty(PASSWORD);
    if (joltPwd == null)
    {
      TRACE("init", ("Failed to get property " + PASSWORD));
    }
    super.init(prop);
  }

  public boolean validateResource(Object o)
  {
    TRACE("validateResource", "");
    boolean retVal = false;
    try
    {
      retVal = ((JoltSession)o).isAlive();
    }
    catch (Exception e)
    {
      TRACE("validatResorce", "The resource invalidated.");
      retVal = false;
    }
    return retVal;
  }

  public Object createResource() throws RemoteException
  {
    TRACE("createResource", ((" JOLT resource " + 
      joltUser + "/" + joltPwd) + "@" + joltUrl));
    try
    {
      JoltSessionAttributes jsa = new JoltSessionAttributes();

      jsa.setString("APPADDRESS", joltUrl);
      // Every session this pool opens is given an idle timeout of zero.
      jsa.setInt("IDLETIMEOUT", 0);
      JoltSession session = new JoltSession(jsa, 
                                            joltUser, null, 
                                            joltPwd, null);

      TRACE("createResource", (" created " + 
        session.toString()));
      return session;
    }
    catch (Exception e)
    {
      TRACE("createResource", 
        "Failed to create a Jolt session.");
      String msg = 
        UamsException.getNestedMessage(
        "Failed to create a Jolt session.", e);
      // Logs under the inherited m_poolName before rethrowing as RemoteException.
      DebugLog.log(m_poolName, msg);
      throw new java.rmi.RemoteException(msg);
    }
  }

  public void expireResource(Object resource)
  {
    try
    {
      ((JoltSession)resource).endSession();
    }
    catch (Exception e)
    {
      TRACE("expireResource", 
        "Failed to close a Jolt session. Ignoring...");
    }
  }

  /**
   * The body is empty, so every trace call in this class does nothing unless a subclass overrides
   * it.
   */
  protected void TRACE(String method, Object msg)
  {
  }
  
  //for testing
  public static void main(String args[]) throws RemoteException
  {
    // Only the URL is set, so the session opens with a null user and password. The main thread
    // then waits up to two seconds on its own monitor before ending the session.
    JoltConnectionPool pool = new JoltConnectionPool();
    Properties pp = new Properties();
    pp.put(URL, args[0]);
    pool.init(pp);
    Object o = pool.createResource();
    if (((JoltSession)o).isAlive())
    {
      System.out.println("Alive");
    }
    else
    {
      System.out.println("Dead");
    }

    System.out.println("Res created");
    synchronized (Thread.currentThread())
    {
      try
      {
        Thread.currentThread().wait(2000);
      }
      catch (InterruptedException e)
      { 
      }
    }
    System.out.println("Stop waiting.");
    pool.expireResource(o);
    System.out.println("OK");
  }
}
