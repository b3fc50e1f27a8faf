/*
 * Holds a role hierarchy service call's return value in the inherited m_obj; only the one-argument
 * constructor assigns it, while the no-argument one just calls super().
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Response carrying the result of a role hierarchy service call.
 */
public class UamsRoleHierarchyServiceResponse extends UamsAbstractAppResponse {
    static final long serialVersionUID = 6796646436761140606L;
    private static final String timeLable = "Sun Dec 07 17:30:26 IST 2003";

    public UamsRoleHierarchyServiceResponse() {
        super();
    }

    public UamsRoleHierarchyServiceResponse(Object returnValue) {
        super.m_obj = returnValue;
    }

}
