/*
 * Builds the message for a login that a named constraint rejected, formatting a pattern chosen by
 * the constraint's name with the data array as its arguments. Patterns come from a static map
 * filled at class load, and names not in the map get a generic pattern. The localized variant
 * first tries a resource under the CONSTRAINTREASON. prefix plus the name.
 */
package mellano.uamsimpl.shared.login;

import mellano.uams.UamsIllegalArgumentException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The class returned as reason when user Login process was rejected.
 */
public class ConstraintReason extends  RejectReason {

static final long serialVersionUID = -7766724045989803188L;
  //----------------------------------------
  //  Member variables
  //----------------------------------------
	
protected static Map constraintsFormat = new HashMap();

protected  static String UNKNOWN_CONSRT_FORMAT;
  //----------------------------------------
  //  Constants
  //----------------------------------------
	
public static final String  CONSTRAINTREASON_LOGIN_CONSTRAINT= "CONSTRAINTREASON.Login_constraint";

public static final String  CONSTRAINTREASON_PREFIX= "CONSTRAINTREASON.";
  //----------------------------------------
  //  Attributes
  //----------------------------------------
	
protected String constraint;

/**
 * These are the arguments for the pattern: each {n} in the pattern is replaced by data[n].
 */
protected Object[] data;
  //----------------------------------------
  //  Constructor
  //----------------------------------------

/**
 * Constructor for ConstraintReason.
 */
public  ConstraintReason (String constraint, Object[] data) {
    this. constraint = constraint;
    this. data = data;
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

    String format = (String)constraintsFormat.get(constraint);
    if (format == null) {
        // The name is appended to the end of the pattern, so any braces or quotes in it are parsed
        // as pattern syntax. For example, name "X" with data {"a"} gives "Login constraint has
        // been fired: aX".
        format = UNKNOWN_CONSRT_FORMAT + constraint;
      }

    return MessageFormat . format(format , data );
  }

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
public String getMessage(Locale locale) {

    // Because the fallback is null, a missing resource returns null here and the non-localized
    // path is used instead.
    String format = getMessage(CONSTRAINTREASON_PREFIX + constraint, null, locale);
    if (format == null) {
        return getMessage();
      }

    return MessageFormat . format(format , data );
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
                                             new  LocalizedResourceEntry("mellano.uamsimpl.server.sessionctrl.constraint.LimitedSessionsNumberConstraint",
                                               "'Too many opened connections' message")
                                             };
        } catch (UamsIllegalArgumentException ex) {
          throw new Error("not expected");
        }
  }

static {
    // A constructor argument must match this key exactly, or the generic pattern is used.
    constraintsFormat.put("mellano.uamsimpl.server.sessionctrl.constraint.LimitedSessionsNumberConstraint",
        "Maximum opened user sessions limit was reached");

    UNKNOWN_CONSRT_FORMAT = "Login constraint has been fired: {0}";
  }
}
