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

    public PwdGenerator(PwdVerifier pwdverifier)
     throws UamsOperationException
    {
        m_verifier = null;
        m_length = 0;
        m_allLength = 0;
        m_rand = null;
        String algorithm = UamsSystem.getProperty("pwd.generator.random.algorithm", DEFAULT_RANDOM_ALGORITHM);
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
        m_verifier = pwdverifier;
        // At least every required character must fit. For example, 2+2+2+2 required with a minimum
        // of 6 gives a length of 8.
        m_length = Math.max(m_verifier.m_alph_capital_num + m_verifier.m_alph_lower_num + m_verifier.m_non_alph_num + m_verifier.m_numeric_num, pwdverifier.m_length);
        // 26+26+10 = 62, the length of ALL_CHARS. The template is drawn only from alphanumerics.
        m_allLength = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".length() + "abcdefghijklmnopqrstuvwxyz".length() + "1234567890".length();
    }

    /**
     * Overwrites distinct random positions with the required characters of each class. The bitset
     * keeps a later class from overwriting an earlier one.
     */
    protected void GeneratePwd(StringBuffer stringbuffer, BitSet bitset)
    {
        SetChars(m_verifier.m_alph_capital_num, "ABCDEFGHIJKLMNOPQRSTUVWXYZ", stringbuffer, bitset);
        SetChars(m_verifier.m_alph_lower_num, "abcdefghijklmnopqrstuvwxyz", stringbuffer, bitset);
        SetChars(m_verifier.m_numeric_num, "1234567890", stringbuffer, bitset);
        SetChars(m_verifier.m_non_alph_num, "~!@#$%^&*()_+|=-[]{}'.,:;?<>", stringbuffer, bitset);
    }

    public String generatePwdTemplate(int i)
    {
        String s = new String();
        for(int j = 0; j < i; j++)
            s = (new StringBuffer()).append(s).append(String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890".charAt(Math.abs(NextRandInt(m_allLength))))).toString();

        return s;
    }

    public String GeneratePassword(UamsUser uamsuser)
    {
        // The template is redrawn on every retry, so positions not claimed by a required class
        // change between attempts.
        StringBuffer stringbuffer = new StringBuffer(generatePwdTemplate(m_length));
        BitSet bitset = new BitSet(m_length);
        boolean passed = false;
        String s;
        // regenerate until the password passes the pattern and user id checks
        do
        {
            passed = false;
            stringbuffer.replace(0, m_length, generatePwdTemplate(m_length));
            // xor with itself clears every bit, so each attempt may reuse all positions.
            bitset.xor(bitset);
            GeneratePwd(stringbuffer, bitset);
            s = stringbuffer.toString();
            try
            {
                // Only bad patterns and the user id are rechecked. The class counts hold by
                // construction. There is no attempt limit.
                m_verifier.checkBadPatterns(s);
                m_verifier.checkUserId(s, uamsuser);
                passed = true;
            }
            catch(UamsVerificationException _ex) { }
        } while(!passed);
        return s;
    }

    protected int NextLocation(BitSet bitset)
    {
        int i;
        // Linear probe with wraparound to the next free position. It finds one because m_length is
        // at least the total number of required characters.
        for(i = NextRandInt(m_length); bitset.get(i); i %= m_length)
            i++;

        bitset.set(i);
        return i;
    }

    protected int NextRandInt(int i)
    {
        return Math.abs(m_rand.nextInt()) % i;
    }

    protected void SetChars(int i, String s, StringBuffer stringbuffer, BitSet bitset)
    {
        int j = s.length();
        while(i-- > 0) 
        {
            char c = s.charAt(NextRandInt(j));
            stringbuffer.setCharAt(NextLocation(bitset), c);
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
