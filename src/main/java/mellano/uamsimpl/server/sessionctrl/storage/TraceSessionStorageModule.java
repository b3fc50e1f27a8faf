/*
 * Provides a tracing session storage service that inherits tracing and delegation from
 * TraceManagerModule and adds resetIdleTime. That method traces the session id, forwards the call
 * to the delegate manager cast to a session storage service, and on a UamsException traces its
 * message and rethrows it.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsimpl.server.obj.storage.TraceManagerModule;

public class TraceSessionStorageModule extends   TraceManagerModule 
                                {

 protected UamsService createService(){
       return new TraceSessStore();
   }

   /** Manager which traces method calls*/
 protected class TraceSessStore extends TraceManagerModule.TraceManager 
          implements UamsSessionStorageService{

       public  TraceSessStore() {
             // Label written with each trace entry of this service.
             ManagerLabel = "TraceSessionStorage";
       }

       public void  resetIdleTime(Object secret, String sessId)
                throws UamsException {
         TRACE(ManagerLabel, "resetIdleTime", sessId);
         try { 
            ((UamsSessionStorageService )delegateManager).resetIdleTime(secret, sessId);
         } catch(UamsException e){
            TRACE(ManagerLabel, "Exception", e.getMessage());
            e.printStackTrace();
            throw e;
         }
       }
 } //end of inner class
}
