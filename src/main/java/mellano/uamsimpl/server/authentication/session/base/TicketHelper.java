/*
 * Wraps the ticket helper class named by the session.helper.class property, with a built-in class
 * name as default, and forwards all five ticket calls to it. The instance is created by reflection
 * when this helper is constructed. isValid also needs the session control service to find a live
 * session for the ticket; any exception there means false.
 */
package mellano.uamsimpl.server.authentication.session.base;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

public class TicketHelper implements UamsTicketHelper {

	/**
	 * property name for configuring the class to wrap
	 */
	public static final String PN_DELEGATE_HELPER = "session.helper.class";
	protected static String DEFAULT_DELEGATE_HELPER = "mellano.uamsimpl.server.authentication.cred.CredTicketHelperImpl";

	protected UamsTicketHelper delegateHelper = null;
	protected UamsSessionCtrlService sessionService = null;
	protected Object m_secret = null;

	public TicketHelper() throws UamsException {

		sessionService = UamsSessionCtrl.getSessionCtrlService();

		String className = UamsSystem.getProperty(PN_DELEGATE_HELPER, DEFAULT_DELEGATE_HELPER);

		if (className == null) {
			String msg = "Delegated helper is not defined";
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}

		try {
			// The class needs an accessible no-argument constructor, and any reflection or cast
			// failure is rethrown as UamsOperationException.
			delegateHelper = (UamsTicketHelper) Class.forName(className).newInstance();
		} catch (Exception e) {
			String msg = UamsException.getNestedMessage("Failed to get delegated helper " + className + " : ", e);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}
	}

	public boolean isTicket(Object ctx, String ticket) throws UamsSecurityException, UamsOperationException {
		return delegateHelper.isTicket(ctx, ticket);
	}

	public boolean isValid(Object ctx, String ticket) throws UamsSecurityException, UamsOperationException {

		int status = 0;

		try {
			// The session lookup runs only after the delegate accepts the ticket; the session is
			// looked up under the ticket string, which AuthenticationService returns as the
			// session name.
			if (!delegateHelper.isValid(ctx, ticket)) {
				return false;
			} else {
				// A null session throws NullPointerException, which is caught and returned as
				// false, as is a failing verify.
				sessionService.getSession(null, ticket).verify();
				return true;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	public String getPrincipalName(Object ctx, String ticket) throws UamsException {

		return delegateHelper.getPrincipalName(ctx, ticket);

	}

	public String wrap(Object ctx, byte[] data) throws UamsException {
		return delegateHelper.wrap(ctx, data);
	}

	public byte[] unwrap(Object ctx, String ticket) throws UamsException {
		return delegateHelper.unwrap(ctx, ticket);
	}

}// end-of-file
