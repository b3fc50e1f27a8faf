package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.shared.utils.Base16;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class for a file object schema link.<P>
 * 
 * Object save mode:<BR>
 * see methods <CODE>readProperty</CODE> and <CODE>writeProperty</CODE>.
 */
public abstract class FileObjectSchemaLink 
	implements HashSchemaLink, UamsInitializable
{
	/** Name of configuration property that refers to an object factory service. */
    public static final String PN_OBJECT_FACTORY_SERVICE = "object.factory";
    
    /**
     * Optional object taken from the configuration; stays null when not set.
     */
    public static final String PN_SESSION_OBJECT = "session";

    /** Parameter name that selects base64 (true) or base16 (false) encoding of serialized properties. */
    public static final String PN_USE_BASE64 = "use.base64";
    public static final boolean DEFAULT_USE_BASE64 = true;
    
	public static final String STRING_PREFIX = "S:";
	public static final String OBJECT_PREFIX = "O:";
	public static final String INTEGER_PREFIX = "I:";
	public static final String LONG_PREFIX = "L:";

    /**
     * -1 means not yet resolved; getType fills it on the first call.
     */
    protected int objectType = -1;
    /** The object factory to create objects from. */
    protected UamsObjectFactory factory = null;
    protected Object session = null; 
    
    protected boolean useBase64 = DEFAULT_USE_BASE64;
    
    /** Initializes the schema link from the configuration properties. */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties prop)
    	throws UamsOperationException 
    {
    	String factoryName = 
    		prop.getString(PN_OBJECT_FACTORY_SERVICE, null);
        if (factoryName == null) 
        	throw new UamsConfigurationException("Object factory is not defined.");         
        
        session = prop.getObject(PN_SESSION_OBJECT, null);
        
        factory = (UamsObjectFactory)context.lookup(factoryName);
        if (factory == null) 
        	throw new UamsConfigurationException("Failed to obtain object object factory service.");
        
        useBase64 = prop.getBoolean(PN_USE_BASE64, DEFAULT_USE_BASE64);
 
    }	//	init
    
    protected int getType(String objectName) 
    	throws UamsException, UamsNotFoundException 
    {
    	// The type id comes from the first name asked for and is reused for every later name, so
    	// one schema link serves a single object type.
    	if (objectType == -1)
    	{
	        //Get the object type id once and keep it.
	        objectType = factory.getTypeId(objectName);
    	}
    	
    	return objectType;
    }

    public abstract UamsObject getObject(Hashtable storage, String objectName)
        throws UamsNotFoundException, UamsException;	

    public abstract void setObject(Hashtable storage, UamsObject newObject)
    	throws UamsException ;

    public abstract void removeObject(Hashtable storage, String objectName)
    	throws UamsException, UamsNotFoundException ;

    public abstract Enumeration getNames(Hashtable storage, String filterSpec)
    	throws UamsException;
    
    //Tools

    /**
     * Converts property string to an object.<P>
     * 
     * A property that starts with <CODE>S:</CODE> is converted to a string,
     * with <CODE>I:</CODE> to an <CODE>Integer</CODE> and with <CODE>L:</CODE> to a <CODE>Long</CODE>.
     * A property that starts with <CODE>O:</CODE>, as well as any other property, is converted to an object as follows:<BR>
     * <OL>
     * 	<LI> Base64-decodes (or base16-decodes if <CODE>useBase64</CODE> is false) the property 
     * 	<LI> Deserializes the object from the decoded bytes  
     * </OL>
     * 
     * @param value
     * @return object
     * @throws UamsException if context conversion failed.
     * @throws Exception internal error.  
     */
    protected Object readProperty(String value)
    	throws UamsException, Exception
    {
    	String s = value;
		// A value is decoded by its prefix. Text with none of the known prefixes is treated as an
		// encoded serialized object.
		if(s.startsWith(STRING_PREFIX))
			return s.substring(STRING_PREFIX.length(), s.length());
		else
		if (s.startsWith(OBJECT_PREFIX))
		{
			s = s.substring(OBJECT_PREFIX.length(),s.length());
			byte[] decoded = null;
			// useBase64 must match the setting used when the value was written; the stored text
			// does not record which encoding was used.
			if(useBase64) decoded = NonRFCBase64.decode(s);
			else decoded = Base16.decode(s);
			ByteArrayInputStream bis = new ByteArrayInputStream(decoded);
			ObjectInputStream ois = new ObjectInputStream(bis);
			Object obj = ois.readObject();
			ois.close();
			return obj;
		}
		else if(s.startsWith(INTEGER_PREFIX))
		{
			s = s.substring(INTEGER_PREFIX.length(),s.length());
			// A malformed number throws NumberFormatException, which reaches callers as the
			// declared Exception.
			return new Integer(Integer.parseInt(s));
		}
		else if(s.startsWith(LONG_PREFIX))
		{
			s = s.substring(LONG_PREFIX.length(),s.length());
			return new Long(Long.parseLong(s));
		}
		else
		{
			// Values without a known prefix are decoded exactly like "O:" values.
			byte[] decoded = null;
			if(useBase64) decoded = NonRFCBase64.decode(s);
			else decoded = Base16.decode(s);
			ByteArrayInputStream bis = new ByteArrayInputStream(decoded);
			ObjectInputStream ois = new ObjectInputStream(bis);
			Object obj = ois.readObject();
			ois.close();
			return obj;
		}
    }	//	readProperty
    
    
    /**
     * Converts any object to a property string.
     * 
     * @param value value to convert.
     * @return property string.
     * @throws UamsException on convert error.
     */
    protected String writeProperty(Object value)
    	throws UamsException, Exception
    {
		// Only String, Integer and Long get a readable form, e.g. Integer 42 becomes "I:42" and
		// Long 42 becomes "L:42".
		if (value instanceof String)
			return STRING_PREFIX + (String)value;
		else if (value instanceof Integer)
			return INTEGER_PREFIX + ((Integer)value).intValue();
		else if (value instanceof Long)
			return LONG_PREFIX + ((Long)value).longValue();
		else
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Values that are not Serializable make writeObject throw here.
			oos.writeObject(value);
			oos.close();
			byte[] blob = bos.toByteArray();
			String encoded = null;
			if(useBase64) encoded = NonRFCBase64.encode(blob);
			else encoded = Base16.encode(blob);
			return OBJECT_PREFIX + encoded; 
		}
    }	//	writeProperty
    
}	//	class FileObjectSchemaLink
