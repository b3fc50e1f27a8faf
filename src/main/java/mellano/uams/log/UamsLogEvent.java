package mellano.uams.log;

import mellano.uams.UamsIllegalArgumentException;

import java.util.Locale;

/*
* Object that represents an instance / occurrence of an event declared as a log event.
* This object is filled with all of the attributes with which this event occurs.
*/
public interface UamsLogEvent
{
	/*
	Returns the timestamp of this event.
	*/
	public long getTimestamp();

	/*
	Returns the ID of this event, unique WITHIN THE EVENT BUNDLE scope;
	In order to UNIQUELY identify an instance of an event from all other events,
	one also needs to use the source name (see getSourceName()) !
	*/
	public int getEventID();

	/*
	Returns the event bundle object that produced and "owns" this object.
	*/
	public UamsLogEventBundle getSource();

	/*
	Returns the name of the event bundle in which this event appears.
	In order to UNIQUELY identify an individual event from all others, both the EventID
	and the source name need to be used.
	*/
	public String getSourceName();

	/*
	Returns the event severity (one of the UamsLog S_* constants).
	*/
	public int getSeverity();

	/*
	Returns the event facility (one of the UamsLog F_* constants).
	*/
	public int getFacility();

	/*
	Returns the main user of the event.
	*/
	public String getUser();

	/*
	Returns the host name as seen by the event generator.
	*/
	public String getHost();

	/*
	Returns the process name as seen by the event generator.
	*/
	public String getProcess();


	/*
	Returns the system label, which is a major component of an event (the "who" question).
	*/
	public String getSystem();


	/*
	Returns the session ID of the event.
	*/
	public String getSessionID();


	/*
	The general attribute management interface.
	*/

	// GETs

	public char getChar( int pos )
		throws UamsIllegalArgumentException;

	/**
	 * Each getter and setter is addressed by position, the attribute ID in the source bundle's
	 * attribute map. Each is named after the Java type that matches one of the bundle's
	 * ATTR_TYPE_* codes.
	 */
	public byte getByte( int pos )
		throws UamsIllegalArgumentException;

	public short getShort( int pos )
		throws UamsIllegalArgumentException;

	/**
	 * UamsLogEventBundle.attrMask accepts only IDs 0 to 63, so an attribute mask cannot mark
	 * positions above 63.
	 */
	public int getInt( int pos )
		throws UamsIllegalArgumentException;

	public long getLong( int pos )
		throws UamsIllegalArgumentException;

	public float getFloat( int pos )
		throws UamsIllegalArgumentException;

	public double getDouble( int pos )
		throws UamsIllegalArgumentException;

	public String getString( int pos )
		throws UamsIllegalArgumentException;

	public boolean getBoolean( int pos )
		throws UamsIllegalArgumentException;

	public Object getObject( int pos )
		throws UamsIllegalArgumentException;

	/**
	 * The array accessors pair with the *_ARRAY type codes. Each of these is the scalar code plus
	 * 0x10, for example 0x04 INT becomes 0x14 INT_ARRAY.
	 */
	public char[] getCharArray( int pos )
		throws UamsIllegalArgumentException;

	public byte[] getByteArray( int pos )
		throws UamsIllegalArgumentException;

	public short[] getShortArray( int pos )
		throws UamsIllegalArgumentException;

	public int[] getIntArray( int pos )
		throws UamsIllegalArgumentException;

	public long[] getLongArray( int pos )
		throws UamsIllegalArgumentException;

	public float[] getFloatArray( int pos )
		throws UamsIllegalArgumentException;

	public double[] getDoubleArray( int pos )
		throws UamsIllegalArgumentException;

	public String[] getStringArray( int pos )
		throws UamsIllegalArgumentException;

	public boolean[] getBooleanArray( int pos )
		throws UamsIllegalArgumentException;

	public Object[] getObjectArray( int pos )
		throws UamsIllegalArgumentException;

	// SETs

	public UamsLogEvent setChar( int pos, char val )
		throws UamsIllegalArgumentException;

	/**
	 * Setters return UamsLogEvent, which lets the calls that fill one event be chained.
	 */
	public UamsLogEvent setByte( int pos, byte val )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setShort( int pos, short val )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setInt( int pos, int val )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setLong( int pos, long val )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setFloat( int pos, float val )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setDouble( int pos, double val )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setString( int pos, String val )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setBoolean( int pos, boolean val )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setObject( int pos, Object val )
		throws UamsIllegalArgumentException;

	/**
	 * Array setters take an array argument. The interface does not say whether the event keeps
	 * that array or a copy of it.
	 */
	public UamsLogEvent setCharArray( int pos, char val[] )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setByteArray( int pos, byte val[] )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setShortArray( int pos, short val[] )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setIntArray( int pos, int val[] )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setLongArray( int pos, long val[] )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setFloatArray( int pos, float val[] )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setDoubleArray( int pos, double val[] )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setStringArray( int pos, String val[] )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setBooleanArray( int pos, boolean val[] )
		throws UamsIllegalArgumentException;

	public UamsLogEvent setObjectArray( int pos, Object val[] )
		throws UamsIllegalArgumentException;

	/*
	Verify that all the "must" parameters are there. Throws an exception if not verified.
	*/

	public void verify()
		throws UamsIllegalArgumentException;

	/*
	Return a message which contains the values of the log record. 
	*/
	
	public String getEventMessage(); 
	
	/*
	Return a message which contains the values of the log record, localized for the given locale. 
	*/
	
	public String getEventMessage(java.util.Locale loc); 
	
}
