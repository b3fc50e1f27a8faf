/*
 * Stores credential history objects in a hashtable as one string per user, holding the
 * NonRFCBase64 encoding of each digest followed by a semicolon, keyed by the object's name.
 * getObject splits that string back into digests and rebuilds the history, and setObject does the
 * reverse, overwriting any earlier entry for the same name.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.obj.storage.file.DefaultHashSchemaLink;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *
 * This type is used to implement that function of storing 
 * UamsCredentialHistory objects in File manager.
 * The function assumes (and actually relys on) the fact
 * that UAMS users names are unique.
 */
 
public class CredDigestHistoryHashScheme extends DefaultHashSchemaLink 
{
    public UamsObject getObject(Hashtable hashtable, String objectName)
						throws UamsNotFoundException, UamsOperationException 
	{
		// Both entryKey overloads return the plain name, so get and set address the same entry.
		String nameKey = entryKey(objectName);
	
        String stringData = (String)hashtable.get(nameKey);
        
		if(stringData == null)
		{
			throw new UamsNotFoundException("name=" + objectName);
		}
		
		UamsCredentialHistory history; 
        history = new UamsCredentialHistory(objectName);
		// StringTokenizer returns no empty tokens, so the trailing semicolon written by setObject
		// adds no digest; "X;Y;" yields two digests.
		StringTokenizer digetsTokenzer = new StringTokenizer(stringData, ";");
		byte[] digest;
		while(digetsTokenzer.hasMoreTokens())
		{
			String encodedDigest  = digetsTokenzer.nextToken();
			try
			{
			    digest = NonRFCBase64.decode(encodedDigest);
			}
			catch(UamsIllegalArgumentException exc)
			{
				String errMsg = UamsException.getNestedMessage("digest data corrupted: ", exc);
                System.out.println(errMsg);
				// A corrupt entry fails the whole read rather than returning a partial history.
				throw new UamsOperationException(errMsg);
			}
			history.add(new UamsCredentialDigest(digest));
		}
		return history;
	}
	
    public void setObject(Hashtable objTable, UamsObject object)
	    					throws UamsOperationException 
	{
        StringBuffer digestsStringBuffer = new StringBuffer();
        // Only credential history objects can be stored here, and any other type fails this cast.
        UamsCredentialHistory history = (UamsCredentialHistory)object;
        UamsCredentialDigest[] digests = history.getDigests();
        int numDigests = digests.length;
        for(int i=0; i < numDigests; i++)
        {
            String encodedDigest = NonRFCBase64.encode(digests[i].getRawData());
            digestsStringBuffer.append(encodedDigest).append(';');
        }
        String digestsString = digestsStringBuffer.toString();
        objTable.put(entryKey(history), digestsString);        
    }
    
    protected String entryKey(UamsObject object)
    { return object.getName(); }

    protected String entryKey(String objectName)
    { return objectName; }
    
}
