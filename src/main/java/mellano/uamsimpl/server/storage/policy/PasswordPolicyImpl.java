package mellano.uamsimpl.server.storage.policy;

import mellano.uams.UamsCredential;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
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
 *
 * Password user verification policy.
 */
public class PasswordPolicyImpl extends DigestUserPolicyImpl {

    /**
     * Minimum password length. Default 4 characters.
     */
    protected static final String PN_PASSWORD_MINIMUM_LENGTH = "policy.password.length.min";
    /**
     * Default min password length
     */
    protected static final int DEFAULT_PASSWORD_MINIMUM_LENGTH = 4;

    /**
     * Minimum number of alphabetic lower case characters in a password. Default 0 characters.
     */
    protected static final String PN_ALPHABETIC_LOWER = "policy.password.alpha.low.min";
    /**
     * Default min lower cases
     */
    protected static final int DEFAULT_ALPHABETIC_LOWER = 0;

    /**
     * Minimum number of alphabetic capital letters in a password. Default 0 characters.
     */
    protected static final String PN_ALPHABETIC_CAPITAL = "policy.password.alpha.capital.min";
    /**
     * Default min capital letters
     */
    protected static final int DEFAULT_ALPHABETIC_CAPITAL = 0;

    /**
     * Minimum number of digits in a password. Default 0 characters.
     */
    protected static final String PN_NUMERIC = "policy.password.numeric.min";
    /**
     * Default min digits
     */
    protected static final int DEFAULT_NUMERIC = 0;

    /**
     * Minimum number of non alphabetic and non digit characters in a password. Default 0 characters.
     */
    protected static final String PN_NON_ALPHANUMERIC = "policy.password.nonAlphaNumeric.min";
    /**
     * Default min non alphanmerics
     */
    protected static final int DEFAULT_NON_ALPHANUMERIC = 0;

    /**
     * File with a list of restricted password patterns.
     */
    protected static final String PN_BAD_PATTERNS_FILE = "policy.password.badPatterns.file";

    /**
     * Default bad patterns file (none).
     */
    protected static final String DEFAULT_BAD_PATTERNS_FILE = null;

    /**
     * Whether to check for user id in password. Default false.
     */
    protected static final String PN_CHECK_USER_ID = "policy.password.check.userid";
    /**
     * Default check userid
     */
    protected static final boolean DEFAULT_CHECK_USER_ID = false;

    /**
     * Number of passwords to retain in history list.
     */
    protected static final String PN_PASSWORD_HISTORY_SIZE = "policy.password.history.size";
    /**
     * Default history size
     */
    protected static final int DEFAULT_PASSWORD_HISTORY_SIZE = 12;

   /**
     * Attribute to store history list in user attributes.
     */
    protected static final String PASSWORD_HISTORY = "password_history";

    /**
     * Setting for the consecutive characters check.
     */
    protected static final String PN_CHECK_CONSEC_CHARS = "policy.password.check.consecutive.letters";
    /**
     * Default value for checking consecutive chars
     */
    protected static final int DEFAULT_CHECK_CONSEC_CHARS = 0;

    /**
     * Password verifier object encapsulating password policy.
     */
    PwdVerifier m_verifier;

    /**
     * Size of the password history for an individual user.
     */
    int m_historySize;

    /**
     * Constructor.
     */
    public PasswordPolicyImpl() {
        // All limits are read once, here. Changing a property later does not affect this
        // instance's m_verifier or m_historySize.
        int minLen = UamsSystem.getPropertyInt(PN_PASSWORD_MINIMUM_LENGTH, DEFAULT_PASSWORD_MINIMUM_LENGTH);
        int minLower = UamsSystem.getPropertyInt(PN_ALPHABETIC_LOWER, DEFAULT_ALPHABETIC_LOWER);
        int minCaps = UamsSystem.getPropertyInt(PN_ALPHABETIC_CAPITAL, DEFAULT_ALPHABETIC_CAPITAL);
        int minNums = UamsSystem.getPropertyInt(PN_NUMERIC, DEFAULT_NUMERIC);
        int minXs = UamsSystem.getPropertyInt(PN_NON_ALPHANUMERIC, DEFAULT_NON_ALPHANUMERIC);
        boolean checkUserId = UamsSystem.getPropertyBoolean(PN_CHECK_USER_ID, DEFAULT_CHECK_USER_ID);
        m_historySize = UamsSystem.getPropertyInt(PN_PASSWORD_HISTORY_SIZE, DEFAULT_PASSWORD_HISTORY_SIZE);
        int checkConsecChars = UamsSystem.getPropertyInt(PN_CHECK_CONSEC_CHARS, DEFAULT_CHECK_CONSEC_CHARS);

        FileInputStream fis = null;
        BufferedReader br = null;

        // minLen is only the initial capacity, and BitSet grows as bits are set. Each set bit
        // marks the length of one raw bad-pattern line, so "abc " sets bit 4.
        BitSet lengthBits = new BitSet(minLen);
        HashMap badPatterns = new HashMap();
        String fn = UamsSystem.getProperty(PN_BAD_PATTERNS_FILE, DEFAULT_BAD_PATTERNS_FILE);

        try {
            if (fn != null) {
                try {

                    //open the bad patterns file
                    File propFile = new File(fn);
                    fis = new FileInputStream(propFile);
                    br = new BufferedReader(new InputStreamReader(fis));
                    String aLine;
                    while ((aLine = br.readLine()) != null) {
                        lengthBits.set(aLine.length());
                        // The key is the trimmed, lower-cased line and the value is the raw line.
                        // Lines that become equal after this normalisation keep only the last raw
                        // line.
                        badPatterns.put(aLine.trim().toLowerCase(), aLine); //put in map for further match checks
                    }
                } catch (IOException ex) {

                    // A missing or unreadable file is only logged. Construction still finishes
                    // with the patterns read before the failure, possibly none.
                    System.out.println("PasswordPolicyImpl >>> :Failed to open bad patterns file " + fn);
                    ex.printStackTrace();

                } finally {
                    // The reader is closed before the stream. An IOException thrown from either
                    // close goes to the outer handler below.
                    if (br != null) {
                        br.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                }
            }
        } catch (IOException ex) {
            // This outer try exists only to catch failures from the close calls in the finally
            // block.
            System.out.println("PasswordPolicyImpl >>> :Failed to close bad patterns file " + fn);
            ex.printStackTrace();
        }

        // One verifier is built per policy instance and reused for every verify call.
        m_verifier = new PwdVerifier(minLen, minLower, minCaps, minNums, minXs, checkUserId, checkConsecChars, lengthBits, badPatterns);
    }

    /**
     * Verify password. Demonstrate handling of credential policies.
     * Save password history in user attributes.
     * TODO : assume for now that events are insert and update.
     */
    public UamsObject verify(Object session,
                    UamsObject newObj,
                    UamsObject oldObj,
                    int eventType) throws UamsVerificationException, UamsOperationException {

        UamsUser user = (UamsUser) newObj;
        UamsUser olduser = (UamsUser) oldObj;

        UamsCredential cred = user.getCredentials();
        if (cred == null) {
            throw new UamsVerificationException("User " +
                            user.getName() +
                            " has no credentials.");
        }

        //we are not interested in other credential types
        if ((cred instanceof UamsPasswordCredential) == false) {
            // Credentials of other types pass through untouched: no rule checks, no digest and no
            // history entry.
            return newObj;
        }

        //check if object has changed, we the digest is used
        //to hash the password, we must compare the user object
        //with hashid of the old one.

        if (olduser != null) {
            // An unchanged credential skips the rules and leaves the history as it is.
            if (olduser.getCredentials().equals(cred)) {
                return newObj;
            }
            //see if old user is using digest and original matches by hacking digest salt
            UamsCredential oldcred = olduser.getCredentials();
            if (oldcred instanceof DigestCredential) {
                // The new clear password is digested with the old salt. If the result equals the
                // stored digest, the same password was resubmitted, so no checks run and nothing
                // is added to the history.
                DigestCredential newcred = new DigestCredential(
                                (UamsPasswordCredential)cred,
                                ((DigestCredential)oldcred).getSalt());
                if (oldcred.equals(newcred)) {
                    return super.verify(session, user, oldObj, eventType);
                }
            }

        }

        //get previous password history
        PasswordHistory history = null;
        // For an add, olduser is null, so the history starts empty.
        if (olduser != null) {
            //add new password to existing history
            history = (PasswordHistory)olduser.getProperty(PASSWORD_HISTORY);
        }

        //use password to run the verification rules
        //note that the password is not encrypted here.
        String password = ((UamsPasswordCredential) cred).getPassword();
        if (password != null) {
            // These checks need the clear-text password. They must run before super.verify, which
            // replaces the credential with a digest.
            m_verifier.checkLength(password);
            m_verifier.countCharTypes(password); //upper, lower, digit, other
            m_verifier.checkBadPatterns(password); //if password is in the bad list
            m_verifier.checkUserId(password, user); //does it contain user id
            m_verifier.checkConsecutiveChars(password); //does it contain consecutive chars
		
            if (history == null) {
                // The first history for a user is sized from the configured value, 12 by default.
                history = new PasswordHistory(m_historySize);
            }
            else if (history.getSize() != m_historySize) { //can change config-dynamicly
                // A stored history may have been built under an earlier size setting, for example
                // 12. It is resized to the value this instance read, for example 6, before it is
                // checked.
                history.updateSize(m_historySize);
            }
            m_verifier.checkPasswordHistory(history, (UamsPasswordCredential)cred, user);

            //store history that now contains new password
            UamsProperties attrs = user.getProperties();
            // Some users have no property map yet. One is created so the history has somewhere to
            // be stored.
            if (attrs == null) {
                attrs = new UamsProperties();
                user.setProperties(attrs);
            }
            // The history is stored before super.verify, which replaces only the credentials, so
            // the property survives on the returned user.
            attrs.put(PASSWORD_HISTORY, history);

            //return with digest encoding
            return super.verify(session, user, oldObj, eventType);
        }
        else {
            // A password credential without a password is rejected outright rather than digested.
            throw new UamsVerificationException("PasswordPolicyImpl >>> : No Password .");
        }
    }

    /**
     * Verify policy.
     * It is usually enough to verify that the password matches the pattern
     * or has the necessary length.
     */
    protected void checkPasswordPolicy(UamsUser user) throws UamsVerificationException  {

    }
}
