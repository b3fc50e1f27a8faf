package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.storage.UamsObjectSpec;

/**
 * The specification of a new crypto key: its algorithm and its length.
 */
public class UamsCryptoKeySpec implements UamsObjectSpec
{
  static final long serialVersionUID = -3329812263720159637L;

  /**
   * The key algorithm; null means the default one.
   */
  private String m_algorithm;

  /**
   * The key length; zero means the default one.
   */
  private int m_length;

  /**
   * Constructor
   * @param algorithm the key algorithm
   * @param length the key length
   */
  public UamsCryptoKeySpec(String algorithm, int length)
  {
    m_algorithm = algorithm;
    m_length = length;
  }

  /**
   * @return the key algorithm
   */
  public String getAlgorithm()
  {
    return m_algorithm;
  }

  /**
   * @return the key length
   */
  public int getLength()
  {
    return m_length;
  }
}
