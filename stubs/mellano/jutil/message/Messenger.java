/*
 * Stand-in for mellano.jutil.message.Messenger, the message logger of the maker's jutil library
 * (not served by any registry). Only the members this project calls; each message goes out as one
 * line tagged with its level, errors to standard error and the rest to standard output.
 */
package mellano.jutil.message;

/**
 * Writes messages by level.
 */
public class Messenger
{
	/** Writes an error message. */
	public void ERROR(String msg)
	{
		System.err.println("ERROR: " + msg);
	}

	/** Writes a trace message. */
	public void TRACE(String msg)
	{
		System.out.println("TRACE: " + msg);
	}

	/** Writes an ordinary log message. */
	public void LOG(String msg)
	{
		System.out.println("LOG: " + msg);
	}
}
