/*
 * Wraps an object name helper call's return value in the inherited m_obj through the one-argument
 * constructor; the no-argument constructor assigns nothing itself.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Response carrying the result of an object name helper call.
 */
public class UamsObjectNameHelperResponse extends UamsAbstractAppResponse{
    static final long serialVersionUID = 868441028885045022L;
    private static final String timeLable = "Sun Jul 11 11:25:43 IDT 2004";

    public UamsObjectNameHelperResponse() {
        super();
    }

    public UamsObjectNameHelperResponse(Object returnValue) {
        super.m_obj = returnValue;
    }

}
