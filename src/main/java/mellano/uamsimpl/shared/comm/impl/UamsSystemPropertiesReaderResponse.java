/*
 * Holds a system properties reader call's return value in the inherited m_obj; the one-argument
 * constructor assigns it and the no-argument one only calls super().
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Response carrying the result of a system properties reader call.
 */
public class UamsSystemPropertiesReaderResponse extends UamsAbstractAppResponse {
    static final long serialVersionUID = -863824800848676018L;
    private static final String timeLable = "Thu Aug 14 18:05:52 IDT 2003";

    public UamsSystemPropertiesReaderResponse() {
        super();
    }

    public UamsSystemPropertiesReaderResponse(Object returnValue) {
        super.m_obj = returnValue;
    }

}
