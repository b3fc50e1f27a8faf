package mellano.uamsimpl.server.storage.sync.tcp;

import mellano.uamsimpl.server.storage.sync.SyncMessage;

/**
 *  contains SyncMessage and its creation time. It is used in vectors which holds
 * all the not yet sent messages.
 */
class MessageEntry {
   SyncMessage msg;
   long creationTime;

   MessageEntry(SyncMessage msg) {
      this.msg = msg;
      creationTime = System.currentTimeMillis();
   }

   MessageEntry(SyncMessage msg, long time) {
      this.msg = msg;
      creationTime = time;
   }
}
