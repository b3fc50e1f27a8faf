package mellano.uamsimpl.server.storage.sync;

import java.io.Serializable;

/**
 *  This abstract class defines the interface of messages, which are exchanged between synchronized
 * uams-storages. The sync message holds an UamsObject, and the uams storage on the other side performes
 * the corresponding add/set/remove operation on it, based on the type of message.
 * problem with incompatible uamsObject definitions (different schemes) is not handled here.
 */
public abstract class SyncMessage implements Serializable
{
   MessageKey key;
   Object msgObj = null;
   private static long lastMessageID;

   /**
    * The current time in milliseconds, advanced past the last id issued, so no two ids repeat.
    */
   static synchronized long nextMessageID()
   {
      long now = System.currentTimeMillis();
      if (now <= lastMessageID)
         now = lastMessageID + 1;
      lastMessageID = now;
      return now;
   }

   /**
    * Constructore - set message id  to be later assigned id (when send).
    * @param obj object that this message propagates.
    */
   public SyncMessage(Object obj)
   {
      key = new MessageKey( -1);
      msgObj = obj;
   }


   /**
    * Constructore - constructs a message with given id.
    * @param msgId this message ID
    * @param obj object that this message propagates.
    */
   public SyncMessage(long msgId, Object obj)
   {
      key = new MessageKey(msgId);
      msgObj = obj;
   }


   /**
    * setID - set the id of the message to be the id of the sender.
    *
    * @param id long - id number.
    */
   public void setID(long id)
   {
      key.setSenderID(id);
   }


   /**
    * getID - get id of sender.
    *
    * @return long - id.
    */
   public long getID()
   {
      return key.getSenderID();
   }


   public MessageKey getKey()
   {
      return key;
   }


   /**
    * perform the required operation on the UamsObject (add/set/remove)
    * in the given storage.
    * @param SyncStorage stor - storage to perform operation in.
    */
   public abstract void doOn(SyncStorage stor);


   /**
    * MessageKey - identifies a message by its sender and creation time.
    */
   public class MessageKey implements Serializable
   {
      long senderID = -1;
      long messageID = -1;


      /**
       * Constructor - fill in the creartion date(-time), advanced past the last one issued, as the message id, and use the sender in the key.
       * @param senderID the sender ID to use in the key.
       */
      protected MessageKey(long senderID)
      {
         this.senderID = senderID;
         messageID = nextMessageID();
         
      }


      /**
       * setSenderID -
       *
       * @param senderID long -
       */
      protected void setSenderID(final long senderID)
      {
         this.senderID = senderID;
      }


      /**
       * getSenderID -
       *
       * @return long -
       */
      protected long getSenderID()
      {
         return senderID;
      }


      protected boolean isSame(MessageKey mk)
      {
         if ((senderID == mk.senderID) && (messageID == mk.messageID))
            return true;
         return false;
      }


      public int hashCode()
      {
         return ((int)messageID ^ (int)(messageID >> 32)) ^ ((int)senderID ^ (int)(senderID >> 32));
      }


      public boolean equals(Object x)
      {
         if ((x instanceof MessageKey) && isSame((MessageKey)x))
            return true;
         return false;
      }


      public String toString()
      {
         return senderID + "/" + messageID;
      }
   }
}
