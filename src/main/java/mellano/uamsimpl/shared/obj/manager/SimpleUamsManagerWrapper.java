package mellano.uamsimpl.shared.obj.manager;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectManager;

import java.security.Principal;

/**
 * <code>SimpleUamsManagerWrapper</code> implements the base class for the UamsManager interface, implementing all
 * operations, with three exceptions:
 * <ul>
 * <li>Open User Session (openUamsSession), which should be implemented by extending modules, if a special
 * implementation is needed, or should be using the base implementation, provided by this SimpleUamsManagerWrapper.
 * </li>
 * <li>Close User Session (closeUamsSession), which should be implements by extending modules, if a special
 * implementation is needed, or should be using the base implementation (implemented as empty), provided by theis
 * SimpleUamsManagerWrapper.
 * </li>
 * <li>User Manager and Role Manager are intended to be implemented by extending modules and it is never safe to assume
 * that, if the base class implementations are used, UserManager and RoleManager modules also use the base class paradigm.
 * </li>
 *</ul>
 * 
 * @see mellano.uams.UamsManager
 */
public class SimpleUamsManagerWrapper
        implements UamsManager
{

    /**
     * Member which represent the object manager for users.
     */
    protected UamsObjectManager user_manager = null;
    /**
     * Member which represent the object manager for roles.
     */
    protected UamsObjectManager role_manager = null;

    /**
     * SimpleUamsManagerWrapper Constructor.
     * 
     * @param user_manager
     *            An object manager for users
     * @param role_manager
     *            An object manager for roles
     */
    public SimpleUamsManagerWrapper(UamsObjectManager user_manager, UamsObjectManager role_manager) {
        // Neither manager is checked here. User operations always go through user_manager and role
        // operations through role_manager, so a null argument only fails on the first call that
        // uses it.
        this.user_manager = user_manager;
        this.role_manager = role_manager;
    }

    /**
     * See <code>openUamsSession</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#openUamsSession(Principal principal)
     */
    public Object openUamsSession(Principal principal) throws UamsException
    {
        // The principal itself becomes the token. It is not an Object[], so getSession returns it
        // unchanged, and both user and role operations receive the principal as their session.
        return principal;
    }

    /**
     * See <code>closeUamsSession</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#closeUamsSession(java.lang.Object )
     */
    public void closeUamsSession(Object token) throws UamsException
    {
    }

    /**
     * See <code>addUser</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#addUser(java.lang.Object , UamsUser user)
     */
    public void addUser(Object token, UamsUser user) throws UamsDuplicationException,
            UamsVerificationException, UamsException
    {
        // Index 0 is the user slot of an Object[] token, and role operations use index 1. For a
        // token {userSession, roleSession} this call passes userSession to the user manager.
        Object session = getSession(token, 0);
        this.user_manager.addObject(session, user);
    }

    /**
     * See <code>removeUser</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#removeUser(java.lang.Object , String name)
     */
    public void removeUser(Object token, String name) throws UamsNotFoundException, UamsException
    {
        Object session = getSession(token, 0);
        this.user_manager.removeObject(session, name);
    }

    /**
     * See <code>removeUser</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#removeUser(java.lang.Object , Principal principal)
     */
    public void removeUser(Object token, Principal principal) throws UamsNotFoundException, UamsException
    {
        // The principal must be non-null. Only its name is used, so this behaves exactly like
        // removal by name.
        removeUser(token, principal.getName());
    }

    /**
     * See <code>getUser</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#getUser(java.lang.Object , String name)
     */
    public UamsUser getUser(Object token, String name) throws UamsNotFoundException, UamsException
    {
        Object session = getSession(token, 0);
        // Whatever the user manager returns for this name must be a UamsUser, or the cast throws
        // ClassCastException.
        return (UamsUser) this.user_manager.getObject(session, name);

    }

    /**
     * See <code>getUser</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#getUser(java.lang.Object , Principal principal)
     */
    public UamsUser getUser(Object token, Principal principal) throws UamsNotFoundException, UamsException
    {
        return getUser(token, principal.getName());
    }

    /**
     * See <code>setUser</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#setUser(java.lang.Object , UamsUser user)
     */
    public void setUser(Object token, UamsUser user) throws UamsNotFoundException, UamsVerificationException,
            UamsException
    {
        Object session = getSession(token, 0);
        this.user_manager.setObject(session, user);
    }

    /**
     * See <code>getUsers</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#getUsers(java.lang.Object , String mask, long limit)
     */
    public UamsEnumeration getUsers(Object token, String mask, long limit) throws UamsException
    {
        Object session = getSession(token, 0);
        return this.user_manager.getObjects(session, mask, limit);
    }

    /**
     * See <code>addRole</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#addRole(java.lang.Object , UamsRole role)
     */
    public void addRole(Object token, UamsRole role) throws UamsDuplicationException, UamsVerificationException,
            UamsException
    {
        // Index 1 is the role slot, so an Object[] token used for role operations needs at least
        // two elements.
        Object session = getSession(token, 1);
        this.role_manager.addObject(session, role);
    }

    /**
     * See <code>removeRole</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#removeRole(java.lang.Object , Principal principal)
     */
    public void removeRole(Object token, Principal principal) throws UamsNotFoundException, UamsException
    {
        removeRole(token, principal.getName());
    }

    /**
     * See <code>removeRole</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#removeRole(java.lang.Object , String name)
     */
    public void removeRole(Object token, String name) throws UamsNotFoundException, UamsException
    {
        Object session = getSession(token, 1);
        this.role_manager.removeObject(session, name);
    }

    /**
     * See <code>getRole</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#getRole(java.lang.Object , Principal principal)
     */
    public UamsRole getRole(Object token, Principal principal) throws UamsNotFoundException, UamsException
    {
        return getRole(token, principal.getName());
    }

    /**
     * See <code>getRole</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#getRole(java.lang.Object , String name)
     */
    public UamsRole getRole(Object token, String name) throws UamsNotFoundException, UamsException
    {
        Object session = getSession(token, 1);
        return (UamsRole) this.role_manager.getObject(session, name);
    }

    /**
     * See <code>setRole</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#setRole(java.lang.Object , UamsRole role)
     */
    public void setRole(Object token, UamsRole role) throws UamsNotFoundException, UamsException
    {
        Object session = getSession(token, 1);
        this.role_manager.setObject(session, role);
    }

    /**
     * See <code>getRoles</code> in <code>mellano.uams.UamsManager</code>
     * 
     * @see mellano.uams.UamsManager#getRoles(java.lang.Object , String mask, long limit)
     */
    public UamsEnumeration getRoles(Object token, String mask, long limit) throws UamsException
    {
        Object session = getSession(token, 1);
        return this.role_manager.getObjects(session, mask, limit);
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
    protected Object getSession(Object token, int index)
    {
        // A token is either an Object[] of sessions indexed by slot or a single session shared by
        // every slot.
        Object[] session_array = null;
        try {
            // A non-array token makes this cast throw ClassCastException, and the catch then uses
            // the token itself as the session. A null token casts without error.
            session_array = (Object[]) token;
        } catch (Exception cce) {
            // token is not an array of sessions
            return token;
        }
        // A null token yields a null session. An index past the array end throws
        // ArrayIndexOutOfBoundsException, which is not caught, so a one-element array works for
        // user calls but not for role calls.
        return (session_array == null) ? null : session_array[index];
    }
}
