package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Response carrying the result of a profile call.
 */
public class UamsProfileResponse extends UamsAbstractAppResponse {

    public UamsProfileResponse() {
        super();
    }

    /**
     * The identifier is kept unchanged in m_obj as the result.
     */
    public UamsProfileResponse(Object objectUAMSIdentifier) {
        super.m_obj = objectUAMSIdentifier;
    }

}
