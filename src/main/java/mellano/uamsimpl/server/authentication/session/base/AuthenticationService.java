package mellano.uamsimpl.server.authentication.session.base;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

import java.util.Hashtable;

/**
 * Wraps a delegate authentication service. On success it opens a session and returns the session
 * id as the ticket.
 */
public class AuthenticationService implements UamsAuthenticationService {

	/**
	 * property name for configuring the class to wrap
	 */
	public static final String PN_AUTH_SERVICE = "session.auth.class";

	protected static String DEFAULT_AUTH_SERVICE = "mellano.uamsimpl.server.authentication.cred.CredAuthImpl";

	public static final String USE_TICKET_FLAG = "T";
	protected UamsSessionCtrlService sessionService = null;
	protected UamsAuthenticationService delegateAUService = null;
	protected UamsManager um = null;
	protected Object m_secret = null;

	protected boolean useTicket = false;

	protected SessionAuthenticationContext REJECT_AUTH_CTX;
	protected SessionAuthenticationContext FAIL_AUTH_CTX;

	public AuthenticationService() throws UamsException {
		useTicket = false;

		String name = UamsSystem.getProperty(PN_AUTH_SERVICE, DEFAULT_AUTH_SERVICE);

		// an optional ":T" / ":t" suffix makes the ticket be used as the user id
		int i = name.indexOf(':');
		if (i != -1) {
			String str = name;
			name = str.substring(0, i);
			String par = str.substring(i + 1);
			// The flag is compared case-insensitively. Any other suffix is dropped and leaves
			// useTicket false. For example, "x.Auth:t" loads x.Auth with tickets enabled.
			if (str.substring(i + 1).equalsIgnoreCase(USE_TICKET_FLAG))
				useTicket = true;
		}

		try {
			delegateAUService = (UamsAuthenticationService) Class.forName(name).newInstance();
		} catch (Exception e) {
			String msg = UamsException.getNestedMessage("CredSessionAuth:AU: ", e);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}

		um = UamsSystem.getUamsManager();
		// Opened once at construction with a null argument. The manager is then shared by all
		// authenticate calls.
		um.openUamsSession(null);

		sessionService = UamsSessionCtrl.getSessionCtrlService();
		Object secret = null;
		Object handle = null;
		long val = -1;
		int inx = -1;

		// These two contexts are shared across all calls and returned directly, so callers must
		// not change their fields.
		REJECT_AUTH_CTX = new SessionAuthenticationContext();
		REJECT_AUTH_CTX.status = UamsAuthenticationContext.REJECTED;
		REJECT_AUTH_CTX.userStatus = 0l;
		REJECT_AUTH_CTX.ticket = "";
		REJECT_AUTH_CTX.outData = null;

		FAIL_AUTH_CTX = new SessionAuthenticationContext();
		FAIL_AUTH_CTX.status = UamsAuthenticationContext.FAILURE;
		FAIL_AUTH_CTX.userStatus = 0l;
		FAIL_AUTH_CTX.ticket = "";
		FAIL_AUTH_CTX.outData = null;

	}

	/**
	 * Hook for subclasses. By default the session id is the delegate's ticket.
	 */
	protected String generateSessionName(String sessionId, UamsPropertiesReader connReq,
			UamsAuthenticationContext outdata) {
		return outdata.getTicket();
	}

	protected UamsPropertiesReader getConnectionRequestProperties(final String userName) {
		return getConnectionRequestProperties(null, userName, null, null, 0, 0, null);
	}

	protected UamsPropertiesReader getConnectionRequestProperties(UamsAuthenticationContext inout, String subjectId,
			UamsCredential user, String domain, long connectTime, long reserved, Object ptr) {
		final Hashtable t = new Hashtable();
		// Hashtable rejects null values, so "uid" is left out when subjectId is null. Only "uid" is
		// exposed to readers.
		if (subjectId != null)
			t.put("uid", subjectId);
		return new UamsPropertiesReader() {
			Hashtable props = t;

			public Object getProperty(String key) {
				return props.get(key);
			}

			public Object getProperty(String key, Object def) {
				Object value = props.get(key);
				return (value == null) ? def : value;
			}
		};
	}

	/**
	 * Authenticate a user.
	 *
	 * @param inout
	 *            is a context containing various data. It can be null.
	 * @param subjectId
	 *            may be null if one is using a ticket
	 * @param user
	 *            credentials to access some sort of authentication input. It
	 *            can be null.
	 * @param domain
	 *            is the domain name the user belongs to. Domain may be null.
	 * @param connectTime
	 *            is the time the connection was received by the system. it may
	 *            be 0.
	 * @param reserved
	 *            reserved field.
	 * @param ptr
	 *            is an optional parameter.
	 * @return a context
	 */
	@Override
	public UamsAuthenticationContext authenticate(UamsAuthenticationContext inout, String subjectId,
			UamsCredential user, String domain, long connectTime, long reserved, Object ptr) {

		UamsAuthenticationContext sub = delegateAUService.authenticate(inout, subjectId, user, domain, connectTime,
				reserved, ptr);

		SessionAuthenticationContext result = new SessionAuthenticationContext(sub);

		// Any status other than 1 is passed back unchanged, and no session is opened.
		if (sub.getStatus() != UamsAuthenticationContext.COMPLETE) {
			return result;
		}

		UamsSession session = null;

		try {
			UamsPropertiesReader connReq = getConnectionRequestProperties(inout, subjectId, user, domain, connectTime,
					reserved, ptr);

			String sessionId = generateSessionName(subjectId, connReq, sub);

			// With the ":T" flag, the user is looked up by the delegate's ticket instead of by
			// subjectId.
			UamsUser u = um.getUser(m_secret, useTicket ? sub.getTicket() : subjectId);

			session = sessionService.openSession(m_secret, sessionId, u, connReq);

			// The delegate's ticket is kept on the session, because result.ticket is replaced by
			// the session id below.
			session.setProperty("ticket", sub.getTicket());

			sessionService.setSession(m_secret, session);

			result.ticket = sessionId;

			return result;
		} catch (Exception e) {
			System.out.println("=========================================");
			System.out.println("CredSessionAuth.auth: unexpected failure: " + e);
			System.out.println("Unknown error. to be checked");
			e.printStackTrace();
			System.out.println("=========================================");

			// If the failure came before openSession returned, session is still null. The inner
			// catch absorbs that as well, so FAIL_AUTH_CTX is still returned.
			try {
				sessionService.closeSession(m_secret, session.getName());
			} catch (Exception e2) {
				// unexpected
			}

			return FAIL_AUTH_CTX;

		}
	}

	// ============================
	static class SessionAuthenticationContext implements UamsAuthenticationContext {
		Object outData = null;
		String ticket = null;
		long userStatus = -1l;
		int status = -1;

		public SessionAuthenticationContext() {
		}

		/**
		 * Copies the delegate's fields so ticket can be replaced without touching the delegate's
		 * context.
		 */
		public SessionAuthenticationContext(UamsAuthenticationContext ctx) {
			status = ctx.getStatus();
			userStatus = ctx.getUserStatus();
			ticket = ctx.getTicket();
			outData = ctx.getOutData();
		}

		public int getStatus() {
			return status;
		}

		public long getUserStatus() {
			return userStatus;
		}

		public String getTicket() {
			return ticket;
		}

		public Object getOutData() {
			return outData;
		}
	}// end-of-class
}
