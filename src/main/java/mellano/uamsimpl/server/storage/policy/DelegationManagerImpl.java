/*
 * Abstract UamsManager that hands each call on to a wrapped manager, which a subclass supplies
 * through setManager. Each operation simply forwards its arguments and returns the wrapped
 * manager's result. The Principal overloads first reduce the caller to its name and then call this
 * class's String overloads, so a subclass that overrides the String form also handles Principal
 * calls. The wrapped manager must be set before any other method runs.
 */
package mellano.uamsimpl.server.storage.policy;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsUser;

import java.security.Principal;

/**
 * Uams Delegation Manager.
 */
public abstract class DelegationManagerImpl implements UamsManager {
	
	/**
	 * Uams Manager
	 */
	protected UamsManager m_manager = null;

	/**
	 * Default Constructor.
	 */
	protected DelegationManagerImpl() {

	}
	
	/**
	 * Call this method from child to set the uams manager.
	 * @param manager
	 */
	protected void setManager(UamsManager manager) {
		// Takes no null check, so passing null here makes every later forwarding call fail with a
		// NullPointerException.
		m_manager = manager;
	}
	
	/**
	 * @see UamsManager#openUamsSession(Principal)
	 */
	public Object openUamsSession(Principal caller) throws UamsException {
		// Dereferences m_manager, so a subclass has to call setManager, typically in its
		// constructor, before any session is opened.
		return m_manager.openUamsSession(caller);
	}

	/**
	 * @see UamsManager#closeUamsSession(Object)
	 */
	public void closeUamsSession(Object session)  throws UamsException{
		m_manager.closeUamsSession(session);
	}
	
	/**
	 * @see UamsManager#addUser(Object, UamsUser)
	 */
	public void addUser(Object session, UamsUser user)
		throws UamsException {
		m_manager.addUser(session, user);
	}

	/**
	 * @see UamsManager#removeUser(Object, Principal)
	 */
	public void removeUser(Object session, Principal caller) throws UamsException {
		// Calls this object's removeUser(Object, String) rather than m_manager directly, so a
		// subclass override of the String form also applies here; a null caller throws
		// NullPointerException.
		removeUser(session, caller.getName());
	}

	/**
	 * @see UamsManager#removeUser(Object, String)
	 */
	public void removeUser(Object session, String name) throws UamsException {
		m_manager.removeUser(session, name);
	}

	/**
	 * @see UamsManager#getUser(Object, Principal)
	 */
	public UamsUser getUser(Object session, Principal caller) throws UamsException {
		// Routes through getUser(Object, String) on this object for the same reason as removeUser,
		// so overrides of the name-based lookup also cover Principal lookups.
		return getUser(session, caller.getName());
	}

	/**
	 * @see UamsManager#getUser(Object, String)
	 */
	public UamsUser getUser(Object session, String name) throws UamsException{
		return m_manager.getUser(session, name);
	}

	/**
	 * @see UamsManager#setUser(Object, UamsUser)
	 */
	public void setUser(Object session, UamsUser user)
		throws UamsException {
		m_manager.setUser(session, user);
	}

    /**
     * @see UamsManager#getUsers(Object, String, long)
     */
    public UamsEnumeration getUsers(Object session, String type, long expires)  throws UamsException{
        return m_manager.getUsers(session, type, expires);
    }
	

	/**
	 * @see UamsManager#addRole(Object, UamsRole)
	 */
	public void addRole(Object session, UamsRole role) throws UamsException {
		m_manager.addRole(session, role);
	}

	/**
	 * @see UamsManager#removeRole(Object, Principal)
	 */
	public void removeRole(Object session, Principal caller) throws UamsException {
		// Resolves the Principal to its name and reuses removeRole(Object, String), so overrides
		// of that method take effect for both forms.
		removeRole(session, caller.getName());
	}

	/**
	 * @see UamsManager#removeRole(Object, String)
	 */
	public void removeRole(Object session, String name) throws UamsException {
		m_manager.removeRole(session, name);
	}

	/**
	 * @see UamsManager#getRole(Object, Principal)
	 */
	public UamsRole getRole(Object session, Principal caller) throws UamsException {
		// Same name-based routing as getUser: a subclass override of getRole(Object, String) also
		// handles Principal lookups.
		return getRole(session, caller.getName());
	}

	/**
	 * @see UamsManager#getRole(Object, String)
	 */
	public UamsRole getRole(Object session, String name)
		throws UamsException
	{
		return m_manager.getRole(session, name);
	}

	/**
	 * @see UamsManager#setRole(Object, UamsRole)
	 */
	public void setRole(Object session, UamsRole role) throws UamsNotFoundException, UamsException {
		m_manager.setRole(session, role);
	}

    /**
     * @see UamsManager#getRoles(Object, String, long)
     */
    public UamsEnumeration getRoles(Object session, String expression, long expires) throws UamsException {
        return m_manager.getRoles(session, expression, expires);
    }

	
}
