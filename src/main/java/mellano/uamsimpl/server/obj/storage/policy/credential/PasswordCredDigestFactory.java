/*
 * Turns a password credential into a digest of its password, using a configurable MessageDigest
 * algorithm and an optional provider. MessageDigest instances come from a pool that creates them
 * on demand from the configured settings and resets them when they are returned. init must
 * therefore run before the first createDigest.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.SimpleResourcePoolBase;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;

public class PasswordCredDigestFactory
				implements CredentialDigestFactory, UamsInitializable 
{
    public static final String PN_DIGEST_ALGORITHM = "passwd.digestfactory.algorithm"; 
    public static final String PN_DIGEST_PROVIDER = "passwd.digestfactory.provider";
    
    protected static String DEFAULT_DIGEST_ALGORITM = "MD5";
    protected static String DEFAULT_DIGEST_PROVIDER = null;
    
    protected String algorithm = null;
    protected String provider = null;
    
    protected SimpleResourcePoolBase digestsPool = new SimpleResourcePoolBase() 
	 	{
			protected Object createResource() throws UamsException 
			{
				try
				{
					// Without a provider, the JCA lookup takes the algorithm from any installed
					// provider that supports it.
					return (provider == null) ? MessageDigest.getInstance(algorithm) :
												MessageDigest.getInstance(algorithm, provider);
				}
				catch(Exception exc)
				{
					String errMsg = UamsException.getNestedMessage("Failed to get Digest: ", exc);
                    System.out.println(errMsg);
                    throw new UamsOperationException(errMsg);
				}
			}
			// Resetting on release means a digest taken from the pool carries no state from an
			// earlier use.
			public void releaseResource(Object resource)
			{
				((MessageDigest)resource).reset();
				super.releaseResource(resource);
			}
	};    
    
    public void init(UamsModuleManagmentContext mngContext,
						UamsConfigProperties properties) 
						throws UamsOperationException 
    {
        algorithm = properties.getString(PN_DIGEST_ALGORITHM, DEFAULT_DIGEST_ALGORITM);
        // The default provider is null, which selects the no-provider lookup in the pool.
        provider = properties.getString(PN_DIGEST_PROVIDER, DEFAULT_DIGEST_PROVIDER);        
    }
	
    public UamsCredentialDigest createDigest(UamsCredential credential) 
    {
    	MessageDigest messageDigest = null;
    	try
    	{
	    	messageDigest = (MessageDigest)digestsPool.getResource();
	    	// Only UamsPasswordCredential is accepted, and another credential type fails the cast
	    	// and surfaces as the Error below.
	    	String password = ((UamsPasswordCredential)credential).getPassword();
	    	
	    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    	DataOutputStream dos = new DataOutputStream(bos);
	    	// writeUTF emits a two-byte length followed by modified UTF-8, so the hashed bytes for
	    	// "abc" are 00 03 61 62 63, five bytes in all.
	    	dos.writeUTF(password);
	    	dos.flush();
	    	
	    	return new UamsCredentialDigest(messageDigest.digest(bos.toByteArray()));
    	}
    	catch(Exception exc)
    	{
			String errMsg = UamsException.getNestedMessage("Failed ", exc);
            System.out.println(errMsg);
            // createDigest declares no checked exceptions, so failures are rethrown as an
            // unchecked Error.
            throw new Error(errMsg);
    	}
    	finally
    	{
    		// The digest goes back to the pool on success and on failure, and the null check
    		// covers a failure inside getResource.
    		if (messageDigest != null)
    			digestsPool.releaseResource(messageDigest);
    	}
    }
}
