/*
 * Session storage service that combines the object manager contract with UamsService and adds only
 * a per-session idle time reset.
 */
package mellano.uams.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsService;
import mellano.uams.storage.UamsObjectManager;

public interface UamsSessionStorageService extends UamsObjectManager,
                                                   UamsService {
    void resetIdleTime(Object sessionContext, String sessionId) throws UamsException;

 
}
