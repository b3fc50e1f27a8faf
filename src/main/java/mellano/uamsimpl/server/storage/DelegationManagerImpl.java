package mellano.uamsimpl.server.storage;

import java.security.Principal;

/**
 * Base for managers that forward every call to another UamsManager chosen by a subclass.
 */
public abstract class DelegationManagerImpl
	implements mellano.uams.UamsManager
{
    /**************************************************************************
     ******************************** PROTECTED *******************************
     **************************************************************************/
	
	/**
     * Delegated manager.
     */
	protected mellano.uams.UamsManager	m_manager	= null;

    /**
     * Default constructor.
     */
    protected DelegationManagerImpl ()
    {
		super ();
    }

	/**
     * Sets a new delegated manager.
     *
     * @param manager amanager to be set as a delegated manager.
     */
	protected void setManager (mellano.uams.UamsManager manager)
	{
		// Must be called before any operation; while m_manager is null every forwarding method
		// throws NullPointerException. A later call switches the target for all subsequent calls.
		m_manager = manager;
	}

    /**************************************************************************
     ****************************** PUBLIC METHODS ****************************
     **************************************************************************/

    /**
     * Opens a new UAMS session through the delegated manager.
     *
     * @param  principal the user to open a new session with.
     * @return a session descriptor for successive use.
     * @see Principal
     */
    public Object openUamsSession(
		final Principal principal)
        throws mellano.uams.UamsException
    {
        return m_manager.openUamsSession(principal);
    }

    /**
     * Closes an existing UAMS session through the delegated manager.
     *
     * @param context the session to close.
     */
    public void closeUamsSession(
		final Object context)
        throws mellano.uams.UamsException
    {
        m_manager.closeUamsSession(context);
    }

    /**
     * Manages users ---------------------------------------------------------
     *
     **************************************************************************
     */
    public void addUser(
		final Object context,
        final mellano.uams.UamsUser user)
        throws mellano.uams.UamsException
    {
        m_manager.addUser(context, user);
    }

	/**
	 * Removes a user by the principal's name.
	 */
    public void removeUser(
		final Object context,
		final Principal principal
		)
        throws mellano.uams.UamsException
    {
        // Dispatched virtually to the String overload, so a subclass that overrides only
        // removeUser(Object, String) changes this path too.
        removeUser(context, principal.getName());
    }

    public void removeUser(
		final Object context,
		final String userName
		)
        throws mellano.uams.UamsException
    {
        m_manager.removeUser(context, userName);
    }

	/**
	 * Returns a user by the principal's name.
	 */
	public mellano.uams.UamsUser getUser(
		final Object context,
		final Principal principal
		)
		throws mellano.uams.UamsException
	{
		// Goes through the String overload, so overriding getUser(Object, String) covers lookups
		// by Principal as well.
		return getUser(context, principal.getName());
	}

    /**
     * Returns UAMS user by name from the delegated manager.
     *
     * @param context the session context to operate on user data from.
     * @param userName name of the user to retrieve.
     */
    public mellano.uams.UamsUser getUser(
		final Object context,
		final String userName
		)
        throws mellano.uams.UamsException
    {
        return m_manager.getUser(context, userName);
    }

    /**
     * Stores the given user through the delegated manager.
     */
    public void setUser(
		final Object context,
		mellano.uams.UamsUser user
		)
        throws mellano.uams.UamsException
    {
        m_manager.setUser(context, user);
    }

	public mellano.uams.UamsEnumeration getUsers(
		final Object context,
		final String queryStr,
		final long maxResults)
		throws mellano.uams.UamsException
	{
		// queryStr and maxResults pass through unchanged; their meaning and limits are decided by
		// the delegated manager.
		return m_manager.getUsers(context,
			queryStr,
			maxResults);
	}

    /**************************************************************************
     * Manages roles ----------------------------------------------------------
     *
     **************************************************************************
     */

    /**
     * Adds a role to a UAMS context.
     */
    public void addRole(
		final Object context,
		final mellano.uams.UamsRole role
		)
        throws mellano.uams.UamsException
    {
        m_manager.addRole(context, role);
    }

	/**
	 * Removes a role by the principal's name.
	 */
    public void removeRole(
		final Object context,
		final Principal principal
		)
        throws mellano.uams.UamsException
    {
        // Goes through the String overload, so overriding removeRole(Object, String) covers
        // removal by Principal as well.
        removeRole(context, principal.getName());
    }

    public void removeRole(
		final Object context,
		final String roleName
		)
        throws mellano.uams.UamsException
    {
        m_manager.removeRole(context, roleName);
    }

	/**
	 * Returns a role by the principal's name.
	 */
	public mellano.uams.UamsRole getRole(
		final Object context,
		final Principal principal
		)
		throws mellano.uams.UamsException
	{
		// Goes through the String overload, so overriding getRole(Object, String) covers lookups
		// by Principal as well.
		return getRole(context, principal.getName());
	}

    /**
     * Returns a role by its name.
     *
     * @param roleName name of the role to retrieve.
     */
    public mellano.uams.UamsRole getRole(
		final Object context,
		final String roleName
		)
        throws mellano.uams.UamsException
    {
        return m_manager.getRole(context, roleName);
    }

    /**
     * Stores the given role through the delegated manager.
     * @param role The role to set.
     */
    public void setRole(
		final Object context,
		final mellano.uams.UamsRole role)
        throws mellano.uams.UamsNotFoundException, mellano.uams.UamsException
    {
        m_manager.setRole(context, role);
    }

	public mellano.uams.UamsEnumeration getRoles(
		final Object context,
		final String queryStr,
		final long maxResults
		)
		throws mellano.uams.UamsException
	{
		return m_manager.getRoles(context, queryStr, maxResults);
	}
}
