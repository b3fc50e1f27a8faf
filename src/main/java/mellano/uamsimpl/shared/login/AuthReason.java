/*
 * Builds the user-facing text for a rejected authentication from a bit mask of user status flags.
 * getMostSignificantKey picks one key from the mask by a fixed priority, and both getMessage
 * variants put that key into a one-placeholder pattern. The localized variant looks up both the
 * pattern and the key text under the AUTHREASON. prefix, and falls back to the built-in strings
 * when they are missing. isFatal treats any nonzero mask as fatal.
 */
package mellano.uamsimpl.shared.login;

import mellano.uams.UamsIllegalArgumentException;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * The class returned as reason when Authentication was rejected.
 */
public class AuthReason extends  RejectReason {

static final long serialVersionUID = 3338378028954846605L;
  //----------------------------------------
  //  Constants
  //----------------------------------------
	
public static final String LOCKED_KEY = "locked";

public static final String DISABLED_KEY = "disabled";

public static final String EXPIRED_KEY = "expired";

public static final String INEFFECTIVE_KEY = "ineffective";

public static final String UNKNOWN_STATUS_KEY = "unknown_status";

public static final String USER_PWD_KEY = "user_pwd";

/**
 * This text replaces the user_pwd key, so uStatus 0 yields "User account is  unknown or password
 * is wrong", with two spaces: one from the pattern and one leading this string.
 */
public static final String DEFAULT_WRONG_USER_OR_PWD_MSG = " unknown or password is wrong";

public static final String MSG_FORMAT = "format";

public static final String DEFAULT_MSG_FORMAT = "User account is {0}";

public static final String  AUTHREASON_PREFIX= "AUTHREASON.";
	  //----------------------------------------
  //  Member variables
  //----------------------------------------
	
protected long uStatus = 0;

/**
 * Constructor for AuthReason.
 * @param uStatus the status of the user
 */
public  AuthReason (long uStatus) {
    this. uStatus = uStatus;
  }

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
public String getMessage() {

    String key = getMostSignificantKey();
    if (USER_PWD_KEY.equals(key)) {
        key = DEFAULT_WRONG_USER_OR_PWD_MSG;
      }

    return MessageFormat . format(DEFAULT_MSG_FORMAT , key);
  }

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
public String getMessage(Locale locale) {

    // DEFAULT_MSG_FORMAT is passed as the fallback, so a pattern is always available even without
    // a resource.
    String format = getMessage(AUTHREASON_PREFIX+MSG_FORMAT , DEFAULT_MSG_FORMAT , locale);
    String key = getMostSignificantKey();

    // A null fallback shows when a translation is missing. In that case user_pwd gets the built-in
    // wording and any other key is shown as the raw key, e.g. "locked" gives "User account is
    // locked".
    String userMsg = getMessage(AUTHREASON_PREFIX + key, null, locale);
    if (userMsg == null) {
        if (USER_PWD_KEY.equals(key)) {
            userMsg = DEFAULT_WRONG_USER_OR_PWD_MSG;
          } else {
            userMsg = key;
          }
      }
    return MessageFormat . format(format , userMsg);
  }

/**
 * Method for calculating the most meaningful cause 
 * @link dependency 
 * {@link RejectReason}
 * 
 */
protected String getMostSignificantKey() {

    // The code checks only these four bits: 2 is locked, 1 is disabled, 4 is password expired and
    // 0x10000 is ineffective.
    boolean locked = ((uStatus & 2L) != 0);
    boolean disabled = ((uStatus & 1L) != 0);
    boolean passwordExpired = ((uStatus & 4L) != 0);
    boolean ineffective = ((uStatus & 0x10000L) != 0);
    boolean unknown = (uStatus == 0L);

    // The priority is expired, disabled, locked, then ineffective. For example, uStatus 6 has both
    // locked and expired set and yields "expired". A zero mask yields user_pwd, and a nonzero mask
    // with none of the four bits, such as 8, yields unknown_status.
    return passwordExpired ? EXPIRED_KEY : 
        (disabled ? DISABLED_KEY :
        (locked ? LOCKED_KEY : 
        (ineffective ? INEFFECTIVE_KEY :
        (unknown ? USER_PWD_KEY : UNKNOWN_STATUS_KEY))));
  }

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
public boolean isFatal() {
    // Only a zero mask, the wrong user or password case, counts as not fatal.
    return uStatus != 0L;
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
                                             new  LocalizedResourceEntry(LOCKED_KEY, "Account Locked status translation"),
                                             new  LocalizedResourceEntry(DISABLED_KEY, "Account disabled status translation"),
                                             new  LocalizedResourceEntry(INEFFECTIVE_KEY, "Account ineffective status translation"),
                                             new  LocalizedResourceEntry(USER_PWD_KEY, "Wrong user/password"),
                                             new  LocalizedResourceEntry(MSG_FORMAT, "Message format. 1 arg is used. Default: " + DEFAULT_MSG_FORMAT)
                                             };
        } catch (UamsIllegalArgumentException ex) {
          // If the entry constructor throws its checked exception here, it is rethrown as an
          // Error, so callers never have to handle it.
          throw new Error("not expected");
        }
  }
}
