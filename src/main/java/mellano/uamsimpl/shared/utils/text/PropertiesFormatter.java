/*
 * Converts a Properties table to and from one bracketed text token of the form <key=value;...>.
 * formatProperties writes each entry, followed by ';', between '<' and '>'. unformatProperties
 * checks those brackets, splits the inside on ';' and rebuilds the table. Both throw
 * UamsOperationException on failure.
 */
package mellano.uamsimpl.shared.utils.text;

import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertiesFormatter 
{
	public static final char HEADER_DEL = ';';
	public static final char HEADER_EQUAL = '=';
	public static final char HEADER_START = '<';
	public static final char HEADER_END = '>';
	
	public static String formatProperties(Properties properties)
			throws UamsOperationException
	{
		StringBuffer sb = new StringBuffer();
		
		// returns <opk=ov1;opk=ov2;opk=ov3;>
		sb.append(HEADER_START);
		try
		{
			// Entries come out in Hashtable enumeration order, so two equal tables may format in
			// different orders.
			Enumeration e = properties.keys();
			while(e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				// Every pair, the last one included, ends with ';', so {a=1,b=2} gives <a=1;b=2;>
				// (in some order).
				sb.append(key+HEADER_EQUAL+properties.getProperty(key)+HEADER_DEL);
			}
			// Put the END
			sb.append(HEADER_END);
		}
		catch (Exception ex)
		{
			// A null table or a non-String key surfaces here as a NullPointerException or
			// ClassCastException, whose text is wrapped into the message.
			throw new UamsOperationException("PropertiesFormatter: "+ex);
		}
		return sb.toString();
		
	}
	
	public static Properties unformatProperties(String propertiesString) 
		throws UamsOperationException
	{
		// Each pair ends with ';' and is split at its first '=', so a value may be empty or hold '='.
		String delimiters = String.valueOf(HEADER_DEL);
		Properties result = new Properties();
		String property = propertiesString;
		
		int lastIndex = property.length() - 1;
		// An empty string fails at charAt(0) with StringIndexOutOfBoundsException before this
		// check runs, while "<>" passes and yields an empty table.
		if (property.charAt(0) != HEADER_START || property.charAt(lastIndex) != HEADER_END)
		{
			UamsOperationException ex = new UamsOperationException("PropertiesFormatter: the token has wrong structure "+
				"the start and / or  end delimiters are missing");
			DebugLog.log("N/A",ex);
			
			throw ex;
		}
		
		// exclude the prefix and postfix values
		StringTokenizer strtok = new StringTokenizer(property.substring(1,lastIndex),delimiters,false);
		// StringTokenizer skips empty tokens between adjacent ';', so "<;;a=1;>" yields only a=1.
		while (strtok.hasMoreTokens())
		{
			String pair = strtok.nextToken();
			int equal = pair.indexOf(HEADER_EQUAL);

			// A pair without '=' has no value.
			if (equal < 0)
			{
				UamsOperationException ex = new UamsOperationException("PropertiesFormatter: Encrypted data is corrupted. The value for "+ pair.trim() + " is missing");
				DebugLog.log("N/A",ex);
				throw ex;
			}
			// Both sides are trimmed, so "< a = 1 ;>" gives key "a" and value "1", and a repeated
			// key keeps its last value.
			String key = pair.substring(0,equal).trim();
			String value = pair.substring(equal+1).trim();
			result.put(key,value);
			
		}
	
		return result;
	}
	
}
