package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.server.sessionctrl.ConstantsAccessor;

import java.util.Date;

/** 
 *
 *   cleanes expired sessions. runs as process or daemon
 */

public class StorageCleaner {

   //the following properties specifies the time
   // in seconds to sleep between next session catch  operation
   public static  final String SESSION_STORAGE_CLEANER_SLEEP_PN = "session.cleaner.sleep";
   /**
    * In seconds; multiplied by 1000 into milliseconds.
    */
   protected static final int DEFAULT_SESSION_STORAGE_CLEANER_SLEEP = 60; //seconds

   public static final String CLEANER_IS_DAEMON_PN = "session.cleaner.isdaemon";
   protected static boolean DEFAULT_CLEANER_IS_DAEMON = false; 

    protected long expirationTimeout;
    protected long sleepTime = -1;
    protected UamsSessionCtrlService service = null;

    //the following property defines max number of sessions
    // to perform a cleaning operation on
    protected static final int max = 5000;



     /**
      * Runs one cleaner thread. If it is a daemon, the JVM may exit as soon as main returns,
      * unless another non-daemon thread is alive.
      */
     public static void main(String args[]) throws Exception {
         StorageCleaner cleaner = new StorageCleaner();
         Thread thread = new Thread(cleaner.getRunnable());
         if( UamsSystem.getPropertyBoolean(CLEANER_IS_DAEMON_PN, DEFAULT_CLEANER_IS_DAEMON)  ){
             thread.setDaemon(true);
         }
         thread.start();
     }


     //ctor
     public StorageCleaner() throws Exception {
         service = UamsSessionCtrl.getSessionCtrlService();
         expirationTimeout = ConstantsAccessor.getPostExpirationTimeout( );
         // For example, 60 gives 60000 ms between passes. The product is computed in int, so
         // values above 2147483 seconds overflow.
         sleepTime = 1000*(UamsSystem.getPropertyInt(SESSION_STORAGE_CLEANER_SLEEP_PN, 
                                          DEFAULT_SESSION_STORAGE_CLEANER_SLEEP));

     }


   //make the cleaner act in multi-thread environment
  public Runnable getRunnable(){
        // Values are captured when the runnable is created; later field changes do not affect it.
        final long local_expirationTimeout = expirationTimeout;
        final long local_sleepTime = sleepTime;
        final UamsSessionCtrlService local_service = service;


       return new Runnable(){
          public void run(){
            // The loop never exits. The thread ends only with the JVM.
            while(true){

              // #1 compute expiration timeout
              // each session with livetime  <= (currenttime - expiration timeout)
              // i.e. older not then expiration timeout, must be removed

              long currTime = System.currentTimeMillis();
              // Matches sessions whose expiration is at or before now minus the timeout. For
              // example, now 10000000 and timeout 3600000 give "(expiration <= 6400000)".
              String filter = new StringBuffer()
                  .append("(expiration <= ")
                  .append( currTime - local_expirationTimeout)
                  .append(')')
                  .toString();

              System.out.println("Session storage cleaner: cleaning for: "+
                  new Date( currTime - local_expirationTimeout ) );

              //  #2 retrieve enumeration of expired sessions to delete
              //then for each do delete
              try{
                  // Takes at most max (5000) sessions per pass; the rest wait for a later pass.
                  UamsEnumeration en = service.getSessions(null, filter, max);
                  while( en.hasMore()){
                      // the service may give session names or sessions
                      Object sess = en.next();
                      //now just delete session
                      local_service.closeSession(null, (sess instanceof UamsSession) ? ((UamsSession)sess).getName() : (String)sess);
                  }
              }catch(Exception e){
                  // A failure ends only the current pass; the loop continues after sleeping.
                  System.out.println("#--#--#--#--#--#--#--#--#--#--#--#--#");
                  System.out.println("StorageCleaner: "+e);
                  e.printStackTrace();
                  System.out.println(" Trying to keep.. ");
                  System.out.println("#--#--#--#--#--#--#--#--#--#--#--#--#");
              }
              //now sleep wanted time
              try{
                 // An interrupted sleep is ignored and the loop continues.
                 Thread.sleep(local_sleepTime);
              } catch(Exception e){
              }  // end of try-catch
            } // end of loop
          } // end of run
       }; // end of inner class definition
 } // end of getRunnable

}
