/*
 * Stand-in for BEA Jolt's bea.jolt.JoltRemoteService (Oracle Tuxedo Jolt, jolt.jar; no registry
 * serves it). Only the members this project calls. The call goes to the Tuxedo stand-in that the
 * session is connected to (SumTuxedoServer), not over the network.
 */
package bea.jolt;

/**
 * One Tuxedo service reached through a Jolt session. The add and set methods fill the request
 * (the inputs), the get methods read the reply of the last call (the outputs).
 */
public class JoltRemoteService
{
  private String m_name;
  private JoltSession m_session;
  private JoltMessage m_inputs = new JoltMessage();
  private JoltMessage m_outputs = new JoltMessage();

  /**
   * @throws IllegalStateException (Jolt's ServiceException is unchecked too) when the session has
   *         ended or its server does not offer the service
   */
  public JoltRemoteService(String name, JoltSession session)
  {
    if (session == null || !session.isAlive())
    {
      throw new IllegalStateException("Jolt session is not open; service " + name + " not available");
    }
    if (!session.server().offers(name))
    {
      throw new IllegalStateException("Tuxedo service " + name + " is not available");
    }
    m_name = name;
    m_session = session;
  }

  /**
   * Calls the service with the inputs; the reply replaces the outputs. The transaction argument
   * is not used by the stand-in.
   *
   * @throws IllegalStateException when the session has ended
   */
  public void call(Object transaction)
  {
    m_outputs = m_session.call(m_name, m_inputs);
  }

  public String getName() { return m_name; }

  public Message getInputs() { return m_inputs; }

  public Message getOutputs() { return m_outputs; }

  /** Empties the request and the reply. */
  public void clear()
  {
    m_inputs.clear();
    m_outputs.clear();
  }

  public void addByte(String name, byte value) { m_inputs.addByte(name, value); }

  public void addShort(String name, short value) { m_inputs.addShort(name, value); }

  public void addInt(String name, int value) { m_inputs.addInt(name, value); }

  public void addFloat(String name, float value) { m_inputs.addFloat(name, value); }

  public void addDouble(String name, double value) { m_inputs.addDouble(name, value); }

  public void addString(String name, String value) { m_inputs.addString(name, value); }

  public void addBytes(String name, byte[] value, int length) { m_inputs.addBytes(name, value, length); }

  public void setByte(String name, byte value) { m_inputs.setByte(name, value); }

  public void setShort(String name, short value) { m_inputs.setShort(name, value); }

  public void setInt(String name, int value) { m_inputs.setInt(name, value); }

  public void setFloat(String name, float value) { m_inputs.setFloat(name, value); }

  public void setDouble(String name, double value) { m_inputs.setDouble(name, value); }

  public void setString(String name, String value) { m_inputs.setString(name, value); }

  public void setBytes(String name, byte[] value, int length) { m_inputs.setBytes(name, value, length); }

  public void setByteItem(String name, int index, byte value) { m_inputs.setByteItem(name, index, value); }

  public void setShortItem(String name, int index, short value) { m_inputs.setShortItem(name, index, value); }

  public void setIntItem(String name, int index, int value) { m_inputs.setIntItem(name, index, value); }

  public void setFloatItem(String name, int index, float value) { m_inputs.setFloatItem(name, index, value); }

  public void setDoubleItem(String name, int index, double value) { m_inputs.setDoubleItem(name, index, value); }

  public void setStringItem(String name, int index, String value) { m_inputs.setStringItem(name, index, value); }

  public void setBytesItem(String name, int index, byte[] value, int length) { m_inputs.setBytesItem(name, index, value, length); }

  /** Removes a request field. */
  public void delete(String name) { m_inputs.delete(name); }

  /** Removes one occurrence of a request field. */
  public void deleteItem(String name, int index) { m_inputs.deleteItem(name, index); }

  public int getOccurrenceCount(String name) { return m_outputs.getOccurrenceCount(name); }

  public byte getByteDef(String name, byte def) { return m_outputs.getByteDef(name, def); }

  public short getShortDef(String name, short def) { return m_outputs.getShortDef(name, def); }

  public int getIntDef(String name, int def) { return m_outputs.getIntDef(name, def); }

  public float getFloatDef(String name, float def) { return m_outputs.getFloatDef(name, def); }

  public double getDoubleDef(String name, double def) { return m_outputs.getDoubleDef(name, def); }

  public String getStringDef(String name, String def) { return m_outputs.getStringDef(name, def); }

  public byte[] getBytesDef(String name, byte[] def) { return m_outputs.getBytesDef(name, def); }

  public byte getByteItemDef(String name, int index, byte def) { return m_outputs.getByteItemDef(name, index, def); }

  public short getShortItemDef(String name, int index, short def) { return m_outputs.getShortItemDef(name, index, def); }

  public int getIntItemDef(String name, int index, int def) { return m_outputs.getIntItemDef(name, index, def); }

  public float getFloatItemDef(String name, int index, float def) { return m_outputs.getFloatItemDef(name, index, def); }

  public double getDoubleItemDef(String name, int index, double def) { return m_outputs.getDoubleItemDef(name, index, def); }

  public String getStringItemDef(String name, int index, String def) { return m_outputs.getStringItemDef(name, index, def); }

  public byte[] getBytesItemDef(String name, int index, byte[] def) { return m_outputs.getBytesItemDef(name, index, def); }

  public String toString()
  {
    return m_name + " in=" + m_inputs + " out=" + m_outputs;
  }
}
