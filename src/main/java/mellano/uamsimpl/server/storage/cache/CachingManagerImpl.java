package mellano.uamsimpl.server.storage.cache;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;

import java.security.Principal;

/**
 * Write-through cache in front of a UamsManager loaded by class name. User and role reads are
 * served from LRU tables, while sessions and queries always go to storage.
 */
public class CachingManagerImpl
	implements mellano.uams.UamsManager
{
    /**************************************************************************
     * Constants ****************************************************************
     *
     **************************************************************************
     */

	/**
	 * Cache capacity setup for user entries.
	 */
	protected final static String PN_USER_CACHE_SIZE	= 
		"cache.users.size";
	
	/**
	 * Time-To-Live for user entries, in seconds.
	 */
	protected final static String PN_USER_CACHE_TTL		= 
		"cache.users.ttl";
	
	/**
	 * Cache capacity setup for role entries.
	 */
	protected final static String PN_ROLE_CACHE_SIZE	= 
		"cache.roles.size";
	
	/**
	 * Time-To-Live for role entries, in seconds.
	 */
	protected final static String PN_ROLE_CACHE_TTL		= 
		"cache.roles.ttl";
	
	/**
	 * Class implementing the managed storage.
	 * Integrity of the system depends on it implementing UamsManager.
	 */
	protected final static String PN_UAMS_MANAGER_CLASS	= 
		"cache.storage.class";
	
	/**
	 * Time-To-Live for 'no-such-object' cache elements, in seconds.
	 */
	protected final static String PN_NULL_CACHE_TTL		= 
		"cache.null.ttl";
	
	/**
	 * Default capacity of cache for user entries.
	 */
	public final static int DEFAULT_USER_CACHE_SIZE		= 20;
	
	/**
	 * Default capacity of cache for role entries.
	 */
	public final static int DEFAULT_ROLE_CACHE_SIZE		= 10;
	
	/**
	 * Default TTL for cache for user entries, in seconds.
	 */
	public final static int DEFAULT_USER_CACHE_TTL		= 900;
	
	/**
	 * Default TTL for cache for role entries, in seconds.
	 */
	public final static int DEFAULT_ROLE_CACHE_TTL		= 900;
	
	/**
	 * Default TTL for cache for 'no-such-object' entries, in seconds.
	 */
	public final static int DEFAULT_NULL_CACHE_TTL		= 10;
	
	/**
	 * Default place to get the managed storage from.
	 */
	public final static String DEFAULT_UAMS_MANAGER_CLASS	= 
		"mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl";
	
    /**************************************************************************
     * Protected ****************************************************************
     *
     **************************************************************************
     */

	/**
	 * The managed storage.
	 */
	protected mellano.uams.UamsManager	m_storage		= null;
	
	/**
	 * The user property cache.
	 */
	protected LRUTable				m_userCache		= null;
	
	/**
	 * The role property cache.
	 */
	protected LRUTable				m_roleCache		= null;
	
	/**
	 * Useful ticket helper reference.
	 */
	protected UamsTicketHelper		m_ticketHelper	= null;

	/**
	 * The secret being used for "encrypting" tickets.
	 */
	protected Object				m_secret		= null;
	
	
    /**************************************************************************
     * Shifted constants ********************************************************
     *
     **************************************************************************
     */

	/**
	 * TTL cache for 'no-such-object' elements, in milliseconds.
	 * Wrapped into a long variable for later computed delta.
	 */
	protected long nullCacheTTL;
	
    /**************************************************************************
     * Methods **********************************************************************
     *
     **************************************************************************
     */

    /**
     * Default constructor.<br>
     * The storage attached is expected to be an UamsManager object;
     * otherwise an exception is thrown.
     * @post. the cache manager is now configured and ready for use.
     */
	public CachingManagerImpl()
	{
		// Obtain configuration parameter for user cache.
		int tmp = UamsSystem.getPropertyInt(
			PN_USER_CACHE_TTL,
			DEFAULT_USER_CACHE_TTL
			);
		
		// create user cache and assign
		m_userCache = new LRUTable(
			UamsSystem.getPropertyInt(
				PN_USER_CACHE_SIZE,
				DEFAULT_USER_CACHE_SIZE),
			tmp
			);
			
		// Obtain configuration parameter for role cache.
		tmp = UamsSystem.getPropertyInt(
				PN_ROLE_CACHE_TTL,
				DEFAULT_ROLE_CACHE_TTL
				);
		
		// create role cache and assign
		m_roleCache = new LRUTable(
			UamsSystem.getPropertyInt(
				PN_ROLE_CACHE_SIZE,
				DEFAULT_ROLE_CACHE_SIZE),
			tmp
			);
		
		// 'no-such-object' cache TTL
		nullCacheTTL = 1000L * UamsSystem.getPropertyInt(
			PN_NULL_CACHE_TTL,
			DEFAULT_NULL_CACHE_TTL);
		
		// Retrieve the managed storage class-name
		String storageClassName = UamsSystem.getProperty(
			PN_UAMS_MANAGER_CLASS,
			DEFAULT_UAMS_MANAGER_CLASS
			);

		// Any failure to load or instantiate the storage class ends construction with an Error. A
		// class that does not implement UamsManager fails the cast with ClassCastException
		// instead.
		try
		{
			m_storage = (mellano.uams.UamsManager)Class.forName(storageClassName).newInstance();
		} catch(ClassNotFoundException e1)
		{
			System.err.println("Failed to intialialize cache manager: class not found.");
			throw new Error(e1.toString());
		} catch(InstantiationException e1)
		{
			System.err.println("Failed to intialialize cache manager: instantiation.");
			throw new Error(e1.toString());
		} catch(IllegalAccessException e1)
		{
			System.err.println("Failed to intialialize cache manager: illegal access.");
			throw new Error(e1.toString());
		}

		m_ticketHelper = mellano.uams.auth.UamsAuthentication.getTicketHelper(m_secret);
	}

    /**************************************************************************
     * Sessions****************************************************************
     *
     **************************************************************************
     */
    public Object openUamsSession(
		final java.security.Principal principal)
        throws mellano.uams.UamsException
    {
		// Sessions are never cached.
		return m_storage.openUamsSession(principal);
	}
    public void closeUamsSession(
		final Object context)
        throws mellano.uams.UamsException
    {
		m_storage.closeUamsSession(context);
	}
    /**************************************************************************
     * Users ****************************************************************
     *
     **************************************************************************
     */
    public void addUser(
		final Object context,
        final mellano.uams.UamsUser user)
        throws mellano.uams.UamsException
    {
		// reject the user name if an existing user with that name is cached.
		String	userName = user.getName();
		CacheResult r;

		// Only a cached live object blocks the add. A not-found marker or an evicted entry does
		// not, so duplicates that are not cached are left to storage to detect.
		if ((r = m_userCache.get(userName)) != null)
			if (r.getObject() != null)
				throw new mellano.uams.UamsDuplicationException(
					"user " + userName + " already exists");

        // Clone the object for caching
        mellano.uams.UamsUser userClone;
        try
        {
            // Storage and cache get a copy, so later edits to the caller's object do not change
            // the cached entry. CloneNotSupportedException becomes UamsOperationException with
            // code -1.
            userClone = (mellano.uams.UamsUser)user.clone(); //returns Object!!
        }
        catch (CloneNotSupportedException cne)
        {
            UamsOperationException e1 = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(cne.getMessage(), cne));
            System.out.println("clone failed: " + e1);
            cne.printStackTrace();
            throw e1;
        }
        // Storage is written first; if it throws, nothing is cached.
        m_storage.addUser(context, userClone);
		m_userCache.put(userName, userClone);
	}

    public void removeUser(
		final Object context,
		final Principal principal
		)
        throws mellano.uams.UamsException
    {
        removeUser(context, principal.getName());
	}

    public void removeUser(
		final Object context,
		final String userName
		)
        throws mellano.uams.UamsException
    {
		// Storage is updated first, so a failed removal leaves the cache entry in place.
		m_storage.removeUser(context, userName);
		m_userCache.remove(userName);
	}

	public mellano.uams.UamsUser getUser(
		final Object context,
		final Principal principal
		)
		throws mellano.uams.UamsException
	{
		return getUser(context, principal.getName());
	}

    public mellano.uams.UamsUser getUser(
		final Object context,
		final String userName
		)
        throws mellano.uams.UamsException
    {
		String uName;

		// A ticket is resolved to its principal name, so the cache key is always the user name and
		// never the ticket itself.
		if (m_ticketHelper.isTicket(m_secret, userName))
		{
			// we do this in order to manage the cache consistently.
			// if the object is a ticket itself, make the attempt to resolve
			// the association embedded within it and find/register/remove
			// an object which really associated with the ticket.
			// this guarantees the cache to contain the proper object and not
			// to get confused with an object of the same content but of
			// another user.
			// get the user name that matches the ticket and use this value.
			uName = m_ticketHelper.getPrincipalName(m_secret, userName);
		}
		else
		{
			uName = userName;
		}

		// this one is supposed to be fetched from the cache
		UamsObject obj = null;
		CacheResult temp = m_userCache.get(uName);
		if (temp != null)
		{
			obj = (mellano.uams.UamsUser)temp.getObject();
		}
		// A cached entry holding null is a not-found marker. It throws without asking storage
		// until the entry expires.
		if (temp != null && obj == null)
		{
			throw new UamsNotFoundException();
		}
		// On a miss, storage is asked. A not-found answer is cached as null, expiring nullCacheTTL
		// ms from now; cache.null.ttl=10 gives now + 10000 ms, so repeated lookups of an absent
		// user within that window never reach storage.
		if (obj == null)
		{
			// promote the exception
			try
			{ obj = m_storage.getUser(context, userName); }
			catch (mellano.uams.UamsNotFoundException nfe)
			{
				// if a user's not found, cache a null object.
				m_userCache.put(uName, null, System.currentTimeMillis() + nullCacheTTL);
				throw nfe;
			}
			// Cached under the resolved name, while storage was queried with the name as passed,
			// ticket included.
			m_userCache.put(uName, obj);
		}

        // clone the output object before returning it (as it can be used for any purpose - setting or modifying)
        mellano.uams.UamsUser userClone;
        try
        {
            // The caller always gets a copy, so modifying the result cannot alter the cached
            // object; changes take effect only through setUser.
            userClone = (mellano.uams.UamsUser)obj.clone(); //returns Object!!
        }
        catch (CloneNotSupportedException cne)
        {
            UamsOperationException e1 = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(cne.getMessage(), cne));
            System.out.println("clone failed: " + e1);
            cne.printStackTrace();
            throw e1;
        }
        
		return userClone;
	}

    public void setUser(
		final Object context, 
		final mellano.uams.UamsUser user
		)
        throws mellano.uams.UamsException
    {
		String userName = user.getName();

        // clone the object for caching
        mellano.uams.UamsUser userClone;
        try
        {
            userClone = (mellano.uams.UamsUser)user.clone(); //returns Object!!
        }
        catch (CloneNotSupportedException cne)
        {
            UamsOperationException e1 = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(cne.getMessage(), cne));
            System.out.println("clone failed: " + e1);
            cne.printStackTrace();
            throw e1;
        }

        // Storage is written before the cache, so a rejected update keeps the previous cached
        // value.
        m_storage.setUser(context, userClone);
		// Replaces any cached entry, including a not-found marker, with the new copy.
		m_userCache.put(userName, userClone);
	}

    /**************************************************************************
    * User queries ************************************************************
    *
    **************************************************************************
    */
    public mellano.uams.UamsEnumeration getUsers(
        final Object context,
        final String queryStr,
        final long maxResults)
        throws mellano.uams.UamsException
    {
        // queries are not cached
        return m_storage.getUsers(context,
            queryStr,
            maxResults);
    }
	
    /**************************************************************************
     * Roles ****************************************************************
     *
     **************************************************************************
     */
    public void addRole(
		final Object context,
		final mellano.uams.UamsRole role
		)
        throws mellano.uams.UamsException
    {
		String	roleName = role.getName();
		CacheResult r;

		// Same rule as addUser: only a cached live role blocks the add.
		if ((r = m_roleCache.get(roleName)) != null)
			if (r.getObject() != null)
				throw new mellano.uams.UamsDuplicationException(
					"role " + roleName + " already exists");

        // Clone the object for caching
        mellano.uams.UamsRole roleClone;
        try
        {
            roleClone = (mellano.uams.UamsRole)role.clone(); //returns Object!!
        }
        catch (CloneNotSupportedException cne)
        {
            UamsOperationException e1 = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(cne.getMessage(), cne));
            System.out.println("clone failed: " + e1);
            cne.printStackTrace();
            throw e1;
        }
        m_storage.addRole(context, roleClone);
		m_roleCache.put(roleName, roleClone);
	}

    public void removeRole(
		final Object context,
		final Principal principal
		)
        throws mellano.uams.UamsException
    {
        removeRole(context, principal.getName());
	}
    public void removeRole(
		final Object context,
		final String roleName
		)
        throws mellano.uams.UamsException
    {
		m_storage.removeRole(context, roleName);
		m_roleCache.remove(roleName);
	}
	public mellano.uams.UamsRole getRole(
		final Object context,
		final Principal principal
		)
		throws mellano.uams.UamsException
	{
		return getRole(context, principal.getName());
	}
    public mellano.uams.UamsRole getRole(
		final Object context,
		final String roleName
		)
        throws mellano.uams.UamsException
    {
		// this one is supposed to be fetched from the cache
		UamsObject t_obj = null;
		// Role names are not ticket-resolved; the name is used as given for both cache and
		// storage.
		CacheResult t_res = m_roleCache.get(roleName);
		if (t_res != null)
		{
			t_obj = (mellano.uams.UamsRole)t_res.getObject();
		}
		if (t_res != null && t_obj == null)
		{
			throw new UamsNotFoundException();
		}
		// A not-found role is cached as null for nullCacheTTL ms, just like users.
		if (t_obj == null)
		{
			try
			{ t_obj = m_storage.getRole(context, roleName); }
			catch (mellano.uams.UamsNotFoundException nfe)
			{
				// if a role's not found, cache a null object.
				m_roleCache.put(roleName, null, System.currentTimeMillis() + nullCacheTTL);
				throw nfe;
			}
			m_roleCache.put(roleName, t_obj);
		}

        // Clone the object for caching
        mellano.uams.UamsRole roleClone;
        try
        {
            // The caller gets a copy, so edits reach the cache only through setRole.
            roleClone = (mellano.uams.UamsRole)t_obj.clone(); //returns Object!!
        }
        catch (CloneNotSupportedException cne)
        {
            UamsOperationException e1 = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(cne.getMessage(), cne));
            System.out.println("clone failed: " + e1);
            cne.printStackTrace();
            throw e1;
        }
		return roleClone;
	}
    public void setRole(
		final Object context,
		final mellano.uams.UamsRole role)
        throws mellano.uams.UamsNotFoundException, mellano.uams.UamsException
    {
		String roleName = role.getName();
        
        // Clone the object for caching
        mellano.uams.UamsRole roleClone;
        try
        {
            roleClone = (mellano.uams.UamsRole)role.clone(); //returns Object!!
        }
        catch (CloneNotSupportedException cne)
        {
            UamsOperationException e1 = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(cne.getMessage(), cne));
            System.out.println("clone failed: " + e1);
            cne.printStackTrace();
            throw e1;
        }
        // Storage is written before the cache, so a rejected update keeps the previous cached
        // value.
        m_storage.setRole(context, roleClone);
		m_roleCache.put(roleName, roleClone);
	}
    public mellano.uams.UamsEnumeration getRoles(
		final Object context,
		final String queryStr,
		final long maxResults
		)
        throws mellano.uams.UamsException
    {
		// Queries bypass the cache and do not populate it.
		return m_storage.getRoles(context, queryStr, maxResults);
	}
}
