package mellano.uamsimpl.server.storage.sync;

/**
 * This message notifies synchronized servers, that some peer is intentionally disconnecting from the
 * synchronisation pool
 */
public class ServerDownSyncMessage extends SyncMessage {
   
   /**
    * non-parametrized constructor.
    */
   public ServerDownSyncMessage() { 
      super(null);
      
   }
   
   
   /**
    * doOn - does nothing for this message.
    *
    * @param SyncStorage stor - 
    */
   public void doOn(SyncStorage stor) 
   { 
      ;
   } 
}
