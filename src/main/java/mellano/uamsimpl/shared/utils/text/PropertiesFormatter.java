package mellano.uamsimpl.shared.utils.text;

import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Converts Properties to and from one string of the form <k1=v1;k2=v2;>, used to pack several
 * values into a single token.
 */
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
			Enumeration e = properties.keys();
			while(e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				// Keys and values are written without escaping, so they must not contain ';' or
				// '=' if the string is to be read back by unformatProperties.
				sb.append(key+HEADER_EQUAL+properties.getProperty(key)+HEADER_DEL);
			}
			// Put the END
			sb.append(HEADER_END);
		}
		catch (Exception ex)
		{
			// Any failure here, such as a non-String key failing the cast, is rethrown as
			// UamsOperationException with the original exception's text.
			throw new UamsOperationException("PropertiesFormatter: "+ex);
		}
		return sb.toString();
		
	}
	
	public static Properties unformatProperties(String propertiesString) 
		throws UamsOperationException
	{
		// Both ';' and '=' split tokens, so the tokens must alternate key, value, key, value.
		String delimiters = String.valueOf(HEADER_DEL)+String.valueOf(HEADER_EQUAL);
		Properties result = new Properties();
		String property = (String)propertiesString;
		
		int lastIndex = property.length() - 1;
		if (property.charAt(0) != HEADER_START || property.charAt(lastIndex) != HEADER_END)
		{
			UamsOperationException ex = new UamsOperationException("PropertiesFormatter: the token has wrong structure "+
				"the start and / or  end delimiters are missing");
			DebugLog.log("N/A",ex);
			
			throw ex;
		}
		
		// exclude the prefix and postfix values
		StringTokenizer strtok = new StringTokenizer(property.substring(1,lastIndex-1),delimiters,false);
		while (strtok.hasMoreTokens())
		{
			String key = strtok.nextToken().trim();
			if (key == null)
			{
				UamsOperationException ex = new UamsOperationException("PropertiesFormatter: the token has wrong structure");
				DebugLog.log("N/A",ex);
				throw ex;
			}

			// An odd number of tokens leaves the last key without a value.
			if (!strtok.hasMoreTokens())
			{
				UamsOperationException ex = new UamsOperationException("PropertiesFormatter: Encrypted data is corrupted. The value for "+ key + " is missing");
				DebugLog.log("N/A",ex);
				throw ex;
			}
			String value = strtok.nextToken().trim();
			if (value == null)
			{
				UamsOperationException ex = new UamsOperationException("PropertiesFormatter: Encrypted data is corrupted. The token value for "+key+" is missing");
				DebugLog.log("N/A",ex);
				throw ex;
			}
			// A repeated key keeps only its last value.
			result.put(key,value);
			
		}
	
		return result;
	}
	
}
