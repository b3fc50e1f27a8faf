package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsProperties;
import mellano.uams.module.UamsConfigProperties;

import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class UamsConfigProperitesImpl implements UamsConfigProperties{

	/**
	 * Only these words, in any case, read as true. Every other value reads as false.
	 */
	public static final String[] trueStringValues = {"true", "yes", "y", "1", Boolean.TRUE.toString() };
	
	/**
	 * Held by reference, so later changes to it are seen by all getters.
	 */
	UamsProperties properties = null;
	
	public UamsConfigProperitesImpl(final UamsProperties properties) {
		this.properties = properties;
	}
	
	
	
	/**
	 * Returns the string value of the given key.
	 * @param key A key of type String
	 * @param defaultVal A default value of type String
	 * @return The string value of the given key if it's defined or <code>defaultVal</code> otherwise.
	 */
	public String getString(String key, String defaultVal){
		// A non-String value throws ClassCastException. Blank values count as missing, and others
		// come back trimmed.
		Object val = properties.get( key );
		
		if( val == null ) {
			return defaultVal;
		} else {
			String strValue =  ((String) val);
			
			if(strValue.trim().equals("")){
				return defaultVal;
			}else{
				return strValue.trim();
			}
		}
	}
	
	/**
	 * Returns the int value of the given key.
	 * @param key A key of type String
	 * @param defaultVal A default value of type int
	 * @return The int value of the given key if it's defined or <code>defaultVal</code> otherwise.
	 */
	public int getInt(String key, int defaultVal){
		try{
			// A missing or blank key reaches Integer.parseInt as null. That throws
			// NumberFormatException, so it yields defaultVal like a malformed value.
			return Integer.parseInt(getString(key,null));
		} catch (NumberFormatException ne){
			return defaultVal;
		}
	}
	/**
	 * Returns the float value of the given key.
	 * @param key A key of type String
	 * @param defaultVal A default value of type float
	 * @return The float value of the given key if it's defined or <code>defaultVal</code> otherwise.
	 */
	public float getFloat(String key, float defaultVal){
		try{
			// A missing or blank key or a malformed number yields defaultVal.
			String strValue = getString(key,null);
			if(strValue == null){
				return defaultVal;
			}
			return Float.parseFloat(strValue);
		} catch (NumberFormatException ne){
			return defaultVal;
		}
	}
	
	/**
	 * Returns the boolean value of the given key.
	 * @param key A key of type String
	 * @param defaultVal A default value of type boolean
	 * @return The boolean value of the given key if it's defined or <code>defaultVal</code> otherwise.
	 */
	public boolean getBoolean(String key, boolean defaultVal){
		
		// getString has already trimmed the value and turned blank into null. A present but
		// unrecognized word gives false, not defaultVal.
		String strValue = getString(key,null);
		
		if(strValue !=null){
			return parseBoolean(strValue);
		}else{
			return defaultVal;
		}
		
	}
	
	/**
	 * Returns the Object value of the given key.
	 * @param key A key of type String
	 * @param defaultVal A default value of type Object
	 * @return The Object value of the given key if it's defined or <code>defaultVal</code> otherwise.
	 */
	public Object getObject(String key, Object defaultVal){
		// Returned as stored, with no trimming and no blank check, unlike getString.
		Object  val = properties.get( key );
		
		if( val != null ) {
			return val;
		} else {
			return  defaultVal;
		}
	}
	
	/**
	 * Returns the string array value of the given key.
	 * @param key A key of type String
	 * @param defaultVal A default value of type String[]
	 * @return The string array value of the given key if it's defined or <code>defaultVal</code> otherwise.
	 */
	public String[] getStringArray(String key,String[] defaultVal){
		// The raw value is split on commas without the blank check of getString, so an empty value
		// gives an empty array, not defaultVal. Empty tokens are skipped but blank ones stay: " a,
		// ,b" gives {"a", "", "b"}.
		String val = (String)properties.get( key );
		
		
		if (val == null) {
			return defaultVal;
		}
		StringTokenizer tken = new StringTokenizer(val,",");
		
		Vector vStr = new Vector();
		
		while (tken.hasMoreTokens()){
			vStr.add((tken.nextToken().trim()));
		}
		
		String[] strVals = new String[vStr.size()];
		
		for (int i=0; i<strVals.length; i++){
			strVals[i] = (String)vStr.elementAt(i);
		}
		return strVals;
	}
	
	/**
	 * Returns the int array value of the given key.
	 * @param key A key of type String
	 * @param defaultVal A default value of type int[]
	 * @return The int array value of the given key if it's defined or <code>defaultVal</code> otherwise.
	 */
	public int[] getIntArray(String key,int[] defaultVal){
		String val = (String)properties.get( key );
		
		
		if (val == null) {
			return defaultVal;
		}
		StringTokenizer tken = new StringTokenizer(val,",");
		
		Vector vInt = new Vector();
		
		while (tken.hasMoreTokens()){
			vInt.add((tken.nextToken().trim()));
		}
		
		int[] intVals = new int[vInt.size()];
		
		for (int i=0; i<intVals.length; i++){
			// A malformed token throws NumberFormatException to the caller. defaultVal applies
			// only when the key is absent.
			intVals[i] = Integer.parseInt((String)vInt.elementAt(i));
		}
		return intVals;
	}
	
	/**
	 * Returns the float array value of the given key.
	 * @param key A key of type String
	 * @param defaultVal A default value of type float[]
	 * @return The float array value of the given key if it's defined or <code>defaultVal</code> otherwise.
	 */
	public float[] getFloatArray(String key,float[] defaultVal){
		String val = (String)properties.get ( key );
		
		if (val == null) {
			return defaultVal;
		}
		StringTokenizer tken = new StringTokenizer(val,",");
		
		Vector vInt = new Vector();
		
		while (tken.hasMoreTokens()){
			vInt.add((tken.nextToken().trim()));
		}
		
		float[] floatVals = new float[vInt.size()];
		
		for (int i=0; i<floatVals.length; i++){
			// As in the int case, a malformed token throws instead of giving defaultVal.
			floatVals[i] = Float.parseFloat((String)vInt.elementAt(i));
		}
		return floatVals;
	}
	
	/**
	 * Returns the boolean array value of the given key.
	 * @param key A key of type String
	 * @param defaultVal A default value of type boolean[]
	 * @return The boolean array value of the given key if it's defined or <code>defaultVal</code> otherwise.
	 */
	public boolean[] getBooleanArray(String key,boolean[] defaultVal){
		String val = (String)properties.get ( key );
		
		if (val == null) {
			return defaultVal;
		}
		StringTokenizer tken = new StringTokenizer(val,",");
		
		Vector vInt = new Vector();
		
		while (tken.hasMoreTokens()){
			vInt.add((tken.nextToken().trim()));
		}
		
		boolean[] booleanVals = new boolean[vInt.size()];
		
		for (int i=0; i<booleanVals.length; i++){
			// Unrecognized tokens become false.
			booleanVals[i] = parseBoolean((String)vInt.elementAt(i));
		}
		return booleanVals;
	}
	
	/**
	 * Not implemented; always throws.
	 * @param key A key of type String
	 * @param defaultVal A default value of type Object[]
	 * @throws UamsNotImplementedException always
	 */
	public Object[] getObjectArray(String key, Object[] defaultVal) throws UamsNotImplementedException {
		throw new UamsNotImplementedException();	}
	
	public Set entrySet(){
		return properties.entrySet();
	}
	
	public boolean containsKey(String key){
		return properties.containsKey(key);
		
	}
	
	/**
	 * Case-insensitive and without trimming; callers pass trimmed text.
	 */
	private boolean parseBoolean (String  booelanValue  ) {
		
		for (int i =0; i< trueStringValues.length; i++) { 
			
			if (trueStringValues[i].equalsIgnoreCase( booelanValue ) ) {
				return true;
			} 
		}
		return false;
		
	}
	
}
