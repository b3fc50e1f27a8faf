package mellano.uamsimpl.server.ejb.srv;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthenticationContext;

import java.rmi.RemoteException;

/**
 * This is the public service via the APP server for UAMS Clients.
 * It offers authentication and credential change.
 */
public interface PublicService extends javax.ejb.EJBObject {
	/**
	 * UAMS Narrow authenticate method call.
	 */
	public UamsAuthenticationContext authenticate(UamsAuthenticationContext inCtx, String userName, UamsCredential credential, String ipAddress, long loginTime, long timeout, Object clientCtx) throws java.rmi.RemoteException, UamsException;

	/**
	 * Returns true only when the old credential matched and the new one was stored; false means
	 * nothing was changed.
	 */
	public boolean changeCredential(UamsCredential oldCredential, UamsCredential newCredential) throws UamsVerificationException, UamsOperationException, RemoteException;


}
