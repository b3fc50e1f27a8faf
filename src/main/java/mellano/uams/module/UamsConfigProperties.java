/*
 * Typed read access to configuration by string key, for scalars and arrays of string, int, float,
 * boolean and Object. Each getter takes the default value to use for the key, and the map can also
 * be listed through entrySet or probed with containsKey.
 */
package mellano.uams.module;

import mellano.uams.UamsNotImplementedException;

import java.util.Set;

public interface UamsConfigProperties {
                
    String getString(String key, String defValue);
    int getInt(String key, int defValue);
    float getFloat(String key, float defValue);
    boolean getBoolean(String key, boolean defValue);
    Object getObject(String key, Object defValue);
    
    String[] getStringArray(String key, String[] defValue);
    int[] getIntArray(String key, int[] defValue);
    float[] getFloatArray(String key, float[] defValue);
    boolean[] getBooleanArray(String key, boolean[] defValue);
    /**
     * Only the object-array getter declares UamsNotImplementedException, so callers must handle it
     * here.
     */
    Object[] getObjectArray(String key, Object[] defValue) throws UamsNotImplementedException;
    
    Set entrySet();
    boolean containsKey(String key);
    
    
}
