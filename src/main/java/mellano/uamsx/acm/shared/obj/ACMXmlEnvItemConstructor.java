/*
 * Creates an ACMEnvironmentItemImpl named uamsName. When the spec is a UamsObjectHashtableSpec,
 * its Application entry sets the item's scope and its Type entry sets the type. The key entry and
 * every other remaining entry become item properties. The recognized entries are removed from the
 * caller's spec as they are used.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsProperties;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.util.Iterator;

public class ACMXmlEnvItemConstructor implements UamsObjectConstructor {
    public static final String NAME_KEY = "name";    
    public static final String DESCRIPTION_KEY = "Description";
    public static final String APPLICATION_KEY = "Application";
    public static final String TYPE_KEY = "Type";
    public static final String CONNECTION_NAME_KEY = "key";

    public UamsObject newObject(String uamsName, UamsObjectSpec spec) throws UamsIllegalArgumentException, UamsException {

		if (uamsName == null || uamsName.trim().equals("")) throw new UamsIllegalArgumentException("Illegal environment item name.");

 	    String node = uamsName;
    	    UamsProperties props = null;

		if (uamsName == null || uamsName.trim().equals(""))
	             throw new UamsIllegalArgumentException("Illegal user name.");

        // Create environment item
		ACMEnvironmentItemImpl item = new ACMEnvironmentItemImpl(node);

        if (spec instanceof UamsObjectHashtableSpec) {
            UamsObjectHashtableSpec hashSpec = (UamsObjectHashtableSpec) spec;
		
            {  //set explicit properties
                // Starts from any properties the new item already holds, so the spec entries are
                // merged into them rather than replacing them.
                props = item.getProperties();
                if(props == null) props = new UamsProperties();
                String value = (String)hashSpec.get(APPLICATION_KEY);
                if(value != null) {
                    item.setScope(value);	    
                    hashSpec.remove(APPLICATION_KEY);	    
                }
                value = (String)hashSpec.get(TYPE_KEY);
                if(value != null) {
                    item.setType(value);	    
                    hashSpec.remove(TYPE_KEY);	    
                }

                value = (String)hashSpec.get(CONNECTION_NAME_KEY);
                if(value != null) {
                    props.put(CONNECTION_NAME_KEY,value);	    
                    hashSpec.remove(CONNECTION_NAME_KEY);	    
                }

                // Pairs the n-th key with the n-th value, relying on keySet and values to iterate
                // in the same order; a value that is not a String raises ClassCastException.
                Iterator props_iter = hashSpec.keySet().iterator();
                Iterator values_iter = hashSpec.values().iterator();
                String key;
                while(props_iter.hasNext() && values_iter.hasNext()) {
                    key = (String) props_iter.next();
                    props.put(key, (String) values_iter.next());
                }
                // Runs even when no entries are left, so every item built from a hashtable spec
                // gets a non-null property set.
                item.setProperties(props);
            }
        }
        // Any other kind of spec yields an item carrying only its name.
        return item;
    }
}
