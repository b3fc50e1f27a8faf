package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsCredential;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.server.storage.policy.DigestUserPolicyImpl;
import mellano.uamsimpl.shared.credentials.DigestCredential;
import mellano.uamsimpl.shared.credentials.pwd.PasswordHistory;
import mellano.uamsimpl.shared.credentials.pwd.PwdVerifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.BitSet;
import java.util.HashMap;

/**
 * UAMS Policy that ensures the following password rules:
 * <ul>
 * <li>Minimum and maximum password length
 * <li>Minimum number of lower case letters
 * <li>Minimum number of upper case letters
 * <li>Minimum number of numeric characters
 * <li>Minimum number of non-alphabetic special characters
 * <li>The password cannot be contained in a specified pattern file
 * <li>The password cannot contain the user name
 * <li>The password cannot repeat
 * <li>The password cannot contain consecutive characters longer than specified
 * <li>The password should satisfy a pattern given by a regular expression
 * </ul>
 * Password pattern file may contain several rows, each containing one single
 * pattern.
 *
 * @see mellano.uamsimpl.server.storage.policy.DigestUserPolicyImpl
 */
public class PasswordPolicy
extends DigestUserPolicyImpl
implements InitializableObjectPolicy
{
  /**
   * Property name that defines the minimum length of a certain password.
   */
  protected final static String PN_PASSWORD_MINIMUM_LENGTH =
          "policy.password.length.min";

  /**
   * Default minimum length on a password.
   */
  protected final static int DEFAULT_PASSWORD_MINIMUM_LENGTH = 4;


  /**
   * Property name that defines the maxmimum length of a certain password.
   */
  protected final static String PN_PASSWORD_MAXIMUM_LENGTH =
          "policy.password.length.max";

  /**
   * Default maximum length that password can contain.
   */
  protected final static int DEFAULT_PASSWORD_MAX_LENGTH_LIMIT = 240;


  /**
   * Property name that defines the minimum number of alphabetic lower case
   * letters in password.
   */
  protected final static String PN_ALPHABETIC_LOWER = "policy.password.alpha.low.min";
  protected final static int DEFAULT_ALPHABETIC_LOWER = 0;


  /**
   * Property name that defines the minimum number of alphabetic upper (capital)
   * case letters in password.
   */
  protected final static String PN_ALPHABETIC_CAPITAL =
     "policy.password.alpha.capital.min";
  protected final static int DEFAULT_ALPHABETIC_CAPITAL = 0;


  /**
   * Property name that defines the minimum number of numeric digits that
   * the password should contain.
   */
  protected final static String PN_NUMERIC = "policy.password.numeric.min";
  protected final static int DEFAULT_NUMERIC = 0;


  /**
   * Property name that defines the minimum number of special (e.g. $#&%^)
   * characters that the password should should contain.
   */
  protected final static String PN_NON_ALPHANUMERIC =
     "policy.password.nonAlphaNumeric.min";
  protected final static int DEFAULT_NON_ALPHANUMERIC = 0;


  /**
   * Property name to extract the path of the text file containing prohibited
   * words that should not be allowed as part of a password.
   */
  protected final static String PN_BAD_PATTERNS_FILE =
     "policy.password.badPatterns.file";
  protected final static String DEFAULT_BAD_PATTERNS_FILE = null;


  /**
   * This property specifies whether to check if the password contains the
   * account name (user name).
   */
  protected final static String PN_CHECK_USER_ID =
          "policy.password.check.userid";
  protected final static boolean DEFAULT_CHECK_USER_ID = false;


  /**
   * This property holds the number of password entries to be kept in the
   * user's password history.
   * All of these passwords will be checked when a new password is
   * suggested to avoid repeating passwords.
   */
  public static String PN_PASSWORD_HISTORY_SIZE = "credhistory.size";
  protected final static int DEFAULT_PASSWORD_HISTORY_SIZE = 12;

  /**
   * Key to Object property. This holds the password history as an object
   * (@see PasswordHistory).
   */
  protected static final String PASSWORD_HISTORY = "password_history";

  /**
   * This property specifies the limit on consecutive characters the
   * password is allowed to contain.
   */
  protected final static String PN_CHECK_CONSEC_CHARS =
     "policy.password.check.consecutive.letters";
  protected final static int DEFAULT_CHECK_CONSEC_CHARS = 0;

  /**
   * This property contains a string that presents a requaried regual
   * expression that the passwords should follow.
   */
  protected final static String PN_PASSWORD_REGEXP_PATTERN =
          "policy.password.regexp.pattern";



  /**
   * A class that takes care of verifying the password constraints.
   */
  PwdVerifier m_verifier;

  /**
   * The size of the user password history.  Used so we need not
   * dereference a config property every time it is needed.
   */
  int m_historySize;



  /**
   * Event mask of the operations this policy handles.
   */
  public final int getPolicyEvents()
  {
    return 6;
  }


  /**
   * Initializes the password policy from the supplied configuration
   * properties.  Specifically, a new <code>PwdVerifier</code> is created
   * using all of the attributes in the policy.
   * <p>
   *
   * The location of the file containing "illegal" passwords is specified
   * indirectly with the {@link #PN_BAD_PATTERNS_FILE PN_BAD_PATTERNS_FILE} property.<p>
   *
   * If the specified file cannot be read or closed, a description of the
   * problem is printed to the System.out, but the error is otherwise ignored.
   *
   * @throws UamsOperationException
   *     on an error encountered during initialization
   */
  public void init(UamsModuleManagmentContext context,
                   UamsConfigProperties props) throws UamsOperationException
  {
    // Each limit falls back to its class default when the property is absent. With no
    // configuration the password is 4 to 240 characters and has no per-type minimums.
    int minLength = props.getInt(PN_PASSWORD_MINIMUM_LENGTH, DEFAULT_PASSWORD_MINIMUM_LENGTH);
    int maxLength = props.getInt(PN_PASSWORD_MAXIMUM_LENGTH, DEFAULT_PASSWORD_MAX_LENGTH_LIMIT);
    String regexpPattern = props.getString(PN_PASSWORD_REGEXP_PATTERN, null);
    int alphaLow = props.getInt(PN_ALPHABETIC_LOWER, DEFAULT_ALPHABETIC_LOWER);
    int alphaCap = props.getInt(PN_ALPHABETIC_CAPITAL, DEFAULT_ALPHABETIC_CAPITAL);
    int numeric = props.getInt(PN_NUMERIC, DEFAULT_NUMERIC);
    int nonAlphaNumeric = props.getInt(PN_NON_ALPHANUMERIC, DEFAULT_NON_ALPHANUMERIC);
    boolean checkUserId = props.getBoolean(PN_CHECK_USER_ID, DEFAULT_CHECK_USER_ID);
    // Reads the same key, "credhistory.size", as the credential history policy, but from these
    // policy properties and with a default of 12. The other policy reads system properties with a
    // default of 6.
    m_historySize = props.getInt(PN_PASSWORD_HISTORY_SIZE,DEFAULT_PASSWORD_HISTORY_SIZE);
    int consecChars = props.getInt(PN_CHECK_CONSEC_CHARS, DEFAULT_CHECK_CONSEC_CHARS);
    FileInputStream fis = null;
    BufferedReader reader = null;
    // The constructor argument is only an initial capacity; the BitSet grows when a larger length
    // is set.
    BitSet lengthSet = new BitSet(minLength);
    String line = null;
    // Keys are the trimmed, lower-cased lines and values are the raw lines. Two lines that match
    // after normalising keep only the later one.
    HashMap patterns = new HashMap();
    String badPatternsLocation = props.getString(PN_BAD_PATTERNS_FILE,
                                                 DEFAULT_BAD_PATTERNS_FILE);
    // Build a bitmap of all possible lengths that exist in the file. The verifier
    // does NOT have to scan the entire file to find out if a certain length exists
    // in it this way.
    try
    {
      // With no file configured, the length set and pattern map stay empty and the verifier gets
      // no bad patterns.
      if (badPatternsLocation != null)
      {
         try
         {
           File fileHandle = new File(badPatternsLocation);
           fis = new FileInputStream(fileHandle);
           reader = new BufferedReader(new InputStreamReader(fis));

           // The length bit is taken from the raw line, while the map key is trimmed and
           // lower-cased. For example, the line "Abc " sets bit 4 and stores key "abc".
           for (line = null; (line = reader.readLine()) != null; )
           {
             // An empty line in the file records length 0 as a bad pattern.
             lengthSet.set(line.length());
             patterns.put(line.trim().toLowerCase(), line);
           }
         }
         catch (IOException ioe)
         {
           // A failure to open or read is logged and not rethrown. Any lines read before the
           // failure are kept and init still completes.
           System.out.println("PasswordPolicyImpl >>>"
               + " :Failed to open bad patterns file "
               + badPatternsLocation);
           ioe.printStackTrace();
         }
         finally
         {
           // The reader is closed first. Closing it also closes the wrapped FileInputStream, so
           // closing fis afterwards repeats a close.
           if (reader != null)
             reader.close();
           if (fis != null)
             fis.close();
         }

      }
    }
    catch (final IOException e)
    {
      // This outer handler only sees IOExceptions from the close calls in the finally block,
      // because the inner catch handles open and read errors.
      System.out.println("PasswordPolicyImpl >>>"
                          + " :Failed to close bad patterns file "
                          + badPatternsLocation);
      e.printStackTrace();
    }

    // The verifier is always built, even if the pattern file could not be read.
    m_verifier = new PwdVerifier(minLength,
                               maxLength,
                               alphaLow,
                               alphaCap,
                               numeric,
                               nonAlphaNumeric,
                               checkUserId,
                               consecChars,
                               lengthSet,
                               patterns,
                               regexpPattern);
  }


  // PROTECTED METHODS.
  // ------------------
  /**
   * Hook for additional password checks; can be overridden by subclasses.
   * This implementation does nothing.
   *
   * @throws UamsVerificationException
   *     in case of wrong password parameters
   */
  protected void checkPasswordPolicy(UamsUser user)
     throws UamsVerificationException
  {
  }


  // INHERITED JAVADOCS.
  // -------------------
  /**
   * Verify that the new credentials are valid per the rules specified by this
   * policy.  The conditions are :<p>
   *
   * <ul>
   * <li> Credentials must have a non-null value.
   * <li> Verify password against password policy: length, digits etc.
   * <li> Password must not repeat one kept in the password history.
   * <li> The credentials must pass superclass verification.
   * </ul>
   *
   * @param  inspectionContext
   *     context of policy chain
   * @param  newObject
   *     the <code>UamsUser</code> object containing the credentials to be
   *     verified
   * @param  oldObject
   *     previous <code>UamsUser</code> object (i.e., may have an active
   *     password history)
   * @param  operationEventId
   *     type of vtree operation on the object
   *
   * @throws UamsVerificationException
   *     on any of the following :
   *     <ul>
   *     <li>The credential's value is <code>null</code>.
   *     <li>The credential does not satisfy the password policy.  I.e.,
   *         it is not at least the minimum length, does not contain enough
   *         digits, etc.
   *     <li>The password is a repeat of one of the passwords in the user's
   *         password history.
   *     </ul>
   */
  public UamsObject verify
     (
       Object inspectionContext,   // context of policy chain
       UamsObject newObject,       // new object
       UamsObject oldObject,       // old object
       int operationEventId        // type of operation on object
     )
     throws UamsVerificationException,
            UamsOperationException
  {
    // Generic stuff.
    if (newObject == null)
      return oldObject;
    // Both objects must be UamsUser instances; any other type throws ClassCastException here.
    UamsUser user    =  (UamsUser)newObject;
    UamsUser oldUser =  (UamsUser)oldObject;
    UamsCredential credential = user.getCredentials();

    // Check credential.
    if (credential == null)
      throw new UamsVerificationException
              (
                "User " + user.getName() + " has no credentials."
              );
    // Non-password credentials return without the policy checks, the history handling or the
    // superclass verification.
    if (! (credential instanceof UamsPasswordCredential))
      return newObject; // Only password credentials are checked by this policy.


    // An unchanged password returns early. No checks run, the history is left as is and
    // super.verify is not called.
    if (oldUser != null)
    {
      // old user credential must not be null or we have a problem.
      if (oldUser.getCredentials().equals(credential))
        return newObject;
      else
      {
        // Not equal as given, but may be equal when stored as a digest.
        UamsCredential oldCredential = oldUser.getCredentials();
        if (oldCredential instanceof DigestCredential)
        {
          DigestCredential oldDigestCredential = (DigestCredential)oldCredential;
          // The new password is hashed with the old credential's salt, so the same password gives
          // an equal digest.
          DigestCredential newDigestCredential = new DigestCredential((UamsPasswordCredential)credential, oldDigestCredential.getSalt());
          if (oldDigestCredential.equals(newDigestCredential))
            return newObject;
        }
      }
    }

    // The history comes only from the old user. When a user is added there is no old user, so a
    // new history is created below.
    PasswordHistory passwordHistory = (oldUser != null) ?
       (PasswordHistory)(oldUser).getProperty(PASSWORD_HISTORY) : null;

    // Check the password policy( length, digits etc. )
    // Password must not be a repeat of one in the history.
    UamsPasswordCredential passCreds = (UamsPasswordCredential)credential;
    String password = passCreds.getPassword();

    // A password credential with a null password is rejected in the else branch below.
    if(password != null){
      // All rule checks run before the history is created, resized or attached to the user.
      m_verifier.checkLength (password);
      m_verifier.countCharTypes (password);
      m_verifier.checkBadPatterns (password);

	 // Here we check that the user password conforms to a
	 // certain pattern defined by a regular expression
	 m_verifier.checkRegexpPatterns (password);

      m_verifier.checkUserId (password, user);
      m_verifier.checkConsecutiveChars (password);

      // Add last password to the user password history.
      // In case of first addition of user (or removal history) create a
      // new one.
      if (passwordHistory == null)
      {
        // The new history is sized from configuration, which may be 0.
        passwordHistory = new PasswordHistory(m_historySize);
      }
      else if(passwordHistory.getSize() != m_historySize)
      {
        //means that somebody changed the password history size
        passwordHistory.updateSize(m_historySize);
      }

       // A size of 0 or less skips the reuse check, but the history object is still stored on the
       // user.
       if(m_historySize > 0) { //Means we are in Password Reuse control mode
	  m_verifier.checkPasswordHistory(passwordHistory, passCreds, user);
       }


      // Properties are created on demand so the history always has a place to be stored.
      UamsProperties props = user.getProperties();
      if (props == null)
	 {
	   props = new UamsProperties();
	   user.setProperties(props);
	 }

      // Set the password history before entering super's verify.
      props.put(PASSWORD_HISTORY, passwordHistory);
    }
    else{
      throw new UamsVerificationException("PasswordPolicyImpl >>> : No Password .");
    }

    // The superclass sees the user with the history property already set.
    return
       super.verify
          (
             inspectionContext,
             user,
             oldObject,
             operationEventId
          );
  }
}
