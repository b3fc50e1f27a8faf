package mellano.uamsimpl.server.ejb.wl6;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import java.security.Identity;
import java.security.acl.Acl;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;

import weblogic.security.acl.AbstractManageableRealm;
import weblogic.security.acl.BasicRealm;
import weblogic.security.acl.ListableRealm;
import weblogic.security.acl.ManageableRealm;
import weblogic.security.acl.User;
import weblogic.security.acl.UserInfo;

/**
 * WLUamsOldRealm
 *
 */
public class WLUamsOldRealm extends  AbstractManageableRealm {
	 /**
	  * The key under which UamsSystem supplies the delegate class name; the default class applies
	  * when it is absent.
	  */
	 static final String DELEGATE_REALM_PROPERTY_NAME = 
							"realm.delegate.class";
	 protected String DEFAULT_DELEGATE_REALM_CLASS = 
								"mellano.uamsimpl.server.ejb.wl6.WLUamsDelegate";
	 // the delegate realm
	 protected String delegateClassName;
	 protected ManageableRealm m_delegate = null;
	

 /**
  * Constructs a WLUamsOldRealm
  */
public WLUamsOldRealm () {
   // The delegate is created in the constructor, so any failure aborts construction with an Error.
   super("UAMS Realm");
	delegateClassName = 
		UamsSystem.getProperty(DELEGATE_REALM_PROPERTY_NAME, 
						DEFAULT_DELEGATE_REALM_CLASS);
		try {
			// The delegate class needs a public no-arg constructor and must implement
			// ManageableRealm; a ClassCastException is also caught here.
			m_delegate = (ManageableRealm)Class.forName(delegateClassName).newInstance();
		} catch (Exception ex) {
			String errMsg = 
				UamsException.getNestedMessage("Failed to instantinate DelegateRealm class " + delegateClassName, ex);
			 System.out.println(errMsg);
			 throw new Error(errMsg);
		}
   }

  /**
  *  Initialization of the realm.
  *  Called once at start up to  initialize the realm.
  *  Initialize the ManageableDelegator realm.
  *
  * @throws NotOwnerException if the caller is not the current owner of
  *                           the default Acl
  */
	  
 public void init(java.lang.String  realmName, java.lang.Object  options) throws NotOwnerException {

	  ((BasicRealm)m_delegate).init(realmName, options);
   }


 /**
  * Obtains the named User from this Realm. Returns null if there is no such
  * User in this Realm.
  *
  * @param name the name of a User that might be in this Realm
  */
 public User getUser(java.lang.String  name) {
	 TRACE("getUser : " + name);
	 if (name == null) return null;
	 // Any exception from the delegate is reported as a SecurityException carrying its message.
	 try {
		 return ((BasicRealm)m_delegate).getUser(name);
	 } catch(Exception e){
		 throw new SecurityException(
			 UamsException.getNestedMessage("Failed to get user " + name, e));
	 }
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
 
 public User getUser(weblogic.security.acl.UserInfo  info) {
	 // A null info yields null; other exceptions from the delegate propagate.
	 if (info == null) return null;
	 TRACE("getUser(UserInfo) : " + info.getName());
	 return ((BasicRealm)m_delegate).getUser(info);
 }

  /**
	* Obtains the named Group from this Realm. Returns null if there is no such
	* Group in this Realm.
	*
	* @param groupName the name of a Group that might be in this Realm
	*/
 public Group getGroup(java.lang.String  groupName) {
	 TRACE("getGroup : " + groupName);
	 // Null is filtered here before it reaches the delegate.
	 if (groupName == null) return null;
	 return ((BasicRealm)m_delegate).getGroup(groupName);
	}

 /**
  * Obtains the named Acl from this Realm. Returns null if there is no such
  * Acl in this Realm.
  *
  * @param aclName the name of the Acl
  */
 public Acl getAcl(java.lang.String  aclName) {
	 TRACE("getAcl : " + aclName);
	 if (aclName == null) return null;
	 return ((BasicRealm)m_delegate).getAcl(aclName);
	}

	/**
	 * Obtains all Users from the delegate realm.
	 */
 public Enumeration getUsers() {
	 TRACE("getUsers ");
	 // The delegate must also implement ListableRealm; the default delegate returns null when the
	 // UAMS query fails.
	 return ((ListableRealm)m_delegate).getUsers(); 
   }

	/**
	 * Obtains all Groups from the delegate realm.
	 */
 public Enumeration getGroups() {
	 TRACE("getGroups ");
	 return ((ListableRealm)m_delegate).getGroups();	   
	}

 /**
  * Obtains all Acls from the delegate realm.
  */
 public Enumeration getAcls() {
	 TRACE("getAcls ");
	 return ((ListableRealm)m_delegate).getAcls();
	}

	/**
	 * Obtains all Permissions from the delegate realm.
	 */
 public java.util.Enumeration getPermissions() {
	 TRACE("getPermissions ");
	 return ((ListableRealm)m_delegate).getPermissions();
   }
	
 /**
  * Obtains the named Permission from the delegate realm.
  * Returns null for a null name.
  *
  * @param permisName the name of a Permission
  */
 public Permission getPermission(java.lang.String  permisName) {
	 TRACE("getPermission : " + permisName);
	 if (permisName == null) return null;
	 return ((BasicRealm)m_delegate).getPermission(permisName);
	}

 /**
  * Create a new User in this Realm.
  *
  * @param name the name of the new User to create
  * @param credential the password for the new User
  * @param constraints not supported, must be null
  */

public User newUser(java.lang.String  name, java.lang.Object  credential, java.lang.Object  constraints)
		 throws SecurityException {
	TRACE("newUser : " + name + " with credential : ***");
	// Constraints must be null, and the credential must be a String; both are checked before the
	// delegate is called.
	if (constraints != null) {
		 throw new SecurityException("newUser does not support constraints");
	}
	if(credential == null || !(credential instanceof String))
		 throw new SecurityException("invalid credential");
	// With the default delegate this returns null when UAMS rejects the user.
	return m_delegate.newUser(name, credential, constraints);	  
   }

 //----------------------------------------------------------------------
 public void deleteUser(User user) throws SecurityException {
	// The Identity cast runs even though tracing is disabled, so a user that is not an Identity
	// fails here.
	TRACE("getUser : " + ((Identity)user).getName());
	m_delegate.deleteUser(user);
   }
 //----------------------------------------------------------------------
 public void deleteGroup(Group group) throws SecurityException {
	// A null group fails here with NullPointerException.
	TRACE("getGroup : " + group.getName());	  
	m_delegate.deleteGroup(group);	  
   }

	  protected void TRACE(String str) 
	  {
		// tracing is disabled
	  }

 }
