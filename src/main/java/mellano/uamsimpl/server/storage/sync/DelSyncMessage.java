package mellano.uamsimpl.server.storage.sync;

/**
 *  This message acts as a delete-instruction for an UamsObject. When it's doOn
 * method is invoked it performs the delete operation on it's uamsobject
 * in the relevant storage.
 */
public class DelSyncMessage extends SyncMessage {

   /**
    * construct a new delete message for the given UamsObj.
    * @param obj object to delete.
    */
   public DelSyncMessage(Object obj) {
      super(obj);
   }


   /**
    * construct a new delete message for the given UamsObj.
    * @param msgId id of new message.
    * @param obj object to delete.
    */
   public DelSyncMessage(long msgId, Object obj) {
      super(msgId, obj);
   }


   /**
    * perform delete of an UamsObject in the given storage
    * @param stor storage
    */
   public void doOn(SyncStorage stor) {
      stor.removeObject(msgObj);
   }
}
