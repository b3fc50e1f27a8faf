package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsProperties;

public class UamsPropertiesHelper {
	
	public static final String[] trueStringValues = {"true", "yes", "y", "1", Boolean.TRUE.toString() };

	/**
	 * Utility method to find the given key in Uams properties.
	 * @param props UAMS properties
	 * @param key a key to be found
	 * @param defaultVal default value to be returned in case this key was not found
	 * @return value of the key, <code>null</code> if props are null
	 */
	public static String getProperty(UamsProperties props,  String key, String defaultVal){
		// Null props give null here, not defaultVal, unlike the int and boolean getters.
		if( props == null ) {
			return null;
		}
		Object val=props.get(key);
		
		if( val == null ) {
			return defaultVal;
		} else {
			// Returned untrimmed. A non-String value throws ClassCastException.
			return ((String) val);
		}
	}
	
	/**
	 * Utility method to find the given key in Uams properties.
	 * @param props UAMS properties
	 * @param key a key to be found
	 * @param defaultVal default value to be returned in case this key was not found
	 * @return value of the key, <code>defaultVal</code> if props are null
	 */
	public static int getPropertyInt(UamsProperties props, String key, int defaultVal){
		if( props == null ) {
			return defaultVal;
		}
		String val=(String)props.get(key);
		
		if( val == null ) {
			return defaultVal;
		} else {
			// No trimming or fallback: " 5" or "abc" throws NumberFormatException. defaultVal
			// covers only a missing key.
			return Integer.parseInt(val);
		}
	}
	
	/**
	 * Utility method to find the given key in Uams property and return the value of it as a boolean value. 
	 * A True is returned if the value is "true/yes/y/1"
	 * @param props UAMS properties
	 * @param key a key to be found
	 * @param defaultVal a boolean value returned by default
	 * @return value of the key, <code>defaultVal</code> if props are null
	 */
	public static boolean getPropertyBoolean(UamsProperties props, String key, boolean defaultVal){
		if( props == null ) {
			return defaultVal;
		}
		String val=(String)props.get(key);
		if( val == null ) {
			return defaultVal;
		} else {
			for (int i =0; i< trueStringValues.length; i++ ) {
				// Matching ignores case but does no trimming, so " yes" gives false, as does any
				// unlisted word.
				if ( trueStringValues[i].equalsIgnoreCase( val ) ) {
					return true;			
				}
			}
			return false;
		}		
	}
	
	

}
