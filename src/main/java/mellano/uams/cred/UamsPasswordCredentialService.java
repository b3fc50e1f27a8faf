package mellano.uams.cred;

import mellano.uams.UamsCredential;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsVerificationException;

/**
 *	The interface <code> UAMSPasswordCredentialServiceInterface </code> extends 
 *  the UAMSCredentialServiceInterface adding some password specific methods.
 *  Note that this implies that not all types of credentials may need to implement this
 *  interface, and that this is not strictly necessary for password-type credentials either.
 *
 */
public abstract interface UamsPasswordCredentialService extends UamsCredentialService
{
    /**
     *  Creates a password credential service for the initial password.
     */
    public abstract UamsCredential createPasswordCredential(Object     iContext,
                    				            			String  iSubject)
	throws UamsSecurityException,
		   UamsVerificationException,
		   UamsOperationException;

    /**
     *  Creates a password credential service for the initial password with flags.
     */
    public abstract UamsCredential createPasswordCredential(Object  iContext,
                    				            			String  iSubject,
                    				            			long    iFlags)
	throws UamsSecurityException,
		   UamsVerificationException,
		   UamsOperationException;


	/**
	 *  Changes a principal's password. This method is used when the change is being done by
	 *	someone acting on behalf of the principal, or by someone who has sufficient privilege to
	 *	do it (e.g. an admin).
	 *
	 *  @param  iPrincipal The user principal object identifying the user whose password shall be changed.
	 *  @param  iTarget The target scope within which to resolve the user principal or the value
	 *                  "*" for the global domain.
	 *	@param	iOldPassword The password to set for the principal
	 *	@param	iNewPassword The password to set for the principal
	 */
	public abstract void changePassword(Object		iPrincipal,
		    		    				String		  	iTarget,
			        		    		String		  	iOldPassword,
		    			        		String		  	iNewPassword)
	throws UamsSecurityException,
	       UamsNotFoundException,
	       UamsVerificationException,
	       UamsOperationException;
}
