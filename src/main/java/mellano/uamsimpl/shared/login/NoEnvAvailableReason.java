package mellano.uamsimpl.shared.login;

import java.util.Locale;

/**
 * The class, instance of which is returned as reject reason, 
 * when user has no rights to login from any environment.
 * @#link depend  \#[[, extends  \#]#   {@link RejectReason }
 */
public class NoEnvAvailableReason extends  RejectReason {

static final long serialVersionUID = 4516767283514625427L;
  //----------------------------------------
  //  Constants
  //----------------------------------------
	
public static final String MSG_FORMAT = "format";

public static final String DEFAULT_MESSAGE = "No environments available";

public static final String  NOENVAVAILABLEREASON_PREFIX= "NOENVAVAILABLEREASON.";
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
    // This is fixed text with no arguments, so it is not passed through MessageFormat.
    return DEFAULT_MESSAGE;
  }

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
public String getMessage(Locale locale) {
    // The localized text under "NOENVAVAILABLEREASON.format" is returned as is. Braces or quotes
    // in it appear literally.
    return getMessage(NOENVAVAILABLEREASON_PREFIX + MSG_FORMAT, DEFAULT_MESSAGE, locale);
  }

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
protected static LocalizedResourceEntry[] getLocalizedResources() {
    try {
          return new LocalizedResourceEntry []{
                                             new  LocalizedResourceEntry(MSG_FORMAT,
                                               "'No environments available' message")
                                             };
        } catch (Exception ex) {
          // Catches any Exception, not only UamsIllegalArgumentException, since the entries are
          // constant.
          throw new Error("not expected");
        }
  }
}
