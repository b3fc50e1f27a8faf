package mellano.uamsimpl.server.storage.sync.tcp;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.storage.sync.IMHereSyncMessage;
import mellano.uamsimpl.server.storage.sync.ServerDownSyncMessage;
import mellano.uamsimpl.server.storage.sync.ServerUpSyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessanger;

import java.util.Vector;

/**
 *  This class implements messanger connecting to a coordinator via tcp-socket. It uses the send-port
 * to send any message, and the receive-port to receive messages.
 * When sending it queues the message, and a pool of threads sends the queued messages.
 * When receiving it simply blocks until a new message arrives, and the connection doesn't seem to be broken.
 * if it is, it re-establishes the connection and continues.
 */
public class CacheSyncTCPMessanger extends SyncMessanger implements Runnable
{

   /**
    * the property by which the port number is set (default - DEFAULT_UAMS_CACH_COORDINATOR_PORT).
    */
   public static String UAMS_CACH_COORDINATOR_PORT =
       "cache.syncronization.messanger.send.port";

   /**
    *  the default port number for sending messages to the coordinator.
    */
   public static int DEFAULT_UAMS_CACH_COORDINATOR_PORT = 8888;

   /**
    * the property by which the network address to send messages to.
    * the default value is DEFAULT_UAMS_CACH_COORDINATOR_ADDR
    */
   public static String UAMS_CACH_COORDINATOR_ADDR =
       "cache.syncronization.messanger.send.url";

   /**
    * the default value for the target network host to send messages to.
    */
   public static String DEFAULT_UAMS_CACH_COORDINATOR_ADDR = "localhost";

   /**
    * the property by which the multicast port number is set (default - DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_PORT).
    */
   public static String UAMS_CACH_COORDINATOR_MULTICAST_PORT =
       "cache.syncronization.messanger.receive.port";

   /**
    *  the default multicast port number.
    */
   public static int DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_PORT = 7778;

   /**
    * the property by which the network multicast address to receive messages from.
    * the default value is DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_ADDR
    */
   public static String UAMS_CACH_COORDINATOR_MULTICAST_ADDR =
       "cache.syncronization.messanger.receive.url";

   /**
    * the default value for the network host to receive messages from.
    */
   public static String DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_ADDR = "localhost";

   /**
    * UAMS_CACH_SYNC_RETRIES - property name holding maximum number of re-tries (if failed on last try),
    * before declaring failed-transaction and giving up.
    */
   public static String UAMS_CACH_SYNC_RETRIES =
       "cache.syncronization.messanger.retries";

   /**
    *  the default maximum number of retries.
    */
   public static int DEFAULT_UAMS_CACH_SYNC_RETRIES = 3;


   /**
    * UAMS_CACH_SYNC_RETRANSMITS_POOL - property name holding the number of sending threads.
    */
   public static String UAMS_CACH_SYNC_RETRANSMITS_POOL =
       "cache.syncronization.messanger.retransmit.pool";

   /**
    *  the default number of sending threads is 1.
    */
   public static int DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_POOL = 1;


   /**
    * UAMS_CACH_SYNC_RETRANSMITS_DELAY - property name holding time to wait before retransmitting
    * a message.
    */
   public static String UAMS_CACH_SYNC_RETRANSMITS_DELAY =
       "cache.syncronization.messanger.retransmit.delay";

   /**
    *  the default time to wait before retransmitting.
    */
   public static int DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_DELAY = 1;


   /**
    * UAMS_COORD_IMHERE_MSG_INTERVAL - the time (in seconds) after which an ImHere message is sent, if no other messages are send
    *  to keep the connection alive.
    */
   public static String UAMS_COORD_IMHERE_MSG_INTERVAL =
       "cache.syncronization.imhere.timeout";

   /**
    * the default time after which an ImHere message is sent is 60 seconds.
    */
   public static int DEFAULT_UAMS_COORD_IMHERE_MSG_INTERVAL = 60;

   int retries;
   long delay;

   long imHereTimeout;

   TCPMessanger tcpMessanger;

   Vector toBeSent = null;


   /**
    * constructor. initialize properties, create messanger and launch threads.
    * should fail if not succeeded to construct messanger!!
    */
   public CacheSyncTCPMessanger()
       throws UamsException
   {
      int port = UamsSystem.getPropertyInt(
          UAMS_CACH_COORDINATOR_PORT, DEFAULT_UAMS_CACH_COORDINATOR_PORT);

      String addr = UamsSystem.getProperty(
          UAMS_CACH_COORDINATOR_ADDR, DEFAULT_UAMS_CACH_COORDINATOR_ADDR);

      int multicastPort = UamsSystem.getPropertyInt(
          UAMS_CACH_COORDINATOR_MULTICAST_PORT, DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_PORT);

      String multicastAddr = UamsSystem.getProperty(
          UAMS_CACH_COORDINATOR_MULTICAST_ADDR, DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_ADDR);


      this.retries = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRIES, DEFAULT_UAMS_CACH_SYNC_RETRIES);
      this.delay = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRANSMITS_DELAY, DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_DELAY);
      int poolSize = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRANSMITS_POOL, DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_POOL);

      this.imHereTimeout = 1000 * UamsSystem.getPropertyInt(UAMS_COORD_IMHERE_MSG_INTERVAL, DEFAULT_UAMS_COORD_IMHERE_MSG_INTERVAL);

      /*construct a messanger*/
      for (int i = 0; i < retries; i++)
      {
         try
         {
            tcpMessanger = new TCPMessanger(addr, port, multicastPort);
         }
         catch (Exception e)
         {
            System.out.println((i + 1) + " attempt: Failed to initiate TCPMessanger" + e.toString());
            e.printStackTrace();
            tcpMessanger = null;
            try
            {
               Thread.sleep(delay);
            }
            catch (InterruptedException ie)
            {
            };
            continue;
         }
         break;
      }

      if (tcpMessanger == null)
         throw new UamsOperationException("Finally failed to start TCPMessanger");

      toBeSent = new Vector();

      /*create the sending threads pool*/
      for (int i = poolSize; i != 0; --i)
      {
         Thread t = new Thread(this);
         t.setDaemon(true);
         t.start();
      }
   }



  /**
    * used upon finalize to send a ServerDownSyncMessage, IF THE INTERNAL STRUCTUE IS OK TO DO SO!
    */
   public void finalize() {
      try{
         sendMessage(new ServerDownSyncMessage()); 
      }
      catch(Exception e)
      {
         System.out.println("Failed to send SerVerDown message");
      }

      try{ 
         super.finalize(); 
      }
      catch(Throwable e)
      {
         System.out.println("Failed to finalize " + getClass().getName());
      }
   }
 
   

   /**
    * sendMessage - adds the given message to the to-be-sent list and weaks the thread listening
    * to that list.
    * @param SyncMessage msg - message to send.
    */
   public void sendMessage(SyncMessage msg) {
      synchronized (toBeSent) {
         toBeSent.addElement(msg);
         toBeSent.notify();
      }
   }


   /**
    * run - of a thread listening to the to-be-sent list.
    * <br/>
    * If the list is empty, the thread waits on it for up to imHereTimeout and then sends an
    * IMHereMessage; otherwise the first message of the list is sent.
    * Sending is retried; after the last failed retry the thread stops with an Error.
    */
   public void run() {
      SyncMessage toSend = null;
      boolean hasMessage;
      do {
         hasMessage = false;
         synchronized (toBeSent) {
            if (toBeSent.size() == 0) {
               try {
                  toBeSent.wait(this.imHereTimeout);
               }
               catch (Exception e) {
                  hasMessage = true; 
               }
            }
            else { 
               hasMessage = true; 
            }
         }

         if(hasMessage) {
            synchronized (toBeSent) {
               if (toBeSent.size() == 0)
                  continue;
               toSend = (SyncMessage)toBeSent.elementAt(0);
                  toBeSent.removeElementAt(0);
            }
         }
         else
             toSend = new IMHereSyncMessage();

         /*send the message, re-sending if needed*/
         int times = 0;
         for (times = 0; times < retries; times++) {
            {
               try {
                  tcpMessanger.sendMessage(toSend);
               }
               catch (Exception e) {
                  System.out.println((times + 1) + " attempt: Failed to send message: " + e.toString());
                  e.printStackTrace();
                  try {
                     Thread.sleep(delay);
                  }
                  catch (InterruptedException e1) {}

                  try {
                     tcpMessanger.resetConnection();
                  }
                  catch (Exception ex) {}
                  continue;
               }
               break;
            }
         }

         if (times == retries) {
            System.out.println("Finally failed to send message");
            throw new Error("\n===========================================\n" +
                            "Running interrupted: due to consistent error " +
                            "\n===========================================");
            
         }

         toSend = null;
      }
      while (true);
   }


   /**
    * receiveMessage - wait for a message to arrive to the group, skipping IMHere messages.
    * @return SyncMessage - the next soonest arriving message. Several subsequent calls
    * may return the same message.
    */
   public SyncMessage receiveMessage()
   {
      SyncMessage msg = null;
      int times = 0;
      for (times = 0; times < retries; times++) {
         {
            try
            {
               while((msg = tcpMessanger.receiveMessage()) instanceof IMHereSyncMessage);               
            }
            catch (Exception e) {
               System.out.println( (times + 1) + " attempt: Failed to receive message: " + e.toString());
               e.printStackTrace();
               try {
                  Thread.sleep(delay);
               }
               catch (InterruptedException e1) {}

               try {
                  tcpMessanger.resetConnection();
               }
               catch (Exception ex) {}
               continue;
            }
            break;
         }
      }
      if (msg == null) {
         System.out.println("Finally failed to receive message");
         throw new Error("Finally failed to receive message");
      }
      return msg;
   }


   /**
    * test entry point - sends a ServerUp message and prints every received message.
    *
    * @param String[] arg -
    */
   public static void main(String[] arg) throws Exception{
      
      long period = Integer.parseInt(arg[0]);
      period *= 1000;
      
      CacheSyncTCPMessanger cache1 = new CacheSyncTCPMessanger();
      new Thread(cache1.getRunner()).start();
      
      SyncMessage msg = new ServerUpSyncMessage();
      cache1.sendMessage(msg);
      
      System.out.println("main sent msg : " + msg);
   }
   
   private Runnable getRunner(){
      return new Runnable(){
         public void run(){
            while(true){
               SyncMessage orig = receiveMessage();
               System.out.println("main:  : GOT MSG #" + orig);
            }
         }
      };
   }
}
