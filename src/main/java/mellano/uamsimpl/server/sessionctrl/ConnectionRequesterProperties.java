package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsPropertiesReader;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Read-only view over a copy of the requester's properties, so later changes to the caller's table
 * are not seen here.
 */
public class ConnectionRequesterProperties implements UamsPropertiesReader, Serializable, Cloneable {

    Hashtable props = null;

    /**
     * Keeps a copy of the given table.
     *
     * @param  h properties of the connection requester
     */
    public ConnectionRequesterProperties (Hashtable h) {
        // Hashtable.clone is shallow: the table is copied but its values are shared. A null table
        // throws here.
        props = (Hashtable)h.clone();
    }

    /**
     * @param  key
     * @return the property value, or <code>null</code> if absent
     */
    public Object getProperty (String key)  {
        return (props.get(key));
    }

    /**
     * @param     key
     * @param     defaultValue
     * @return    the property value, or <code>defaultValue</code> if absent
     */
    public Object getProperty (String key, Object defaultValue)  {
        Object ans = props.get(key);
        // A Hashtable cannot hold null values, so null here always means the key is absent.
        return (ans==null?defaultValue:ans);
    }
}
