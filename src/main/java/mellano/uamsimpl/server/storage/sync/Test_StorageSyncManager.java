package mellano.uamsimpl.server.storage.sync;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 *  This test class, extending the StorageSyncManager, writes all the messages it sends
 * and receives into a synchronization-log file.
 */
public class Test_StorageSyncManager extends StorageSyncManager
{
   /**
    * the name of the log file to write into, created in the web-servers documents root.
    */
   public final static String LOG_FILE_NAME = "synchronization.log";

   /**
    * the name of the web-servers root in system properties.
    */
   public final static String WWW_ROOT = "webserwer.document.root";

   public final static String SENDER_ROLE = "sender";
   public final static String RECEIVER_ROLE = "receiver";

   PrintStream log;


   /**
    * Constructor - associated the given storage and messanger name,
    * and opens the log for writing.
    *
    * @param SyncStorage s -
    * @param String messanger -
    */
   public Test_StorageSyncManager(SyncStorage s, String messanger){
      super(s, messanger);
      try{
         String wwwRoot = UamsSystem.getProperty(WWW_ROOT, null);
         if(wwwRoot == null)
            throw new Error("Test_StorageSyncManager: " + WWW_ROOT + " should be defined");

         String logName = wwwRoot + "/"  + LOG_FILE_NAME;
         log = new PrintStream(new BufferedOutputStream(new FileOutputStream(new File(logName))));
      }
      catch(Exception e)
      {
         String msg = UamsException.getNestedMessage("Failed to init Test_StorageSyncManager: ", e); 
         System.err.println(msg); 
         throw new Error(msg); 
      }
   }


   /**
    * run - overriden version of wait for incoming message - writes the incoming message to log as received..
    */
   public void run() {
      initRunner();
      while (true) {
         SyncMessage msg = msgAgent.receiveMessage();
         msg.doOn(stor);
         synchronized(log){
            log.println(msg.getKey().toString() + " " + RECEIVER_ROLE);
            log.flush();
         }
         System.out.println(msg.getKey().toString() + " " + RECEIVER_ROLE);
      }
   }


   /**
    * reportDelete - overriden version - sends the delete message and writes it in the log as sent.
    * Like StorageSyncManager.reportDelete, it first waits until the receiver thread has created
    * the messanger, or has failed.
    *
    * @param Object msgObj -
    */
   public void reportDelete(Object msgObj)
   {
      try { awaitMessanger(); } catch (InterruptedException e) {}
      SyncMessage msg = new DelSyncMessage(msgObj);
      msgAgent.sendMessage(msg);
      synchronized(log){
         log.println(msg.getKey().toString() + " " + SENDER_ROLE);
         log.flush();
      }
      System.out.println(msg.getKey().toString() + " " + SENDER_ROLE);
   }
}
