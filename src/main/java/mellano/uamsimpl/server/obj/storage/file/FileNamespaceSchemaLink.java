package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.obj.UamsNamespace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Implementation of the Uams schema interface which stores all UAMS
 *  objects in a flat table of key->values pairs. The interface does not
 *  include any synchronization so it must be synchronized by the storage.
 */
public class FileNamespaceSchemaLink extends FileObjectSchemaLink {
    
	
    public static final String NAMESPACE_CLASS_NAME = "mellano.uams.obj.UamsNamespace";



    /**
     *  Get an UAMS object from the hashtable storage.
     */
    public UamsObject getObject(Hashtable store, String key) throws UamsNotFoundException, UamsException {

        if (!containsObject(store, key)) {
            throw new UamsNotFoundException("Object " + key + " was not found.");
        }

		UamsNamespace ns = (UamsNamespace) factory.newObject(session, key, getType(NAMESPACE_CLASS_NAME));

        Enumeration e = store.keys();
        String propKey = null;
        UamsProperties props = null;
        String propClass = (String) store.get(key + ".properties.class");

        if (propClass != null) {
            try {
                Class cls = Class.forName(propClass);
                props = (UamsProperties) cls.newInstance();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(exc));
            }

            ns.setProperties(props);
            propKey = key + ".properties.data.";
        }

        // Now read in all properties
        while (e.hasMoreElements()) {
            String nextKey = (String) e.nextElement();

            try {
                if (props != null && nextKey.startsWith(propKey)) {
                	props.put(nextKey.substring(propKey.length()), 
                		readProperty((String) store.get(nextKey)));
                }

            } catch (Exception e1) {
    			String mes = UamsException.getNestedMessage(e1);
    			System.out.println(mes);
    			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, mes);    
			}
        }

        return ns;
    }


	/**
	 *  Set an UAMS object into the hashtable storage.
	 */
	public void setObject(Hashtable store, UamsObject obj) throws UamsException {

		String key = obj.getName();
		UamsPropertiesOwner ns = null;

        try {
            ns = (UamsNamespace) obj;
        } catch (ClassCastException cce) {
            throw new UamsIllegalArgumentException(UamsException.getNestedMessage(
                    "Object " + key + " is not a UamsNamespace.", cce));
        }

        if (containsObject(store, key)) {
            removeObject(store, key);
        }

	// First a flag that we have such an object

	store.put(key + ".nsid", key);

        // Store all properties along with the class names. Properties
        // are stored under a namespace named after the object key name.

        String propKey = key + ".properties.data.";
        Hashtable props = ns.getProperties();
        String propClass = null;

        if (props != null) {
            propClass = props.getClass().getName();
            store.put(key + ".properties.class", propClass);
            Enumeration e = props.keys();

            while (e.hasMoreElements()) {
                try {

                        // Store the property value in its string form

                        Object nextKey = (String) e.nextElement();
                        store.put(propKey + nextKey, writeProperty(props.get(nextKey)));

                } catch (Exception e1) {
        			String mes = UamsException.getNestedMessage(e1);
        			System.out.println(mes);
        			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, mes);    
                }

            }
        }
	}



	/**
	 *  Remove an UAMS object from the storage.
	 */
    public void removeObject(Hashtable st, String key) throws UamsOperationException, UamsNotFoundException {
        if (!containsObject(st, key)) {
            throw new UamsNotFoundException("User " + key + " was not found.");
        }
        Enumeration e = st.keys();
        while (e.hasMoreElements()) {
            String nextKey = (String) e.nextElement();

            if (nextKey.equals(key + ".nsid") || nextKey.equals(key + ".properties.class")
                    || nextKey.startsWith(key + ".properties.data.")) {
                st.remove(nextKey);
            }
        }
    }

	/**
     *  Get a names of UAMS objects in the storage fit to the filter.
     */
    public Enumeration getNames(Hashtable store, String filter) throws UamsOperationException {
        Enumeration e = store.keys();
        Vector names = new Vector();
        String suffix = ".nsid";

        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            if (key.endsWith(suffix)) names.add(key.substring(0, key.length() - suffix.length()));
        }

        return names.elements();
    }


	boolean containsObject(Hashtable st, String key) {
		return st.get(key + ".nsid") != null;
	}

}
