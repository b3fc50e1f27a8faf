package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsCredential;

/**
 * SumCredential is an extension of the UamsCredential interface.
 * <br>
 * This interface is used to signify SUM specific credentials.
 * Specifically, it provides direct access to the credential string.
 * 
 */
public interface SumCredential extends UamsCredential
{
	/**
	 * SumAuthImpl puts this string into the ticket for non-password credentials when
	 * sum.ticket.include.cred is true.
	 */
	abstract String getCredentialString();

}
