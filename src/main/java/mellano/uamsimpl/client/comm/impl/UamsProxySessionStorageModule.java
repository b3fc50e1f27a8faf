/*
 * Session storage proxy module that reuses the object-manager proxy machinery and adds a remote
 * resetIdleTime call on top of it.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionStorageRequest;

public class UamsProxySessionStorageModule extends UamsProxyObjectManagerModule {

    public UamsProxySessionStorageModule() {
        super();
    }

    /**
     * Overrides the service factory inherited from UamsProxyObjectManagerModule, so this module's
     * service is a SessionStorageStub.
     */
    protected UamsService createService() {
        return new SessionStorageStub();
    }

    protected class SessionStorageStub
        extends ObjectManagerStub
        implements UamsSessionStorageService {

        protected SessionStorageStub() {
            super();
        }

        public void resetIdleTime(Object arg0, String arg1)
        throws UamsNotActiveException, UamsException {

            // prepare arguments array
            Object[] args = new Object[] {arg0, arg1};
            // The cast holds because createRequest below returns a UamsSessionStorageRequest; an
            // override returning another request type would make it throw ClassCastException.
            UamsSessionStorageRequest request =
                (UamsSessionStorageRequest)createRequest(args);

            request.setMethodId(UamsSessionStorageRequest.RESET_IDLE);

            // Any result is ignored because this method is void.
            handleRequest(request);

        }

        UamsAbstractRequest createRequest (Object[] args) {

            return new UamsSessionStorageRequest(args);
        }
    }
}
