/*
 * Holds a password policy and checks a candidate against it, one rule per method. Each check
 * returns normally on success and throws UamsVerificationException on the first violation. The
 * rules cover length bounds, per-class minimum counts, forbidden substrings looked up by length,
 * an optional regular expression, containment of the user name, reuse against a PasswordHistory
 * and runs of identical characters. Only checkPasswordHistory changes anything, by recording the
 * password in the given history. PwdGenerator reads the class minimums and minimum length directly
 * from the package-private fields.
 */
package mellano.uamsimpl.shared.credentials.pwd;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import java.util.BitSet;
import java.util.HashMap;

import org.apache.regexp.RE;

public class PwdVerifier
{
        /**
         * Values are stored as given. Bit i of badLength selects substring length i for lookup in
         * badPatterns, and a blank or null pattern disables checkRegexpPatterns.
         */
        public PwdVerifier(int minPasswordLenth, int maxPasswordLenth,
	       				   int alphaLowerNum, int alphaCapitalNum,
	       				   int numericNum, int nonAlphaNum,
	       				   boolean checkId, int maxConApplic,
	       				   BitSet badLength, HashMap badPatterns, String pwdRegexpPattern) 
	    {   
	        m_length = minPasswordLenth;
	        m_maxLength = maxPasswordLenth;
	       	m_alph_lower_num = alphaLowerNum;
	        m_alph_capital_num = alphaCapitalNum;
	       	m_numeric_num = numericNum;
	       	m_non_alph_num = nonAlphaNum;
	       	m_idCheck = checkId;
	       	m_check_consec_chars = maxConApplic;
	       	m_lengths = badLength;
	       	m_map = badPatterns;
	       	m_pwdRegexpPattern = pwdRegexpPattern;
        }
	       
		/**
		 * This constructor sets no maximum length and leaves m_pwdRegexpPattern null, so
		 * checkRegexpPatterns does nothing.
		 */
		public PwdVerifier( int minPasswordLenth, int alphaLowerNum, int alphaCapitalNum,
		       				int numericNum, int nonAlphaNum, boolean checkId,
		       				int maxConApplic, BitSet badLength,
		       				HashMap badPatterns) 
	    {   
	    	
	    	m_length = minPasswordLenth;
	    	m_maxLength = Integer.MAX_VALUE;
	       	m_alph_lower_num = alphaLowerNum;
	        m_alph_capital_num = alphaCapitalNum;
	       	m_numeric_num = numericNum;
	       	m_non_alph_num = nonAlphaNum;
	       	m_idCheck = checkId;
	       	m_check_consec_chars = maxConApplic;
	       	m_lengths = badLength;
	       	m_map = badPatterns;     
        }
	       
	    
	    /**
	     * Both bounds are inclusive: with minimum 8 and maximum 16, lengths 8 and 16 pass, while 7
	     * and 17 fail.
	     */
	    public void checkLength( String pwd ) throws UamsVerificationException
	    {    
	    	int len = pwd.length();
	    	if(len < m_length) 
	    	{
	    		throw new UamsVerificationException("PwdVerifier >>> :Password should contain at least "+ m_length + " characters.");
	    	} else
	    	if(len > m_maxLength) 
	    	{
	    		throw new UamsVerificationException("pwdVerifier >>> :Password should contain no more than "+ m_maxLength + " characters.");
	    	}
	    }
	        
	    
	    public void countCharTypes(String pwd) throws UamsVerificationException
	    {
		    char cr;
			int alph_lower_num = 0;
		    int alph_capital_num = 0;
		    int numeric_num = 0;
		    int non_alph_num = 0;
		    
	
		    // Each character counts toward exactly one class. Letters that are neither upper nor
		    // lower case, spaces and punctuation all count as non-alphanumeric, and isDigit also
		    // accepts non-ASCII Unicode digits.
		    for ( int i=0; i < pwd.length(); i++ )
		    {
		    	cr = pwd.charAt( i );
		     	if ( Character.isLetter( cr ) && Character.isLowerCase( cr ) )
		     	{
		       		alph_lower_num++;
		     	} else 
		     	if ( (Character.isLetter( cr )) && ( Character.isUpperCase( cr ) ) )
		     	{
		        	alph_capital_num ++;
		     	} else 
		     	if ( Character.isDigit( cr ) )
		     	{
		        	numeric_num++;
		     	}else
		     	{
		       		non_alph_num++;
		    	}
		   	}
		    	
		   	// Only the first failing class is reported, in the order lower, capital, numeric,
		   	// non-alphanumeric; a minimum of zero or less never throws.
		   	if((alph_lower_num < m_alph_lower_num) && (m_alph_lower_num != 0))
		   	{
		     	throw new UamsVerificationException("PwdVerifier >>> :Password should contain at least "+ m_alph_lower_num + " lower alphabetic characters.");
		   	}else
		    if((alph_capital_num < m_alph_capital_num) && (m_alph_capital_num != 0))
		   	{
		     	throw new UamsVerificationException("PwdVerifier >>> :Password should contain at least "+ m_alph_capital_num + " capital alphabetic characters.");
		   	}else
		    if((numeric_num < m_numeric_num) && (m_numeric_num != 0)) 
		    {
		     	throw new UamsVerificationException("PwdVerifier >>> :Password should contain at least "+ m_numeric_num + " numeric characters.");
		   	}else
		    if((non_alph_num < m_non_alph_num) && (m_non_alph_num != 0))
		   	{
		     	throw new UamsVerificationException("PwdVerifier >>> :Password should contain at least "+m_non_alph_num+ " non alphanumeric characters.");
		   	}
	  	}
	    
	    
	    public void checkBadPatterns(String pwd) throws UamsVerificationException
	    {
	    	int len = pwd.length();
	    	int nNumOfChars = 0;
	    	String sub = null;
	    
	    	
	    	// Lengths greater than the password are never examined, because no substring of that
	    	// length exists.
	    	for(int i=1; i <= len; i++) 
	    	{
	    		if(m_lengths.get(i)) 
	    		{
	    			nNumOfChars = i;
	    			for(int j=0; j+ nNumOfChars <= len; j++) 
	    			{
	    				sub = pwd.substring(j,j+ nNumOfChars );
	    				// The lookup is case-insensitive only if the map keys are lowercase and
	    				// untrimmed-free. For example, with bit 3 set and key "abc", the password
	    				// "xAbCy" fails and the message shows "AbC". A padded substring such as
	    				// "ab " is trimmed to "ab" and can match a shorter key.
	    				if(m_map.get( sub.trim().toLowerCase() ) != null)
	    				{
	    					throw new UamsVerificationException("PwdVerifier >>> :Password should not contain  : "+ sub );
	    				}
	    			}
	    		}
	    	}
	    }	
	    
	    
	    /*
	     * Verify the password acording to the Regular-expression pattern.
	     */
	    public void checkRegexpPatterns(String pwd) throws UamsVerificationException
	    {
	    	// A null or whitespace-only pattern skips the check entirely.
	    	if( (m_pwdRegexpPattern != null) && (m_pwdRegexpPattern.trim().length() > 0) ) {
	    		
	    		RE r = null;
	    		try  {
	    			// The pattern is compiled again on every call. A compile failure is reported
	    			// as a verification failure that quotes the pattern.
	    			r = new RE( m_pwdRegexpPattern );
	    		}catch(Exception ex) {
	    			throw new UamsVerificationException("PwdVerifier >>> :The Password Regular-Expresion pattern is illegal:"+m_pwdRegexpPattern);
	    		}
	    		
	    		if( !r.match(pwd) ) {
	    			throw new UamsVerificationException("PwdVerifier >>> :Password should be composed of the regular expresion pattern.");
	    		} 
	    	}
	    }
	
	    
	    public void checkUserId(String pwd, UamsUser user) throws UamsVerificationException
	    {
	    	// Containment is tested ignoring case. An empty user name is found at index 0, so with
	    	// m_idCheck set every password is rejected.
	    	if(m_idCheck && ((pwd.toLowerCase()).indexOf((user.getName()).toLowerCase()) != -1))
		    	throw new UamsVerificationException("PwdVerifier >>> :Password should not contain user id .");
	    }
	
	    
	    public void checkPasswordHistory(PasswordHistory hist, UamsPasswordCredential pas, UamsUser user)
	     throws UamsVerificationException,UamsOperationException
	    {
	    	// The same int goes to both calls, so the checked and stored digests are built in the
	    	// same way.
	    	int seed = user.getName().hashCode();
	        // Checking before adding means a reused password throws and is not recorded again; a
	        // new one is appended and may evict the oldest entry.
	        hist.checkPassword(pas, seed);
	        hist.addPassword(pas, seed);
	    }
	    
	    
	    /*
	     * Reject passwords containing m_check_consec_chars identical consecutive characters.
	     * A value of 1 or less disables the check.
	     */
	    public void checkConsecutiveChars(String pwd) throws UamsVerificationException
	    {
	    	if( m_check_consec_chars <= 1 ) return;
	    	int curNumOfChars = 1;
		    char cr1, cr2;
	    
		    
		   	// A password shorter than two characters never enters the loop and passes.
		   	int lenMinusOne = pwd.length() - 1;
		    for(int i=0; i< lenMinusOne; i++) 
		    {
		    	cr1 = pwd.charAt(i);
		    	cr2 = pwd.charAt(i+1);
		    	if(cr1 == cr2) 
		    	{
		    		curNumOfChars ++; 
		    		// With a limit of 3, "baaac" reaches a count of 3 at the third "a" and throws,
		    		// while "baab" passes.
		    		if(curNumOfChars == m_check_consec_chars) 
		    		{
		    			throw new UamsVerificationException( "PwdVerifier >>> : Password contains "+ m_check_consec_chars + " identical consecutive characters" );
		    		}
		    	} 
		    	else 
		    	{
		    		curNumOfChars = 1;
		    	}
		    }
	    }
	
	    
	    /**
	     * The minimum length also sets the generated length in PwdGenerator.
	     */
	    int m_length;
	    int m_maxLength;
	    int m_alph_lower_num;
	    int m_alph_capital_num;
	    int m_numeric_num;
	    int m_non_alph_num;
	    boolean m_idCheck;
	    int m_check_consec_chars;
	    HashMap m_map;
	    /**
	     * A set bit at index i means substrings of length i are looked up in m_map.
	     */
	    BitSet m_lengths;
	    String m_pwdRegexpPattern; // Regular-Expression pattern to allow for the password
}
