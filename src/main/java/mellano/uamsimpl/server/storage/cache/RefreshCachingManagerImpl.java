package mellano.uamsimpl.server.storage.cache;

/**
 * Subclass whose refresh methods discard all cached users, roles or both, including not-found
 * markers, by building new LRU tables from the current size and TTL settings. The not-found TTL is
 * read only in the CachingManagerImpl constructor, so refreshing leaves it unchanged. Entries
 * reload from storage on the next lookup.
 */
public class RefreshCachingManagerImpl
	extends mellano.uamsimpl.server.storage.cache.CachingManagerImpl
{

	/**
	 * Refresh all UAMS cached context, re-reading the cache setup values.
	 * 
	 * @throws mellano.uams.UamsException
	 */
	public void refreshAll() throws mellano.uams.UamsException
	{
		// Obtain configuration parameter for user cache.
		int tmp = mellano.uams.UamsSystem.getPropertyInt(
			PN_USER_CACHE_TTL,
			DEFAULT_USER_CACHE_TTL
			);
		
		// create user cache and assign
		m_userCache = new mellano.uamsimpl.shared.utils.LRUTable(
			mellano.uams.UamsSystem.getPropertyInt(
				PN_USER_CACHE_SIZE,
				DEFAULT_USER_CACHE_SIZE),
			tmp
			);
			
		// Obtain configuration parameter for role cache.
		tmp = mellano.uams.UamsSystem.getPropertyInt(
				PN_ROLE_CACHE_TTL,
				DEFAULT_ROLE_CACHE_TTL
				);
		
		// create role cache and assign
		m_roleCache = new mellano.uamsimpl.shared.utils.LRUTable(
			mellano.uams.UamsSystem.getPropertyInt(
				PN_ROLE_CACHE_SIZE,
				DEFAULT_ROLE_CACHE_SIZE),
			tmp
			);
	}

	/**
	 * Refresh all UAMS cached user context, re-reading the cache setup values.
	 * 
	 * @throws mellano.uams.UamsException
	 */
	public void refreshUsers() throws mellano.uams.UamsException
	{
		// Obtain configuration parameter for user cache.
		int tmp = mellano.uams.UamsSystem.getPropertyInt(
			PN_USER_CACHE_TTL,
			DEFAULT_USER_CACHE_TTL
			);
		
		// create user cache and assign
		m_userCache = new mellano.uamsimpl.shared.utils.LRUTable(
			mellano.uams.UamsSystem.getPropertyInt(
				PN_USER_CACHE_SIZE,
				DEFAULT_USER_CACHE_SIZE),
			tmp
			);
	}
	
	/**
	 * Refresh all UAMS cached role context, re-reading the cache setup values.
	 * 
	 * @throws mellano.uams.UamsException
	 */
	public void refreshRoles() throws mellano.uams.UamsException
	{
		// Obtain configuration parameter for role cache.
		int tmp = mellano.uams.UamsSystem.getPropertyInt(
				PN_ROLE_CACHE_TTL,
				DEFAULT_ROLE_CACHE_TTL
				);
		
		// create role cache and assign
		m_roleCache = new mellano.uamsimpl.shared.utils.LRUTable(
			mellano.uams.UamsSystem.getPropertyInt(
				PN_ROLE_CACHE_SIZE,
				DEFAULT_ROLE_CACHE_SIZE),
			tmp
			);
	}
	
}
