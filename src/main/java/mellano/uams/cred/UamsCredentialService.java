package mellano.uams.cred;

import mellano.uams.UamsCredential;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;

/**
 *	The <code> UAMSCredentialService </code> interface defines the basic methods of a
 *	service used to administer and ensure the validity of credentials.
 *	This is an abstract interface. Only concrete implementations of it can truly be used.
 *	The <code> changeCredential </code> method changes credentials used to authenticate a 
 *	principal.
 */
public interface UamsCredentialService extends UamsService
{
	/**
	 *  Changes a principal's credential. This method is used when the change is being done by 
	 *	someone acting on behalf of the principal, or by someone who has sufficient privilege to
	 *	do it (e.g. an admin). The call for the *old credential* is sent by the client (or the client proxy
	 *	or factory) where it has been created.
	 *
	 *  @param  iPrincipal The user principal object to identify the principal whose credential is to be changed.
	 *  @param  iTarget The target scope within which to resolve the user principal 
	 *	@param	iOldCredential The credential object to set for the principal
	 *	@param	iNewCredential The credential object to set for the principal
	 */
	public abstract void changeCredentials(Object		    iPrincipal,
    	                 		    		String		  	iTarget,
        	             		    		UamsCredential	iOldCredential,
        	             		    		UamsCredential	iNewCredential)
	throws UamsSecurityException,
	       UamsNotFoundException,
	       UamsVerificationException,
	       UamsOperationException;
}
