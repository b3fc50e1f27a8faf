package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Response carrying the result of an object manager call.
 */
public class UamsObjectManagerResponse extends UamsAbstractAppResponse {
    /**
     * Java serialization checks this value; changing it breaks exchange with peers using the old
     * one.
     */
    static final long serialVersionUID = -6536964716698939516L;
    public UamsObjectManagerResponse(Object returnValue) {
        super.m_obj = returnValue;
    }

    public UamsObjectManagerResponse() {
        super();
    }

}
