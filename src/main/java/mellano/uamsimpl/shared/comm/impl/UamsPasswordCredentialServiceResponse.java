/*
 * Holds a password credential service call's return value in the inherited m_obj, assigned by the
 * one-argument constructor; the no-argument one only calls the superclass constructor.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Response carrying the result of a password credential service call.
 */
public class UamsPasswordCredentialServiceResponse extends UamsAbstractAppResponse{
    static final long serialVersionUID = -5772659892040573288L;
    private static final String timeLable = "Thu Nov 20 18:22:38 IST 2003";

    public UamsPasswordCredentialServiceResponse() {
        super();
    }

    public UamsPasswordCredentialServiceResponse(Object returnValue) {
        super.m_obj = returnValue;
    }

}
