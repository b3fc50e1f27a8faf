package mellano.uamsimpl.shared.login;

import mellano.uams.UamsException;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * The class returned as reason on failure.
 */
public class FailureReason extends  RejectReason {

static final long serialVersionUID = -4467911558068118677L;
  //----------------------------------------
  //  Constants
  //----------------------------------------
	
public static final String FAILURE_MSG_KEY = "FAILUREREASON";
  //----------------------------------------
  //  Member variables
  //----------------------------------------
	
protected String DEFAULT_MSG_FORMAT =
      "Server side failure reported: {0}";

protected String exceptmsg = null;

/**
 * Constructor for FailureReason.
 */
public  FailureReason (Throwable e) {
    // Only the string from UamsException.getNestedMessage is kept, not the throwable itself.
    exceptmsg    = UamsException.getNestedMessage(e);
  }

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
public String getMessage() {
    return MessageFormat.format(DEFAULT_MSG_FORMAT , exceptmsg);
  }

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
public String getMessage(Locale locale) {
    // The localized format is under the bare key "FAILUREREASON", with no dotted prefix. {0}
    // receives exceptmsg.
    String msg = getMessage(FAILURE_MSG_KEY,
                           null, locale);
    if (msg == null) {
        return getMessage();
      }

    return MessageFormat . format(msg , exceptmsg);
  }
}
