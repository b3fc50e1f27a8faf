/*
 * Builds random passwords that meet the character-class minimums of a PwdVerifier.
 * GeneratePassword fills a buffer of m_length random letters and digits from generatePwdTemplate.
 * GeneratePwd then overwrites distinct, randomly chosen positions with the required numbers of
 * capital, lower, numeric and non-alphanumeric characters, and SetChars and NextLocation share a
 * BitSet of claimed positions. The result is regenerated until the verifier's bad-pattern and user
 * id checks accept it. All randomness comes from one SecureRandom created in the constructor.
 */
package mellano.uamsimpl.shared.credentials.pwd;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import java.security.SecureRandom;
import java.util.BitSet;

public class PwdGenerator
{

    public PwdGenerator(PwdVerifier verifier)
     throws UamsOperationException
    {
        m_verifier = null;
        m_length = 0;
        m_allLength = 0;
        m_rand = null;
        // The algorithm name comes from the pwd.generator.random.algorithm property and defaults
        // to SHA1PRNG; a name that SecureRandom cannot provide is printed and rethrown as
        // UamsOperationException.
        String algorithm = UamsSystem.getProperty(PN_RANDOM_ALGORITHM_NAME, DEFAULT_RANDOM_ALGORITHM);
        try
        {
            m_rand = SecureRandom.getInstance(algorithm);
        }
        catch(Exception e)
        {
            String msg = UamsException.getNestedMessage(" PwdGenerator >> Cann't create random instance .", e);
            System.out.println(msg);
            throw new UamsOperationException(msg);
        }
        m_verifier = verifier;
        // The length is the larger of the summed class minimums and the verifier's minimum length.
        // For example, minimums 2, 2, 2 and 1 (sum 7) with minimum length 8 give 8. Because it is
        // never below the sum, NextLocation always finds a free position.
        m_length = Math.max(m_verifier.m_alph_capital_num + m_verifier.m_alph_lower_num + m_verifier.m_non_alph_num + m_verifier.m_numeric_num, verifier.m_length);
        // This is 26 + 26 + 10 = 62, the length of ALL_CHARS, so template indices stay within that
        // string.
        m_allLength = CAP_CHARS.length() + LOW_CHARS.length() + NUM_CHARS.length();
    }

    /**
     * Claimed positions are never reused, so characters placed for a later class cannot overwrite
     * those of an earlier one.
     */
    protected void GeneratePwd(StringBuffer pwdBuffer, BitSet usedPositions)
    {
        SetChars(m_verifier.m_alph_capital_num, CAP_CHARS, pwdBuffer, usedPositions);
        SetChars(m_verifier.m_alph_lower_num, LOW_CHARS, pwdBuffer, usedPositions);
        SetChars(m_verifier.m_numeric_num, NUM_CHARS, pwdBuffer, usedPositions);
        SetChars(m_verifier.m_non_alph_num, NONALPHA_CHARS, pwdBuffer, usedPositions);
    }

    /**
     * Draws only from ALL_CHARS, which holds letters and digits, so non-alphanumeric characters
     * appear only where SetChars places them.
     */
    public String generatePwdTemplate(int length)
    {
        String template = new String();
        for(int j = 0; j < length; j++)
            template = (new StringBuffer()).append(template).append(String.valueOf(ALL_CHARS.charAt(Math.abs(NextRandInt(m_allLength))))).toString();

        return template;
    }

    public String GeneratePassword(UamsUser user)
    {
        // The template is redrawn on every retry, so positions not claimed by a required class
        // change between attempts.
        StringBuffer pwdBuffer = new StringBuffer(generatePwdTemplate(m_length));
        BitSet usedPositions = new BitSet(m_length);
        boolean passed = false;
        String password;
        // regenerate until the password passes the pattern and user id checks
        do
        {
            passed = false;
            // Each attempt starts from a fresh template, so positions not claimed by a class also
            // change between attempts.
            pwdBuffer.replace(0, m_length, generatePwdTemplate(m_length));
            // XOR of the set with itself clears every bit, which frees all positions claimed in
            // the previous attempt.
            usedPositions.xor(usedPositions);
            GeneratePwd(pwdBuffer, usedPositions);
            password = pwdBuffer.toString();
            try
            {
                // Only these two checks run here; length bounds, consecutive characters and the
                // regular expression are not applied to generated passwords.
                m_verifier.checkBadPatterns(password);
                m_verifier.checkUserId(password, user);
                passed = true;
            }
            catch(UamsVerificationException e) { }
        } while(!passed);
        return password;
    }

    protected int NextLocation(BitSet usedPositions)
    {
        int location;
        // Linear probing starts at a random index and steps right, wrapping to 0. For example,
        // with m_length 8 and index 7 taken, a start of 7 moves to 8 % 8 = 0.
        for(location = NextRandInt(m_length); usedPositions.get(location); location %= m_length)
            location++;

        usedPositions.set(location);
        return location;
    }

    protected int NextRandInt(int bound)
    {
        // bound must be positive, or the modulo throws ArithmeticException.
        return Math.abs(m_rand.nextInt()) % bound;
    }

    protected void SetChars(int count, String chars, StringBuffer pwdBuffer, BitSet usedPositions)
    {
        int charCount = chars.length();
        // Each of the count characters is drawn independently from chars, so repeats within a
        // class are possible.
        while(count-- > 0) 
        {
            char c = chars.charAt(NextRandInt(charCount));
            pwdBuffer.setCharAt(NextLocation(usedPositions), c);
        }
    }

    protected static final String CAP_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    protected static final String LOW_CHARS = "abcdefghijklmnopqrstuvwxyz";
    protected static final String NUM_CHARS = "1234567890";
    protected static final String NONALPHA_CHARS = "~!@#$%^&*()_+|=-[]{}'.,:;?<>";
    protected static final String ALGORITHM = "SHA1PRNG";
    protected static final String ALL_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
    public final String PN_RANDOM_ALGORITHM_NAME = "pwd.generator.random.algorithm";
    protected String DEFAULT_RANDOM_ALGORITHM = "SHA1PRNG";
    PwdVerifier m_verifier;
    int m_length;
    int m_allLength;
    SecureRandom m_rand;

}
