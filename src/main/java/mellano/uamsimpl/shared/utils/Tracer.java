/*
 * The String-sender TRACE variants have empty bodies, so tracing does nothing; the Object variant
 * forwards the sender's class name.
 */
package mellano.uamsimpl.shared.utils;

public class Tracer  {
    public final static String TRACE_HEADER=">>>UAMS>>> ";
  
   public static void TRACE(Object sender, String message, Object param) {
  	TRACE( sender.getClass().getName(),message,param); 
  }
  
  public static void TRACE(String  sender, String message, Object param) {
  }
  
   public static void TRACE(String message) {
  } 
}
