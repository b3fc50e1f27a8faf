/*
 * Namespace object that also owns properties; it declares no methods of its own.
 */
package mellano.uams.obj;

import mellano.uams.UamsObject;
import mellano.uams.UamsPropertiesOwner;

public interface UamsNamespace extends UamsObject,
                                       UamsPropertiesOwner {
        
}
