/*
 * An object policy that PolicyObjectManagerModule initializes with its context and properties.
 */
package mellano.uamsimpl.server.obj.storage.policy;

import mellano.uams.UamsObjectPolicy;
import mellano.uamsimpl.shared.utils.UamsInitializable;

public interface InitializableObjectPolicy 
			extends UamsObjectPolicy, UamsInitializable
{
    
}
