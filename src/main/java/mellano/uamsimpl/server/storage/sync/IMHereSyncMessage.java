package mellano.uamsimpl.server.storage.sync;

/**
 * Keep-alive message, sent when there is nothing else to send.
 */
public class IMHereSyncMessage extends SyncMessage {
   
   /**
    * non-parametrized constructor.
    */
   public IMHereSyncMessage() { 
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
