package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 *
 * Class UamsEncryptionServiceResponse
 *
 */
public class UamsEncryptionServiceResponse extends UamsAbstractAppResponse
{
  private final static String timeLable = "Sun Feb 13 16:19:33 IST 2005";
  /**
   * A fixed serialVersionUID keeps serialized encryption responses readable across builds.
   */
  static final long           serialVersionUID = 886582511589248810L;

// empty constructor

  public UamsEncryptionServiceResponse()
  {
  }

// constructor which receives an object and wrap it

  public UamsEncryptionServiceResponse(Object obj)
  {
    // Stored as is; getResponse returns this same reference.
    m_obj = obj;
  }

}
