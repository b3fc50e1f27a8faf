/*
 * Exposes the module's configuration properties through a read-only reader service. init stores
 * the properties before creating the service, because the inner reader reads the enclosing
 * module's props field on every call. Every getter ignores the session and passes the caller's
 * default straight through to the matching lookup on the properties object.
 */
package mellano.uamsimpl.shared.service;

import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/** This module exposes UamsSystemPropertiesReader service which reads values from the module configuration properties.
  */
public class SystemPropertiesReaderModule extends UamsAbstractModule
{
    protected UamsService service = null;
    protected UamsConfigProperties props = null;

    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    public void init(UamsModuleManagmentContext modctx, UamsConfigProperties props) throws UamsOperationException
    {
        // Set first because the reader created on the next line reads this field whenever it is
        // called.
        this.props = props;
        service = createService();
    }

    public void terminate() throws UamsOperationException
    {
        // A reader already obtained keeps its link to this module and so sees the cleared props
        // field from here on.
        service = null;
        props = null;
    }

    public UamsService getService()
    {
        return service;
    }

    /** This method creates the service implementation. It can be overriden in descendants */
    protected UamsService createService()
    {
        return new SystemPropertiesReader();
    }

    /** This class is the service implementation */
    protected class SystemPropertiesReader  implements UamsSystemPropertiesReader
    {

        public String getString(Object session, String name, String defaultValue)
        {
            return props.getString(name,defaultValue);
        }

        public int getInt(Object session, String name, int defaultValue)
        {
            return props.getInt(name,defaultValue);
        }

        public float getFloat(Object session, String name, float defaultValue)
        {
            return props.getFloat(name,defaultValue);
        }

        public boolean getBoolean(Object session, String name, boolean defaultValue)
        {
            return props.getBoolean(name,defaultValue);
        }

        public Object getObject(Object session, String name, Object defaultValue)
        {
            return props.getObject(name,defaultValue);
        }

        public String[] getStringArray(Object session, String name, String[] defaultValue)
        {
            return props.getStringArray(name,defaultValue);
        }

        public int[] getIntArray(Object session, String name, int[] defaultValue)
        {
            return props.getIntArray(name,defaultValue);
        }

        public float[] getFloatArray(Object session, String name, float[] defaultValue)
        {
            return props.getFloatArray(name,defaultValue);
        }

        public boolean[] getBooleanArray(Object session, String name, boolean[] defaultValue)
        {
            return props.getBooleanArray(name,defaultValue);
        }

        public Object[] getObjectArray(Object session, String name, Object[] defaultValue)
        {
            try
            {
                return props.getObjectArray(name,defaultValue);
            } catch (UamsNotImplementedException ex)
            {
                // When the properties object does not support object arrays, the result is null
                // rather than the caller's default.
                return null;
            }
        }
    }
}
