package mellano.uamsimpl.server.storage.sync;

/**
 * This message notifies synchronized servers, that some peer is connecting to. It should tupically be the first sent
 * message
 */
public class ServerUpSyncMessage extends SyncMessage {
   
   /**
    * non-parametrized constructor.
    */
   public ServerUpSyncMessage() { 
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
