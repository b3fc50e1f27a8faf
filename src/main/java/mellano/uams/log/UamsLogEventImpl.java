package mellano.uams.log;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uamscore.io.UamsSerializable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * <p><code>UamsLogEventImpl</code> represents the default implementation of
 * log event.  </p>
 *
 *
 */
public class UamsLogEventImpl implements UamsLogEvent, Serializable, UamsSerializable {
    private long                  m_timestamp; // the logging timestamp
    // A bit mask of set attributes.
    private long                  m_setMask; 
    private int                   m_severity;
    private int                   m_facility;
    private String                m_srcName;
    private int                   m_eventID;
    private String                m_user;
    /**
     * Values keyed by the decimal string of the attribute id, so id 7 is stored under "7".
     * Hashtable refuses null values, so every stored attribute is non-null.
     */
    private Hashtable             m_attributes = new Hashtable();
    // resolvables
    private String                m_host = "";
    private String                m_process = "";
    private String                m_system= "";
    private String                m_sessionID;
    /**
     * Not serialized. readObject and getSource rebuild both from m_srcName and m_eventID, so those
     * two fields must be enough to find the bundle again.
     */
    private transient UamsLogEventBundle m_source;
    private transient UamsLogEventInfo m_eventInfo;
    
    /**
     * Written after every header field and attribute line in toString.
     */
    private static String         m_separator = "\n";
    private static String         m_currentHost, m_currentProcess;

    static {
        try {
            m_currentProcess = "N/A";
            // Resolved once, when the class loads, and reused for every event built without an
            // explicit host.
            m_currentHost = InetAddress.getLocalHost().getHostName();
        
        } catch (UnknownHostException e) {
            // Keeps class initialization from failing when the local host name cannot be resolved.
            m_currentHost = "UnknownHost";
            // nothing else to do
        }
    }

    /**
     * Passes severity and facility 0, which the full constructor replaces with the event's
     * defaults.
     */
    public UamsLogEventImpl(int i_eventId, UamsLogEventBundle i_source, String i_user, 
                            String i_uamsSession, String system) 
        throws UamsIllegalArgumentException {
        this(i_eventId, i_source, i_user, i_uamsSession, 0, 0, system);
    }                            

    /**
     * Stamps the event with the current time and passes null host and process, so the local host
     * name and the calling thread's name are used.
     */
    public UamsLogEventImpl(int i_eventId, UamsLogEventBundle i_source, String i_user, 
                            String i_uamsSession, int i_severity, int i_facility, String system) 
        throws UamsIllegalArgumentException {
        this(i_eventId, i_source, System.currentTimeMillis(), i_user, 
             i_uamsSession, i_severity, i_facility, system, null, null);
    }

    /**
     * Builds event i_eventId of bundle i_source. A severity or facility of 0 takes the value from
     * the bundle's event info. Any failure while looking up the event, including a null source, is
     * thrown as UamsIllegalArgumentException.
     */
    public UamsLogEventImpl(int i_eventId, UamsLogEventBundle i_source, long i_timestamp, String i_user, 
                            String i_uamsSession, int i_severity, int i_facility, String system,
                            String host, String process) 
        throws UamsIllegalArgumentException {

        m_timestamp = i_timestamp;
        m_source = i_source;
        try {
            // Looked up first because the defaults below read from it. If it throws, no other
            // field is filled and the catch wraps the cause.
            m_eventInfo = m_source.getEventInfo(i_eventId);
            m_setMask = 0;
            // 0 means not given. For example, i_severity 0 with an event info severity of 3 gives
            // 3, while i_severity 5 gives 5.
            m_severity = (i_severity == 0)? m_eventInfo.severity : i_severity;
            m_facility = (i_facility == 0)? m_eventInfo.facility : i_facility;
            // These defaults keep user, host, process, system and session non-null. equals relies
            // on that when it calls equals on them.
            m_user = (i_user==null)? "N/A":i_user;
            
            m_host = (host==null)?m_currentHost:host;
            
            //if process name is not specified - use current thread name.
            if (process==null) m_process=Thread.currentThread().getName();
            else m_process=process;
            
            m_system = (system==null)?"N/A":system;
       
            m_sessionID = (i_uamsSession == null)? "N/A": i_uamsSession;
        } catch (Exception e) {
            throw new UamsIllegalArgumentException(
                  UamsException.getNestedMessage("Illegal source or event id.", e));
        }
        // Reached only after the lookup succeeded, so m_source is non-null here; a null source
        // would already have failed inside the try.
        m_eventID = i_eventId;
        // readObject and getSource pass this class name to UamsLogEventBundle.getBundle, so it
        // doubles as the bundle's lookup key.
        m_srcName = m_source.getClass().getName();
    }
    
    /**
     * Plain default serialization: the transient bundle and event info are not written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
    
    private void readObject(ObjectInputStream in)
         throws IOException, ClassNotFoundException {
        // Fields are restored first, because the bundle lookup needs m_srcName and the event info
        // lookup needs m_eventID.
        in.defaultReadObject();
        // Unlike in the constructor, a failing lookup here is not wrapped in
        // UamsIllegalArgumentException.
        m_source = UamsLogEventBundle.getBundle(m_srcName);
        m_eventInfo = m_source.getEventInfo(m_eventID);
    }

    /**
     * Get the event logging time.
     * @return the logging time.
     */
    public long getTimestamp() {
        return m_timestamp;
    }

    /**
     * Get the event id, i.e. id of the event.
     * @return the event id.
     */
    public int getEventID() {
        return m_eventID;
    }

    /**
     * Get the event source.
     * @return the event source.
     */
    public UamsLogEventBundle getSource() {
        // Reloads the bundle by name when the field is empty, for example after deserialization,
        // and caches it for later calls.
        return (m_source != null)? m_source : 
            (m_source = UamsLogEventBundle.getBundle(m_srcName));
    }

    /**
     * Get the event source name string.
     * @return the event source name string.
     */
    public String getSourceName() {
        return m_srcName;
    }

    /**
     * Get the event severity associated with the event. 
     * @return the event severity.
     * @see UamsLogService
     */
    public int getSeverity() {
        return m_severity;
    }

    /**
     * Get the event facility associated with the event. 
     * @return the event facility.
     * @see UamsLogService
     */
    public int getFacility() {
        return m_facility;
    }

    /**
     * Get the event user string associated with the event. 
     * @return the event user string.
     */
    public String getUser() {
        return m_user;
    }

    /**
     * Get the event host string. 
     * @return the event host string.
     */
    public String getHost() {
        return m_host;
    }

    /**
     * Get the event process string. 
     * @return the event process string.
     */
    public String getProcess() {
        return m_process;
    }

    /**
     * Get the name of the system which generated the event. 
     * @return the event system string.
     */
    public String getSystem() {
        return m_system;
    }

    /**
     * Get the event user session id. 
     * @return the event user session id.
     */
    public String getSessionID() {
        return m_sessionID;
    }

    // Attribute type codes: 1 char, 2 byte, 3 short, 4 int, 5 long, 6 float,
    // 7 double, 8 String, 9 boolean, 16 Object; arrays of these are 17..25 and 32.
    private final void checkAttribute(int i_attrId, byte i_attrType) 
        throws UamsIllegalArgumentException {
        // Every getter and setter runs this first. An id whose bit is clear in the event's
        // attribute mask is rejected before its type is looked up. After that, the bundle's
        // declared type for the id must equal i_attrType. Any exception raised inside the try is
        // reported as an illegal attribute id.
        if ((m_eventInfo.attrMask & (1 << i_attrId)) == 0) {
            throw new UamsIllegalArgumentException("The event " + 
                  m_srcName + "." + m_eventID + " doesn't contain attribute " + 
                  m_srcName + "." + i_attrId);
        }
        try {
            if (m_source.getAttributeInfo(i_attrId).type != i_attrType) {
                throw new UamsIllegalArgumentException("Incompatible type for attribute " + 
                                                       m_srcName + "." + i_attrId);
            }
        } catch (Exception e) {
            throw new UamsIllegalArgumentException("Illegal attribute id " + 
                                                   m_srcName + "." + i_attrId);
        }
    }

    /**
     * Marks the id in the set mask that verify checks, then stores the value. Setting the same id
     * twice replaces the value, and the mask bit stays set. A null value makes Hashtable.put throw
     * NullPointerException after the mask bit has already been set.
     */
    private final void setAttribute(int i_attrId, Object i_value) {
        m_setMask |= 1 << i_attrId;
        m_attributes.put(i_attrId + "", i_value);
    }

    /**
     * Returns null for an attribute that was never set. The primitive getters then throw
     * NullPointerException when unboxing, while the String, Object and array getters return that
     * null.
     */
    private final Object getAttribute(int i_attrId) {
        return m_attributes.get(i_attrId + "");
    }

    /**
     * Set a character attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setChar(int i_attrId, char i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_CHAR);
        // Boxed because the attribute table holds objects; each primitive getter unboxes with the
        // matching cast.
        setAttribute(i_attrId, new Character(i_value));
        return this;
    }

    /**
     * Get a character attribute from the event.
     * @param i_attrId the attribute id.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public char getChar(int i_attrId) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_CHAR);
        return ((Character) getAttribute(i_attrId)).charValue();
    }

    /**
     * Set a byte attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setByte(int i_attrId, byte i_value) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_BYTE);
        setAttribute(i_attrId, new Byte(i_value));
        return this;
    }

    /**
     * Get a byte attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public byte getByte(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_BYTE);
        return ((Byte) getAttribute(i_attrId)).byteValue();
    }

    /**
     * Set a short attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setShort(int i_attrId, short i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_SHORT);
        setAttribute(i_attrId, new Short(i_value));
        return this;
    }

    /**
     * Get a short attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public short getShort(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_SHORT);
        return ((Short) getAttribute(i_attrId)).shortValue();
    }

    /**
     * Set an integer attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setInt(int i_attrId, int i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_INT);
        setAttribute(i_attrId, new Integer(i_value));
        return this;
    }

    /**
     * Get an integer attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public int getInt(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_INT);
        return ((Integer) getAttribute(i_attrId)).intValue();
    }

    /**
     * Set a long attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setLong(int i_attrId, long i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_LONG);
        setAttribute(i_attrId, new Long(i_value));
        return this;
    }

    /**
     * Get a long attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public long getLong(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_LONG);
        return ((Long) getAttribute(i_attrId)).longValue();
    }

    /**
     * Set a float attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setFloat(int i_attrId, float i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_FLOAT);
        setAttribute(i_attrId, new Float(i_value));
        return this;
    }

    /**
     * Get a float attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public float getFloat(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_FLOAT);
        return ((Float) getAttribute(i_attrId)).floatValue();
    }

    /**
     * Set a double attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setDouble(int i_attrId, double i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_DOUBLE);
        setAttribute(i_attrId, new Double(i_value));
        return this;
    }

    /**
     * Get a double attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public double getDouble(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_DOUBLE);
        return ((Double) getAttribute(i_attrId)).doubleValue();
    }

    /**
     * Set a string attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setString(int i_attrId, String i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_STRING);
        // Copies the text into a new String. A null value throws NullPointerException here, before
        // anything is stored.
        setAttribute(i_attrId, new String(i_value));
        return this;
    }

    /**
     * Get a string attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public String getString(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_STRING);
        return (String) getAttribute(i_attrId);
    }

    /**
     * Set a boolean attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setBoolean(int i_attrId, boolean i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_BOOL);
        setAttribute(i_attrId, new Boolean(i_value));
        return this;
    }

    /**
     * Get a boolean attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public boolean getBoolean(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_BOOL);
        return ((Boolean) getAttribute(i_attrId)).booleanValue();
    }

    /**
     * Set an Object attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setObject(int i_attrId, Object i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_OBJECT);
        // Stored by reference, so the value's own equals and toString decide how the event
        // compares and prints.
        setAttribute(i_attrId, i_value);
        return this;
    }

    /**
     * Get an Object attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public Object getObject(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_OBJECT);
        return getAttribute(i_attrId);
    }

    /**
     * Set a character array attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setCharArray(int i_attrId, char [] i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_CHAR_ARRAY);
        // The caller's array itself is stored, not a copy, so later changes to it show up in the
        // event. The same holds for every array setter.
        setAttribute(i_attrId, i_value);
        return this;
    }

    /**
     * Get a character array attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public char [] getCharArray(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_CHAR_ARRAY);
        // Returns the stored array itself, so changes the caller makes alter the event's
        // attribute.
        return (char[])getAttribute(i_attrId);
    }

    /**
     * Set a byte array attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setByteArray(int i_attrId, byte[] i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_BYTE_ARRAY);
        setAttribute(i_attrId, i_value);
        return this;
    }

    /**
     * Get a byte array attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public byte [] getByteArray(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_BYTE_ARRAY);
        return (byte[])getAttribute(i_attrId);
    }

    /**
     * Set a short array attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setShortArray(int i_attrId, short [] i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_SHORT_ARRAY);
        setAttribute(i_attrId, i_value);
        return this;
    }

    /**
     * Get a short array attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public short [] getShortArray(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_SHORT_ARRAY);
        return (short[])getAttribute(i_attrId);
    }

    /**
     * Set an integer array attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setIntArray(int i_attrId, int [] i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_INT_ARRAY);
        setAttribute(i_attrId, i_value);
        return this;
    }

    /**
     * Get an integer array attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public int [] getIntArray(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_INT_ARRAY);
        return (int[])getAttribute(i_attrId);
    }

    /**
     * Set a long array attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setLongArray(int i_attrId, long [] i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_LONG_ARRAY);
        setAttribute(i_attrId, i_value);
        return this;
    }

    /**
     * Get a long array attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public long [] getLongArray(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_LONG_ARRAY);
        return (long[])getAttribute(i_attrId);
    }

    /**
     * Set a float array attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setFloatArray(int i_attrId, float [] i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_FLOAT_ARRAY);
        setAttribute(i_attrId, i_value);
        return this;
    }

    /**
     * Get a float array attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public float [] getFloatArray(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_FLOAT_ARRAY);
        return (float[])getAttribute(i_attrId);
    }

    /**
     * Set a double array attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setDoubleArray(int i_attrId, double [] i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_DOUBLE_ARRAY);
        setAttribute(i_attrId, i_value);
        return this;
    }

    /**
     * Get a double array attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public double [] getDoubleArray(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_DOUBLE_ARRAY);
        return (double[])getAttribute(i_attrId);
    }

    /**
     * Set a string array attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setStringArray(int i_attrId, String [] i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_STRING_ARRAY);
        setAttribute(i_attrId, i_value);
        return this;
    }

    /**
     * Get a string array attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public String [] getStringArray(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_STRING_ARRAY);
        return (String[])getAttribute(i_attrId);
    }

    /**
     * Set a boolean array attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setBooleanArray(int i_attrId, boolean [] i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_BOOL_ARRAY);
        setAttribute(i_attrId, i_value);
        return this;
    }

    /**
     * Get a boolean array attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public boolean [] getBooleanArray(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_BOOL_ARRAY);
        return (boolean[])getAttribute(i_attrId);
    }

    /**
     * Set an Object array attribute for the event.
     * @param i_attrId the id of attribute to set.
     * @param i_value the attribute value.
     * @return the event reference for chaining calls.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public UamsLogEvent setObjectArray(int i_attrId, Object [] i_value) 
        throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_OBJECT_ARRAY);
        setAttribute(i_attrId, i_value);
        return this;
    }

    /**
     * Get an Object array attribute from the event.
     * @param i_attrId the id of attribute to get.
     * @return the attribute value.
     * @exception mellano.uams.UamsIllegalArgumentException if the attribute id is invalid.
     *            The exception reason contains the cause.
     * @see UamsLogEventInfo
     */
    public Object [] getObjectArray(int i_attrId) throws UamsIllegalArgumentException {
        checkAttribute(i_attrId, UamsLogEventBundle.ATTR_TYPE_OBJECT_ARRAY);
        return (Object[])getAttribute(i_attrId);
    }

    /**
     * Verify the event object contains all necessary attributes set.
     * @exception mellano.uams.UamsIllegalArgumentException if the attributes are not set properly.
     */
    public void verify() throws UamsIllegalArgumentException {
        // XOR is non-zero when a required attribute is unset or a set one is not required. For
        // example, attrMask 0b101 with only attribute 0 set gives 0b100, which flags attribute 2.
        if ((m_source.getEventInfo(m_eventID).attrMask ^ m_setMask) != 0) {
            throw new UamsIllegalArgumentException(
                  "Not all or extra attributes are set in event " + 
                  m_srcName + "." + m_eventID);
        }
    }

    /**
     * Get the event message obtained from the associated resource 
     * bundle into which all macros (like {0}, etc.) are substituted.
     * @return the event message.
     */
    public String getEventMessage() {
        // Any failure, such as a missing bundle or message key, falls back to the toString dump
        // instead of throwing.
        try {
            return substArgs(m_source.getResourceBundle().getString(
                             m_source.getEventInfo(m_eventID).msg));
        } catch (Exception e) {
            return toString();
        }
    }

    /**
     * Get the event message obtained from the associated resource 
     * bundle into which all macros (like {0}, etc.) are substituted.
     * @param i_locale the locale for message generation.
     * @return the event message.
     */
    public String getEventMessage(Locale i_locale) {
        // Same as above, but the message comes from the bundle for i_locale.
        try {
            return substArgs(m_source.getResourceBundle(i_locale).getString(
                             m_source.getEventInfo(m_eventID).msg));
        } catch (Exception e) {
            return toString();
        }
    }

    /**
     * Substitute the attribute values for all macros (like {0}, etc.)
     * in the given message.
     * @param i_msg the message with macros.
     * @return the event message.
     */
    protected String substArgs(String i_msg) {
        // Replaces each "{n}", where n is a decimal attribute id, with that attribute's value. For
        // example, "Count {0} of {1}" with int 2 in attribute 0 and long 5 in attribute 1 gives
        // "Count 2 of 5". Text between placeholders is copied unchanged.
        StringBuffer answer = new StringBuffer();
        int pos = 0, oldPos = 0, attr = 0;
        // pos is where the next '{' search starts; oldPos is the start of text not yet copied.
        while ((pos = i_msg.indexOf("{", pos)) != -1) {
            int ePos = i_msg.indexOf('}', pos);
            try {
                attr = parseInt(i_msg, pos, ePos);
            } catch (NumberFormatException nfe) {
                // Not a placeholder, such as "{x}" or a '{' with no later '}'. The loop steps past
                // the brace and leaves oldPos alone, so the brace is later copied as literal text.
                pos++;
                continue;
            }
            try {
                // The literal text before the placeholder goes out before its value.
                answer.append(i_msg.substring(oldPos, pos));
                // Dispatches on the type the bundle declares for the id. Each getter repeats
                // checkAttribute, so an id outside this event's mask ends in the catch below.
                switch (m_source.getAttributeInfo(attr).type) {
                case UamsLogEventBundle.ATTR_TYPE_CHAR:
                    answer.append(getChar(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_BYTE:
                    answer.append(getByte(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_SHORT:
                    answer.append(getShort(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_INT:
                    answer.append(getInt(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_LONG:
                    answer.append(getLong(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_FLOAT:
                    answer.append(getFloat(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_DOUBLE:
                    answer.append(getDouble(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_STRING:
                    answer.append(getString(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_BOOL:
                    answer.append(getBoolean(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_OBJECT:
                    answer.append(getObject(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_CHAR_ARRAY:
                    // StringBuffer.append(char[]) writes the characters themselves.
                    answer.append(getCharArray(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_BYTE_ARRAY:
                    answer.append(getByteArray(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_SHORT_ARRAY:
                    answer.append(getShortArray(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_INT_ARRAY:
                    answer.append(getIntArray(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_LONG_ARRAY:
                    answer.append(getLongArray(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_FLOAT_ARRAY:
                    answer.append(getFloatArray(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_DOUBLE_ARRAY:
                    answer.append(getDoubleArray(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_STRING_ARRAY:
                    answer.append(getStringArray(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_BOOL_ARRAY:
                    answer.append(getBooleanArray(attr));
                    break;
                case UamsLogEventBundle.ATTR_TYPE_OBJECT_ARRAY:
                    answer.append(getObjectArray(attr));
                    break;
                default:
                    // shouldn't happen
                    System.err.println("Unexpected attribute type");
                    answer.append(" ? ");
                }
            } catch (Exception e) {
                // Any failure, including an unset primitive attribute, prints a stack trace to
                // standard error and emits " ? ", so one bad placeholder never aborts the whole
                // message.
                System.err.println(e.getMessage());
                e.printStackTrace();
                answer.append(" ? ");
            }
            // Resumes after the closing brace, dropping the "{n}" text itself.
            oldPos = ePos + 1; 
            pos = oldPos;
        }
        // Copies whatever follows the last placeholder, or the whole message if none matched.
        answer.append(i_msg.substring(oldPos));
        return answer.toString();
    }
            
    /**
     * Reads the decimal number between the '{' at i_startPos and the '}' at i_endPos. For example,
     * "{12}" at 0 with i_endPos 3 gives 12. Throws NumberFormatException when there is no closing
     * brace, no digit right after '{', or anything but digits before the brace, as in "{1 }".
     */
    int parseInt(String i_string, int i_startPos, int i_endPos) 
        throws NumberFormatException {
        i_string.charAt(i_startPos);
        // The i_endPos == -1 test runs first, so a '{' with no later '}' is rejected without
        // reading further. Otherwise the '}' at i_endPos stops the digit loop, keeping every
        // charAt in range.
        if (i_endPos == -1 || i_string.charAt(i_startPos) != '{' ||
            !Character.isDigit(i_string.charAt(i_startPos + 1))) {
            throw new NumberFormatException();
        }
        int value = 0;
        char ch;
        int i = 1;
        while (Character.isDigit(ch = i_string.charAt(i_startPos + i))) {
            value = value * 10 + (ch - '0');
            i++;
        }
        // Digits must end exactly at the closing brace; "{1a}" stops at 'a' and fails here.
        if (i_startPos + i != i_endPos) {
            throw new NumberFormatException();
        }
        return value;
    }

    /**
     * Print the UamsLogEvent data for logging purposes.
     * @return the logging output string.
     */
    public String toString() {
        // One header field per line, then each attribute as a tab, its decimal id, '=' and the
        // value. Attributes come in Hashtable iteration order, not sorted by id.
        StringBuffer sb = new StringBuffer();
        sb.append(new Date(m_timestamp).toString()).append(m_separator);
        sb.append("Event: ").append(m_srcName).append('.').append(m_eventID).
           append(m_separator);
        sb.append("Severity: ").append(m_severity).append(m_separator);
        sb.append("Facility: ").append(m_facility).append(m_separator);
        sb.append("User: ").append(m_user).append(m_separator);
        sb.append("Session: ").append(m_sessionID).append(m_separator);
        sb.append("Host: ").append(m_host).append(m_separator);
        sb.append("Process: ").append(m_process).append(m_separator);
        sb.append("System: ").append(m_system).append(m_separator);
        sb.append("Attributes: ").append(m_separator);
        for (Iterator it = m_attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry     mapEntry = (Map.Entry)it.next();
            sb.append("\t").append(mapEntry.getKey()).append('=').
               append(mapEntry.getValue()).append(m_separator);
        }
        return sb.toString();
    }

    /**
     * Compare the log event objects.
     * @return <b>true</b> if the log events are equal, and
     *         <b>false</b> otherwise.
     */
    public boolean equals(Object i_obj) {
        if (!(i_obj instanceof UamsLogEventImpl)) {
            return false;
        }
        UamsLogEventImpl event = (UamsLogEventImpl)i_obj;
        // The event info is compared by reference, so both events must hold the same instance
        // obtained from their bundle.
        if (m_eventID != event.m_eventID || 
            m_timestamp != event.m_timestamp ||
            !m_srcName.equals(event.m_srcName) || 
            !m_user.equals(event.m_user) ||
            m_facility != event.m_facility || 
            !m_host.equals(event.m_host) ||
            !m_process.equals(event.m_process)||
            m_setMask != event.m_setMask ||
            m_severity != event.m_severity || 
            !m_system.equals(event.m_system) || 
            !m_sessionID.equals(event.m_sessionID) ||
            m_eventInfo != event.m_eventInfo) {
            return false;
        }
        // Equal sizes make the one-way scan below sufficient: every key here must map to an equal
        // value there. Stored values are never null, so a key missing from the other table yields
        // null and fails the equals call.
        if (m_attributes.size() != event.m_attributes.size()) {
            return false;
        }
        // now scan attributes    
        for (Iterator it = m_attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry  entry = (Map.Entry)it.next();
            Object     key = entry.getKey();
            if (!entry.getValue().equals(event.m_attributes.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hash code consistent with equals.
     * @return the hash code.
     */
    public int hashCode() {
        int h = m_eventID;
        h = 31 * h + (int)(m_timestamp ^ (m_timestamp >>> 32));
        h = 31 * h + m_srcName.hashCode();
        h = 31 * h + m_user.hashCode();
        return h;
    }

}
