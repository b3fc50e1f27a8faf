package mellano.uamsimpl.server.ejb.wl;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;

import weblogic.security.acl.ListableRealm;
import weblogic.security.acl.User;
import weblogic.security.acl.UserInfo;

/**
 * Implements WLS realm that supports external repository of
 * users and roles. The external repository is "injected" into the realm
 * as UamsManager. This way we can have a number of implementations for
 * UamsManager from completely vanilla to heavily cached.
 *
 * Notes on the realm:
 * 1. WLS realm abstraction allows for listing of all the users (groups). The UAMS manager
 *    does not has that feature, so the listing methods return null.
 * 2. WLS realm abstraction does not distinguishes between two separate tasks:
 *    authentication when we checking the user for being valid and authorization
 *    when we checking whether the user is member of the group.
 *
 */
@SuppressWarnings("deprecation")
public class UamsRealm implements ListableRealm, mellano.uams.UamsService
{
	
	/**
	 * Property for the manager implementation
	 */
	protected final static String PN_MANAGER_CLASS = "realm.manager.class";

	/**
	 * Name reported by getName. UamsSessionsRealm hides this constant with its own and overrides
	 * getName, so each realm reports its own name.
	 */
	protected final static String REALM_NAME = "uams";

	/*************************************************************
	 * 
	 * If manager implementation name is not given, we use this 
	 */
	protected final static String DEFAULT_UAMS_MANAGER_IMPL = "mellano.uamsimpl.server.storage.cache.CachingManagerImpl";
	/**
	 * the UAMS Manager instance
	 */
	protected UamsManager m_uamsManager = null;

	
	/**
	 * Used by getUser(UserInfo) to check the incoming name before any lookup in the manager.
	 */
	protected UamsTicketHelper m_ticketHelper = null;

	/**
	 * when user info is created secret aware realm can verify it for validity
	 */
	protected Object m_secret = null;

	/*************************************************************
	 * 
	 * Password for managers to perform tasks as the
	 * super user.
	 * 
	 */
	protected final static String UAMS_MANAGER_OWNER_PWD = "root";

	/**
	 * Constructor obtains the UAMS manager from the UAMS system
	 * and the ticket helper for the realm's secret.
	 * 
	 */
	public UamsRealm() 
	{
		// The manager is only obtained here. Its session is opened in init and closed in finalize.
		m_uamsManager=UamsSystem.getUamsManager();

		m_ticketHelper=UamsAuthentication.getTicketHelper(m_secret);
	}
	
	

	/**
	 * Finalizing method to close the session that was open
	 * 
	 */
	protected void finalize() throws Throwable
	{
		// Nothing to close if no manager was obtained.
		if(m_uamsManager != null)
		{
			m_uamsManager.closeUamsSession(null);
		}
	}

	/**
	 * Initializes the realm by opening a UAMS session on the
	 * <code>mellano.uams.UamsManager</code>.
	 *
	 */
	public void init(String name, Object options) throws NotOwnerException
	{
		try
		{
			// Any failure becomes an Error, so init never returns normally without an open UAMS
			// session.
			m_uamsManager.openUamsSession(null);
		}
		catch(Exception e)
		{
			String errMess = UamsException.getNestedMessage(
				"Failed to intialialize the realm.", e);
			System.out.println(errMess);
			throw new Error(errMess);
		}
	}

	/**
	 * Just the standard name.
	 * 
	 * 
	 */
	public String getName()
	{
		return REALM_NAME;
	}

	/**
	 * This is most crucial method, that supports dynamic binding of the realm.
	 * The "system" and "guest" users are not served by this realm.
	 * 
	 * 
	 */
	public User getUser(String name)
	{
		TRACE("getUser(name): name = " + name);
		
		User u = null;

		// system and guest are matched case-insensitively and left to other realms by returning
		// null. A null name throws NullPointerException here.
		if (name.equalsIgnoreCase("system") || name.equalsIgnoreCase("guest"))
		{
			u = null;
		}
		else
		{
			u = newWLUamsUser(name);
		}
		return u;
	}

	/**
	 * Sometimes realm (especially in the "login" phase) is able to
	 * provide information about the user and the ticket (or plain user). This
	 * ticket is the one to move around.
	 * 
	 * 
	 */
	public User getUser(UserInfo userInfo)
	{
		TRACE("getUser(UserInfo):" +
				"\nuserInfo.getName = " + userInfo.getName() +
				"\nuserInfo.getRealmName = " + userInfo.getRealmName());

		User u = null;

		String name = userInfo.getName();

		try
		{
			// Only names the ticket helper accepts reach the lookup. A UamsException is turned
			// into an Error rather than a null user, so it is not reported as an ordinary unknown
			// user.
			boolean isValid = m_ticketHelper.isValid(m_secret, name);
			u = isValid ? getUser(m_ticketHelper.getPrincipalName(m_secret, name)) : null;
		}
		catch(UamsException ue)
		{
			ue.printStackTrace();
			throw new Error(UamsException.getNestedMessage(ue));
		}
		return u;
	}

	/**
	 * Obtain the Realms Owner. Not supported, always null.
	 * 
	 * 
	 */
	public Principal getAclOwner(Object acl)
	{
		TRACE("getAclOwner");
		return null;
	}
	
	public Group getGroup(String name)
	{
		TRACE("getGroup: name = " + name);
		try
		{
			// This call only probes for existence and its result is discarded. Any UamsException
			// counts as an unknown role.
			m_uamsManager.getRole(null, name);
		}
		catch(UamsException iue)
		{
			// unknown role
			return null;
		}
		// A new group object is built on every call. For UAMS users, membership is read from the
		// user, not kept in this object.
		return new WLUamsGroup(name, m_uamsManager);
	}

	public Acl getAcl(String name)
	{
		TRACE("getAcl: name = " + name);
		return null;
	}

	public Acl getAcl(String acl, char tok)
	{
		TRACE("getAcl(name, separator): name = " + acl);
		
		return null;
	}

	public Permission getPermission(String name)
	{
		TRACE("getPermission: name = " + name);
		return null;
	}

	/**
	 * Not supported. Realm is loaded and saved form the outside. There is no way
	 * that the framework will know where to put it and who owns it - UAMS does everything.
	 *
	 * @param name the realm name. Is not used at all.
	 * @param describer is tight strictly to the file based realm. Not used here
	 * 
	 */
	public void load(String name, Object describer) throws ClassNotFoundException
	{
		TRACE("load: name = " + name);
	}

	/**
	 * Just a stub
	 * 
	 * 
	 */
	public void save(String name)
	{
		TRACE("save: name = " + name);
	}

	/**
	 * This is supported for the realm persistance. UAMS does not supports persistance.
	 * 
	 */
	public Enumeration getUsers()
	{	
		// The listing methods return null rather than an empty Enumeration, so callers must check
		// for null.
		return null;
	}
	/**
	 * This is supported for the realm persistance. UAMS does not supports persistance.
	 *
	 */
	public Enumeration getGroups()
	{	
		return null;
	}
	/**
	 * UAMS supports permissions different way.
	 *
	 */
	public Enumeration getAcls()
	{	
		return null;
	}
	/**
	 * UAMS supports permissions different way.
	 *
	 */
	public Enumeration getPermissions()
	{	
		return null;
	}
	
	
	/**
	 * Returns a brand new user for known principal. 
	 * 
	 */
	protected User newWLUamsUser(String name)
	{
		UamsUser us=null;
		try
		{
			// A store failure is raised as a SecurityException; any other exception yields null.
			us=m_uamsManager.getUser(null, name);
		}
		catch(UamsOperationException oe)
		{
			throw new SecurityException(UamsException.getNestedMessage("Failed to get user " + name, oe));
		}
		catch(Exception ue)
		{
			// unknown user
			return null;
		}
		// A fresh WLUamsUser is built on each call and nothing is cached here.
		return new WLUamsUser(name, us, this);
	}
	/**
	 * Here is just a stub.
	 * 
	 */
	protected void TRACE(String s)
	{
	}
	
	public static void main(String[] nn)throws Exception
	{
	}
}
