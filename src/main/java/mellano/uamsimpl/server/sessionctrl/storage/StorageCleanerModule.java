/*
 * Periodically closes sessions whose expiration lies more than a configured grace period in the
 * past. init resolves the session control service by name, optionally loads an event bundle and
 * reads the grace period, sleep interval and quiet flag; activate then starts the Cleaner loop on
 * a daemon thread. Each pass asks the service for expired sessions in batches, closes each one,
 * reports it when events are configured, then sleeps. terminate only sets a volatile flag that the
 * loop checks at the top of each pass, so a running pass and its sleep finish first.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Date;

/** 
 *
 *   cleanes expired sessions in a daemon thread
 */

public class StorageCleanerModule extends UamsAbstractModule {

   /**
    * Name looked up in the module context in init; a missing name or an empty lookup result stops
    * init with an exception.
    */
   public static  final String PN_SESSCTRL_SERVICE = "session_ctrl.service";
   protected UamsSessionCtrlService sessCtrService = null;
   /**
    * Passed as the secret to every session control call the cleaner makes.
    */
   protected Object m_secret = null;


    //events bundle
    public static final String PN_EVENT_BUNDLE    = "event.bundle";
    protected UamsEvents logEvents = null;

   public static final String PN_POSTEXPIRATION_TIMEOUT = "postexpiration.timeout";
   /**
    * Grace period in seconds, one hour by default; the filter subtracts it after converting to
    * milliseconds.
    */
   protected int DEFAULT_POSTEXPIRATION_TIMEOUT = 1*60*60;

   public static final String PN_CLEANER_SLEEP = "cleaner.sleep";
   /**
    * Seconds between passes; init multiplies by 1000 so sleepTime holds milliseconds.
    */
   protected int DEFAULT_CLEANER_SLEEP = 60; // default 60 seconds

   public static final String PN_RUN_QUIET = "run.quiet";
   protected  boolean DEFAULT_RUN_QUIET = false; 


    //the following property defines max number of sessions
    // to perform a cleaning operation on
    protected int MAX_FETCH = 1000;
    //
    protected int sleepTime;
    protected int postExpirationTimeout;
    protected boolean runQuiet;
    /**
     * volatile so the flag set by terminate on the caller's thread is seen by the cleaner thread.
     */
    protected volatile boolean isTerminated  = false;




 //  //////////////////////////////////////////////////
   public  UamsModuleDescriptor introduce(){
     return null;
   }


   public void init(UamsModuleManagmentContext UamsMmCtx,
                    UamsConfigProperties props) throws UamsOperationException {

         String serviceName = props.getString(PN_SESSCTRL_SERVICE, null);
         if( serviceName == null ){
             throw new UamsConfigurationException("not configured: " + PN_SESSCTRL_SERVICE);
         }
         sessCtrService = (UamsSessionCtrlService)UamsMmCtx.lookup( serviceName );
         if( sessCtrService == null ) {
             throw new UamsOperationException("session_ctrl service not found: "+serviceName);
         }
         //logger
         String tmpBundleName = props.getString(PN_EVENT_BUNDLE, null);
         if(tmpBundleName != null ) {
            try{
                // A bundle that cannot be loaded fails init instead of letting the cleaner run
                // without events.
                logEvents = (UamsEvents)UamsLogEventBundle.getBundle(tmpBundleName);
            }catch (Exception e){
               System.out.println("failed: " + e);
               e.printStackTrace();
               throw new UamsOperationException( e.toString() );
            }
         }
         this.postExpirationTimeout = props.getInt( PN_POSTEXPIRATION_TIMEOUT,
                                                    DEFAULT_POSTEXPIRATION_TIMEOUT);
         // With the default, 60 seconds becomes 60000 ms for Thread.sleep.
         this.sleepTime = 1000 * (props.getInt( PN_CLEANER_SLEEP,DEFAULT_CLEANER_SLEEP));
         this.runQuiet = props.getBoolean( PN_RUN_QUIET, DEFAULT_RUN_QUIET);
         // Reset here so a module initialised again after terminate lets its next cleaner thread
         // run.
         isTerminated = false;
   }



   public void activate() throws UamsOperationException{
        super.activate();
        //create the Cleaner runnable
        Cleaner c = createCleaner();
        Thread t = new Thread(c);
        // As a daemon, the cleaner thread does not keep the JVM alive on its own.
        t.setDaemon(true);
        t.start();
   }


   public void terminate() throws UamsOperationException{
       isTerminated = true;
   }

   public UamsService getService(){
       return null;
   }


   //make the cleaner act in multi-thread environment
   protected Cleaner createCleaner(){
        return new Cleaner();
    }


  protected class Cleaner implements Runnable{
    public void run(){
      // m_active comes from the base module; the loop also stops once terminate has set
      // isTerminated.
      while( m_active && !isTerminated ){

        // #1 compute expiration timeout
        // each session with livetime  <= (currenttime - expiration timeout)
        // i.e. older not then expiration timeout, must be removed
        long currTime = System.currentTimeMillis();

        // With the default 3600-second grace and now at 10000000 ms the filter is (expiration <=
        // 6400000); the 1000L keeps the multiplication in long arithmetic.
        String filter = new StringBuffer()
            .append("(expiration <= ")
            .append( currTime - postExpirationTimeout * 1000L)
            .append(')')
            .toString();

        if( runQuiet == false ) {
         System.out.println("<< UAMS >> Session storage cleaner: cleaning for: "+
                new Date(currTime - postExpirationTimeout * 1000L) );
        }

        // --  get the objects
        //  #2 retrieve enumeration of expired sessions to delete
        //then for each do delete
        try{
          int fetched = 0;
          // A full batch of MAX_FETCH sessions triggers another query, so a backlog larger than
          // one batch is worked through in the same pass; a shorter batch ends it.
          do {
              fetched = 0;
              UamsEnumeration en = sessCtrService.getSessions( m_secret, filter, MAX_FETCH);
              while( en.hasMore()){
                  Object obj = en.next();
                  String sessName = null;
                  // The service may enumerate names or session objects; both reduce to the session
                  // name passed to closeSession.
                  if( obj instanceof String) {
                     sessName =   (String)obj;
                  } else {
                     sessName = ((UamsSession)obj).getName();
                  }
                  sessCtrService.closeSession(m_secret, sessName );
                  if( logEvents !=  null ) {
                      // Reporting failures are logged and swallowed so they do not stop the
                      // remaining closes.
                      try {
                           logEvents.reportSESSIONS_CLEANEDEvent(
                             "UAMS", sessName, "UAMS" );
                      } catch (Exception e) {
                           DebugLog.log("N/A",this,"run", " Failed to report session terminate event: "+e.getMessage() );
                      }
                  } // end of if : log events
                  fetched++;
              } // end of while (enumeration has more)
          }   while ( fetched == MAX_FETCH );
        } catch(Exception e){
         // Any other failure ends the current pass; it is logged and the loop carries on after the
         // sleep.
         DebugLog.log("N/A", e );
        } // end of catch

         //now sleep wanted time
         try{
               // An interrupted sleep is ignored, and the loop condition is checked next.
               Thread.sleep(sleepTime);
         } catch(Exception e){
         }  // end of try-catch

      } // end of loop
   } // end of run
  } // end of nested class
} // end of StorageCleanerModule
