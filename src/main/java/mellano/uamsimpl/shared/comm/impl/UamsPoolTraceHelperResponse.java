/*
 * Holds a pool trace helper call's return value in the inherited m_obj, which the one-argument
 * constructor assigns; the no-argument one assigns nothing itself.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Response carrying the result of a pool trace helper call.
 */
public class UamsPoolTraceHelperResponse extends UamsAbstractAppResponse {
    static final long serialVersionUID = 3271569893392372L;
    private static final String timeLable = "Tue Dec 14 10:38:20 IST 2004";

    public UamsPoolTraceHelperResponse() {
        super();
    }

    public UamsPoolTraceHelperResponse(Object returnValue) {
        super.m_obj = returnValue;
    }

}
