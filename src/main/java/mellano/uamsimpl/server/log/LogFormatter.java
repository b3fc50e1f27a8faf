/*
 * Gives typed, position-based reads of one log event's fields: m_attrMap turns a storage position
 * into an attribute ID, and the event supplies the value. Negative IDs name fields every event
 * carries itself, such as event ID, severity and facility. getInt, getLong and getString answer
 * some or all of these straight from the event; every other ID goes to the event source's
 * attribute info, and an ID with no info throws UamsIllegalArgumentException. The numeric getters
 * widen narrower stored types to the asked type, and getString renders any scalar as text. The
 * char, byte, boolean, object and array getters only forward the mapped ID to the event.
 */
package mellano.uamsimpl.server.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.log.UamsLogAttributeInfo;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;

import java.util.Date;

public class LogFormatter {

	/**
	 * One below the lowest pseudo-ID; stringToAttr returns it for names it does not know, and a
	 * bundle mapping that rejects a name leaves it in place. No getter tests for it, so the typed
	 * getters pass it to the attribute lookup like any other ID.
	 */
	public static final int NOT_DEFINED		=   -11;
	/**
	 * Pseudo-IDs -1 to -10 for fields the event carries itself; LogStorageConfig indexes its
	 * mandatory array as MANDATORY_ATTR_COUNT plus one of these codes, so they must stay within -1
	 * to -10.
	 */
	public static final int TIMESTAMP 		=	 -1;
	public static final int EVENT_ID 		=	 -2;
	public static final int SRC_NAME 		=	 -3;
	public static final int SEVERITY 		=	 -4;
	public static final int FACILITY 		=	 -5;
	public static final int USER 			=	 -6;
	public static final int HOST 			=	 -7;
	public static final int PROCESS 		=	 -8;
	public static final int SYSTEM 			=	 -9;
	public static final int SESSION_ID 		=	-10;
	
	/**
	 * Equals the number of pseudo-IDs, TIMESTAMP through SESSION_ID.
	 */
	public static final int MANDATORY_ATTR_COUNT = 10;	

	/**
	 * The event whose values are read; set once and read by every getter.
	 */
	protected UamsLogEvent 			m_event;

	/**
	 * Indexed by storage position, holding the attribute ID or pseudo-ID for that position; the
	 * array passed in is kept, not copied, and a position outside it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected int[]					m_attrMap;

	public LogFormatter(int[] attrMap, UamsLogEvent event) {
 		m_event = event;
 		m_attrMap = attrMap;
	}

	//	attribute type codes: 3 short, 4 int, 5 long, 6 float, 7 double, 8 string, 9 boolean

	public char getChar(int position) throws UamsIllegalArgumentException {
		return m_event.getChar(m_attrMap[position]);
	}

	public byte getByte(int position) throws UamsIllegalArgumentException {
		return m_event.getByte(m_attrMap[position]);
	}

	public short getShort(int position) throws UamsIllegalArgumentException {
		//	NOTE: we allow conversion of byte to short
		int attrId =m_attrMap[position];
    	UamsLogAttributeInfo a;
        // Only bundle attributes are handled here; a short attribute is read as short and any
        // other type falls to the byte read, so a byte value of -5 comes back as short -5.
        if ((a = m_event.getSource().getAttributeInfo(attrId)) == null) {
            throw new UamsIllegalArgumentException();
        }
		if (a.type == UamsLogEventBundle.ATTR_TYPE_SHORT) {
			return m_event.getShort(attrId);
		} else {
			return (short) m_event.getByte(attrId);
		}
	}

	public int getInt(int position) throws UamsIllegalArgumentException {
		//	NOTE: we allow conversion of byte or short to int
		int attrId =m_attrMap[position];
    	// Event ID, severity and facility come straight from the event; TIMESTAMP is not tested
    	// here, so an int read of that position goes to the attribute lookup below.
    	if (attrId == EVENT_ID) {
    		return m_event.getEventID();
    	}
    	if (attrId == SEVERITY) {
    		return m_event.getSeverity();
    	}
    	if (attrId == FACILITY) {
    		return m_event.getFacility();
    	}
    	UamsLogAttributeInfo a;
        if ((a = m_event.getSource().getAttributeInfo(attrId)) == null) {
            throw new UamsIllegalArgumentException();
        }
		// An int is read as is; a short, or in the final branch any other type, is read through
		// the narrower getter and widened, so a short holding 300 returns 300.
		if (a.type == UamsLogEventBundle.ATTR_TYPE_INT) {
			return m_event.getInt(attrId);
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_SHORT) {
			return m_event.getShort(attrId);
		} else {
			return m_event.getByte(attrId);
		}
	}

	public long getLong(int position) throws UamsIllegalArgumentException {
		//	NOTE: we allow conversion of byte, short or int to long
		int attrId = m_attrMap[position];
		// This is the only numeric getter that answers TIMESTAMP, returning the event's own
		// timestamp value.
		if (attrId == TIMESTAMP) {
			return m_event.getTimestamp();
    	}
    	if (attrId == EVENT_ID) {
    		return m_event.getEventID();
    	}
    	if (attrId == SEVERITY) {
    		return m_event.getSeverity();
    	}
    	if (attrId == FACILITY) {
    		return m_event.getFacility();
    	}
    	UamsLogAttributeInfo a;
        if ((a = m_event.getSource().getAttributeInfo(attrId)) == null) {
            throw new UamsIllegalArgumentException();
        }
		// Same widening chain as getInt with long on top; a stored int of -7 returns -7L by sign
		// extension.
		if (a.type == UamsLogEventBundle.ATTR_TYPE_LONG) {
			return m_event.getLong(m_attrMap[position]);
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_INT) {
			return m_event.getInt(attrId);
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_SHORT) {
			return m_event.getShort(attrId);
		} else {
			return m_event.getByte(attrId);
		}
	}

	public float getFloat(int position) throws UamsIllegalArgumentException {
		//	NOTE: we allow conversion of byte, short, int or long to float
		int attrId = m_attrMap[position];
    	UamsLogAttributeInfo a;
        if ((a = m_event.getSource().getAttributeInfo(attrId)) == null) {
            throw new UamsIllegalArgumentException();
        }
		// Long and int values can lose precision when widened to float: a long of 16777217 is
		// returned as 16777216.0f, since float has a 24-bit significand.
		if (a.type == UamsLogEventBundle.ATTR_TYPE_FLOAT) {
			return m_event.getFloat(m_attrMap[position]);
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_LONG) {
			return m_event.getLong(m_attrMap[position]);
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_INT) {
			return m_event.getInt(attrId);
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_SHORT) {
			return m_event.getShort(attrId);
		} else {
			return m_event.getByte(attrId);
		}
	}

	public double getDouble(int position)
	throws UamsIllegalArgumentException {
		//	NOTE: we allow conversion of byte, short, int, long or float to double
		int attrId = m_attrMap[position];
    	UamsLogAttributeInfo a;
        if ((a = m_event.getSource().getAttributeInfo(attrId)) == null) {
            throw new UamsIllegalArgumentException();
        }
		// Double holds every int, short and byte exactly, but a long above 2^53 can still be
		// rounded.
		if (a.type == UamsLogEventBundle.ATTR_TYPE_DOUBLE) {
			return m_event.getDouble(m_attrMap[position]);
    	} else if (a.type == UamsLogEventBundle.ATTR_TYPE_FLOAT) {
			return m_event.getFloat(m_attrMap[position]);
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_LONG) {
			return m_event.getLong(m_attrMap[position]);
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_INT) {
			return m_event.getInt(attrId);
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_SHORT) {
			return m_event.getShort(attrId);
		} else {
			return m_event.getByte(attrId);
		}
	}

    public String getString(int position) throws UamsIllegalArgumentException {
		int attrId = m_attrMap[position];

		// Pseudo-IDs are tested before the bundle lookup, so these fields never need attribute
		// info.
		if (attrId == SRC_NAME) {
			return m_event.getSourceName();
		}
		if (attrId == USER) {
    		return m_event.getUser();
		}
		if (attrId == TIMESTAMP) {
    		// Turns the event's millisecond timestamp into a Date and uses its default text, which
    		// depends on the JVM's default time zone.
    		return (new Date(m_event.getTimestamp())).toString();
    	}
	    if (attrId == EVENT_ID) {
    		return Integer.toString(m_event.getEventID());
    	}
	    if (attrId == SEVERITY) {
    		return Integer.toString(m_event.getSeverity());
    	}
	    if (attrId == FACILITY) {
    		return Integer.toString(m_event.getFacility());
    	}
    	if (attrId == HOST) {
    		return m_event.getHost();
    	}
    	if (attrId == PROCESS) {
    		return m_event.getProcess();
    	}
    	if (attrId == SYSTEM) {
    		return m_event.getSystem();
    	}
    	if (attrId == SESSION_ID) {
    		return m_event.getSessionID();
    	}
    	UamsLogAttributeInfo a;
        if ((a = m_event.getSource().getAttributeInfo(attrId)) == null) {
            throw new UamsIllegalArgumentException();
        }
		// Each scalar type is rendered with its wrapper's toString, booleans as "true" or "false",
		// and any other type falls to the byte read; a double 2.5 becomes "2.5".
		if (a.type == UamsLogEventBundle.ATTR_TYPE_STRING) {
			return m_event.getString(m_attrMap[position]);
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_DOUBLE) {
			return Double.toString(m_event.getDouble(m_attrMap[position]));
    	} else if (a.type == UamsLogEventBundle.ATTR_TYPE_FLOAT) {
			return Float.toString(m_event.getFloat(m_attrMap[position]));
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_LONG) {
			return Long.toString(m_event.getLong(m_attrMap[position]));
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_INT) {
			return Integer.toString(m_event.getInt(attrId));
		} else if (a.type == UamsLogEventBundle.ATTR_TYPE_SHORT) {
			return Short.toString(m_event.getShort(attrId));
        } else if (a.type == UamsLogEventBundle.ATTR_TYPE_BOOL) {
            return (m_event.getBoolean(attrId) ? "true" : "false");
        }
        else {
			return Byte.toString(m_event.getByte(attrId));
		}
	}

	/**
	 * From here on each getter forwards the mapped ID to the event unchanged, with no pseudo-ID
	 * test and no type widening.
	 */
	public boolean getBoolean(int position) throws UamsIllegalArgumentException {
		return m_event.getBoolean(m_attrMap[position]);
	}

	public Object getObject(int position) throws UamsIllegalArgumentException {
		return m_event.getObject(m_attrMap[position]);
	}

	public char[] getCharArray(int position) throws UamsIllegalArgumentException {
		return m_event.getCharArray(m_attrMap[position]);
	}

	public byte[] getByteArray(int position) throws UamsIllegalArgumentException {
		return m_event.getByteArray(m_attrMap[position]);
	}

	public short[] getShortArray(int position) throws UamsIllegalArgumentException {
		return m_event.getShortArray(m_attrMap[position]);
	}

	public int[] getIntArray(int position) throws UamsIllegalArgumentException {
		return m_event.getIntArray(m_attrMap[position]);
	}

	public long[] getLongArray(int position) throws UamsIllegalArgumentException {
		return m_event.getLongArray(m_attrMap[position]);
	}

	public float[] getFloatArray(int position) throws UamsIllegalArgumentException {
		return m_event.getFloatArray(m_attrMap[position]);
	}

	public double[] getDoubleArray(int position) throws UamsIllegalArgumentException {
		return m_event.getDoubleArray(m_attrMap[position]);
	}

	public String[] getStringArray(int position) throws UamsIllegalArgumentException {
		return m_event.getStringArray(m_attrMap[position]);
	}

	public boolean[] getBooleanArray(int position) throws UamsIllegalArgumentException {
		return m_event.getBooleanArray(m_attrMap[position]);
	}

	public Object[] getObjectArray(int position) throws UamsIllegalArgumentException {
		return m_event.getObjectArray(m_attrMap[position]);
	}
}
