/*
 * Replaces getNames with a list built from full objects. It fetches getObjects for the same filter
 * and limit, derives one display string per object, and returns the strings ordered by length in a
 * UamsArrayEnumeration. Every returned object must be both a UamsPropertiesOwner and a Principal.
 */
package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsService;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;

import java.security.Principal;
import java.util.Vector;

public class DisplayableNameObjectManagerModule extends DelegationObjectManagerModule{ 
    
    protected UamsService createService(){
        return new DisplayableNameObjectManager();
    }
    
    protected class DisplayableNameObjectManager extends DelegationObjectManagerModule.DelegationManagerService {
        protected DisplayableNameObjectManager() {super();}
        
        public UamsEnumeration getNames(Object sessId,String filter,long max)
                throws UamsNotActiveException,UamsException{
            UamsEnumeration objects = super.getObjects(sessId,filter,max);
            Vector names = new Vector();
            while( objects.hasMore() ){
                UamsObject object = (UamsObject) objects.next();
                UamsPropertiesOwner owner = (UamsPropertiesOwner) object;
                // The fallback goes from DisplayableName to description to the Principal name. The
                // fallback arguments are evaluated first, so getName is called even when
                // DisplayableName is set.
                String displayableName = (String)owner.getProperty("DisplayableName",
                                            (String)owner.getProperty("description",
                                            ((Principal)object).getName()));
                if( names.size() <= 0 ) names.add(displayableName);
                else{
                    boolean inserted = false;
                    int size = names.size();
                    // keep names ordered by length, shortest first
                    for( int i=0;i<size;i++ )
                        if( ((String)names.elementAt(i)).length() >= displayableName.length() ){
                            // The new name goes before the first entry at least as long, so ties
                            // put the newest first. Inserting xyz into [ab, abcd] gives [ab, xyz,
                            // abcd], and cd then gives [cd, ab, xyz, abcd].
                            names.add(i,displayableName);
                            inserted = true;
                            break;
                        }
                    if( !inserted ) names.add(displayableName);
                }
            }
            return new UamsArrayEnumeration(names.toArray());
        }
    }
}
