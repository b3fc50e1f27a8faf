package mellano.uamsimpl.server.storage.cache;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uamsimpl.server.storage.sync.StorageSyncManager;
import mellano.uamsimpl.server.storage.sync.SyncStorage;
import mellano.uamsimpl.shared.utils.CacheResult;

import java.security.Principal;

/**
 * Extends CachingManagerImp with synchronization capabilities.
 * The report methods of StorageSyncManager is called each time centraly managed
 * storage is modified. the storage synchronized object broadcasts changes
 * to all other running UAMS instancesalong with an object reference.
 * Once a change is reported by the storage synchronized object the problematic
 * object is being fetched by the synchronizer is removed from the cache as in
 * off-line storage, so the next time it will interact with the user or role
 * will exist in the cache
 *
 */
public class SyncCachingManagerImpl extends CachingManagerImpl implements SyncStorage {

	public static String UAMS_CACH_SYNCHRONIZER_CLASS = "cache.syncronization.manager.class";
	public static String DEFAULT_CACH_SYNCHRONIZER_CLASS = "mellano.uamsimpl.server.storage.sync.StorageSyncManager";
	public static String UAMS_SYNC_MESSANGER_CLASS = "cache.syncronization.messanger.class";
	public static String DEFAULT_UAMS_SYNC_MESSANGER = "mellano.uamsimpl.server.storage.sync.udp.CacheSyncUDPMessanger";

	StorageSyncManager synchronizer;

	/**
	 * Incoming add and change notifications leave the cache untouched; only removals evict
	 * entries. addUser and addRole are inherited unchanged, so additions are not reported.
	 */
	public void addObject(Object object_) {};
	public void setObject(Object object_) {};

	/**
	 * The method is called by cache synchronizer to remove an object from the
	 * cache.
	 * 
	 * @param object_ object to remove
	 */
	public void removeObject(Object object_) {

		// The object must be a Principal, because the cast comes before the type checks. Removal
		// failures are logged, not thrown back to the synchronizer.
		Principal principal = (Principal) object_;
		if (object_ instanceof UamsUser) {
			synchronized (m_userCache) {
				try {
					m_userCache.remove(principal.getName());
				}
				catch (Exception e) {
					System.err.println("Failed to remove " + principal.getName() + " : " + e);
				}
			}
		} else if (object_ instanceof UamsRole) {
			synchronized (m_roleCache) {
				try {
					m_roleCache.remove(principal.getName());
				}
				catch (Exception e) {
					System.err.println("Failed to remove " + principal.getName() + " : " + e);
				}
			}

		} else {
			System.err.println("Unexpected class of object " + principal.getName() + " : " + object_.getClass().getName());
		}

	}

	public SyncCachingManagerImpl() throws UamsException {
		String synchronizerClassName = UamsSystem.getProperty(
				UAMS_CACH_SYNCHRONIZER_CLASS,
				DEFAULT_CACH_SYNCHRONIZER_CLASS);
		String messengerClassName = UamsSystem.getProperty(
				UAMS_SYNC_MESSANGER_CLASS,
				DEFAULT_UAMS_SYNC_MESSANGER);

		try {
			// Needs a public constructor taking (SyncStorage, String), since
			// messengerClassName.getClass() is String.class. This runs after the
			// CachingManagerImpl constructor, so storage and caches already exist. Any failure,
			// including a missing constructor, ends construction with an Error.
			synchronizer = (StorageSyncManager) Class.forName(synchronizerClassName).getConstructor(
				Class.forName("mellano.uamsimpl.server.storage.sync.SyncStorage"),
				messengerClassName.getClass()).newInstance(this, messengerClassName);
		}
		catch (ClassNotFoundException e1) {
			System.err.println("Failed to intialialize synchronizer class "
					+ synchronizerClassName + " : not found.");
			throw new Error(e1.toString());
		}
		catch (InstantiationException e1) {
			System.err.println("Failed to intialialize synchronizer class "
					+ synchronizerClassName + " : instantiation.");
			throw new Error(e1.toString());
		}
		catch (IllegalAccessException e1) {
			System.err.println("Failed to intialialize synchronizer class "
					+ synchronizerClassName + " : illegal access.");
			throw new Error(e1.toString());
		}
		catch (Exception e1) {
			System.err.println("General failure on intialialize synchronizer class "
					+ synchronizerClassName + " : " + e1.toString());
			throw new Error(e1.toString());
		}
	}

	/**
	 * Allocates UamsUser and erase it from cache, later reading new one in case
	 * of request or use.
	 */
	public void removeUser(Object context, Principal name)
			throws UamsException {
		// Calls the inherited String overload directly, then reports. The report is sent only if
		// the storage removal did not throw.
		super.removeUser(context, name.getName());
		synchronizer.reportDelete(name);
	}

	/**
	 * Allocates UamsUser and erase it from cache, later reading new one in case
	 * of request or use.
	 */
	public void removeUser(Object context, String username)
			throws UamsException {
		// The Principal for the report is taken from the cache, or read from storage when the
		// user is not cached as a live object.
		CacheResult cached = m_userCache.get(username);
		UamsUser user = (UamsUser) (cached != null ? cached.getObject() : null);
		if (user == null)
			user = m_storage.getUser(context, username);
		// A UamsUser is a Principal, so this resolves to removeUser(Object, Principal).
		removeUser(context, user);
	}

	/**
	 * Set user by special clone object and proper clone to cache,
	 * then report the change to the synchronizer.
	 * 
	 * @param user
	 *            valid user object to modify.
	 */
	public void setUser(Object context, UamsUser user) throws UamsException {
		super.setUser(context, user);
		// Reports the caller's object, not the copy cached by super.setUser, and only after
		// storage accepted the change.
		synchronizer.reportChange(user);
	}

	/**
	 * Allocates UamsRole and erase it from cache, later reading new one in case
	 * of request or use.
	 * 
	 * @param name
	 *            Principal naming the role to remove.
	 */
	public void removeRole(Object context, Principal name)
			throws UamsException {
		super.removeRole(context, name.getName());
		synchronizer.reportDelete(name);
	}

	/**
	 * Convert role name to role .
	 * 
	 * @param rolename
	 */
	public void removeRole(Object context, String rolename)
			throws UamsException {
		CacheResult cached = m_roleCache.get(rolename);
		UamsRole role = (UamsRole) (cached != null ? cached.getObject() : null);
		if (role == null)
			role = m_storage.getRole(context, rolename);
		// A UamsRole is a Principal, so this resolves to removeRole(Object, Principal).
		removeRole(context, role);
	}

	/**
	 * Set role by special clone object and proper clone to cache,
	 * then report the change to the synchronizer.
	 * 
	 * @param role
	 *            valid role object to modify.
	 */
	public void setRole(Object context, UamsRole role)
			throws UamsNotFoundException, UamsException {
		super.setRole(context, role);
		synchronizer.reportChange(role);
	}
}
