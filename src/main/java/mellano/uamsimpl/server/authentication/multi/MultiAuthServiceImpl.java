package mellano.uamsimpl.server.authentication.multi;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Routes authentication to one of several sub-services, chosen by domain. Configured as
 * comma-separated "name:class" pairs, e.g. "A:x.Foo,DEFAULT:x.Bar" gives two entries. The entry
 * named DEFAULT handles requests that carry no domain.
 */
public class MultiAuthServiceImpl implements UamsAuthenticationService {

	protected static final String PN_AUTHSERVICE_CLASSES = "multi.authservice.classes";
	protected static final String DEFAULT_SRV_NAME = "DEFAULT";

	/**
	 * Array of Domains Auth Services Entries
	 */
	protected AuthSrvEntry[] m_services = null;

	/**
	 * Index of the DEFAULT entry, or -1 when none is configured. With -1, requests without a
	 * domain are rejected.
	 */
	protected int m_default = -1;

	/**
	 * Constructor
	 *
	 * @throws Error
	 *             in case of failure
	 */
	public MultiAuthServiceImpl() {
		int i = 0, idx = 0;

		String toparse = UamsSystem.getProperty(PN_AUTHSERVICE_CLASSES, null);
		if (toparse == null)
			throw new Error("MultiManagerImpl: could not find a sub-manager list");

		StringTokenizer tok = new StringTokenizer(toparse, ",");
		// The array size is fixed by the number of comma-separated tokens. An empty list gives
		// zero entries, so every request is rejected.
		m_services = new AuthSrvEntry[tok.countTokens()];

		while (idx < m_services.length) {
			try {

				toparse = tok.nextToken();

				// A token without ':' makes the second nextToken throw, which is reported as a bad
				// argument list. Text after a second ':' is ignored.
				StringTokenizer nc_tok = new StringTokenizer(toparse, ":", false);

				m_services[idx] = new AuthSrvEntry();

				m_services[idx].name = nc_tok.nextToken().trim();

				// Names must be unique. They are compared after trimming and are case-sensitive.
				for (i = 0; i < idx; i++) {
					if (m_services[i].name.equals(m_services[idx].name)) {
						throw new Error("MultiAuthServiceImpl: duplicated domain names");
					}
				}

				if (m_services[idx].name.equals(DEFAULT_SRV_NAME)) {
					m_default = idx;
				}

				toparse = nc_tok.nextToken().trim();

				try {
					m_services[idx].srv = (UamsAuthenticationService) Class.forName(toparse).newInstance();
				} catch (Exception e) {
					throw new Error(UamsException
							.getNestedMessage("MultiAuthServiceImpl: Could not instantiate class " + toparse, e));
				}

				idx++;
			}

			catch (NoSuchElementException e) {
				throw new Error(UamsException.getNestedMessage("MultiAuthServiceImpl: bad argument list format", e));
			}
		}
	}

	/**
	 * Authenticate a user's credential
	 *
	 * @param inout
	 *            a context. May be input data or be an already used context in
	 *            a negotiation. May be null.
	 * @param name
	 *            user name. May be null.
	 * @param user
	 *            credential.
	 * @param domain
	 *            name. May be null. Name will take precedence if containing a
	 *            domain
	 * @param connectTime
	 *            in case of first call, the time the user credential was
	 *            received from the user side
	 * @param reserved
	 *            field.
	 * @param ptr
	 *            ptr to an object, meaningfull to the implementation. may be
	 *            null
	 * @return UamsAuthenticationContext
	 * @throws no
	 *             exception.
	 */
	@Override
	public UamsAuthenticationContext authenticate(UamsAuthenticationContext inout, String name, UamsCredential user,
			String domain, long connectTime, long reserved, Object ptr) {
		int domId = -1;

		String[] uLogic = { null, null };

		// The domain is taken from a "domain/user" name only when no domain is passed. An explicit
		// domain wins over one inside the name.
		if (domain == null && name != null) {
			uLogic = splitName(name);
		} else {
			uLogic[NAME] = (name == null) ? user.getDN() : name;
			uLogic[DOMAIN] = domain;
		}

		domId = getDomainId(uLogic[DOMAIN], m_default);

		// The chosen service receives the original arguments unchanged, not the split name.
		if (domId != -1)
			return m_services[domId].srv.authenticate(inout, name, user, domain, connectTime, reserved, ptr);
		else
			return new AuthCtx();
	}

	// ----------------- private ops ----------------------------

	/**
	 * Get Id and domain of a user.
	 *
	 * return an int containing the domainId and the actual username is in the
	 * object
	 */
	private final int getDomainId(String domain, int default_val) {

		// With no domain, this falls back to default_val, which may itself be -1.
		if (domain == null) {
			return default_val;
		} else {
			for (int i = 0; i < m_services.length; i++) {
				if (domain.equals(m_services[i].name)) {
					// A domain that explicitly names the default entry gives -1 and is rejected,
					// so the default is reached only without a domain. Unknown domains also give
					// -1.
					if (i != default_val)
						return i;
					else
						break;
				}
			}
		}
		return -1;
	}

	/**
	 * Splits "domain/user" at the last slash into { user, domain }.
	 */
	private final String[] splitName(String name) {

		String[] toret = new String[2];

		// The split is at the last slash, so "a/b/c" gives domain "a/b" and user "c".
		int iSlash = name.lastIndexOf('/');
		if (iSlash != -1) {
			toret[DOMAIN] = name.substring(0, iSlash);
			toret[NAME] = name.substring(iSlash + 1);
		} else {
			toret[DOMAIN] = null;
			toret[NAME] = name;
		}
		return toret;
	}

	// =============================================

	// reject only class
	private static class AuthCtx implements UamsAuthenticationContext {
		/**
		 * Fixed context returned when no sub-service matches. It carries no ticket and no data.
		 */
		public int getStatus() {
			return REJECTED;
		}

		public long getUserStatus() {
			return 0;
		}

		public String getTicket() {
			return null;
		}

		public Object getOutData() {
			return null;
		}
	}

	// =============================================

	protected static final int NAME = 0;
	protected static final int DOMAIN = 1;

	// =============================================

	protected class AuthSrvEntry {
		String name = null;
		UamsAuthenticationService srv = null;
	}

}
// end-of-file
