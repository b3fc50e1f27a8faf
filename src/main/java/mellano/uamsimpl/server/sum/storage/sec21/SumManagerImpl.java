package mellano.uamsimpl.server.sum.storage.sec21;

import mellano.uams.UamsCredential;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.server.sum.storage.SumAccessInfo;
import mellano.uamsimpl.server.sum.storage.UamsUserUpdateFactory;
import mellano.uamsimpl.server.sum.storage.ticket.SumTicketHelper;
import mellano.uamsimpl.server.sum.storage.ticket.SumTicketHelperImpl;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import java.security.Principal;
import java.util.Hashtable;

/**
 * <p>Title: UAMS SumManagerImpl</p>
 * <p>Description: implementation of Uams Manager for S/M Security 2.1</p>
 */

public class SumManagerImpl implements UamsManager {
    /**
     * Sent as TRANSACTION_MODE with every service call, together with OPERATOR_ID below.
     */
    protected final byte transactionMode = SumAccessInfo.TRANSACTION_MODE;
    protected final int operatorId = SumAccessInfo.SUM_MANAGER_ID;
    protected final String applicationId = "UAMS";

    public static final String PN_VERUSER_SERVICE_NAME = "sum.manager.service.veruser.name";
    public static final String PN_GTSYSDT_SERVICE_NAME = "sum.manager.service.gtsystdt.name";
    public static final String PN_GTENCPWD_SERVICE_NAME = "sum.manager.service.gtencpwd.name";
    public static final String PN_CHGPASS_SERVICE_NAME = "sum.manager.service.chgpass.name";

    protected String gnGtSystDtName = "gnGtSystDt00";
    protected String gnVerUserName = "gnVerUser00";
    protected String gnGtEncPwdName = "gnGtEncPwd00";
    protected String gnChgPassName = "gnChgPass00";

    public static final String ENV_TABLE_KEY = "env_pairs";

    protected JoltConnectionPool jPoolSec = null;

    /**
     * Number of open sessions, guarded by this object's lock. jPoolSec is non-null only while this
     * is above 0.
     */
    protected long m_refcount = 0L;
    protected SumTicketHelper m_ticketHelper = null;
    protected Object m_secret = null;
    protected SumCredentialFactory m_credFactory = null;
    protected String prefix = "";

    /**
     * constructor
     */
    public SumManagerImpl() {
        init();
    }

    /**
     * Any failure here is thrown as an Error, so no manager exists without a ticket helper and a
     * credential factory.
     */
    protected void init() {
        try {
            m_ticketHelper = SumTicketHelperImpl.getInstance();
        } catch (Exception ex) {
            throw new Error("SumManagerImpl fatal error: invalid SUM ticket helper.");
        }
        if (m_ticketHelper == null)
            throw new Error("SumManagerImpl fatal error: could not initilaize ticket helper.");

        try {
            m_credFactory = SumCredFactoryCreator.getSumCredentialFactory();
        } catch (UamsException ex) {
            throw new Error("SumManagerImpl fatal error: " + ex.getMessage());
        }
        // Prepended to every Tuxedo field name below except ERR_COUNTER.
        prefix = SumAccessInfo.getFieldPrefix();
        // Each service name comes from configuration. The fallback is the same as the field's
        // initial value.
        gnGtSystDtName = UamsSystem.getProperty(PN_GTSYSDT_SERVICE_NAME, "gnGtSystDt00");
        gnVerUserName = UamsSystem.getProperty(PN_VERUSER_SERVICE_NAME, "gnVerUser00");
        gnGtEncPwdName = UamsSystem.getProperty(PN_GTENCPWD_SERVICE_NAME, "gnGtEncPwd00");
        gnChgPassName = UamsSystem.getProperty(PN_CHGPASS_SERVICE_NAME, "gnChgPass00");
    }

    /**
     * opens this session; the first open session acquires the Jolt pool
     * @param p principal opening the session
     * @return null (because we don't need any specific UAMS session information)
     * @throws UamsException
     */
    public Object openUamsSession(Principal p) throws UamsException {
        TRACE("openUamsSession", new Long(m_refcount));
        synchronized (this) {
            // Post-increment: only the call that finds the count at 0 fetches the pool. Later
            // opens share it.
            if (m_refcount++ == 0) {
                jPoolSec = SumAccessInfo.getJoltPool();
            }
        }
        return null;
    }

    /**
     * closes this session; the last closed session drops the Jolt pool
     * @param s session returned previously by the openUamsSession() method
     * @throws UamsException
     */
    public void closeUamsSession(Object s) throws UamsException {
        TRACE("closeUamsSession", new Long(m_refcount));
        synchronized (this) {
            // The count never goes below 0, so an extra close is ignored. The pool is dropped only
            // when the last open session closes.
            if (m_refcount > 0 && --m_refcount == 0) {
                jPoolSec = null;
            }
        }
    }

    /**
     * Adding users is not supported; always throws UamsOperationException.
     * @param s session information
     * @param r UAMS user object to add
     * @throws UamsException
     */
    public void addUser(Object s, UamsUser r) throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support addUser method.");
    }

    /**
     * Removing users is not supported; always throws UamsOperationException.
     * @param s session information
     * @param userId unique object identifier
     * @throws UamsException
     */
    public void removeUser(Object s, String userId) throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support removeUser method.");
    }

    /**
     * Deletes a user identified by a given principal.
     * @param s session information
     * @param p principal representing the user's name
     * @throws UamsException
     */
    public void removeUser(Object s, Principal p) throws UamsException {
        removeUser(s, p.getName());
    }

    /**
     * Returns UAMS user representing a user with a given principal
     * @param s session information
     * @param p principal representing the user's name
     * @return UamsUser representing a user with a given principal
     * @throws UamsException
     */
    public UamsUser getUser(Object s, Principal p) throws UamsException {
        return getUser(s, p.getName());
    }

    /**
     * Returns UAMS user representing a user with a given name
     * @param s session information
     * @param uid user name
     * @return UAMS user representing a user with a given name
     * @throws UamsException
     */
    public UamsUser getUser(Object s, String uid) throws UamsException, UamsNotFoundException {
        TRACE("GetUser", uid);

        String principalName = uid;
        // A ticket id must be valid or the user is not found. A plain id skips every ticket
        // lookup, and role, environment and credential string stay null.
        boolean isTicket = m_ticketHelper.isTicket(m_secret, uid);
        if (isTicket && !m_ticketHelper.isValid(m_secret, uid))
            throw new UamsNotFoundException("Illegal ticket.");

        String environment = null, crdStr = null;
        String role = null;

        if (isTicket)
            principalName = m_ticketHelper.getPrincipalName(m_secret, uid);

        // Only the part after the last '/' is sent to the services. For example "dom/1234" gives
        // "1234", while "1234" is used as is.
        String shortUserId = principalName;
        int pos = shortUserId.lastIndexOf('/');
        if (pos != -1)
            shortUserId = shortUserId.substring(pos + 1, shortUserId.length());
        if (isTicket) {
            environment = m_ticketHelper.getEnvironment(m_secret, uid);
            crdStr = m_ticketHelper.getCredentialString(m_secret, uid);
            role = m_ticketHelper.getRole(m_secret, uid);
        }
        // A ticket carrying a non-blank role returns at once, with no Tuxedo call. The credential
        // is built from the ticket's string, or is a fixed password credential when that string is
        // blank.
        if (role != null && !role.trim().equals("")) {
            UamsUserImpl user = new UamsUserImpl(principalName);
            user.addRole(role.trim());
            if (crdStr != null && !crdStr.trim().equals(""))
                user.setCredentials(m_credFactory.getInstance(crdStr, false));
            else
                user.setCredentials(new UamsPasswordCredential("password"));
            return user;
        }
        JoltRemoteService gnGtEncPwdService = null;
        // The ticket's environment wins. SumAccessInfo is asked only when the ticket gave none or
        // uid is not a ticket.
        if (environment == null || environment.equals(""))
            environment = SumAccessInfo.getEnvironment(uid);

        JoltSession joltSession = null;
        // stays set unless the Tuxedo calls complete or the user id is rejected
        boolean errorOccurred = true;
        try {
            // With no session open, jPoolSec is null. The resulting NullPointerException is
            // reported as a failure to get a Jolt session.
            joltSession = (JoltSession) jPoolSec.getIndividualResource();
        } catch (Exception ex) {
            throw new UamsOperationException("SunManagerImpl error: failed to get Jolt session: " + ex.getMessage());
        }
        try {
            JoltRemoteService gnGtSystDtService = null, gnVerUserService = null;
            try {
                gnGtSystDtService = new JoltRemoteService(this.gnGtSystDtName, joltSession);
                gnVerUserService = new JoltRemoteService(this.gnVerUserName, joltSession);
                // gnGtEncPwd is needed only when the ticket gave no credential string. Lines 234
                // and 235 rely on this same test.
                if (crdStr == null || crdStr.equals("")) {
                    gnGtEncPwdService = new JoltRemoteService(this.gnGtEncPwdName, joltSession);
                }
            } catch (Exception ex) {
                throw new UamsOperationException("SumManagerImpl error: security environment service(s) not avaliable");
            }
            try {
                // If the service's field table lacks OPERATOR_ID, TRANSACTION_MODE is skipped as
                // well. The call is still made without them.
                try {
                    gnGtSystDtService.addInt(prefix + "OPERATOR_ID", operatorId);
                    gnGtSystDtService.addByte(prefix + "TRANSACTION_MODE", transactionMode);
                } catch (NoSuchFieldError nse) {
                    // do nothing
                }
                gnGtSystDtService.call(null);
            } catch (Exception ex) {
                throw new UamsOperationException("SunManagerImpl error: Tuxedo service gnGtSystDt failed");
            }
            checkError(gnGtSystDtService);
            // Defaults to "" when absent. The value is sent as RUN_DATE and passed to the update
            // factory.
            String systemDate = gnGtSystDtService.getStringDef(prefix + "SYSTEM_DATE", "");

            if (crdStr == null || crdStr.equals("")) {
                try {
                    gnGtEncPwdService.addInt(prefix + "OPERATOR_ID", operatorId);
                    gnGtEncPwdService.addByte(prefix + "TRANSACTION_MODE", transactionMode);
                    // USEID 'Y' means the user is sent as a numeric USERID, so a name like
                    // "jsmith" fails to parse. Any other value sends USER_SHORT_NAME.
                    gnGtEncPwdService.addByte(prefix + "USEID", SumAccessInfo.getUseId());
                    if (SumAccessInfo.getUseId() == 'Y')
                        gnGtEncPwdService.addInt(prefix + "USERID", Integer.parseInt(shortUserId));
                    else
                        gnGtEncPwdService.addString(prefix + "USER_SHORT_NAME", shortUserId);
                    gnGtEncPwdService.call(null);
                } catch (NumberFormatException nfe) {
                    // A non-numeric user id is the caller's input, so the session goes back to the
                    // pool as not failed.
                    errorOccurred = false;
                    throw new UamsOperationException("SunManagerImpl error: String " + shortUserId + " is invalid user id");
                } catch (Exception ex) {
                    throw new UamsOperationException("SunManagerImpl error: Tuxedo service gnGtEncPwd failed");
                }
                // A failed password lookup does not stop the lookup. An empty password is then
                // sent to gnVerUser, whose PASSVALIDIND decides the outcome.
                try {
                    checkError(gnGtEncPwdService);
                    crdStr = gnGtEncPwdService.getStringDef(prefix + "USER_PASSWORD", "");
                } catch (UamsException ex) {
                    crdStr = "";
                }
            }
            try {
                gnVerUserService.addInt(prefix + "OPERATOR_ID", operatorId);
                gnVerUserService.addByte(prefix + "TRANSACTION_MODE", transactionMode);
                gnVerUserService.addString(prefix + "RUN_DATE", systemDate);
                gnVerUserService.addByte(prefix + "USEID", SumAccessInfo.getUseId());
                gnVerUserService.addString(prefix + "USERPASSWORD", crdStr);
                if (SumAccessInfo.getUseId() == 'Y')
                    gnVerUserService.addInt(prefix + "USERID", Integer.parseInt(shortUserId));
                else
                    gnVerUserService.addString(prefix + "USER_SHORT_NAME", shortUserId);
                gnVerUserService.call(null);
            } catch (NumberFormatException nfe) {
                errorOccurred = false;
                throw new UamsOperationException("SunManagerImpl error: String " + shortUserId + " is invalid user id");
            } catch (Exception ex) {
                throw new UamsOperationException("SunManagerImpl error: Tuxedo service gnVerUser failed");
            }
            // Cleared before checkError, so errors the service reports do not mark the Jolt
            // session as failed. Only failures to build or call a service do.
            errorOccurred = false;
            checkError(gnVerUserService);

            byte isActive = gnVerUserService.getByteDef(prefix + "USERVALIDIND", (byte) ' ');
            byte pwdValid = gnVerUserService.getByteDef(prefix + "PASSVALIDIND", (byte) ' ');
            byte pwdExpired = gnVerUserService.getByteDef(prefix + "PASSEXPIREIND", (byte) ' ');
            byte userLocked = gnVerUserService.getByteDef(prefix + "LOCKIND", (byte) ' ');

            // An inactive user and a bad password both give the same not-found message.
            if (isActive != 'Y' || pwdValid != 'Y')
                throw new UamsNotFoundException("Wrong user/password.");

            // The status starts at 256 for an active user. 0x200 is added unless PASSEXPIREIND is
            // exactly 'N', and 2 is added unless LOCKIND is exactly 'N'. A missing field reads as
            // ' ' and so sets its bit: with both fields absent, flags = 0x100 | 0x200 | 0x2 =
            // 0x302 (770).
            long flags = 256L; // active user
            if (pwdExpired != 'N') flags |= 0x200L; // password must be changed
            if (userLocked != 'N') flags |= 2L; // user is locked

            String profileId = "";
            String marketCode = "";

            Hashtable envData = null;
            if (environment != null && !environment.equals("")) {
                // The index picks the market code and profile from the same row of the environment
                // arrays.
                int env_index = checkEnv(environment, gnVerUserService);
                if (env_index != -1) {
                    marketCode = gnVerUserService.getStringItemDef(prefix + "ENV_MARKET_CODE", env_index, "");
                    profileId = gnVerUserService.getStringItemDef(prefix + "PROFILE_ID", env_index, "");
                }
            }
            String fullName = gnVerUserService.getStringDef(prefix + "USERFULLNAME", "");
            UamsUserImpl user = new UamsUserImpl(principalName);
            user.setFlags(flags); // denote status of this user
            // A matching environment with a profile becomes the user's only role. Otherwise no
            // role is added, and every environment row is stored under ENV_TABLE_KEY as code ->
            // {description, profile, WSN address}. If codes repeat, the later row replaces the
            // earlier.
            if (profileId == null || profileId.equals("")) {
                envData = new Hashtable();
                int arrayCount = gnVerUserService.getOccurrenceCount(prefix + "ENVARRAYENV_CODE");
                for (int i = 0; i < arrayCount; i++) {
                    String envCode = gnVerUserService.getStringItemDef(prefix + "ENVARRAYENV_CODE", i, "");
                    String envDescription = gnVerUserService.getStringItemDef(prefix + "ENV_DESCRIPTION", i, "");
                    String envProfile = gnVerUserService.getStringItemDef(prefix + "PROFILE_ID", i, "");
                    String envSubcode = gnVerUserService.getStringItemDef(prefix + "ENV_WSNADDR", i, "");
                    String[] data = new String[3];
                    data[0] = envDescription;
                    data[1] = envProfile;
                    data[2] = envSubcode;
                    envData.put(envCode, data);
                }
            } else user.addRole(profileId);
            // The credential is marked expired only when PASSEXPIREIND is exactly 'Y'. A blank or
            // other value still sets the 0x200 flag above but gives a non-expired credential.
            user.setCredentials(m_credFactory.getInstance(crdStr, pwdExpired == 'Y'));

            UamsProperties props = new UamsProperties();
            props.put(prefix + "USERFULLNAME", fullName);
            props.put(prefix + "ENV_MARKET_CODE", marketCode);
            if (environment != null)
                props.put("environment", environment);
            if (envData != null)
                props.put(ENV_TABLE_KEY, envData);
            user.setProperties(props);

            // apply update factory
            UamsUserUpdateFactory.updateUser(user, systemDate, environment, gnVerUserService);

            return user;
        } finally {
            // Tells the pool whether this session failed. The flag is still true if a service
            // could not be created or called, or if gnGtSystDt reported errors.
            jPoolSec.releaseResource(joltSession, errorOccurred);
        }
    }

    /**
     * Returns the index of the first ENVARRAYENV_CODE entry equal to env, or -1 when none match or
     * the array is empty. env must not be null.
     */
    protected int checkEnv(String env, JoltRemoteService aService) throws UamsException {
        int arrayCount = aService.getOccurrenceCount(prefix + "ENVARRAYENV_CODE");
        int i = 0;
        while (i < arrayCount) {
            String code = aService.getStringItemDef(prefix + "ENVARRAYENV_CODE", i, "");
            if (env.equals(code))
                break;
            i++;
        }
        if (i >= arrayCount) i = -1;
        return i;
    }

    /**
     * Changes the password of a given user through the gnChgPass service.
     * Credentials that are already of the credential factory's type are left alone.
     * @param s session information
     * @param u UAMS user whose new credential to set
     * @throws UamsVerificationException if the credential type is not supported or the new
     * credentials were in use before
     * @throws UamsException
     */
    public void setUser(Object s, UamsUser u) throws UamsVerificationException, UamsException {
        TRACE("setUser", u);

        UamsCredential crd = u.getCredentials();
        if (m_credFactory.isInstanceOf(crd))
            return;

        String crdStr = m_credFactory.getCredentialString(crd);
        if (crdStr == null)
            throw new UamsVerificationException("SumManagerImpl error: illegal credential type for setUser() method.");

        JoltSession joltSession = null;
        // Starts false, unlike getUser. It is set only when building the request or calling
        // gnChgPass throws.
        boolean errorOccurred = false;
        try {
            joltSession = (JoltSession) jPoolSec.getIndividualResource();
        } catch (Exception ex) {
            throw new UamsOperationException("SunManagerImpl error: failed to get Jolt session: " + ex.getMessage());
        }
        JoltRemoteService gnChgPassService = null;
        try {
            gnChgPassService = new JoltRemoteService(this.gnChgPassName, joltSession);
        } catch (Exception ex) {
            throw new UamsOperationException("SunManagerImpl error: security environment service gnChgPass not avaliable");
        }
        try {
            gnChgPassService.addInt(prefix + "OPERATOR_ID", operatorId);
            gnChgPassService.addByte(prefix + "TRANSACTION_MODE", transactionMode);
            gnChgPassService.addByte(prefix + "USEID", SumAccessInfo.getUseId());
            gnChgPassService.addString(prefix + "USERPASSWORD", crdStr);
            // Unlike getUser, a non-numeric name with USEID 'Y' lands in the general catch. It is
            // reported as a gnChgPass failure and the session is released as failed.
            if (SumAccessInfo.getUseId() == 'Y')
                gnChgPassService.addInt(prefix + "USERID", Integer.parseInt(u.getName()));
            else
                gnChgPassService.addString(prefix + "USER_SHORT_NAME", u.getName());
            gnChgPassService.call(null);
        } catch (Exception ex) {
            errorOccurred = true;
            throw new UamsOperationException("SunManagerImpl error: Tuxedo service gnChgPass failed");
        } finally {
            jPoolSec.releaseResource(joltSession, errorOccurred);
        }
        // Runs after the session is back in the pool. It reads only the reply already held by the
        // service object.
        checkError(gnChgPassService);
        // Defaults to 'Y'. If the service omits PASSEXSTIND, the new password is treated as reused
        // and rejected.
        byte passwordExists = gnChgPassService.getByteDef(prefix + "PASSEXSTIND", (byte) 'Y');

        if (passwordExists == 'Y')
            throw new UamsVerificationException("SumManagerImpl error: new credentials for user " + u.getName() + " were in use before.");
    }

    /**
     * Listing users is not supported; always throws UamsOperationException.
     * @param s session information
     * @param filter criterion for selecting users
     * @param timeLimit specifies the time limit for searching
     * @throws UamsException
     */
    public UamsEnumeration getUsers(Object s, String filter, long timeLimit) throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support getUsers method");
    }

    /**
     * Adding roles is not supported; always throws UamsOperationException.
     * @param s session information
     * @param r UAMS role object to add
     * @throws UamsException
     */
    public void addRole(Object s, UamsRole r) throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support addRole method");
    }

    /**
     * Removes a role identified by a given principal
     * @param s session information
     * @param p principal representing the role's name
     * @throws UamsException
     */
    public void removeRole(Object s, Principal p) throws UamsException {
        removeRole(s, p.getName());
    }

    /**
     * Removing roles is not supported; always throws UamsOperationException.
     * @param s session information
     * @param roleId an object unique indentifier (role's name)
     * @throws UamsException
     */
    public void removeRole(Object s, String roleId) throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support removeRole method");
    }

    /**
     * Returns UAMS role representing a role with a given principal
     * @param s session information
     * @param p principal representing the role's name
     * @return UAMS role representing a role with a given principal
     * @throws UamsException
     */
    public UamsRole getRole(Object s, Principal p) throws UamsException {
        return getRole(s, p.getName());
    }

    /**
     * Reading roles is not supported; always throws UamsOperationException.
     * @param s session information
     * @param roleId a role name
     * @throws UamsException
     */
    public UamsRole getRole(Object s, String roleId) throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support getRole method");
    }

    /**
     * Changing roles is not supported; always throws UamsOperationException.
     * @param s session information
     * @param r new UAMS role attributes
     * @throws UamsException
     */
    public void setRole(Object s, UamsRole r) throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support setRole method");
    }

    /**
     * Listing roles is not supported; always throws UamsOperationException.
     * @param s session information
     * @param filter criterion for selecting roles
     * @param timeLimit specifies the time limit for searching
     * @throws UamsException
     */
    public UamsEnumeration getRoles(Object s, String filter, long timeLimit) throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support getRoles method");
    }

    private void checkError(JoltRemoteService service) throws UamsException {
        // ERR_COUNTER is read without the field prefix. A missing field counts as 0, meaning no
        // error.
        int counter = service.getIntDef("ERR_COUNTER", 0);
        if (counter > 0)
            throw new UamsOperationException("SumManagerImpl: unexpected error executing " + service.getName() + " service.");
    }

    // tracing hook, produces no output
    protected void TRACE(String s, Object o1) {
    }

}
