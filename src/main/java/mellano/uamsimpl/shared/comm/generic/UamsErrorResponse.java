/*
 * Response that carries only an optional text message; the no-arg constructor leaves the message
 * null, which getMessage then returns.
 */
package mellano.uamsimpl.shared.comm.generic;

/**
 *
 * Class UamsErrorResponse
 *
 */
public class UamsErrorResponse implements UamsGenericResponse {

  static final long serialVersionUID = 6229643245587750383L;
  protected String m_message = null;

  public UamsErrorResponse()
  {
  }

  public UamsErrorResponse(String message)
  {
    m_message = message;
  }
  public String getMessage()
  {
    return m_message;
  }

}
