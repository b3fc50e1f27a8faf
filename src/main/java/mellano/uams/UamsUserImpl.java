/*
 * Holds one user account's state: role names, a credential, a property map, login timestamps, a
 * bad-login counter, expiration and effective dates, and a bit set of status flags. Role
 * membership is checked first against the user's own role names and then, through a manager
 * session, against roles nested inside them. The time-dependent flags (expiry, lockout,
 * ineffective, credential state) are not kept current on their own. updateDynamicFlags recomputes
 * them from the clock and system settings, and getUpdatedFlags, flagsToLong and toString call it,
 * while getFlags reads the stored bits as they are. Login recording feeds the bad-login counter
 * that the lockout rule reads.
 */
package mellano.uams;

import java.util.Date;
import java.util.Enumeration;

final public class UamsUserImpl extends UamsPrincipalImpl implements UamsUser {
	static final long serialVersionUID = 8258372156369807418L;

	/**
	 * Milliseconds since the epoch; stays 0 until a login of that kind is recorded.
	 */
	private long m_lastLogin = 0;
	private long m_lastUnsuccessfulLogin = 0;
	private int m_badLogins = 0;
	/**
	 * 0 means the account never expires; setExpiration keeps ACCOUNT_NEVER_EXPIRED in step with
	 * it.
	 */
	private long m_expiration = 0;
	private long m_effectiveDate = 0;
	/**
	 * Bit set of UamsUserInfo flags; the time-based bits are only as fresh as the last
	 * updateDynamicFlags call.
	 */
	private long m_status = 0;
	/**
	 * Role names held as strings; null stands for no roles, and removeRole turns an emptied vector
	 * back into null.
	 */
	private java.util.Vector m_roles = null;
	private UamsCredential m_credentials = null;
	private UamsProperties m_properties = null;

	public UamsUserImpl() {
	}
	public UamsUserImpl(String name) {
		super(name);
		// New named users get the system-wide default expiration, which also sets or clears
		// ACCOUNT_NEVER_EXPIRED.
		setExpiration(UamsSystem.getExpirationTime());
		setDomainName();
	}
	public void setName(String name) {
		m_name = name;
		// Re-run after each rename, as the named constructor does.
		setDomainName();
	}

	public boolean addRole(java.security.Principal role) {
		return addRole(role.getName());
	}
	/**
	 * Returns false when the name is already present; a freshly created vector skips the contains
	 * check because it is empty.
	 */
	public boolean addRole(String role) {

		if (m_roles == null) {
			m_roles = new java.util.Vector(1, 1);
		} else if (m_roles.contains(role)) {
			return false;
		}
		m_roles.addElement(role);
		return true;
	}
	public boolean removeRole(java.security.Principal role) {
		return removeRole(role.getName());
	}
	/**
	 * Returns true only when the name was present; a null role or no roles gives false.
	 */
	public boolean removeRole(String role) {
		boolean returnStatus = false;
		if (role != null && m_roles != null) {
			returnStatus = m_roles.removeElement(role);
			if (m_roles.isEmpty()) {
				m_roles = null;
			}
		}
		return returnStatus;
	}
	public boolean isInRole(java.security.Principal role) {
		return isInRole(role.getName());
	}
	/**
	 * The role may carry a domain prefix split at the last slash, so "sales/admin" gives domain
	 * "sales" and role "admin". A domain that differs from the user's, or any domain when the user
	 * has none, answers false. Direct membership is checked before any manager lookup.
	 */
	public boolean isInRole(String role) {
		if (m_roles == null) {
			return false;
		}
		String rdomain = null;
		int i = role.lastIndexOf('/');
		if (i != -1) {
			rdomain = role.substring(0, i);
			role = role.substring(i + 1);
		}
		if (rdomain != null && (m_domain == null || !rdomain.equals(m_domain))) {
			return false;
		}
		if (m_roles.contains(role)) {
			return true;
		}
		// Any exception from opening the session or from the nested search makes the answer false;
		// once opened, the session is closed on either path.
		UamsManager uamsMgr = UamsSystem.getUamsManager();
		Object session = null;
		try {
			session = uamsMgr.openUamsSession(null);
			try {
				// MAX_ROLE_DEPTH (256) caps how deep nested roles are followed, so a cycle among
				// roles ends instead of recursing forever.
				return isInIndirectRole(role, rdomain, uamsMgr, session, UamsRoleImpl.MAX_ROLE_DEPTH);
			} finally {
				uamsMgr.closeUamsSession(session);
			}
		} catch (Exception ex) {
			return false;
		}
	}
	/**
	 * Looks up each of the user's roles through the manager, prefixed with the requested domain if
	 * one was given. It succeeds when that role directly lists the target or its own nested search
	 * finds it. nCount drops by one per level, and a count of zero answers false. Roles the
	 * manager cannot find are skipped, and other exceptions reach the caller.
	 */
	private boolean isInIndirectRole(
		String role,
		String rdomain,
		UamsManager uamsMgr,
		Object session,
		int nCount)
		throws Exception {
		if (nCount == 0) {
			return false;
		}
		Enumeration eroles = m_roles.elements();
		while (eroles.hasMoreElements()) {
			try {
				UamsRoleImpl subRole =
					(UamsRoleImpl) uamsMgr.getRole(
						session,
						(rdomain != null)
							? rdomain + '/' + (String) eroles.nextElement()
							: (String) eroles.nextElement());

				if ((subRole.m_roles != null && subRole.m_roles.contains(role))
					|| subRole.isInIndirectRole(role, uamsMgr, session, nCount - 1)) {
					return true;
				}
			} catch (UamsNotFoundException notFound) {
			}
		}
		return false;
	}
	/**
	 * Creates an empty vector when there are no roles, so the enumeration is never null. m_roles
	 * then stays non-null until a removeRole call finds it empty.
	 */
	public java.util.Enumeration getRoles() {
		if (m_roles == null) {
			m_roles = new java.util.Vector(1, 1);
		}
		return m_roles.elements();
	}

	public void setCredentials(UamsCredential cred) {
		m_credentials = cred;
	}
	public UamsCredential getCredentials() {
		return m_credentials;
	}
	/**
	 * A check result of 1 sets CREDENTIAL_EXPIRED and falls through to accept, and 0 accepts. Any
	 * other result, or no stored credential, rejects.
	 */
	public boolean checkCredentials(UamsCredential inCred) {
		if (m_credentials == null) {
			return false;
		}
		switch (m_credentials.check(inCred)) {
			case 1 :
				setFlags(UamsUserInfo.CREDENTIAL_EXPIRED);
			case 0 :
				return true;
		}
		return false;
	}

	public UamsProperties getProperties() {
		return m_properties;
	}
	public void setProperties(UamsProperties props) {
		m_properties = props;
	}
	public Object getProperty(String key) {
		return (m_properties != null) ? m_properties.get(key) : null;
	}
	public Object getProperty(String key, Object defaultValue) {
		Object obj = getProperty(key);
		return (obj != null) ? obj : defaultValue;
	}
	/**
	 * Creates the property map on first use; always returns true.
	 */
	public boolean setProperty(String key, Object value) {
		if (m_properties == null) {
			m_properties = new UamsProperties();
		}
		m_properties.put(key, value);
		return true;
	}

	/**
	 * Requires a non-empty name and a credential, then delegates to the property map's own verify
	 * when a map exists.
	 */
	public void verify() throws UamsVerificationException {
		if (m_name == null || m_name.equals("") || m_credentials == null) {
			throw new UamsVerificationException("user " + m_name + " has no credentials");
		}
		if (m_properties != null) {
			m_properties.verify();
		}
	}

	public String toString() {
		Date lastLogin = new Date(m_lastLogin);
		Date lastbad = new Date(m_lastUnsuccessfulLogin);
		Date expiration = new Date(m_expiration);
		Date effectDate = new Date(m_effectiveDate);
		// Recomputes the time-based flags first, so printing a user also updates m_status.
		updateDynamicFlags();
		return super.toString()
			+ "Flags:\n"
			+ ((getFlags(UamsUserInfo.ACCOUNT_ACTIVE)) ? " ACCOUNT_ACTIVE\n" : "")
			+ ((getFlags(UamsUserInfo.ACCOUNT_DISABLED)) ? " ACCOUNT_DISABLED\n" : "")
			+ ((getFlags(UamsUserInfo.ACCOUNT_LOCKED)) ? " ACCOUNT_LOCKED\n" : "")
			+ ((getFlags(UamsUserInfo.ACCOUNT_EXPIRED)) ? " ACCOUNT_EXPIRED\n" : "")
			+ ((getFlags(UamsUserInfo.ACCOUNT_EXPIRING)) ? " ACCOUNT_EXPIRING\n" : "")
			+ ((getFlags(UamsUserInfo.ACCOUNT_NEVER_EXPIRED)) ? " ACCOUNT_NEVER_EXPIRED\n" : "")
			+ ((getFlags(UamsUserInfo.CREDENTIAL_EXPIRING)) ? " CREDENTIAL_EXPIRING\n" : "")
			+ ((getFlags(UamsUserInfo.CREDENTIAL_EXPIRED)) ? " CREDENTIAL_EXPIRED\n" : "")
			+ ((getFlags(UamsUserInfo.ACCOUNT_INEFFECTIVE)) ? " ACCOUNT_INEFFECTIVE\n" : "")
			+ "Last login: "
			+ lastLogin.toString()
			+ "\n"
			+ "Last bad login: "
			+ lastbad.toString()
			+ "\n"
			+ "Account Expiration: "
			+ ((!getFlags(UamsUserInfo.ACCOUNT_NEVER_EXPIRED)) ? (expiration.toString() + "\n") : "NEVER_EXPIRED\n")
			+ "Account Effective date: "
			+ effectDate.toString()
			+ "\n"
			+ "Bad login counter: "
			+ Integer.toString(m_badLogins)
			+ '\n'
			+ "credentials = "
			+ ((m_credentials != null) ? "obj" : "null")
			+ "\n"
			+ "roles = "
			+ ((m_roles != null) ? m_roles.toString() : "null")
			+ "\n"
			+ "properties = "
			+ ((m_properties != null) ? m_properties.toString() : "null")
			+ '\n';
	}

	public void setFlags(long flag) {
		m_status |= flag;
	}
	public void clearFlags(long flag) {
		m_status &= ~flag;
	}
	/**
	 * True only when every bit in flag is set. With m_status 0x6, getFlags(0x2) is true and
	 * getFlags(0x3) is false because bit 0x1 is missing.
	 */
	public boolean getFlags(long flag) {
		return (flag & ~m_status) == 0;
	}
	public boolean getUpdatedFlags(long flag) {
		updateDynamicFlags();
		return getFlags(flag);
	}
	public long flagsToLong() {
		updateDynamicFlags();
		return m_status;
	}

	/**
	 * Each time-based flag is set or cleared from the current clock, so a value stored by hand in
	 * these bits is overwritten. The credential flags are left alone when there is no credential.
	 */
	private void updateDynamicFlags() {
		long now = System.currentTimeMillis();
		if (m_credentials != null) {
			if (m_credentials.isExpired()) {
				setFlags(UamsUserInfo.CREDENTIAL_EXPIRED);
			} else {
				clearFlags(UamsUserInfo.CREDENTIAL_EXPIRED);
			}
			if (m_credentials.isExpiring()) {
				setFlags(UamsUserInfo.CREDENTIAL_EXPIRING);
			} else {
				clearFlags(UamsUserInfo.CREDENTIAL_EXPIRING);
			}
		}
		if (isExpired(now)) {
			setFlags(UamsUserInfo.ACCOUNT_EXPIRED);
		} else {
			clearFlags(UamsUserInfo.ACCOUNT_EXPIRED);
		}
		if (isExpiring(now)) {
			setFlags(UamsUserInfo.ACCOUNT_EXPIRING);
		} else {
			clearFlags(UamsUserInfo.ACCOUNT_EXPIRING);
		}
		if (isIneffective(now)) {
			setFlags(UamsUserInfo.ACCOUNT_INEFFECTIVE);
		} else {
			clearFlags(UamsUserInfo.ACCOUNT_INEFFECTIVE);
		}
		// Lockout applies only when the system maximum is positive; otherwise ACCOUNT_LOCKED keeps
		// its stored value. With a maximum of 3 and a lockout time of 60000 ms, a third bad login
		// 30 s ago locks the account and one 70 s ago clears the lock. A lockout time of 0 keeps
		// the account locked until the counter drops below the maximum.
		long maxBadLogins = UamsSystem.getMaxBadLogin();
		if (maxBadLogins > 0) {
			long timeout = UamsSystem.getLockoutTime();
			boolean locked = (m_badLogins >= maxBadLogins);
			if (timeout == 0 && locked) {
				setFlags(UamsUserInfo.ACCOUNT_LOCKED);
			} else if (locked && System.currentTimeMillis() - m_lastUnsuccessfulLogin < timeout) {
				setFlags(UamsUserInfo.ACCOUNT_LOCKED);
			} else {
				clearFlags(UamsUserInfo.ACCOUNT_LOCKED);
			}
		}
	}

	public long getLoginDate(boolean successful) {
		return (successful) ? m_lastLogin : m_lastUnsuccessfulLogin;
	}
	/**
	 * A success resets the bad-login counter to 0 and a failure adds one, which drives lockout in
	 * updateDynamicFlags.
	 */
	public void setLoginDate(boolean successful) {
		if (successful) {
			m_lastLogin = System.currentTimeMillis();
			m_badLogins = 0;
		} else {
			m_lastUnsuccessfulLogin = System.currentTimeMillis();
			m_badLogins++;
		}
	}
	/**
	 * Records only the timestamp; the bad-login counter is left unchanged.
	 */
	public void setLoginDate(boolean successful, long time) {
		if (successful) {
			m_lastLogin = time;
		} else {
			m_lastUnsuccessfulLogin = time;
		}
	}
	public int getBadLoginCount() {
		return m_badLogins;
	}
	public void setBadLoginCount(int n) {
		m_badLogins = n;
	}

	public long getExpiration() {
		return m_expiration;
	}
	/**
	 * A time of 0 marks the account as never expiring; any other value clears that flag.
	 */
	public void setExpiration(long time) {
		m_expiration = time;
		if (m_expiration == 0) {
			setFlags(ACCOUNT_NEVER_EXPIRED);
		} else {
			clearFlags(ACCOUNT_NEVER_EXPIRED);
		}
	}
	private boolean isExpired(long now) {
		return !getFlags(ACCOUNT_NEVER_EXPIRED) && m_expiration < now;
	}
	/**
	 * Expiring means the expiration falls in [now, now + system expiring time). A time already
	 * past counts as expired, not expiring.
	 */
	private boolean isExpiring(long now) {
		return (
			(!getFlags(ACCOUNT_NEVER_EXPIRED))
				&& (m_expiration >= now && m_expiration < now + UamsSystem.getExpiringTime()));
	}
	/**
	 * An effective date in the future makes the account ineffective; a date of 0 never does.
	 */
	private boolean isIneffective(long now) {
		return (m_effectiveDate > now);
	}
	/**
	 * Copies the roles vector, credential and property map so the copy can change them without
	 * touching this user; the role name strings are shared.
	 */
	public synchronized Object clone() throws CloneNotSupportedException {
		UamsUserImpl buff = (UamsUserImpl) super.clone();
		if (m_roles != null) {
			buff.m_roles = (java.util.Vector) m_roles.clone();
		}
		if (m_credentials != null) {
			buff.m_credentials = (UamsCredential) m_credentials.clone();
		}
		if (m_properties != null) {
			buff.m_properties = (UamsProperties) m_properties.clone();
		}
		return buff;
	}
	public long getEffectiveDate() {
		return m_effectiveDate;
	}
	/**
	 * Stores the date only; ACCOUNT_INEFFECTIVE follows on the next updateDynamicFlags call.
	 */
	public void setEffectiveDate(long m_effectiveDate) {
		this.m_effectiveDate = m_effectiveDate;
	}
}
