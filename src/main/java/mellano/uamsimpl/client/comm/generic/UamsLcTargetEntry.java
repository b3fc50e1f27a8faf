/*
 * Target entry built on UamsTargetEntry that can set a connection status when constructed and
 * compares entries by server connection reference alone.
 */
package mellano.uamsimpl.client.comm.generic;

import mellano.uamsimpl.client.comm.impl.UamsTargetEntry;

public class UamsLcTargetEntry extends UamsTargetEntry{
    public UamsLcTargetEntry(Object serverConnRef){
      // Without a given service ID, the entry gets -1.
      super(serverConnRef,-1);
    }
    public UamsLcTargetEntry(Object serverConnRef, int serviceID){
      super(serverConnRef,serviceID);
    }

    public UamsLcTargetEntry(Object serverConnRef, int serviceID, int connStatus){
      // The reference must be an ObjectConnection, because the status is set through that
      // interface.
      super(serverConnRef,serviceID);
      ((ObjectConnection)this.serverConnRef).setConnectionStatus(connStatus);
    }

    public void setServiceID(int serviceID){
      m_serviceID = serviceID;
    }

    /**
     * The service ID plays no part in equality.
     */
    public boolean equals(Object o){
      return getServerConnRef().equals(((UamsLcTargetEntry)o).getServerConnRef());
    }
  }
