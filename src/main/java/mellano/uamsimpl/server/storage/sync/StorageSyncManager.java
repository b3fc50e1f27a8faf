package mellano.uamsimpl.server.storage.sync;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;

import java.util.Date;

/**
 *  This is an implementation of a message based synchronizer between several storage instances.
 */
public class StorageSyncManager implements Runnable {
   protected SyncStorage stor = null;
   protected SyncMessanger msgAgent = null;
   String messangerName = null;
   
   
   /**
    * Constructor - associates the storage object to sync, and the messanger name,
    * which will perform the communication.
    *
    * @param SyncStorage s - the storage to sync.
    * @param ClassName messanger - the messanger which will do the actual sending/receiving.
    */
   public StorageSyncManager(SyncStorage s, String messanger) {
      stor = s;
      this.messangerName = messanger;
      
      ThreadGroup remoteGroup = new InnerRunnersGroup(this, INNER_GROUP_NAME);
      
      Thread t = new Thread(remoteGroup, this);
      t.setDaemon(true);
      t.start();
      
   }
   
   
   /**
    * initRunner - to be called when starting the receiver-thread. 
    * initialize the messanger, and fail if not succeeded. Once it is set, reports
    * waiting for it in reportDelete go on.
    */
   protected void initRunner() {
      try {
         SyncMessanger agent = (SyncMessanger)Class.forName(messangerName).newInstance();
         synchronized (this) {
            msgAgent = agent;
            notifyAll();
         }
      }
      catch(ClassNotFoundException e)
      {
         String msg = UamsException.getNestedMessage("Failed to intialialize messanger class " + messangerName + " : not found.", e); 
         System.err.println(msg); 
         throw new Error(msg);
      }
      
      catch(InstantiationException e)
      {
         String msg = UamsException.getNestedMessage("Failed to intialialize messanger class " + messangerName + " : instantiation.", e); 
         System.err.println(msg); 
         throw new Error(msg);
      }
      
      catch(IllegalAccessException e)
      {
         String msg = UamsException.getNestedMessage("Failed to intialialize messanger class " + messangerName + " : illegal access.", e); 
         System.err.println(msg); 
         throw new Error(msg);
      } 
      catch(Exception e)
      {
         String msg = UamsException.getNestedMessage("Failed to intialialize messanger class " + messangerName, e); 
         System.err.println(msg); 
         throw new Error(msg);
      } 
   }
   
   
   /**
    * run - endless receiver-of-updates  loop. Should be run in a dedicated thread.
    */
   public void run() {
      initRunner();
      while (true) {
         SyncMessage msg = msgAgent.receiveMessage();
         msg.doOn(stor);
      }
   }
   
   
   /**
    * reportChange - process a report about new UamsObject change. Treat it as an ordinary delete, since
    * it is only important that the given object is updated in other servers.
    * @param Object msgObj - the new obj set in the storage.
    * @throws UamsException - if the egen object is unknown to this storage OR
    * if there is a problem in propagating the change to the peers.
    */ 
   public void reportChange(Object msgObj) throws UamsException {
      reportDelete(msgObj);
   }
   
   
   /**
    * reportNew - new objects are not propagated; does nothing.
    */
   public void reportNew(Object msgObj) throws UamsException {
   }
   
   
   /**
    * awaitMessanger - waits until the receiver thread has created the messanger, or has failed.
    */
   protected synchronized void awaitMessanger() throws InterruptedException {
      while (msgAgent == null && innerThrown == null)
         wait();
   }


    /**
     * reportDelete - process a report about new UamsObject deletion in local storage.
     * Waits until the receiver thread has created the messanger, or has failed.
     * @param Object msgObj - the new obj set in the storage.
     * @throws UamsException - if the receiver thread has failed.
     */ 
   public void reportDelete(Object msgObj) throws UamsException {   
      
      try {
         awaitMessanger();
      }
      catch (InterruptedException e) {
         throw new UamsOperationException(UamsException.getNestedMessage(getClass().getName() + ": interrupted while waiting for the messanger", e));
      }
      if(innerThrown != null)
      {
         String trace = UamsException.getNestedMessage(getClass().getName() + ": failed in inner thread at " + (new Date(failureTime)).toString(),  innerThrown);
         System.out.println(trace); 
         throw new UamsOperationException(trace);
      }
      
      msgAgent.sendMessage(new DelSyncMessage(msgObj));
   }      
   
   /**
    * thread group recording the failure of the receiver thread in its manager.
    */
   static class InnerRunnersGroup extends ThreadGroup
   {
      private final StorageSyncManager manager;


      public InnerRunnersGroup(StorageSyncManager manager, String name)
      {
         super(name);
         this.manager = manager;
      }


      public InnerRunnersGroup(StorageSyncManager manager, ThreadGroup parent, String name)
      {
         super(parent, name);
         this.manager = manager;
      }


      public void uncaughtException(Thread thread, Throwable e)
      {
         manager.failureTime = System.currentTimeMillis();
         System.out.println("Failure in thread " + thread + " : " + e);
         e.printStackTrace();
         synchronized (manager) {
            manager.innerThrown = e;
            manager.notifyAll();
         }
         destroy();
      }
   }
   
   Throwable innerThrown = null;
   long failureTime = -1;
   static final String INNER_GROUP_NAME = "Sync.Inner.Group";
}
