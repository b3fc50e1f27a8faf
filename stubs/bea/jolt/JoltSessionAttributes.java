/*
 * Stand-in for BEA Jolt's bea.jolt.JoltSessionAttributes (Oracle Tuxedo Jolt, jolt.jar; no
 * registry serves it). Only the members this project calls.
 */
package bea.jolt;

import java.util.Hashtable;

/**
 * The settings of a new Jolt session. APPADDRESS names the server: in this stand-in the path of
 * the Tuxedo stand-in's table file (see SumTuxedoServer); IDLETIMEOUT is kept but not used.
 */
public class JoltSessionAttributes
{
  private Hashtable m_values = new Hashtable();

  public void setString(String name, String value)
  {
    if (value != null)
    {
      m_values.put(name, value);
    }
  }

  public void setInt(String name, int value)
  {
    m_values.put(name, new Integer(value));
  }

  /** @return a string setting, or null */
  String getString(String name)
  {
    Object o = m_values.get(name);
    return o == null ? null : o.toString();
  }
}
