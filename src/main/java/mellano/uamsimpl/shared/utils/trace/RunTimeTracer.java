package mellano.uamsimpl.shared.utils.trace;

/** 
 * Util trace class for easy debugging
 */
public class RunTimeTracer {

	/** property name for trace flag */
	public static final String PN_RUN_TIME_TRACE = "mellano.uams.trace";

	/** prefix of every trace line */
	public static final String TRACE_HEADER = ">>>UAMS>>> ";


	private static boolean TRACE_ON = false;


	static {
		TRACE_ON=("true".equals(System.getProperty(PN_RUN_TIME_TRACE,"false")))?true:false;
	}


	/** Trace non string object */	 
	public static void TRACE(Object source,String functionName,Object o) {
		TRACE(source.getClass().getName(),functionName,o);
	}

	/** Trace non string object name of class and function*/
	public static void TRACE(String className , String functionName , Object o) {
		if (TRACE_ON)
			System.out.println(TRACE_HEADER + className + "." + functionName + "()\n" + o.toString());	
	}

	/** Trace String*/
	public static void TRACE(String s) {
		if (TRACE_ON)
			System.out.println(TRACE_HEADER + s);
	}

	/** Trace Throwable object stack trace*/
	public static void TRACE(Throwable t) {
		if (TRACE_ON) {
			System.out.println(TRACE_HEADER + "Thrown: \n" + t.getMessage());
			t.printStackTrace();
		}
	}


	 
	/** Trace non string object */	 
	public static void forceTrace(Object source,String functionName,Object o) {
		forceTrace(source.getClass().getName(),functionName,o);
	}

	/** Trace non string object name of class and function*/
	public static void forceTrace(String className , String functionName , Object o) {
			System.out.println(TRACE_HEADER + className + "." + functionName + "()\n" + o.toString());	
	}

	/** Trace String*/
	public static void forceTrace(String s) {
			System.out.println(TRACE_HEADER + s);
	}

	/** Trace Throwable object stack trace*/
	public static void forceTrace(Throwable t) {

			System.out.println(TRACE_HEADER + "Thrown: \n" + t.getMessage());
			t.printStackTrace();

	}
	
	

}
