/*
 * Pairs a server connection reference with an integer service ID; UamsRemoteTargetImpl finds
 * entries by comparing that reference by identity.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry;

public class UamsTargetEntry extends UamsGenericTargetEntry {

	protected Object serverConnRef;
	protected int m_serviceID;

	public UamsTargetEntry (Object serverRef, int ID) {

		serverConnRef = serverRef;
		m_serviceID = ID;
	}

    /**
     * @see mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry#getServiceID()
     */
    public int getServiceID()
        {return m_serviceID;}

    public Object getServerConnRef()
        {return serverConnRef;}
}
