package mellano.uams;

import java.security.Principal;

/**
 * It provides access to user and role properties which are specified by known interfaces.
 * This interface does not concern with verification processes.
 * Only Auto-Verifiable objects can be manipulated through UamsManager.
 */
public interface UamsManager
{
	/** 
	 * Open UamsSession.
	 * @param Principal - Principal invoking this operation.
	 * @return session object.
	 * @throws UamsException.
	 */
	public Object openUamsSession(java.security.Principal in_admin) throws UamsException; 

	/** 
	 * Close UamsSession.
	 * @param session - session object.
	 * @throws UamsException.
	 */
	public void closeUamsSession(Object session) throws UamsException;

	/**
	 * Add this user in the Manager.
	 * @param session - session object.
	 * @param in_user - instance of UamsUser containing all attributes of UamsPropertiesOwner and UamsRolePlayer.
	 * @throws UamsDuplicationException - when the in_user is already present in this Manager.
	 * @throws UamsVerificationException - when the in_user is not verified successfully.
	 * @throws UamsException.
	 */
	public void addUser(Object session, UamsUser in_user) throws UamsDuplicationException, UamsVerificationException, UamsException;

	/**
	 * Remove this user from the Manager.
	 * @param session - session object.
	 * @param in_user_name - user name of user who must be remove from this Manager.
	 * @throws UamsNotFoundException - when the in_user_name is not present in this Manager.
	 * @throws UamsException.
	 */
	public void removeUser(Object session, String in_user_name) throws UamsNotFoundException, UamsException;

	/**
	 * Remove this user from the Manager.
	 * @param session - session object.
	 * @param in_user - user who must be remove from this Manager.
	 * @throws UamsNotFoundException - when the in_user is not present in this Manager.
	 * @throws UamsException.
	 * @see java.security.Principal java.security.Principal interface.
	 */
	public void removeUser(Object session, Principal in_user) throws UamsNotFoundException, UamsException;

	/**
	 * Get the user from the Manager.
	 * @param session - session object.
	 * @param in_user_name - user name of user who must be returned from this Manager.
	 * @throws UamsNotFoundException - when the in_user_name is not present in this Manager.
	 * @throws UamsException.
	 * @returns the user.
	 */
	public UamsUser getUser(Object session, String in_user_name) throws UamsNotFoundException, UamsException;

	/**
	 * Get the user from the Manager.
	 * @param session - session object.
	 * @param in_user - user who must be returned from this Manager.
	 * @throws UamsNotFoundException - when the in_user is not present in this Manager.
	 * @throws UamsException.
	 * @see java.security.Principal java.security.Principal interface.
	 * @returns the user.
	 */
	public UamsUser getUser(Object session, Principal in_user) throws UamsNotFoundException, UamsException;

	/**
	 * Set the user in the Storage. In fact only user-properties can be modified. 
	 * This is an invalid method because it replaces the verifiable object into the storage. 
	 * There properties of this user which can be modified
	 * Modify this user in the storage, it properties and user's relations or node dies not modified. 
	 * @param session - session object.
	 * @param in_user - a user instance of this verifier.
	 * @throws UamsNotFoundException - it may be exception if user is not found in the storage.
	 * @throws UamsVerificationException - it may be exception if UamsVerifiable is not verifiable object.
	 * @throws UamsException - 
	 */
	public void setUser(Object session, UamsUser in_user) throws UamsNotFoundException, UamsVerificationException, UamsException;

	/**
	 * Get all user from the Manager.
	 * @param session - session object.
	 * @param in_pattern = string description of user which must be returned from this Manager.
	 *   The pattern is constructed from operands: 
	 *   "+","-","=","#","~" - boolean operation OR, AND, XOR, NOT, SUBSTRING; 
	 *   "(",")" - brackets grant priority of boolean operations;
	 *   any alphabetical character - property identifier;
	 *   value - property value which could be valid before operation.
	 *   
	 * @param in_effective_date = date for which properties should be valid. Ff the date less then 0 properties are not taken into account.
	 * @throws UamsException.
	 * @returns UamsEnumeration to retrieve necessaries UamsUser instances.
	 */
	public UamsEnumeration getUsers(Object session, String in_pattern, long in_effective_date) throws UamsException;

	/**
	 * Add this user in the Manager.
	 * @param session - session object.
	 * @param in_role - instance of UamsRole containing all attributes of UamsPropertiesOwner and UamsRolePlayer.
	 * @throws UamsDuplicationException - when the in_role is already present in this Manager.
	 * @throws UamsVerificationException - when the in_role is not verified successfully.
	 * @throws UamsException.
	 */
	public void addRole(Object session, UamsRole in_role) throws UamsDuplicationException, UamsVerificationException, UamsException;

	/**
	 * Remove this role from the Manager.
	 * @param session - session object.
	 * @param in_role_name - role name of role who must be remove from this Manager.
	 * @throws UamsNotFoundException - when the in_role_name is not present in this Manager.
	 * @throws UamsException.
	 */
	public void removeRole(Object session, String in_role_name) throws UamsNotFoundException, UamsException;

	/**
	 * Remove this role from the Manager.
	 * @param session - session object.
	 * @param in_role - role who must be remove from this Manager.
	 * @throws UamsNotFoundException - when the in_role is not present in this Manager.
	 * @throws UamsException.
	 * @see java.security.Principal java.security.Principal interface.
	 */
	public void removeRole(Object session, Principal in_role) throws UamsNotFoundException, UamsException;

	/**
	 * Get the role from the Manager.
	 * @param session - session object.
	 * @param in_role_name - role object who must be returned from this Manager.
	 * @throws UamsNotFoundException - when the in_role is not present in this Manager.
	 * @throws UamsException.
	 * @returns the role.
	 * @see java.security.Principal java.security.Principal interface.
	 */
	public UamsRole getRole(Object session, Principal in_role) throws UamsNotFoundException, UamsException;

	/**
	 * Get the role from the Manager.
	 * @param session - session object.
	 * @param in_role_name - role who must be returned from this Manager.
	 * @throws UamsNotFoundException - when the in_role_name is not present in this Manager.
	 * @throws UamsException.
	 * @returns the role.
	 */
	public UamsRole getRole(Object session, String in_role_name) throws UamsNotFoundException, UamsException;

	/**
	 * Set the role in the Storage. 
	 * This is an invalid method because it replaces the verifiable object into the storage. 
	 * There properties of this user which can be modified
	 * Modify this role in the storage, it properties and role's relations or node dies not modified. 
	 * @param session - session object.
	 * @param in_role - a role instance of this verifier.
	 * @throws UamsNotFoundException - it may be exception if role is not found in the storage.
	 * @throws UamsException - 
	 */
	public void setRole(Object session, UamsRole in_role) throws UamsNotFoundException, UamsException;

	/**
	 * Get all role from the Manager.
	 * @param session - session object.
	 * @param in_pattern = string description of role which must be returned from this Manager.
	 *   The pattern is constructed from operands: 
	 *   "+","-","=","?","!" - boolean operation OR, AND, XOR, NOT, SUBSTRING; 
	 *   "(",")" - brackets grant priority of boolean operations;
	 *   any alphabetical character - property identifier;
	 *   value - property value which could be valid before operation.
	 *   
	 * @param in_effective_date = date for which properties should be valid. Ff the date less then 0 properties are not taken into account.
	 * @throws UamsException.
	 * @returns UamsEnumeration to retrieve necessaries UamsUser instances.
	 */
	public UamsEnumeration getRoles(Object session, String in_pattern, long in_effective_date) throws UamsException;

}
