/*
 * Session bean that serves client logins and self-service credential changes. authenticate passes
 * every argument to the authentication service from UamsAuthentication and returns its context.
 * changeCredential looks up the calling user in a UAMS session and replaces that user's
 * credentials only when the old credential checks out and certain flags are clear. It reports
 * whether the change was made as a boolean.
 */
package mellano.uamsimpl.server.ejb.srv;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;

import java.security.Principal;

import javax.ejb.SessionBean;

/**
 * Bean implementation class for Enterprise Bean: PublicService
 */
public class PublicServiceBean implements SessionBean {
	/**
	 * Set by the container; changeCredential reads the caller identity from it.
	 */
	private javax.ejb.SessionContext m_ctx;

	static final boolean verbose = false;

	/**
	 * ejbActivate
	 */
	public void ejbActivate() {}

	/**
	 * ejbRemove
	 */
	public void ejbRemove() {}

	/**
	 * ejbPassivate
	 */
	public void ejbPassivate() {}

	/**
	 * setSessionContext
	 */
	public void setSessionContext(javax.ejb.SessionContext ctx) {
		m_ctx = ctx;
	}

	/**
	 * ejbCreate
	 */
	public void ejbCreate() {}

	/**
	 * UAMS Narrow authenticate method impl.
	 * This is the login implementation in UAMS
	 */
	public UamsAuthenticationContext authenticate(UamsAuthenticationContext inCtx, String userName, UamsCredential credential, String ipAddress, long loginTime, long timeout, Object clientCtx) throws UamsException {
		mellano.uams.auth.UamsAuthenticationService uams = UamsAuthentication.getAuthenticationService(null);
		return uams.authenticate(inCtx, userName, credential, ipAddress, loginTime, timeout, clientCtx);
	}

	public boolean changeCredential(UamsCredential oldCredential, UamsCredential newCredential) throws UamsVerificationException, UamsOperationException {
		boolean c = false;
		try {
			UamsManager uams = UamsSystem.getUamsManager();
			// java.security.Identity implements Principal, so the cast holds for an Identity
			// result; its name is the user looked up below.
			Principal user = (Principal)m_ctx.getCallerIdentity();
			try {
				Object session = uams.openUamsSession(user);
				try {
					UamsUser usr = uams.getUser(session, user.getName());

					if ( usr.checkCredentials(oldCredential) ) {
						// The change is applied only when updated-flag 2 and flags 1 and 4 are all
						// unset; otherwise c stays false and nothing is written.
						if ( !usr.getUpdatedFlags( 2L ) 	&&
								 !usr.getFlags( 1L ) 						&&
								 !usr.getFlags( 4L ) ) {
							usr.setCredentials(newCredential);
							uams.setUser(session, usr);
							c = true;
						}
					}
				}
				finally {
					// Runs whether the lookup and update succeed or throw.
					uams.closeUamsSession(session);
				}
			}
			catch (UamsVerificationException e) {
				e.fillInStackTrace();
				throw e;
			}
			catch (UamsOperationException e) {
				e.fillInStackTrace();
				throw e;
			}
			catch (Exception e) {
				String msg = UamsException.getNestedMessage( e );
				System.out.println( msg );
				throw new UamsOperationException( msg );
			}
		}
		catch(UamsException e) {
			// sneakyThrow throws e itself, so callers get the original checked exception even
			// though this method does not declare UamsException. The RuntimeException return type
			// only lets the throw statement compile.
			throw PublicServiceBean.<RuntimeException>sneakyThrow(e);
		}
		return c;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable passes through
		// unchanged.
		throw (T) thrown;
	}
}
