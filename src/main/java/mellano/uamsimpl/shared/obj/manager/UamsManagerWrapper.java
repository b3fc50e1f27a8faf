package mellano.uamsimpl.shared.obj.manager;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsDataManager;

import java.security.Principal;

/**
 * <code>UamsManagerWrapper</code> implements the UamsManager interface, using the UamsDataManager. The
 * UamsManagerWrapper is used for implementing the UamsManager as a wrapper to the UamsDataManager service, which is
 * looked up when a session is opened.
 */
public class UamsManagerWrapper
        implements UamsManager
{

    /**
     * Service name under which the UamsDataManager is looked up
     */
    protected final String DATA_MANAGER_SERVICE_NAME = "UamsDataManager";
    /**
     * Member which denotes the UamsDataManager instance to be used for this UAMS <code>UamsManager</code> facade
     */
    protected UamsDataManager manager = null;
    /**
     * UamsUser type id in context of the UamsDataManager
     */
    protected int userTypeId = -1;
    /**
     * UamsRole type id in context of the UamsDataManager
     */
    protected int roleTypeId = -1;

    /**
     * See <code>openUamsSession</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#openUamsSession(java.security.Principal)
     */
    public Object openUamsSession(Principal principal) throws UamsException
    {
        // The data manager and both type ids are instance fields overwritten on every open, so all
        // tokens on this instance use whatever the latest open looked up. Until the first open,
        // manager is null and both ids are -1.
        this.manager = (UamsDataManager) UamsSystem.getService(principal, DATA_MANAGER_SERVICE_NAME);
        // Type ids are resolved from these class-name strings, which must match the names the data
        // manager knows.
        this.userTypeId = manager.getTypeId("mellano.uams.UamsUser");
        this.roleTypeId = manager.getTypeId("mellano.uams.UamsRole");
        // The principal is the token, so getSession hands it back unchanged for every slot.
        return principal;
    }

    /**
     * See <code>closeUamsSession</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#closeUamsSession(java.lang.Object)
     */
    public void closeUamsSession(Object token) throws UamsException
    {
    }

    /**
     * See <code>addUser</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#addUser(java.lang.Object, mellano.uams.UamsUser)
     */
    public void addUser(Object token, UamsUser user) throws UamsDuplicationException, UamsVerificationException,
            UamsException
    {
        // Index 0 selects the user session. Every user call also passes userTypeId so the data
        // manager handles the object as the user type.
        Object session = getSession(token, 0);
        manager.addObject(session, user, this.userTypeId);
    }

    /**
     * See <code>removeUser</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#removeUser(java.lang.Object, java.lang.String)
     */
    public void removeUser(Object token, String name) throws UamsNotFoundException, UamsException
    {
        Object session = getSession(token, 0);
        this.manager.removeObject(session, name, this.userTypeId);
    }

    /**
     * See <code>removeUser</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#removeUser(java.lang.Object, java.security.Principal)
     */
    public void removeUser(Object token, Principal principal) throws UamsNotFoundException, UamsException
    {
        removeUser(token, principal.getName());
    }

    /**
     * See <code>getUser</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#getUser(java.lang.Object, java.lang.String)
     */
    public UamsUser getUser(Object token, String name) throws UamsNotFoundException, UamsException
    {
        Object session = getSession(token, 0);
        // The result is cast to UamsUser, so any other object type returned under this name throws
        // ClassCastException.
        return (UamsUser) this.manager.getObject(session, name, this.userTypeId, null);
    }

    /**
     * See <code>getUser</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#getUser(java.lang.Object, java.security.Principal)
     */
    public UamsUser getUser(Object token, Principal principal) throws UamsNotFoundException, UamsException
    {
        return getUser(token, principal.getName());
    }

    /**
     * See <code>setUser</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#setUser(java.lang.Object, mellano.uams.UamsUser)
     */
    public void setUser(Object token, UamsUser user) throws UamsNotFoundException, UamsVerificationException,
            UamsException
    {
        Object session = getSession(token, 0);
        this.manager.setObject(session, user, this.userTypeId);
    }

    /**
     * See <code>getUsers</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#getUsers(java.lang.Object, String mask, long limit)
     */
    public UamsEnumeration getUsers(Object token, String mask, long limit) throws UamsException
    {
        Object session = getSession(token, 0);
        return this.manager.getObjects(session, mask, limit, this.userTypeId, null);
    }

    /**
     * See <code>addRole</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#addRole(java.lang.Object, mellano.uams.UamsRole)
     */
    public void addRole(Object token, UamsRole role) throws UamsDuplicationException, UamsVerificationException,
            UamsException
    {
        // Index 1 selects the role session, and roleTypeId routes the object to the role type.
        Object session = getSession(token, 1);
        this.manager.addObject(session, role, this.roleTypeId);
    }

    /**
     * See <code>removeRole</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#removeRole(java.lang.Object, java.security.Principal)
     */
    public void removeRole(Object token, Principal principal) throws UamsNotFoundException, UamsException
    {
        removeRole(token, principal.getName());
    }

    /**
     * See <code>removeRole</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#removeRole(java.lang.Object, java.lang.String)
     */
    public void removeRole(Object token, String name) throws UamsNotFoundException, UamsException
    {
        Object session = getSession(token, 1);
        this.manager.removeObject(session, name, this.roleTypeId);
    }

    /**
     * See <code>getRole</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#getRole(java.lang.Object, java.security.Principal)
     */
    public UamsRole getRole(Object token, Principal principal) throws UamsNotFoundException, UamsException
    {
        return getRole(token, principal.getName());
    }

    /**
     * See <code>getRole</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#getRole(java.lang.Object, java.lang.String)
     */
    public UamsRole getRole(Object token, String name) throws UamsNotFoundException, UamsException
    {
        Object session = getSession(token, 1);
        return (UamsRole) this.manager.getObject(session, name, roleTypeId, null);
    }

    /**
     * See <code>setRole</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#setRole(java.lang.Object, mellano.uams.UamsRole)
     */
    public void setRole(Object token, UamsRole role) throws UamsNotFoundException, UamsException
    {
        Object session = getSession(token, 1);
        this.manager.setObject(session, role, this.roleTypeId);
    }

    /**
     * See <code>getRoles</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#getRoles(java.lang.Object, String mask, long limit)
     */
    public UamsEnumeration getRoles(Object token, String mask, long limit) throws UamsException
    {
        Object session = getSession(token, 1);
        return this.manager.getObjects(session, mask, limit, this.roleTypeId, null);
    }

    /**
     * Extract session from token object. The object should be of type Object[] and the session is the array member,
     * identified by the provided index.
     * 
     * @param token
     *            The token object from which session is extracted
     * @param index
     *            The index of the session in the token object
     * @return The requested session
     */
    private Object getSession(Object token, int index)
    {
        // This is checked before the cast, so a null token always yields a null session.
        if (token == null)
            return null;

        Object[] session_array = null;
        try {
            // A non-array token throws ClassCastException here, and the catch returns the token
            // itself as the session.
            session_array = (Object[]) token;
        } catch (Exception cce) {
            return token;
        }
        // The index must lie inside the array. A one-element array passed to a role call throws
        // ArrayIndexOutOfBoundsException.
        return session_array[index];
    }

}
