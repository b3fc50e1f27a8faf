/*
 * Stand-in for BEA Jolt's bea.jolt.JoltSession (Oracle Tuxedo Jolt, jolt.jar; no registry serves
 * it). Only the members this project calls. It connects to the in-JVM Tuxedo stand-in
 * (SumTuxedoServer) named by the APPADDRESS attribute, not to a network address.
 */
package bea.jolt;

/**
 * A signed-in session with a Tuxedo server. It ends on endSession, or when the server drops it
 * after its idle timeout.
 */
public class JoltSession
{
  private static int s_count = 0;

  private SumTuxedoServer m_server;
  private String m_user;
  private int m_id;
  private boolean m_ended = false;
  private long m_lastUse;

  /**
   * Signs in to the server at APPADDRESS.
   *
   * @throws IllegalStateException (Jolt's SessionException is unchecked too) when there is no
   *         server at the address or it refuses the user and password
   */
  public JoltSession(JoltSessionAttributes attributes, String user, String role, String userPassword, String appPassword)
  {
    m_server = SumTuxedoServer.at(attributes.getString("APPADDRESS"));
    m_server.signIn(user, userPassword);
    m_user = user;
    synchronized (JoltSession.class)
    {
      m_id = ++s_count;
    }
    m_lastUse = System.currentTimeMillis();
  }

  /**
   * @return false once the session ended or the server dropped it for being idle
   */
  public synchronized boolean isAlive()
  {
    if (!m_ended && m_server.idleTimeout() > 0 && System.currentTimeMillis() - m_lastUse > m_server.idleTimeout())
    {
      m_ended = true;
    }
    return !m_ended;
  }

  public synchronized void endSession()
  {
    m_ended = true;
  }

  SumTuxedoServer server()
  {
    return m_server;
  }

  /**
   * Runs a service on the server.
   *
   * @throws IllegalStateException when the session is no longer alive
   */
  JoltMessage call(String service, JoltMessage inputs)
  {
    synchronized (this)
    {
      if (!isAlive())
      {
        throw new IllegalStateException("Jolt session " + m_id + " has ended");
      }
      m_lastUse = System.currentTimeMillis();
    }
    return m_server.call(service, inputs);
  }

  public String toString()
  {
    return "JoltSession#" + m_id + "(" + m_user + "@" + m_server + ")";
  }
}
