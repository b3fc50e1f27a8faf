/*
 * Static helpers that turn text into boolean, int, float and string values or arrays of them, and
 * convert parse failures into UamsIllegalArgumentException. The array variants split the input
 * with StringTokenizer and trim each token. The int, float and boolean array variants then pass
 * each token to the matching single-value parser, so one bad token fails the whole array.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsIllegalArgumentException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
* Helper class to parse string values. 
* Throws UamsIllegalArgumentException if there are exceptions during parsing
*
*/

public class StringParseHelper {
	
	
	/**
	 * Matched case-insensitively; the last element repeats "true", since Boolean.TRUE.toString()
	 * yields that string.
	 */
	public static final String[] trueStringValues = {"true", "yes", "y", "1", Boolean.TRUE.toString() };

	public static final String[] falseStringValues =  {"false", "no", "n", "0", Boolean.FALSE.toString() };
	

	/**
	 * parses boolean value
	 * @param booelanValue
	 * @return boolean
	 */
	public static boolean  parseBoolean (String  booelanValue ) throws UamsIllegalArgumentException {
		
		for (int i =0; i< trueStringValues.length; i++) { 
			
			// The input is trimmed before matching, so " Yes " returns true; a null input throws
			// NullPointerException from trim, not the checked exception.
			if (trueStringValues[i].equalsIgnoreCase( booelanValue.trim() ) ) {
				return true;
			} 
		}
		
		for (int i =0; i< falseStringValues.length; i++) { 
			if (falseStringValues[i].equalsIgnoreCase(booelanValue.trim())) {
				return false;
			}
		}  
		
		// Reached only when the value is in neither list, e.g. "maybe".
		throw new UamsIllegalArgumentException(booelanValue+" cannot be parsed to boolean value");  
		
	}
	
	/**
	 * parses int value
	 * @param intValue
	 * @return int
	 */
	public static int parseInt(String  intValue) throws UamsIllegalArgumentException {
		
		try {
			// No trimming is done here, so " 5" fails; the array parsers pass tokens that are
			// already trimmed.
			return Integer.parseInt( intValue );
		}  catch(NumberFormatException ifE) {
			throw new UamsIllegalArgumentException(intValue+" cannot be parsed to int value");
		}
	}
	
	
	/**
	 * parses float value
	 * @param floatValue
	 * @return float
	 */
	public static float parseFloat(String  floatValue) throws UamsIllegalArgumentException {
		
		try {
			return Float.parseFloat(floatValue);
		}  catch(NumberFormatException ifE) {
			throw new UamsIllegalArgumentException(floatValue+" cannot be parsed to float value");
		}
	}
	
	
	/**
	 * parses string array
	 * @param parameter
	 * @param delim
	 * @return String[]
	 */
	public static String[] parseStringArray(String parameter, String delim){
		
			// delim is a set of single delimiter characters. Runs of delimiters produce no empty
			// tokens, so "a,,b" with "," gives ["a","b"], and an empty parameter gives a
			// zero-length array.
			StringTokenizer tokens = new StringTokenizer(parameter,delim);
			ArrayList paramVec = new ArrayList();
			while (tokens.hasMoreTokens()) {
			    paramVec.add(tokens.nextToken().trim());
			}
			String[] paramArr = new String[paramVec.size()];
			Iterator i = paramVec.iterator();
			int ii=0;
			while (i.hasNext()) {
 
				paramArr[ii++]=(String)i.next();
			}
			    
			return paramArr;  
	}
	
	/**
	 * parses int array
	 * @param parameter
	 * @param delim
	 * @return int[]
	 */
	public static int[] parseIntArray(String parameter, String delim) throws UamsIllegalArgumentException {
			StringTokenizer tokens = new StringTokenizer(parameter,delim);
			ArrayList paramVec = new ArrayList();
			while (tokens.hasMoreTokens()) {
			    paramVec.add(tokens.nextToken().trim());
			}
		
			int[] paramArr = new int[paramVec.size()];
			Iterator i = paramVec.iterator();
			int ii=0;
			while (i.hasNext()) {
				// Throws on the first bad token and returns no partial array, e.g. "1;x;3" with
				// ";" fails at "x".
				paramArr[ii++]=parseInt((String)i.next());
			}
			    
			return paramArr;  
	}
	
	/**
	 * parses float array
	 * @param parameter
	 * @param delim
	 * @return float[]
	 */
	public static float[] parseFloatArray(String parameter, String delim) throws UamsIllegalArgumentException {
		
			StringTokenizer tokens = new StringTokenizer(parameter,delim);
			ArrayList paramVec = new ArrayList();
			while (tokens.hasMoreTokens()) {
			    paramVec.add(tokens.nextToken().trim());
			}
		
			float[] paramArr = new float[paramVec.size()];
			Iterator i = paramVec.iterator();
			int ii=0;
			while (i.hasNext()) {
				// Same per-token rule as the int variant: one malformed number aborts the whole
				// parse.
				paramArr[ii++]=parseFloat((String)i.next());
			}
			    
			return paramArr;
	 }
	 
	/**
	 * parses boolean array
	 * @param parameter
	 * @param delim
	 * @return boolean[]
	 */	 
	 public static boolean[] parseBooleanArray(String parameter, String delim) throws UamsIllegalArgumentException {
	 		StringTokenizer tokens = new StringTokenizer(parameter,delim);
			ArrayList paramVec = new ArrayList();
			while (tokens.hasMoreTokens()) {
				paramVec.add(tokens.nextToken().trim());
			}
		
		
			boolean[] paramArr = new boolean[paramVec.size()];
			Iterator i = paramVec.iterator();
			int ii=0;
			while (i.hasNext()) {
				// Each token must be in one of the two lists, e.g. "y,0" with "," gives {true,
				// false}.
				paramArr[ii++]=parseBoolean((String)i.next());
			}
			    
			return paramArr;
	 }
	 
}
