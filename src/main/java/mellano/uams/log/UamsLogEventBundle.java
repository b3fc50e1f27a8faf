package mellano.uams.log;

import mellano.uams.UamsIllegalArgumentException;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

//--------------------------------------------------------------------
// Event Bundle
//--------------------------------------------------------------------
public abstract class UamsLogEventBundle
{
	// constructor
	public UamsLogEventBundle(UamsLogAttributeInfo[] attributeMap,
	                          UamsLogEventInfo[] eventMap, String bundleName)
	{
		// The arrays are kept by reference, not copied. Their order fixes the attribute and event
		// IDs, so entries must not be reordered once events use those IDs.
		m_attributeMap = attributeMap;
		m_eventMap = eventMap;
		m_resBundleName = bundleName;

		// initialize the "loggable events map" with the global filter decisions
		int lngt = eventMap.length;
		// Filter decisions are made once, here, by event name. A global filter set later does not
		// change bundles that already exist. With no global filter, every event is loggable.
		m_filterMap = new boolean[lngt];
		for (int i = 0; i < lngt; i++)
			m_filterMap[i] = m_logGlobalFilter != null ? m_logGlobalFilter.isLoggable(this, m_eventMap[i].name) : true;
	}

	/**
	 * bundleName is the fully qualified name of a subclass with a public no-argument constructor.
	 * One instance is cached per name. Any failure, including a null name, prints the stack trace
	 * and returns null, so callers must check the result.
	 */
	public static UamsLogEventBundle getBundle(String bundleName)
	{
		try
		{
			UamsLogEventBundle eventBundle = (UamsLogEventBundle) m_bundleInst.get(bundleName);
			if (eventBundle != null)
				return eventBundle;
			eventBundle = (UamsLogEventBundle) (Class.forName(bundleName).newInstance());
			m_bundleInst.put(bundleName, eventBundle);
			return eventBundle;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public UamsLogEvent getEvent(int eventID,
								 String principal, String host,
								 String sessionID)
		throws UamsIllegalArgumentException
	{
		return new UamsLogEventImpl(eventID,
				this, principal, host, sessionID);
	}

	public UamsLogEvent getEvent(int eventID,
								 String principal, String host, String sessionID,
								 int severity, int facility)
		throws UamsIllegalArgumentException
	{
		return new UamsLogEventImpl(eventID,
				this, principal, host, severity, facility, sessionID);
	}

	//-----------------------------------------------------------------------
	// Interrogation of the bundle
	//-----------------------------------------------------------------------

	// attribute indexed interrogation

	public final UamsLogAttributeInfo getAttributeInfo(int id)
	{
		// A negative or out-of-range id returns null instead of throwing.
		try
		{
			return m_attributeMap[id];
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * A case-insensitive linear search in which the first match wins. A null name throws
	 * NullPointerException unless the map is empty.
	 */
	public final UamsLogAttributeInfo getAttributeInfo(String name)
	{
		for (int i = 0; i < m_attributeMap.length; i++)
		{
			UamsLogAttributeInfo info = m_attributeMap[i];
			if (name.equalsIgnoreCase(info.name))
				return info;
		}
		return null;
	}

	// event indexed interrogation

	public final UamsLogEventInfo getEventInfo(int id)
	{
		try
		{
			return m_eventMap[id];
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * An unknown name returns null, because the exception from eventNameToID is caught.
	 */
	public final UamsLogEventInfo getEventInfo(String name)
	{
		try
		{
			return m_eventMap[eventNameToID(name)];
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Unknown IDs are never loggable: an out-of-range index is caught and returns false.
	 */
	public boolean isLoggable(int id)
	{
		try
		{
			return m_filterMap[id];
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * An unknown name is never loggable, because the exception from eventNameToID is caught.
	 */
	public boolean isLoggable(String name)
	{
		try
		{
			return m_filterMap[eventNameToID(name)];
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * ResourceBundle.getBundle throws MissingResourceException when no resource bundle matches
	 * m_resBundleName.
	 */
	protected ResourceBundle getResourceBundle(Locale locale)
	{	
		return ResourceBundle.getBundle( m_resBundleName,locale );
	}
	
	protected ResourceBundle getResourceBundle()
	{	
		return ResourceBundle.getBundle( m_resBundleName);
	}
	
	

	/*
	Read helpers (usually to be used at initialization)
	*/

	public int attributeNameToID(String name) throws UamsIllegalArgumentException
	{
		// Case-insensitive, and the first match wins. The index returned is the attribute ID that
		// attrMask expects.
		for (int i = 0; i < m_attributeMap.length; i++)
			if (name.equalsIgnoreCase(m_attributeMap[i].name))
				return i;
		throw new UamsIllegalArgumentException();
	}

	/**
	 * An out-of-range id becomes UamsIllegalArgumentException.
	 */
	public String attributeIDToName(int id) throws UamsIllegalArgumentException
	{
		try
		{
			return m_attributeMap[id].name;
		}
		catch (Exception e)
		{
			throw new UamsIllegalArgumentException();
		}
	}

	/**
	 * Case-insensitive, and the first match wins. The index returned is the event ID used by
	 * m_filterMap and getEvent.
	 */
	public int eventNameToID(String name) throws UamsIllegalArgumentException
	{
		for (int i = 0; i < m_eventMap.length; i++)
			if (name.equalsIgnoreCase(m_eventMap[i].name))
				return i;
		throw new UamsIllegalArgumentException();
	}

	public String eventIDToName(int id) throws UamsIllegalArgumentException
	{
		try
		{
			return m_eventMap[id].name;
		}
		catch (Exception e)
		{
			throw new UamsIllegalArgumentException();
		}
	}

	// This method returns a long with the bit equivalent to the attrId
	// it is used as a mask, the maximum number of attributes is 64
	// basically a long has 64 bits, that is 63 is the limit.

	public static long attrMask(int attrId) throws IllegalArgumentException
	{
		// Examples: attrMask(3) = 0x8, and attrMask(63) = 0x8000000000000000, which is a negative
		// long. 1L keeps the shift 64-bit, because an int shift would wrap at 32.
		if ((attrId >= 0) && (attrId < MAX_ATTRIBUTE))
			return (1L << attrId);
		else
			throw new IllegalArgumentException("The attribute id is out of bounds.");

	}

	// Returns the index of the next attribute after currentAttrId that
	// belongs to the bitmask
	// if there is no other attribute in the bitmask it returns -1
	// The BitSet equivalent of this method would be nextSetBit.

	public static int nextAttrId(long maskAttr, int currentAttrId)
	{
		// To get the first set bit, start with currentAttrId = -1. Example with maskAttr 0b1010:
		// -1 gives 1, 1 gives 3, 3 gives -1. currentAttrId must be at least -1, and a start of 63
		// or more returns -1.
		for (int i = currentAttrId + 1; i < MAX_ATTRIBUTE; i++)
		{
			if ((maskAttr & (1L << i)) != 0L)
				return i;
		}

		return -1;
	}

	//-----------------------------------------------------------------------
	// Constants and help classes
	//-----------------------------------------------------------------------
	// define some constants

	public static final String PN_LOGSERVICE_FILTER_CLASS	= "log.filter.class";

	/*
	 Default filter class, can be null
	*/
	public static final String DEFAULT_LOGSERVICE_FILTER_CLASS	= null;

	// the types of attribute

	public static final byte ATTR_TYPE_CHAR    = 0x01;
	public static final byte ATTR_TYPE_BYTE    = 0x02;
	public static final byte ATTR_TYPE_SHORT   = 0x03;
	public static final byte ATTR_TYPE_INT     = 0x04;
	public static final byte ATTR_TYPE_LONG    = 0x05;
	public static final byte ATTR_TYPE_FLOAT   = 0x06;
	public static final byte ATTR_TYPE_DOUBLE  = 0x07;
	public static final byte ATTR_TYPE_STRING  = 0x08;
	public static final byte ATTR_TYPE_BOOL    = 0x09;
	public static final byte ATTR_TYPE_OBJECT  = 0x10;

	/**
	 * The scalar types run from 0x01 to 0x09, with OBJECT at 0x10. Each array type is its scalar
	 * code plus 0x10, so 0x04 INT becomes 0x14 INT_ARRAY and 0x10 OBJECT becomes 0x20
	 * OBJECT_ARRAY.
	 */
	public static final byte ATTR_TYPE_CHAR_ARRAY    = 0x11;
	public static final byte ATTR_TYPE_BYTE_ARRAY    = 0x12;
	public static final byte ATTR_TYPE_SHORT_ARRAY   = 0x13;
	public static final byte ATTR_TYPE_INT_ARRAY     = 0x14;
	public static final byte ATTR_TYPE_LONG_ARRAY    = 0x15;
	public static final byte ATTR_TYPE_FLOAT_ARRAY   = 0x16;
	public static final byte ATTR_TYPE_DOUBLE_ARRAY  = 0x17;
	public static final byte ATTR_TYPE_STRING_ARRAY  = 0x18;
	public static final byte ATTR_TYPE_BOOL_ARRAY    = 0x19;
	public static final byte ATTR_TYPE_OBJECT_ARRAY  = 0x20;

	// the maximum number of attributes
	public static final int MAX_ATTRIBUTE = 64;

	// severity definition (same as in UamsLog class)

	public static final int S_UAMS_ERROR		= 0x0001;	// UAMS Errors
	/**
	 * These copies must keep the same values as the UamsLog severities, because both sets describe
	 * the same event bits.
	 */
	public static final int S_UAMS_WARNING	= 0x0002;	// UAMS Warnings
	public static final int S_UAMS_INFO		= 0x0004;	// UAMS informational messages
	// reserved			= 0x0008;
	// reserved			= 0x0010;
	public static final int S_UAMS_ALERT		= 0x0020;	// Higher priority events generated by UAMS itself
	public static final int S_AUDIT_CRITICAL	= 0x0040;	// Critical audit events
	public static final int S_AUDIT_HIGH		= 0x0080;	// High priority audit events
	public static final int S_AUDIT_MEDIUM	   = 0x0100;	// Medium priority audit events
	public static final int S_AUDIT_LOW		   = 0x0200;	// Low priority audit events
	public static final int S_AUDIT_VERY_LOW  = 0x0400;   // Very low priority (general audit level)
	// reserved			= 0x0800;
	public static final int S_UAMS_DEBUG		= 0x1000;	// UAMS debug information
	// reserved			= 0x2000;
	// reserved			= 0x4000;
	// reserved			= 0x8000;

	// component (facility) definition  (same as in UamsLog class)

	public static final int F_UAMS_LOGIN_SERVICE 		 	= 0x0000001; // login service
	/**
	 * These must match the UamsLog facility values bit for bit.
	 */
	public static final int F_UAMS_SESSION_CONTROL 		 	= 0x0000002; // session control service
	public static final int F_UAMS_TICKET_SERVICE			= 0x0000004; // ticket service
	public static final int F_UAMS_AUTHORIZATION_SERVICE	= 0x0000008; // authorization service
	public static final int F_UAMS_AUDIT_SERVICE			= 0x0000010; // audit service
	public static final int F_UAMS_ADMIN_CONFIG_SERVICE 	= 0x0000020; // administrative configuration service
	public static final int F_UAMS_CREDENTIAL_SERVICE		= 0x0000040; // credential service
	public static final int F_UAMS_ADMINISTRATION			= 0x0000080; // administrative service (manage users, groups etc.)
	public static final int F_UAMS_NOTIFICATION_SERVICE		= 0x0000100; // notification service
	public static final int F_UAMS_MODULE_MANAGEMENT		= 0x0000200; // module management service
	public static final int F_UAMS_OBJECT_STORAGE			= 0x0000400; // object storage
	public static final int F_UAMS_USER_STORAGE			    = 0x0000800; // user storage
	public static final int F_UAMS_SYSTEM				    = 0x0001000; // UAMS system
	public static final int F_UAMS_RESERVRD_13			    = 0x0002000; // reserved for UAMS use
	public static final int F_UAMS_RESERVRD_14			    = 0x0004000; // reserved for UAMS use
	public static final int F_UAMS_RESERVED_15			    = 0x0008000; // reserved for UAMS use
	public static final int F_APPLICATION_GENERIC		    = 0x0010000; // generic application component
	public static final int F_APPLICATION_2			        = 0x0020000;
	public static final int F_APPLICATION_3			        = 0x0040000;
	public static final int F_APPLICATION_4			        = 0x0080000;
	public static final int F_APPLICATION_5			        = 0x0100000;
	public static final int F_APPLICATION_6			        = 0x0200000;
	public static final int F_APPLICATION_7			        = 0x0400000;
	public static final int F_APPLICATION_8			        = 0x0800000;
	public static final int F_APPLICATION_9			        = 0x1000000;
	public static final int F_APPLICATION_10			    = 0x2000000;
	public static final int F_APPLICATION_11			    = 0x4000000;
	public static final int F_APPLICATION_12			    = 0x8000000;
	public static final int F_APPLICATION_13			    = 0x10000000;
	public static final int F_APPLICATION_14			    = 0x20000000;
	public static final int F_APPLICATION_15			    = 0x40000000;

	// masks of facilities (components)

	public static final int F_UAMS_ALL		     = 0x0000FFFF;
	/**
	 * As in UamsLog, bit 31 is included although no facility constant uses it.
	 */
	public static final int F_APPLICATION_ALL    = 0xffff0000;
	public static final int F_ALL	             = 0xffffffff;

	//-----------------------------------------------------------------------
	// Global Log Filter 
	//-----------------------------------------------------------------------
	// decides which events are loggable when a bundle is created;
	// when null, all events are loggable
	private static UamsLogGlobalFilter m_logGlobalFilter = null;

	//-----------------------------------------------------------------------
	// name of the resource bundle
	//-----------------------------------------------------------------------
	private String m_resBundleName;
	
	
	// struct/map of this bundle's events attributes
	// (array index represents the attribute ID)
	private UamsLogAttributeInfo[] m_attributeMap;

	// struct/map of this bundle's events
	// (array index represents the event ID)
	private UamsLogEventInfo[] m_eventMap;

	// the filter map for this bundle
	// (array index represents the event ID)
	private boolean[] m_filterMap;

	// holds all loaded bundle instances (one of each descendant class)
	private static Hashtable m_bundleInst = new Hashtable();
	
}
