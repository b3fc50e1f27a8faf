package mellano.uamsimpl.shared.utils;

/**
 * Class ConnectionRes.
 */
public class ConnectionRes
{
  ///////////////////////////////////////////////////////////////////
  //////////////     Instance Data   ////////////////////////////////
  ///////////////////////////////////////////////////////////////////
  // the actual connection
  private Object m_connectionResource;
  private long m_lastChecked;
  private long m_created;
  private long m_lastUsed;
  // if the last time checked is within this interval the connection
  // is considered valid
  private long m_validityInterval;
  // whether the connection is locked: One call-one connection
  private boolean m_locked;
  private long m_startUse;
  /**
   * Ten minutes, in ms.
   */
  protected final static long DEFAULT_VALIDITY_INTERVAL = 600000;

  // ------------------- Constructors -----------------------
  /**
   * Constructor.
   * @param connectionResource value.
   * @param validityInterval value.
   */
  public ConnectionRes(Object connectionResource,long validityInterval )
  {
    m_connectionResource = connectionResource;
    m_created=System.currentTimeMillis();
    m_lastChecked = m_created;
    m_lastUsed = m_created;
    // A zero or negative interval falls back to the default.
    if(validityInterval > 0)
    {
      m_validityInterval = validityInterval;
    }else
    {
      m_validityInterval = DEFAULT_VALIDITY_INTERVAL;
    }
    m_locked = false;
    // Zero means not in use; setLocked stores the time use began.
    m_startUse = 0;

  }
  // ------------------- Utility methods --------------------
  /**
   * getResource.
   */
  public synchronized Object getResource()
  {
    return m_connectionResource;
  }
  /**
   * getLastChecked.
   */
  public synchronized long getLastChecked()
  {
    return m_lastChecked;
  }
  /**
   * getCreated.
   */
  public synchronized long getCreated()
  {
    return m_created;
  }
  /**
   * getLastUsed.
   */
  public synchronized long getLastUsed()
  {
    return m_lastUsed;
  }
  /**
   * setlastChecked actual time value.
   */
  public synchronized void setlastChecked()
  {
    m_lastChecked = System.currentTimeMillis();
  }
  /**
   * setLastUsed actual time value.
   */
  public synchronized void setLastUsed()
  {
    m_lastUsed = System.currentTimeMillis();
  }
  /**
   * validateTime.
   * @return true (if the connection is considered valid).
   */
  public synchronized boolean validateTime() //true - ok,
  {
    // With an interval of 600000 and a last check at T, this holds until T+599999.
    return (System.currentTimeMillis() - m_lastChecked) < m_validityInterval;
  }
  /**
   * setLocked actual value of time.
   */
  public synchronized void setLocked()
  {
    // Lock flag and start time change together under the object's monitor.
    m_locked = true;
    m_startUse = System.currentTimeMillis();
  }
  /**
   * setUnlocked(the connection is unlocked).
   */
  public synchronized void setUnlocked()
  {
    m_locked = false;
    m_startUse = 0;
  }
  /**
   * isLocked.
   * @return true (if the connection is locked).
   */
  public synchronized boolean isLocked()
  {
    return m_locked;
  }
}
