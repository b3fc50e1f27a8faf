package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 *
 * Class UamsAuditServiceResponse
 *
 */
public class UamsAuditServiceResponse extends UamsAbstractAppResponse
{
  private final static String timeLable =
                                                 "Thu Apr 15 14:25:11 IDT 2004";
  /**
   * A fixed serialVersionUID keeps serialized audit responses readable across builds.
   */
  static final long serialVersionUID = 3006105320176165747L;

  // empty constructor
  public UamsAuditServiceResponse()
  {
  }

  // constructor which receives an object and wrap it
  public UamsAuditServiceResponse(Object obj)
  {
    // Stored as is; getResponse returns this same reference.
    m_obj = obj;
  }

}
