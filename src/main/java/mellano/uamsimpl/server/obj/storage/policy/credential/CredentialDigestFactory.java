package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsCredential;

/**
 * An interface of a component that is able to 
 * obtain the credential digest from the user credential.
 * The factory expected to be preconfigured and varified.
 */

public interface CredentialDigestFactory 
{
	public UamsCredentialDigest createDigest(UamsCredential credential);    
}
