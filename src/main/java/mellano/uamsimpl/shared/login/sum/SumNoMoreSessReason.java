package mellano.uamsimpl.shared.login.sum;

import mellano.uamsimpl.shared.login.RejectReason;

import java.text.MessageFormat;
import java.util.Locale;

/** A SUM no-more-sessions Rejection Reason.
*/

public class SumNoMoreSessReason extends RejectReason {
    
  ////////////////////////////////////////////////////////////
  //// Public Static
  
  /** Serialization version identifier. */
  static final long serialVersionUID = -6247480766548718514L;
  
  /** Specifies message format. */
  public static final String DEFAULT_MSG_FORMAT = 
    "No more available SUM sessions for user {0}";
  
  
  ////////////////////////////////////////////////////////////
  //// Protected
  
  /** the user try to make a login process. */
  protected String user_name = null;
  
  ////////////////////////////////////////////////////////////
  //// Constructor
  
  /** Ctor */
  public SumNoMoreSessReason(String user_name) { 
    super();
    this.user_name = user_name;
  }
  
  ////////////////////////////////////////////////////////////
  //// API
  
  public String getMessage() {
    // user_name fills {0}. For example, "jsmith" gives "No more available SUM sessions for user
    // jsmith", and null prints as "null".
    return MessageFormat.format(DEFAULT_MSG_FORMAT, user_name);
  }
  
  /**
   * The locale is ignored, so every locale gets the same message.
   */
  public String getMessage(Locale l) {
    return this.getMessage();
  }
}
