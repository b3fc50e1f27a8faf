package mellano.uamsimpl.shared.login;

import mellano.uams.UamsIllegalArgumentException;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * The class, instance of which is returned as reject reason, 
 * when UamsAuthenticationContext contains 
 * {@link EnvironmentAdditionalData#SELECTED_USER_ENV_KEY} key, with 
 * invalid environment.
 * @#link depend  \#[[, extends  \#]#   {@link RejectReason }
 */
public class InvalidEnvReason extends  RejectReason {


static final long serialVersionUID = -5915756284129011637L;
  //----------------------------------------
  //  Constants
  //----------------------------------------
	
public static final String MSG_FORMAT = "format";

public static final String DEFAULT_MSG_FORMAT = "Invalid environment : {0}";

public static final String  INVALIDENVREASON_PREFIX= "INVALIDENVREASON.";
  //----------------------------------------
  //  Member variables
  //----------------------------------------
	
protected String m_env = null;
  //----------------------------------------
  //  Constructor
  //----------------------------------------

/**
 * Constructor for InvalidEnvReason.
 */
public  InvalidEnvReason (String m_env) {
    this. m_env = m_env;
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
@Override
public String getMessage() {
    // Example: m_env "prod" gives "Invalid environment : prod". A null m_env is rendered as
    // "null".
    return MessageFormat . format(DEFAULT_MSG_FORMAT , m_env);
  }

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
@Override
public String getMessage(Locale locale) {
    // Key "INVALIDENVREASON.format". The default is passed in, and the result goes straight into
    // MessageFormat.
    String format = getMessage(INVALIDENVREASON_PREFIX+MSG_FORMAT, DEFAULT_MSG_FORMAT, locale);
    return MessageFormat . format(format , m_env);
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
                                               "Message format. 1 argument is used. Default: " +
                                               DEFAULT_MSG_FORMAT)
                                             };
        } catch (UamsIllegalArgumentException ex) {
          // The entries are constant, so this exception is treated as impossible.
          throw new Error("not expected");
        }
  }
}
