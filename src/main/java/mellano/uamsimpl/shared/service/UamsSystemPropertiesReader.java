package mellano.uamsimpl.shared.service;

import mellano.uams.UamsService;

/** This interface defines the system configuration properties reading API.
  * The API supports only a subset of types: string, int, float , boolean and object.
  * The API supports only methods for single values and arrays of values.
  */
public interface UamsSystemPropertiesReader extends UamsService
{
    /**
     * Every getter takes a session. The implementation in SystemPropertiesReaderModule ignores it
     * and reads the module configuration properties.
     */
    public String getString(Object session, String name, String defaultValue);
    public int getInt(Object session, String name, int defaultValue);
    public float getFloat(Object session, String name, float defaultValue);
    public boolean getBoolean(Object session, String name, boolean defaultValue);
    public Object getObject(Object session, String name, Object defaultValue);

    public String[] getStringArray(Object session, String name, String[] defaultValue);
    public int[] getIntArray(Object session, String name, int[] defaultValue);
    public float[] getFloatArray(Object session, String name, float[] defaultValue);
    public boolean[] getBooleanArray(Object session, String name, boolean[] defaultValue);
    /**
     * That implementation can return null here instead of defaultValue.
     */
    public Object[] getObjectArray(Object session, String name, Object[]  defaultValue);
}
