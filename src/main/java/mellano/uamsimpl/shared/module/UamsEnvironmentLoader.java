package mellano.uamsimpl.shared.module;

/** 
* @resource.use Provides system configuration properties access.
*/
public interface UamsEnvironmentLoader {
  
  /** Returns property's value.
  * @param key a key to lookup.
  * @return property value or null if missing.
  */
  public String getProperty(String key);
    
  /** Returns property's value.
  * @param key a key to lookup.
  * @param defVal default value to return if missing
  * @return property value or default value.
  */
  public String getProperty(String key, String defVal);
    
  /** Returns property's integer value.
  * @param key a key to lookup.
  * @param defVal default value to return if missing
  * @return property value or default value.
  */
  public int getPropertyInt(String key, int defVal);
    
  /** Returns property's Boolean value.
  * @param key a key to lookup.
  * @param defVal default value to return if missing
  * @return property value or default value.
  */
  public boolean getPropertyBoolean(String key, boolean defVal);
  
  ////////////////////////////////////////////////////////////
  //// Public Static
  
  /** Listed below this String values are treated as <b>true</b>
  * for getting Boolean property value.
  * Currently: "true", "yes", "y", "1", Boolean.TRUE
  */
  public static final String [] trueStringValues = { 
    "true", "yes", "y", "1", java.lang.Boolean.TRUE.toString() 
  };
  
}
