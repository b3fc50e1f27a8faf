package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * implementation of a UamsCryptoKey object.
 */
public class UamsCryptoKeyImpl extends UamsPrincipalImpl implements UamsCryptoKey,
    Serializable,
    Cloneable,
    UamsSerializable {

  /**
   * key data
   */
  private byte[] m_formattedKey = null;

  /**
   * encryption algorithm
   */
  private String m_algorithm = null;

  private long m_creationDate = 0;

  /**
   * key expiration
   */
  private long m_expiration = 0;

  /**
   * key flags
   */
  private long m_flags = 0;

  /**
   * key length
   */
  private int m_length = 0;

  /**
   * key usage counter
   */
  private long m_usageCount = 0;

  /**
   * property 'read only' . 'false' by default
   */
  private boolean readOnly = false;

  public UamsCryptoKeyImpl(String principalName) {
    super(principalName);
  }

  /**
   * throw an exception if some fields are not inintialized properly.
   */
  public void verify() throws UamsVerificationException {

    // Only the name is checked; algorithm, length and key bytes may still be unset.
    if (m_name == null || m_name.equals(""))
      throw new UamsVerificationException("The key is not defined");
  }

  public long getExpiration() {
    return m_expiration;
  }

  // stores the value and raises the expiration flag
  public void setExpiration(long expiration) {
    m_expiration = expiration;
    setFlags(4096L);
  }

  private boolean isExpired(long currentTime) {

    boolean expirationFlagSet = getFlags(4096L),

        statically = !expirationFlagSet && m_expiration < currentTime;

    return statically;
  }

  /**
   * currently never reports the key as expiring.
   */
  private boolean isExpiring(long currentTime) {
    boolean result = false;
    return result;
  }

  /**
   * sets flags using bitwise OR
   */
  public void setFlags(long flags) {
    m_flags |= flags;
  }

  /**
   * clears flags using bitwise AND
   */
  public void clearFlags(long flags) {
    m_flags &= ~flags;
  }

  /**
   * checks that the flag is set using bitwise AND
   */
  public boolean getFlags(long flags) {
    // True only when every bit in the argument is set. For example, with flags 0b0110,
    // getFlags(0b0010) is true and getFlags(0b0011) is false; getFlags(0) is always true.
    return (flags & ~m_flags) == 0;
  }

  public String getAlgorithm() {
    return m_algorithm;
  }

  public long getUsageCount() {
    return m_usageCount;
  }

  public byte[] getFormattedKey() {
    return m_formattedKey;
  }

  public String getCryptoAlgorithm() {
    return m_algorithm;
  }

  /**
   * Unlike getFlags, this refreshes the time-dependent bit first.
   */
  public boolean getUpdatedFlags(long flags) {
    updateDynamicFlags();
    return getFlags(flags);
  }

  public long getCreationDate() {
    return m_creationDate;
  }

  /**
   * The result can change between calls without any setter, since the expiry bit is recomputed
   * from the clock.
   */
  public long flagsToLong() {

    updateDynamicFlags();
    return m_flags;
  }

  public int getLength() {
    return m_length;
  }

  /**
   * Sets or clears the bit from the current clock on every call, so its value depends only on the
   * latest read.
   */
  private void updateDynamicFlags() {

    if (isExpired(System.currentTimeMillis()))
      setFlags(4L);
    else
      clearFlags(4L);
  }

  //-------------------------------------------------------------------
  // setters are ignored once the key is read only
  //-------------------------------------------------------------------

  public void setName(String name) {
    if (readOnly)
      return;

    this.m_name = name;
  }

  public void setAlgorithm(String algorithm) {
    if (readOnly)
      return;

    this.m_algorithm = algorithm;
  }

  public void setLength(int length) {
    if (readOnly)
      return;

    this.m_length = length;
  }

  /**
   * The array is kept by reference, so later changes through the caller's array still show after
   * setReadOnly.
   */
  public void setFormattedKey(byte[] formattedKey) {
    if (readOnly)
      return;

    this.m_formattedKey = formattedKey;
  }

  /**
   * One-way: nothing here clears read-only. Flags and expiration are not guarded and stay
   * changeable.
   */
  public void setReadOnly() {
    readOnly = true;
  }
}
