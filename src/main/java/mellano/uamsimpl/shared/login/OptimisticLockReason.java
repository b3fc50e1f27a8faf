package mellano.uamsimpl.shared.login;

import java.util.Locale;

/**
 * The class returned as reason when user Login process was rejected due to 
 * simultaneous object modification.
 */
public class OptimisticLockReason extends  RejectReason {

static final long serialVersionUID = 3292224846609897772L;
  //----------------------------------------
  //  Constants
  //----------------------------------------
	
public static final String OPT_LOCK_MSG_KEY = "OPTIMISTICLOCKREASON.message";
  //----------------------------------------
  //  Member variables
  //----------------------------------------
	
protected String DEFAULT_MSG = "Simultaneous object updates collision. Try a few seconds later.";
  //----------------------------------------
  //  Constructor
  //----------------------------------------

/**
 * Constructor for OptimisticLockReason.
 */
public  OptimisticLockReason () {
  }
  //----------------------------------------
  //  Methods
  //----------------------------------------

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
public String getMessage() {
    return DEFAULT_MSG;
  }

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
public String getMessage(Locale locale) {
    // Text under "OPTIMISTICLOCKREASON.message" is returned without MessageFormat. A missing key
    // falls back to DEFAULT_MSG.
    String msg = getMessage(OPT_LOCK_MSG_KEY,
                            null, locale);
    if (msg == null) {
        return getMessage();
      }

    return msg;
  }

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
public boolean isFatal() {
    // Always non-fatal, since the collision is transient and the message itself asks the user to
    // retry.
    return false;
  }
}
