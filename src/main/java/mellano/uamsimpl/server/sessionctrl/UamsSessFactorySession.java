/*
 * Holds session state in plain fields: name, owner name, times, a flag bit set, role names and a
 * properties table. Its only constructor is empty and protected, so the fields keep their defaults
 * (-1 times, no roles, no properties) until a subclass or same-package code fills them. Times come
 * from System.currentTimeMillis. verify checks them against expirationTime and idleTimeout, and
 * equality and hashing use the session name alone.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionExpiredException;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

class UamsSessFactorySession implements UamsSession {
    protected static String UNSUPPORTED_MSG = "Unsupported method";
    /**
     * Idle limit in milliseconds used by verify; left at -1, verify rejects the session whenever
     * now is not earlier than lastTouchTime.
     */
    protected long idleTimeout = -1;
        static final long serialVersionUID = 3721529014974120249L;
        protected long lastTouchTime = -1;
        protected long creationTime = -1;
        protected long expirationTime = -1;
        protected long flags = 0;

        // keep only user name, not UamsUser object
        protected String userName = null;

        protected UamsSessFactorySession () {
        }

        /**
         * Returns the time elapsed since the session was last touched,
         * calculated at time of call.
         *
         * @return     the idle time, in milliseconds.
         */
        public long getIdleTime () {
            // Before any touch, lastTouchTime is -1 and the result is the current time plus one.
            return ((System.currentTimeMillis() - lastTouchTime));
        }


        /**
         * Reset the session idle time value.
         */
        public void resetIdleTime () {
            lastTouchTime = System.currentTimeMillis();
        }

        public long getStartTime () {
            return (creationTime);
        }

        public String getUserName () {
            return (userName);
        }

        public long getExpiration () {
            return (expirationTime);
        }

        public void setFlags (long flags) {
            // ORs the bits in, so flags already set stay set: 0b0101 | 0b0010 gives 0b0111.
            this.flags |= flags;
        }

        public void clearFlags (long flags) {
            // Clears only the given bits: 0b0111 & ~0b0010 gives 0b0101.
            this.flags &= ~flags;
        }

        public boolean getFlags (long flags) {
            // True only if every requested bit is set: with flags 0b0101, asking 0b0001 gives
            // true, while asking 0b0011 gives false because 0b0010 is missing; asking 0 gives
            // true.
            return ((flags & ~this.flags) == 0);
        }

        public boolean getUpdatedFlags (long flags) {
            return (getFlags(flags));
        }

        public long flagsToLong () {
            return (flags);
        }

        public UamsProperties getProperties () {
            // Returns the stored table itself, so changes by the caller change this session's
            // properties.
            return (props);
        }

        public Object getProperty (String key) {
            return (props != null? props.get(key) : null);
        }

        public Object getProperty (String key, Object defaultTo) {
            Object ans = getProperty(key);
            return (ans != null? ans : defaultTo);
        }

        public void setProperties (UamsProperties p) {
            // Keeps the given object without copying, so later changes to it show in the session.
            props = p;
        }

        public boolean setProperty (String key, Object value) {
            props.put(key, value);
            return (true);
        }

        public boolean addRole (Principal role) {
            return (addRole(role.getName()));
        }

        public boolean addRole (String role) {
            // Duplicates are refused: a name already present returns false and leaves the list
            // unchanged.
            if (roles.contains(role))
                return (false);

            // keep only role names, not UamsRole objects
            roles.add(role);
            return (true);
        }

        public boolean removeRole (Principal role) {
            return (removeRole(role.getName()));
        }

        public boolean removeRole (String role) {
            if (role == null)
                return (false);
            return (roles.remove(role));
        }

        /**
         * Verifies if user associated with the session is in the role.
         *
         * @param      role role to verify
         * @return     <code>true</code> if user in role,
         *             <code>false</code> - otherwise
         */
        public boolean isInRole (Principal role) {
            return (isInRole(role.getName()));
        }

        public boolean isInRole (String role) {
            if (roles == null)
                return(false);

            // keep only role names
            if (roles.contains(role))
                return(true);
            return(false);
        }

        public Enumeration getRoles () {
            return (roles.elements());
        }

        /**
         * Throws if the session has expired or has been idle too long.
         */
        public void verify () throws UamsVerificationException {
            long now = System.currentTimeMillis();
            // Both limits must hold: with expirationTime 10000, idleTimeout 3000 and lastTouchTime
            // 8000, a call at 9500 passes, but a call at 10500 fails because it is past 10000 even
            // though 2500 ms idle is allowed.
            if (now <= expirationTime && now - lastTouchTime <= idleTimeout)
                return;
            throw new UamsSessionExpiredException ();
        }

        public synchronized Object clone () throws CloneNotSupportedException {
            // super.clone copies fields shallowly, so the clone shares the roles vector and props
            // table with this session.
            UamsSessFactorySession ans = (UamsSessFactorySession) super.clone();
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
            // Any UamsSession with the same name counts as equal, whatever its class or owner.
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
            return (sessionName.hashCode());
        }

        public String toString () {
            StringBuffer sb = new StringBuffer();
            sb.append("Session name: ").append(sessionName).append('\n');
            sb.append("Owner name : ").append(userName).append('\n');
            sb.append("Expired at: ").append(expirationTime).append('\n');
            sb.append("Last tached: ").append(lastTouchTime).append('\n');
            sb.append("Flags : ").append(Long.toHexString(flags)).append('\n');

            sb.append("Roles: ");
            if (roles != null) {
                sb.append(roles.size()).append('\n');
                for (int ii=0; ii<roles.size(); ++ii)
                    sb.append('\t').append(roles.elementAt(ii)).append('\n');
            } else
                sb.append("none\n");

            sb.append("Properties: ");
            if (props == null)
                sb.append("none\n");
            else {
                sb.append('\n');
                sb.append(props);
            }
            sb.append('\n');

            return (sb.toString());
        }


        /**
         * Not supported; always throws an Error.
         *
         * @param      name the session name
         */
        public void setName (String name){
            throw (new Error (UNSUPPORTED_MSG));
        }

    // keep only role strings, not UamsRole objects
    protected Vector roles = null;
    protected String sessionName = null;

    protected UamsProperties props = null;
}
