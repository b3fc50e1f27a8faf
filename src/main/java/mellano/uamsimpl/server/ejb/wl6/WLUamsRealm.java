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
 * WLUamsRealm
 *
 */
public class WLUamsRealm extends  AbstractManageableRealm {
	 /**
	  * The key of a delegation-service setting.
	  */
	 static final String PN_DELEGATE_REALM_SERVICE = "realm.delegate.service";
	 static final String DELEGATE_REALM_PROPERTY_NAME = 
							"realm.delegate.class";
	 protected String DEFAULT_DELEGATE_REALM_CLASS = 
								"mellano.uamsimpl.server.ejb.wl6.WLUamsDelegate";
	 // the delegate realm
	 protected String delegateClassName;
	 protected ManageableRealm m_delegate = null;
	

 /**
  * Constructs a WLUamsRealm
  */
public WLUamsRealm () {
	 // No delegate is created here; init must run before any other method is used.
	 super("UAMS Realm");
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
		// Obtains security delegation service
		try {
			 // Only the exact value "false" selects a locally instantiated delegate class; an
			 // absent or any other value uses the UAMS service "UamsWLRealm".
			 if ("false".equals(System.getProperty("mellano.uams.mms"))){
				delegateClassName = 
					UamsSystem.getProperty(DELEGATE_REALM_PROPERTY_NAME, 
							DEFAULT_DELEGATE_REALM_CLASS);
				// The delegate class needs a public no-arg constructor and must implement
				// ManageableRealm.
				m_delegate = (ManageableRealm)Class.forName(delegateClassName).newInstance();
		} else {
			m_delegate = 
                (ManageableRealm)UamsSystem.getService(null, "UamsWLRealm");
			// This Error is not an Exception, so it bypasses the catch below and propagates
			// without being printed.
			if (m_delegate == null)
			{
				throw new Error("<< UAMS >> : Fialed to obtain UAMS realm service.");
			}
		}
		} catch (Exception ex) {
			// Other failures are printed to stdout and rethrown as an Error, which stops realm
			// startup.
			String errMsg = 
				UamsException.getNestedMessage("<< UAMS >> : Fialed to obtain UAMS realm service: ", ex);
			 System.out.println(errMsg);
			 throw new Error(errMsg);
		}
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
	 // Exceptions from the delegate propagate to the caller.
	 return ((BasicRealm)m_delegate).getUser(name);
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
	 // A null info yields null; delegate exceptions propagate.
	 if (info == null) return null;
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

	  /**
	   * A no-op, but callers still build their message strings before calling it.
	   */
	  protected void TRACE(String str) 
	  {
		// tracing is disabled
	  }

 }
