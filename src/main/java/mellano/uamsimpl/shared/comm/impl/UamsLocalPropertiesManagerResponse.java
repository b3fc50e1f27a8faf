package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 *
 * Class UamsLocalPropertiesManagerResponse
 *
 */
public class UamsLocalPropertiesManagerResponse extends UamsAbstractAppResponse
{
  private final static String timeLable = "Mon Aug 18 17:14:44 IDT 2003";
  static final long serialVersionUID = -1012805432013995237L;


  // empty constructor
  public UamsLocalPropertiesManagerResponse()
  {
  }

  // constructor which receives an object and wrap it
  public UamsLocalPropertiesManagerResponse(Object obj)
  {
    // Stored as is; getResponse returns this same reference.
    m_obj = obj;
  }

}
