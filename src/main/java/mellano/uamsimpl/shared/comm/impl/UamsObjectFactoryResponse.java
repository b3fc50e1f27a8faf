package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Response carrying the result of an object factory call.
 */
public class UamsObjectFactoryResponse extends UamsAbstractAppResponse {


    public UamsObjectFactoryResponse() {
        super();
    }


    /**
     * The identifier becomes the response's result object, stored in m_obj unchanged.
     */
    public UamsObjectFactoryResponse(Object objectUAMSIdentifier) {
        super.m_obj=objectUAMSIdentifier;
    }

}
