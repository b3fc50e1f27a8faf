/*
 * Builds, for each configured event bundle, an array that maps storage positions to attribute IDs,
 * and hands the matching array to a new LogFormatter for each event. The constructor that takes
 * only a name reads its layout from system properties prefixed with that name: ".types" lists
 * "type:field" pairs, ".bundle.list" lists two-part colon entries naming a nickname and a bundle,
 * and ".bundle.<nickname>" lists the bundle attribute names that fill the positions the field
 * names leave open. The static parsers turn type and field names into codes and are shared with
 * LogStorageConfig. newFormatter looks the table up by the event's source bundle, so only bundles
 * present at construction can be formatted.
 */
package mellano.uamsimpl.server.log;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

// -----------------------------------------------------------------------
// C L A S S   L o g F o r m a t t e r F a c t o r y I m p l
// -----------------------------------------------------------------------

public class LogFormatterFactoryImpl implements LogFormatterFactory {

	public static final String	PN_STORAGE_INFO 		= ".types";
	public static final String	PN_BUNDLE_LIST 			= ".bundle.list";
	public static final String	PN_BUNDLE_MAP 			= ".bundle.";

	public static final String	DEFAULT_STORAGE_INFO 	= null;
	public static final String	DEFAULT_BUNDLE_LIST 	= 
		"mellano.uamsimpl.shared.log.LogEvents:UAMS";
	public static final String	DEFAULT_BUNDLE_MAP 		= "bundle.list";

	// 	map from UamsLogEventBundle to the attribute IDs of the storage fields:
	private Hashtable m_bundles;
	private String 	  m_name;

	/**
	 * Uses the given table as is; its keys must be the bundles events report as their source and
	 * its values int arrays, since newFormatter casts them.
	 */
	public LogFormatterFactoryImpl(String name, Hashtable bundles) {
		m_name 		= name;
		m_bundles 	= bundles;
	}


	public LogFormatterFactoryImpl(String name) {
		m_name 		= name;
		m_bundles 	= new Hashtable();

		// Prefix for the per-bundle mapping property: a factory named "db" looks up "db.bundle."
		// plus the nickname.
		String name_ = m_name + PN_BUNDLE_MAP;

    	String storageInfo = 
    		UamsSystem.getProperty(m_name + PN_STORAGE_INFO,
    				DEFAULT_STORAGE_INFO);

    	StringTokenizer s =
    		new StringTokenizer(storageInfo, ",");
    	int[] types = new int[s.countTokens()];
    	int[] storageFields = new int[types.length];

    	for (int i = 0; i < types.length; i++) {
    		// Each ".types" entry must be "type:field"; a missing part or unknown type name ends
    		// construction with an Error naming both parts, so an entry "long" with no colon
    		// reports "long:null".
    		StringTokenizer s1 = new StringTokenizer(s.nextToken(), ":");
    		String t = null;
    		String f = null;
    		try {
    			t = s1.nextToken();
        		types[i] = stringToType(t.trim());
        		f = s1.nextToken();
				// Unknown field names become NOT_DEFINED, marking the positions that each bundle's
				// mapping list must fill.
				storageFields[i] = stringToAttr(f.trim());
    		} catch (Exception e) {
    			throw new Error(UamsException.getNestedMessage(
    					"LogFormatterFactoryImpl: argument format error for : " +
    					t + ":" + f, e));
    		}
    	}

		String bundles 
			= UamsSystem.getProperty(m_name + PN_BUNDLE_LIST,
					DEFAULT_BUNDLE_LIST);

		s = new StringTokenizer(bundles, ",");
		String bundleName;
    	while (s.hasMoreTokens()) {
    		try {
	    		StringTokenizer bundleT = new StringTokenizer(s.nextToken(), ":");
	    		String bundleNickname = bundleT.nextToken().trim();
	    		bundleName = bundleT.nextToken().trim();
	    		String storageMappingName = name_ + bundleNickname;
	        	String storageMapping = 
	        		UamsSystem.getProperty(storageMappingName, null);
	        	// A bundle without a mapping property is reported on standard output and left out
	        	// of the table, so newFormatter later refuses its events.
	        	if (storageMapping == null) {
					System.out.println("Couldn't find mapping " +
							storageMappingName +
	        				"for event bundle " + bundleName + 
	        				". The event bundle is ignored.");
	        		continue;
	        	}
	        	StringTokenizer s1 =
	        		new StringTokenizer(storageMapping, ",");
	        	int[] fields = new int[types.length];
	        	UamsLogEventBundle eventBundle = UamsLogEventBundle.getBundle(bundleName);
	        	// Fixed positions copy their pseudo-ID; each open position takes the next name
	        	// from the mapping list. With types "long:TIMESTAMP,string:msg,int:code" and
	        	// mapping "text,num", position 0 gets -1, position 1 the ID of "text" and position
	        	// 2 the ID of "num"; a name the bundle rejects leaves NOT_DEFINED, and too few
	        	// names throw NoSuchElementException, turned into an Error below.
	        	for (int i = 0; i < types.length; i++) {
					if (storageFields[i] != LogFormatter.NOT_DEFINED) {
						fields[i] = storageFields[i];
					}
					else {
						try {
							fields[i] = eventBundle.attributeNameToID(s1.nextToken().trim());
						} catch (UamsIllegalArgumentException uiae) {
							fields[i] = LogFormatter.NOT_DEFINED;
						}
					}
					
				}
	        	// A bundle listed twice keeps the array from its last entry, since put replaces
	        	// the earlier value.
	        	m_bundles.put(eventBundle, fields);
	    	} catch (NoSuchElementException e) {
	    		throw new Error(UamsException.getNestedMessage(
	    				"LogFormatterFactoryImpl: argument format error", e));
	    	}
		}
	}

	/**
	 * Case-insensitive, accepting INT or INTEGER and BOOL or BOOLEAN; any other name throws
	 * UamsOperationException, which this factory turns into an Error and LogStorageConfig into a
	 * configuration exception.
	 */
	public static int stringToType(String typeName)
	throws UamsOperationException {
		if (typeName.equalsIgnoreCase("CHAR")) {
			return UamsLogEventBundle.ATTR_TYPE_CHAR;
		}
		if (typeName.equalsIgnoreCase("BYTE")) {
			return UamsLogEventBundle.ATTR_TYPE_BYTE;
		}
		if (typeName.equalsIgnoreCase("SHORT")) {
			return UamsLogEventBundle.ATTR_TYPE_SHORT;
		}
		if (	typeName.equalsIgnoreCase("INT") 
			|| typeName.equalsIgnoreCase("INTEGER")) {
			return UamsLogEventBundle.ATTR_TYPE_INT;
		}
		if (typeName.equalsIgnoreCase("LONG")) {
			return UamsLogEventBundle.ATTR_TYPE_LONG;
		}
		if (typeName.equalsIgnoreCase("FLOAT")) {
			return UamsLogEventBundle.ATTR_TYPE_FLOAT;
		}
		if (typeName.equalsIgnoreCase("DOUBLE")) {
			return UamsLogEventBundle.ATTR_TYPE_DOUBLE;
		}
		if (typeName.equalsIgnoreCase("STRING")) {
			return UamsLogEventBundle.ATTR_TYPE_STRING;
		}
		if (	typeName.equalsIgnoreCase("BOOL") 
			|| typeName.equalsIgnoreCase("BOOLEAN")) {
			return UamsLogEventBundle.ATTR_TYPE_BOOL;
		}
		if (typeName.equalsIgnoreCase("OBJECT")) {
			return UamsLogEventBundle.ATTR_TYPE_OBJECT;
		}
		if (typeName.equalsIgnoreCase("CHAR_ARRAY")) {
			return UamsLogEventBundle.ATTR_TYPE_CHAR_ARRAY;
		}
		if (typeName.equalsIgnoreCase("BYTE_ARRAY")) {
			return UamsLogEventBundle.ATTR_TYPE_BYTE_ARRAY;
		}
		if (typeName.equalsIgnoreCase("SHORT_ARRAY")) {
			return UamsLogEventBundle.ATTR_TYPE_SHORT_ARRAY;
		}
		if (typeName.equalsIgnoreCase("INT_ARRAY")) {
			return UamsLogEventBundle.ATTR_TYPE_INT_ARRAY;
		}
		if (typeName.equalsIgnoreCase("LONG_ARRAY")) {
			return UamsLogEventBundle.ATTR_TYPE_LONG_ARRAY;
		}
		if (typeName.equalsIgnoreCase("FLOAT_ARRAY")) {
			return UamsLogEventBundle.ATTR_TYPE_FLOAT_ARRAY;
		}
		if (typeName.equalsIgnoreCase("DOUBLE_ARRAY")) {
			return UamsLogEventBundle.ATTR_TYPE_DOUBLE_ARRAY;
		}
		if (typeName.equalsIgnoreCase("STRING_ARRAY")) {
			return UamsLogEventBundle.ATTR_TYPE_STRING_ARRAY;
		}
		if (typeName.equalsIgnoreCase("BOOL_ARRAY")) {
			return UamsLogEventBundle.ATTR_TYPE_BOOL_ARRAY;
		}
		if (typeName.equalsIgnoreCase("OBJECT_ARRAY")) {
			return UamsLogEventBundle.ATTR_TYPE_OBJECT_ARRAY;
		}
		throw new UamsOperationException();
	}

	/**
	 * Case-insensitive match to a pseudo-ID; unlike stringToType it never throws for an unknown
	 * name and returns NOT_DEFINED, which the layout parsing reads as a position to fill from the
	 * bundle mapping.
	 */
	public static int stringToAttr(String attrName)  {
		if (attrName.equalsIgnoreCase("TIMESTAMP")) {
			return LogFormatter.TIMESTAMP;
		}
		if (attrName.equalsIgnoreCase("EVENT_ID")) {
			return LogFormatter.EVENT_ID;
		}
		if (attrName.equalsIgnoreCase("SRC_NAME")) {
			return LogFormatter.SRC_NAME;
		}
		if (attrName.equalsIgnoreCase("SEVERITY")) {
			return LogFormatter.SEVERITY;
		}
		if (attrName.equalsIgnoreCase("FACILITY")) {
			return LogFormatter.FACILITY;
		}
		if (attrName.equalsIgnoreCase("USER")) {
			return LogFormatter.USER;
		}
		if (attrName.equalsIgnoreCase("HOST")) {
			return LogFormatter.HOST;
		}
		if (attrName.equalsIgnoreCase("PROCESS")) {
			return LogFormatter.PROCESS;
		}
		if (attrName.equalsIgnoreCase("SYSTEM")) {
			return LogFormatter.SYSTEM;
		}
		if (attrName.equalsIgnoreCase("SESSION_ID")) {
			return LogFormatter.SESSION_ID;
		}
		return LogFormatter.NOT_DEFINED;
	}

	public LogFormatter newFormatter(UamsLogEvent event) throws UamsOperationException {
		// Every formatter for the same bundle gets this one array, so a change to it affects all
		// of them.
		int[] ft = (int[])m_bundles.get(event.getSource());
		if (ft == null) {
			throw new UamsOperationException("Event bundle " + event.getSourceName() + 
				" is not mapped to log storage " + m_name);
		}
		return new LogFormatter(ft, event);
    }
}
