package mellano.uamsimpl.server.ejb.wl6;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;

import java.security.Identity;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.Group;
import java.security.acl.Permission;
import java.util.Enumeration;

import weblogic.security.acl.AbstractManageableRealm;
import weblogic.security.acl.User;
import weblogic.security.acl.UserInfo;

/**
 * The class implements the delegation realm to UAMS.
 * All the public methods make corresponding UAMS operations.
 */

public class WLUamsDelegate extends AbstractManageableRealm implements mellano.uams.UamsService {
	// maximum number of objects fetched per query
	protected static final int MAX_OBJ = 50;
	// the UamsManager instance
	protected UamsManager m_uamsManager = null;
	// the open session object
	protected Object m_session = null;
	// the dummy secret
	protected Object m_secret = null;
	// Ticket helper
	protected UamsTicketHelper m_ticketHelper = null;
	// aclOwner
	protected Principal aclOwner = new User("unperson");

	/**
	 * Constructor
	 */
	public WLUamsDelegate()
	{
		// The default realm name is the fully qualified class name.
		this("mellano.uamsimpl.server.ejb.wl6.WLUamsDelegate");
	}

	public WLUamsDelegate(String name)
	{
		// The manager and ticket helper are obtained here, but the session is opened only in init,
		// so m_session stays null until init has run.
		super(name); 
		// obtain UAMS manager instance
		m_uamsManager = UamsSystem.getUamsManager();
		// obtain UAMS ticket helper instance
		m_ticketHelper = UamsAuthentication.getTicketHelper(m_secret);
	}

	/**
	 * Close the UAMS session
	 */
	protected void finalize() throws Throwable {
		// The session is closed at collection only when a manager was obtained.
		if (m_uamsManager != null)
		{
			 m_uamsManager.closeUamsSession(m_session);
		}
	}

	/**
	 * Perform deferred initialization of the realm by opening the UAMS session.
	 */
	public void init(java.lang.String  realmName, java.lang.Object  options) {
		// A failure to open the session becomes an Error, so realm startup stops instead of
		// continuing without a session.
		try {
			// open the UAMS session
			m_session = m_uamsManager.openUamsSession(null);
		} catch (Exception ex) {
			String errMsg = 
				UamsException.getNestedMessage("Failed to intialialize the realm delegator.", ex);
			 System.out.println(errMsg);
			 throw new Error(errMsg);
		}
	}

	/**
	 * Obtains the named User from this Realm. Returns null if there is no such
	 * User in this Realm.
	 *
	 * @param name the name of a User that might be in this Realm
	 */
	public User getUser(java.lang.String  name) {
		// Null, "system" and "guest" (in any case) never resolve to a UAMS user here, so
		// getPrincipal falls through to getGroup for these names.
		if (name == null) return null;
		else if ( name.equalsIgnoreCase("system") ||
			name.equalsIgnoreCase("guest") ) return null;
		// construct the WL UAMS user
		return newWLUamsUser(name, name);
	}

	/**
	 * Obtains the User that matches the UserInfo from this Realm. The UserInfo
	 * class is used internally by the WLS and is not covered in this document.
	 * Returns null if there is no such User in this Realm.
	 * <P>
	 * Since User is also used as the view of the User that WLS uses internally,
	 * this User may contain more information than simple username and password
	 * authentication and is vendor-specific to WLS.
	 *
	 * @param info the UserInfo object
	 */
	public User getUser(UserInfo info) {
		 // The UserInfo name is treated as a ticket and checked with the ticket helper; info
		 // itself must not be null.
		 String name = info.getName();
		 User  user = null;
		 TRACE("getUser(UserInfo): name = " + name);
		 if (name == null) return null;
		 boolean isValid = false;
		 try {
			 isValid = m_ticketHelper.isValid(m_secret, name);
		 } catch (UamsException exc) {
			 exc.printStackTrace();
			 // A failure while validating the ticket is raised as an Error, while an invalid
			 // ticket just yields null.
			 throw new Error(UamsException.getNestedMessage(exc));
		}
		if (isValid)
		{
		String princName;
		try {
			 princName = m_ticketHelper.getPrincipalName(m_secret, name);
		}
		catch (UamsException e) {
			 // If the principal name cannot be extracted, the lookup is treated as "no such user".
			 return null;
		}
			user = newWLUamsUser(princName, princName);
		}
		return user;
	}

	/**
	 * Obtains all Users from this Realm. Returns null if the UAMS query fails.
	 */
	public Enumeration getUsers() {
		TRACE("getUsers()");
		UamsEnumeration uamsEnum = null;
		WLEnumeration   wlEnum = new WLEnumeration();
		try {
			// MAX_OBJ is passed as the fetch limit for the user query.
			uamsEnum = m_uamsManager.getUsers(m_session, "", (long)MAX_OBJ);
			while (uamsEnum.hasMore())
			{
				UamsUser uamsUser = (UamsUser)uamsEnum.next();
				wlEnum.addElement(new WLUamsUser (uamsUser.getName(), uamsUser, this));
			}
		} catch (UamsException ex) {
			// Any failure, even midway, discards the users already collected and returns null
			// instead of an empty enumeration, so callers must check for null.
			return null;
		}
		return wlEnum;
    }

	/**
	 * Obtains the named Group from this Realm. Returns null if there is no such
	 * Group in this Realm.
	 *
	 * @param name the name of a Group that might be in this Realm
	 */
	public Group getGroup(java.lang.String  name) {
		Group    group = null;
		UamsRole uamsRole = null;
		TRACE("getGroup: name = " + name);
		try {
		// The name is passed to UAMS unchecked; any UAMS failure is reported as "no such group".
		uamsRole = m_uamsManager.getRole(m_session, name);
		} catch (UamsException ex) {
			return null;
		}
		// The group starts with an empty member table; members are not loaded from the role.
		group = new WLUamsGroup(name, uamsRole, this);
		return group;
	}

	/**
	 * Obtains all Groups from this Realm. Returns null if the UAMS query fails.
	 */
	public Enumeration getGroups() {
		TRACE("getGroups()");
		UamsEnumeration uamsEnum = null;
		WLEnumeration   wlEnum = new WLEnumeration();
		try {
			// MAX_OBJ is passed as the fetch limit for the role query.
			uamsEnum = m_uamsManager.getRoles(m_session, "", (long)MAX_OBJ);
			while (uamsEnum.hasMore())
			{
				 UamsRole uamsRole = (UamsRole)uamsEnum.next();
				wlEnum.addElement(new WLUamsGroup (uamsRole.getName(), uamsRole, this));
			}
		} catch (UamsException ex) {
			// As in getUsers, a failure returns null, not a partial enumeration.
			return null;			
		}
		return wlEnum;
    }

	/**
	 * Acls are not supported; always returns null.
	 */
	public Acl getAcl(java.lang.String  aclName) {
		TRACE("getAcl() : name = " + aclName);
		return null;
    }

	/**
	 * Acls are not supported; always returns null.
	 */
	public Enumeration getAcls() {
		TRACE("getAcls()");
		return null;
	}

    /**
     * Permissions are not supported; always returns null.
     *
     * @param permName the name of a Permission
     */
	public Permission getPermission(java.lang.String  permName) {
		TRACE("getPermission() : name = " + permName);
		return null;
	}

	/**
	 * Permissions are not supported; always returns null.
	 */
	public Enumeration getPermissions() {
		TRACE("getPermissions()");
		return null;
	}

    /**
     * Add a user or group to group membership
     * Just for case of Weblogic realm consistency
     * @param member the member to add
     */
	boolean addGroupMember(WLUamsGroup group, Principal member) {
		// Membership is changed in memory first and only then written to UAMS; false means either
		// that the change was refused or that the write failed.
		TRACE("addGroupMember: group = " + group.getName() + " ; member = " + member.getName());
		if (group.add(member))
		{
			 try {
				 // if user
				 if (member instanceof WLUamsUser)
				 {
					 UamsUser uamsUser = ((WLUamsUser)member).getUamsUser();
					 // For a user member the user record is saved; for a group member the parent
					 // role is saved instead.
					 m_uamsManager.setUser(m_session, uamsUser);
				 }
				 else
				 {
					 // Group
					 UamsRole uamsRole = group.getUamsRole();
					 m_uamsManager.setRole(m_session, uamsRole);
				 }
			  } catch (UamsException ex) {
				 group.remove(member);
				 return false;
			  }
		}
		else
		{
			return false;
		}
		return true;
	}

    /**
     * Remove a user or group from group membership
     * Just for case of Weblogic realm consistency
     * @param member the member to remove
     */
	boolean removeGroupMember(WLUamsGroup group, Principal member) {
		// Same order as addGroupMember: change in memory, then write to UAMS, with false for
		// either failure.
		TRACE("removeGroupMember: group = " + group.getName() + " ; member = " + member.getName());
		if (group.remove(member))
		{
			 try {
				 // if user
				 if (member instanceof WLUamsUser)
				 {
					 UamsUser uamsUser = ((WLUamsUser)member).getUamsUser();
					 m_uamsManager.setUser(m_session, uamsUser);
				 }
				 else
				 {
					 // Group
					 UamsRole uamsRole = group.getUamsRole();
					 m_uamsManager.setRole(m_session, uamsRole);
				 }
			  } catch ( UamsException ex) {
				 return false;
			  }
		}
		else
		{
			return false;
		}
		return true;
	}


	/**
	 * Method could be overrided by sub-classes in order to provide 
	 * the various realms with the same User object realization.
	 */
	protected User newWLUamsUser(String name, String principName)
	{
		// A store failure is raised as a SecurityException; any other exception makes the lookup
		// return null.
		UamsUser uamsUser = null;
		// construct the WL UAMS user
		try {
			uamsUser = m_uamsManager.getUser(m_session, name);
		} catch(UamsOperationException ex) {
			throw new SecurityException(UamsException.getNestedMessage("Failed to get user " + name, ex));
		} catch(Exception ex) {
			return null;
		}
		return new WLUamsUser(name, uamsUser, this);
	}

	/**
	 * Method could be overrided by sub-classes in order to provide 
	 * the various realms with the same Group object realization.
	 */
	protected Group newWLUamsGroup(String name)
	{
		// Any exception, checked or not, makes the lookup return null.
		UamsRole uamsRole = null;
		// construct the WL UAMS group
		try {
			uamsRole = m_uamsManager.getRole(m_session, name);
		} catch(Exception ex) {
			return null;
		}
		return new WLUamsGroup(name, uamsRole, this);
	}

	/*
	* newUser
	* Implementation of proxy new user creation
	* Creates user in UAMS
	* Parameters: user, password (as string)
	*/
	public User newUser(java.lang.String  user, java.lang.Object  credentials, java.lang.Object  attributes)
		   throws java.lang.SecurityException {
		UamsUserImpl uamsWLUser = null;
		TRACE("new User: name = " + user);
		// Only String passwords are accepted; anything else is a SecurityException, whereas a UAMS
		// failure returns null.
		if (credentials != null && credentials instanceof String)
		{
			try {
				uamsWLUser = new UamsUserImpl(user);
				uamsWLUser.setCredentials(new UamsPasswordCredential((String) credentials));
				// The user is verified before it is added, so a user that fails verification is
				// never stored.
				uamsWLUser.verify();
				// add user to data storage
				m_uamsManager.addUser(m_session, uamsWLUser); 
			} catch (UamsException ex) {
				return null;
			}
		} else {
			throw new SecurityException("Invalid credential for new user");
		}
		// The returned wrapper is built from the local user object rather than from a fresh UAMS
		// read.
		return new WLUamsUser(user, uamsWLUser, this);
	}

	public Group newGroup(java.lang.String  groupname) {
		UamsRoleImpl uamsWLGroup = null;
		// The same pattern as newUser: verify, then add; any UAMS failure returns null.
		TRACE("new User: name = " + groupname);
		try {
			// add group to data storage
			uamsWLGroup = new UamsRoleImpl(groupname);
			uamsWLGroup.verify();
			m_uamsManager.addRole(m_session, uamsWLGroup); 
		} catch (UamsException ex) {
			return null;
		}
		return new WLUamsGroup(groupname, uamsWLGroup, this);
	}

	/*
	* deleteUser
	* Implementation of proxy delete user
	* Deletes user from UAMS
	* Parameters: user
	*/
	public void deleteUser(User id) throws SecurityException {
		// Only users created by this realm can be deleted; a null id fails with
		// NullPointerException at getClass.
		if ( !(id instanceof WLUamsUser) )
		{
			throw new SecurityException("Invalid user type: " + id.getClass().getName());
		}
		String user = ((Identity)id).getName();
		TRACE("delete User: name = " + user);
		try {
			// Deletion is by name; UAMS failures surface as SecurityException.
			m_uamsManager.removeUser(m_session, user);
		} catch (UamsException ex) {
			throw new SecurityException(UamsException.getNestedMessage(
						"Can not delete user " + user + " : ", ex));
		}
	}

	/*
	* deleteGroup
	* Implementation of proxy delete group
	* Deletes role from UAMS
	* Parameters: group
	*/
	public void deleteGroup(Group gr) throws SecurityException {
		// Only groups created by this realm can be deleted; deletion is by name.
		if ( !(gr instanceof WLUamsGroup) )
		{
			throw new SecurityException("Invalid group type: " + gr.getClass().getName());
		}
		String group = gr.getName();
		TRACE("delete Role: name = " + group);
		try {
			m_uamsManager.removeRole(m_session, group);
		} catch (UamsException ex) {
			throw new SecurityException(UamsException.getNestedMessage(
						"Can not delete role " + group + " : ", ex));
		}
	}

   public Principal getPrincipal(String name) {
      // Users take precedence over groups with the same name.
      Principal p = getUser(name);
      if (p == null) p = getGroup(name);
      return p;
   }

	/**
	 * A no-op, but callers still build their message strings before calling it.
	 */
	protected void TRACE(String str) 
	{
		// tracing is disabled
	}

}
