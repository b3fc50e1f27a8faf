package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionExpiredException;
import mellano.uamsimpl.shared.utils.Clock;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Session built from a snapshot of a user: the name, copied properties and role names. Most
 * mutators throw Error; ManageableSessionImpl overrides them.
 */
public  class DefUamsSessionImpl implements UamsSession {
        static final long serialVersionUID = 3721529014974120249L;
    public static final String SESSION_EXPIRATION_PN = "session.expiration";
    protected static int DEFAULT_SESSION_EXPIRATION = (30* 60); // 30  min
    public static final int SESSION_EXPIRED = 1;
    public static final int SESSION_LOCKED  = 2;

    protected static long idleExpiration;
    protected static long expirationTimeout;
    
    static {
        Clock.getTimeMillis(); // just to make sure, that clock is initialized
        // Timeouts are read once at class load, so later property changes do not reach this class.
        idleExpiration = ConstantsAccessor.getIdleTimeOut();
        // session.expiration is in seconds; the default 1800 becomes 1800000 ms.
        expirationTimeout =
                (1000L * UamsSystem.getPropertyInt(SESSION_EXPIRATION_PN, DEFAULT_SESSION_EXPIRATION));
    }

    protected long lastTouchTime = -1;
    protected long creationTime = -1;
    protected long expirationTime = -1;

    // keep only user name, not UamsUser object
    protected String userName = null;


    protected String sessionName = null;
    protected UamsProperties props = null;

    // keep only role strings, not UamsRole objects
    protected Vector roles = null;

    protected Object m_secret = null;

    /**
     * Creates a session for the given user.
     *
     * @param      name session name
     * @param      user session owner
     * @throws UamsException
     */
    public DefUamsSessionImpl (String name, UamsUser user) throws UamsException {
        sessionName = name;

        // A null user throws here, before the properties or roles are set.
        userName = user.getName();
    
        Hashtable ht = user.getProperties();
        // The table is copied so later edits to the user do not reach the session; a user without
        // properties gets an empty set, never null.
        props = ht != null? (UamsProperties)ht.clone() : new UamsProperties();

        // copy the user's roles into a simple list
        roles = new Vector();
        // Roles are read once; the session does not follow later role changes on the user.
        Enumeration rolesEn = user.getRoles();
        while (rolesEn.hasMoreElements()) {
            roles.addElement(rolesEn.nextElement());
        }

        lastTouchTime = Clock.getTimeMillis();
        creationTime = lastTouchTime;
        // Absolute expiry is fixed at creation. resetIdleTime moves lastTouchTime but never this,
        // e.g. created at t, it expires at t + 1800000 ms by default.
        expirationTime = lastTouchTime + expirationTimeout;
    }

    /**
     * Returns the time elapsed since the session was last touched,
     * calculated at time of call.
     *
     * @return     the idle time, in milliseconds.
     */
    public long getIdleTime () {
        // Uses Clock, the same source the constructor stamps with, so the difference is
        // consistent.
        return (Clock.getTimeMillis() - lastTouchTime);
    }


    /**
     * Reset the session idle time value.
     */
    public void resetIdleTime () {
        lastTouchTime = Clock.getTimeMillis();
    }


    /**
     * Retrieve the session creation time.
     *
     * @return     the session creation time.
     */
    public long getStartTime () {
        return (creationTime);
    }


    /**
     * Retrieve the name of the user that associated
     * with the session.
     *
     * @return     the name of the user associated with the session.
     */
    public String getUserName () {
        return (userName);
    }


    /**
     * Retrieve the expiration date of the session.
     *
     * @return     the expiration date.
     */
    public long getExpiration () {
        return (expirationTime);
    }


    /**
     * Not supported by this session; always throws an Error.
     *
     * @param      flags flags to set.
     */
    public void setFlags (long flags) {
        throw (new Error ("Unsupported operation: Session.setFlags"));
    }

    /**
     * Not supported by this session; always throws an Error.
     *
     * @param      flags flags to clear.
     */
    public void clearFlags (long flags) {
        throw (new Error ("Unsupported operation: Session.clearFlags"));
    }

    /**
     * Not supported by this session; always throws an Error.
     *
     * @param      flags flags to verify.
     */
    public boolean getFlags (long flags) {
        throw (new Error ("Unsupported operation: Session.getFlags"));
    }

    public boolean getUpdatedFlags (long flags) {
            throw (new Error ("Unsupported operation: Session.getUpdatedFlags"));
    }

    public long flagsToLong () {
        throw (new Error ("Unsupported operation: Session.getFlags"));
    }

    public UamsProperties getProperties () {
        // Hands out a copy, so callers cannot change the session's properties.
        return ((UamsProperties)props.clone());
    }

    public void setProperties (UamsProperties p) {
        throw (new Error ("Unsupported operation: Session.setProperties"));
    }

    public Object getProperty (String key) {
        return (props != null? props.get(key) : null);
    }

    public Object getProperty (String key, Object defaultTo) {
        Object ans = getProperty(key);
        return (ans != null? ans : defaultTo);
    }

    public boolean setProperty (String key, Object value) {
        throw (new Error ("Unsupported operation: Session.setProperty"));
    }


    public boolean addRole (Principal role) {
        throw (new Error ("Unsupported operation: Session.addRole"));
    }

    public boolean addRole (String role) {
        throw (new Error ("Unsupported operation: Session.addRole"));
    }

    public boolean removeRole (Principal role) {
        throw (new Error ("Unsupported operation: Session.removeRole"));
    }

    public boolean removeRole (String role) {
        throw (new Error ("Unsupported operation: Session.removeRole"));
    }

    public boolean isInRole (Principal role) {
        return (isInRole(role.getName()));
    }

    /**
     * A role "owner/name" matches only when the user name has the same prefix before its last '/',
     * e.g. role "g1/admin" for user "g1/bob". It then checks direct membership, then asks each
     * held role whether it contains the requested one.
     */
    public boolean isInRole (String role) {
        if (roles == null)
            return(false);

        String roleOwner = null;        // role owner
        String roleName  = null;        // role name
        Object o = null;

        String userGroup = null;
        // Splits at the last '/', so "a/b/c" gives the owner "a/b".
        int idx = role.lastIndexOf('/');        // is role has a "/" ?
        if (idx != -1){
            // role name is not a simple string - it has group
            roleOwner = role.substring(0, idx);
            roleName  = role.substring(idx+1);

            // get user group
            idx = userName.lastIndexOf('/');        // is userName is group user ?
            if (idx != -1)
                userGroup = userName.substring(0, idx);

                if (roleOwner != null){
                    // A role with an owner is refused for a user whose name has no '/'.
                    if ((userGroup == null) || (! roleOwner.equals(userGroup))){
                        // permission denied
                        return(false);
                    }
                }
        }


        // role owner should be the same as the session owner
        if (roleOwner != null){
            if ((userGroup == null) || (! roleOwner.equals(userGroup)))
            return(false);
        }

        // Exact match on the full string, including any owner prefix.
        if (roles.contains(role))
            return(true);

        // use UamsManager to perform checkRole operation with incremental loading of the role
        UamsManager uamsMgr = UamsSystem.getUamsManager();
        Object sess = null;
        // Any exception, whether opening the session or loading a role, makes the result false.
        try {
            //
            // Open locally new session
            //

            sess = uamsMgr.openUamsSession (null);
            // The temporary session is closed whatever the outcome, including an early true.
            try      {
                String r_name = null;
                for (int ii=0, jj=roles.size(); ii<jj; ++ii) {
                    r_name = (String)roles.elementAt(ii);
                    // Each held role is loaded by name and asked whether it includes the requested
                    // role, so membership can be indirect.
                    if (uamsMgr.getRole(null, r_name).isInRole(role)) {
                        return(true);
                    }
                }
                return(false);
            }
            finally {
                uamsMgr.closeUamsSession(sess);
            }
        }
        catch (Exception eee) {
            // ignore such case
            return(false);
        }
    }

    public Enumeration getRoles () {
        return (roles.elements());
    }

    /**
     * Throws if the session has expired or has been idle too long.
     */
    public void verify () throws UamsVerificationException {
        long now = Clock.getTimeMillis();
        // Both limits apply, and each boundary is inclusive, e.g. with the default 900000 ms idle
        // limit, a session touched at 0 is still valid at 900000.
        if (now <= expirationTime && now - lastTouchTime <= idleExpiration)
            return;
        throw new UamsSessionExpiredException ();
    }

    public synchronized Object clone () throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares the roles list and properties
        // with this session.
        DefUamsSessionImpl ans = (DefUamsSessionImpl) super.clone();
        ans.userName = userName;
        ans.sessionName = sessionName;
        return (ans);
    }

    /**
     * Sessions are equal when their names are equal.
     *
     * @param      object
     * @return
     */
    public boolean equals (Object object) {
        // Identity is the session name only; owner and roles are ignored, and a null name throws.
        return (!(object instanceof UamsSession) ? false : sessionName.equals(((UamsSession)object).getName()));
    }

    /**
     * Get the name of the session.
     *
     * @return     the session name
     */
     public String getName () {
        return (sessionName);
     }

    public int hashCode () {
        // Hashes only the name, which keeps it consistent with equals.
        return (sessionName.hashCode());
    }

    public String toString () {
        return (new StringBuffer().append(sessionName).append("/").append(userName).toString());
    }


    /**
     * Not supported by this session; always throws an Error.
     *
     * @param      name the session name
     */
    public void setName (String name){
        throw (new Error ("Unsupported operation: setName"));
    }
}
