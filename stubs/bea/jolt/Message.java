/*
 * Stand-in for BEA Jolt's bea.jolt.Message (Oracle Tuxedo Jolt, jolt.jar; no registry serves it).
 * Only the members this project calls through the interface.
 */
package bea.jolt;

/**
 * A Jolt buffer of named fields; a field holds one or more occurrences, indexed from 0.
 */
public interface Message
{
  void setByteItem(String name, int index, byte value);

  void setShortItem(String name, int index, short value);

  void setIntItem(String name, int index, int value);

  void setFloatItem(String name, int index, float value);

  void setDoubleItem(String name, int index, double value);

  void setStringItem(String name, int index, String value);

  void setBytesItem(String name, int index, byte[] value, int length);

  /**
   * @return occurrence 0 of the field, or def when the field is absent
   */
  byte getByteDef(String name, byte def);

  int getIntDef(String name, int def);

  String getStringDef(String name, String def);

  /**
   * @return the occurrence index of the field, or def when there is no such occurrence
   */
  String getStringItemDef(String name, int index, String def);

  /**
   * @return the number of occurrences of the field, 0 when it is absent
   */
  int getOccurrenceCount(String name);
}
