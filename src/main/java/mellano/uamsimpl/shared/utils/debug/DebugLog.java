package mellano.uamsimpl.shared.utils.debug;

import mellano.uams.UamsException;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uamsimpl.shared.log.UamsEvents;

/**
 * This class contains methods to perform run time debug logging
 */
public class DebugLog
{
  /**
   * The run time trace property name
   */
  public static final String PN_RUN_TIME_TRACE = "mellano.uams.trace";
  public static final String TRACE_HEADER = ">>>> UAMS_TRACE >>>> ";

  public static UamsEvents debugBundle = null;

	static{
		try{
			// If loading fails, debugBundle stays null and write falls back to standard output.
			debugBundle= (UamsEvents)UamsLogEventBundle.getBundle("mellano.uamsimpl.shared.log.UamsEvents");
		}catch(Exception e){
			System.out.println(" No Configuration for DebugLog Bundle in DEBUG_MODE");
		}
	}

	private static void write( String type, String line ) {
		// Any reporting failure, including a null bundle, prints type and line tab-separated to
		// standard output instead.
		try{ debugBundle.reportDEBUG_MESSAGEEvent(type,"N/A","UAMS", line); }catch(Exception e){ System.out.println(type + "\t" + line); }
	}

  /**
   * A helpful method that writes out the passed in objects className plus
   * the method name plus data.
   */
  public static void log( String type, Object owner, String method, Object data ) {
    // owner must be non-null; only its runtime class name is logged.
    log( type, owner.getClass().getName(), method, data );
  }

  /**
   * Writes the passed in data out to the debug log
   */
  public static void log( String type, String ownerName, String method, Object data ) {
    // data.toString() is called, so data must not be null.
    write( type, TRACE_HEADER + ownerName + " :: " + method + " >>>\n" + data.toString() );
  }

	/**
   * Method log
   *
   * @param line The string to log.
   */
	public static void log( String type, String line )
	{
		write( type, TRACE_HEADER + line );
	}

	/**
	 * Writes out the exception to the debug log.
	 */
	public static void log(  String type, Throwable throwable ) {
    write( type, TRACE_HEADER + "Thrown: " + UamsException.getNestedMessage(throwable) );
	}

}
