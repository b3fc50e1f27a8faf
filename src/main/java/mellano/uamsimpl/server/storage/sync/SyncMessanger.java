package mellano.uamsimpl.server.storage.sync;

import mellano.uamsimpl.shared.utils.LRUTable;

import java.util.Hashtable;

/**
 *  This is a message service to be used for broadcast messaging between UAMS-centeral servers
 *  (and probably UAMS-notification servers as well). It is advised that the messanger
 * perform periodic keep-alive messages inorder to monitor the status of the wholle service.
 * However, this is considered to be messanger matter and not part of the abstract spec.
 */
public abstract class SyncMessanger
{
   /**
    * sendMessage - send a message to all members of the group.
    * @param SyncMessage msg - message to send.
    */
   public abstract void sendMessage(SyncMessage msg);


   /**
    * receiveMessage - wait for a message to arrive to the group.
    * @return SyncMessage - the next soonest arriving message. Several subsequent calls
    * may return the same message.
    */
   public abstract SyncMessage receiveMessage();


   private static Hashtable groups_t = null;

   /**
    * getGroupId - get (an existing or unique generate a new id) group number associated with
    * a given group name.
    *
    * @param sGroupName String -
    * @return long -
    */
   public synchronized static long getGroupId(String sGroupName)
   {
      if (groups_t == null)
         groups_t = new Hashtable();

      Long G = (Long)groups_t.get(sGroupName);
      if (G == null)
      {
         G = new Long(SyncMessage.nextMessageID());
         groups_t.put(sGroupName, G);
      }
      return G.longValue();
   }

   private static LRUTable messages_t = null;
   private static int DEFAULT_KEPT_MESSAGES = 200;

   /**
    * registerMessage - register a messageKey and check that the message was not previous processed.
    * @param SyncMessage msg - the message to check.
    * @return boolean - whether that message was never seen in here.
    */
   public synchronized static boolean registerMessage(SyncMessage msg)
   {
      if (messages_t == null)
         messages_t = new LRUTable(DEFAULT_KEPT_MESSAGES);

      SyncMessage.MessageKey mk = msg.getKey();
      if (messages_t.get(mk) != null)
      {
         return false;
      }
      else
      {
         messages_t.put(mk, mk);
         return true;
      }
   }
}
