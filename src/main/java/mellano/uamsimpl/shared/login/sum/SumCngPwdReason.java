/*
 * Builds a change-password rejection reason by placing the detail text given at construction into
 * a fixed MessageFormat pattern; the locale-taking variant ignores its locale and returns the same
 * text.
 */
package mellano.uamsimpl.shared.login.sum;

import mellano.uamsimpl.shared.login.RejectReason;

import java.text.MessageFormat;
import java.util.Locale;

/** SUM Change Password Rejection Reason.
*/

public class SumCngPwdReason extends RejectReason {
  
  ////////////////////////////////////////////////////////////
  //// Public Static
  
  /** Serialization version identifier. */
  static final long serialVersionUID = 3338378028954846605L;
  
  /** Specifies message default format. */
  public static final String DEFAULT_MSG_FORMAT = 
    " The change password is failed: {0}";
  
  
  ////////////////////////////////////////////////////////////
  //// Protected
  
  /** sum detailed message. */
  protected String sum_msg = null;
  
  ////////////////////////////////////////////////////////////
  //// Constructor
  
  /** Ctor */
  public SumCngPwdReason(String sum_msg) { 
    super();
    this.sum_msg = sum_msg;
  }
  
  ////////////////////////////////////////////////////////////
  //// API
  
  public String getMessage() {
    // MessageFormat puts sum_msg in place of {0}, and a null detail prints as null; for example,
    // "abc" gives " The change password is failed: abc", including the leading space.
    return MessageFormat.format(DEFAULT_MSG_FORMAT, sum_msg);
  }
  
  public String getMessage(Locale l) {
    return this.getMessage();
  }
}
