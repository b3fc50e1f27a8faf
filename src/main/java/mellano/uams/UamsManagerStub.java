package mellano.uams;

import java.security.Principal;

/**
 * Default manager is used when others was not specified. If all invocations of
 * this manager are thrown UamsNotImplementedException, then no manager was specified
 * for UAMS.
 */
final class UamsManagerStub implements UamsManager
{
	private static final String EXCEPTION_MSG = "UAMS Manager is not specified. Default manager stub is used";

	/** 
	 * Open UamsSession.
	 * @param Principal - Principal invoking this operation.
	 * @return session debug information.
	 * @throws UamsException.
	 */
	public Object openUamsSession(java.security.Principal in_admin) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/** 
	 * Close UamsSession.
	 * @param session object.
	 * @throws UamsException.
	 */
	public void closeUamsSession(Object in_session) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}
	/**
	 * Add this user in the Manager.
	 * @param session object.
	 * @param in_user - instance of UamsUser containing all attributes of UamsPropertiesOwner and UamsRolePlayer.
	 * @throws UamsDuplicationException - when the in_user is already present in this Manager.
	 * @throws UamsVerificationException - when the in_user is not verified successfully.
	 * @throws UamsException.
	 */
	public void addUser(Object in_session, UamsUser in_user) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Remove this user from the Manager.
	 * @param session object.
	 * @param in_user_name - user name of user who must be remove from this Manager.
	 * @throws UamsNotFoundException - when the in_user_name is not present in this Manager.
	 * @throws UamsException.
	 */
	public void removeUser(Object in_session, String in_user_name) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Remove this user from the Manager.
	 * @param session object.
	 * @param in_user - user who must be remove from this Manager.
	 * @throws UamsNotFoundException - when the in_user is not present in this Manager.
	 * @throws UamsException.
	 * @see java.security.Principal java.security.Principal interface.
	 */
	public void removeUser(Object in_session, Principal in_user) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Get the user from the Manager.
	 * @param session object.
	 * @param in_user_name - user name of user who must be returned from this Manager.
	 * @throws UamsNotFoundException - when the in_user_name is not present in this Manager.
	 * @throws UamsException.
	 * @returns the user.
	 */
	public UamsUser getUser(Object in_session, String in_user_name) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Get the user from the Manager.
	 * @param session object.
	 * @param in_user - user who must be returned from this Manager.
	 * @throws UamsNotFoundException - when the in_user is not present in this Manager.
	 * @throws UamsException.
	 * @see java.security.Principal java.security.Principal interface.
	 * @returns the user.
	 */
	public UamsUser getUser(Object in_session, Principal in_user) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Set the user in the Storage. In fact only user-properties can be modified. 
	 * This is an invalid method because it replaces the verifiable object into the storage. 
	 * There properties of this user which can be modified
	 * Modify this user in the storage, it properties and user's relations or node dies not modified. 
	 * @param session object.
	 * @param in_user - a user instance of this verifier.
	 * @throws UamsNotFoundException - it may be exception if user is not found in the storage.
	 * @throws UamsVerificationException - it may be exception if UamsVerifiable is not verifiable object.
	 * @throws UamsException - 
	 */
	public void setUser(Object in_session, UamsUser in_user) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Get all user from the Manager.
	 * @param session object.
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
	public UamsEnumeration getUsers(Object in_session, String in_pattern, long in_effective_date) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Add this user in the Manager.
	 * @param session object.
	 * @param in_role - instance of UamsRole containing all attributes of UamsPropertiesOwner and UamsRolePlayer.
	 * @throws UamsDuplicationException - when the in_role is already present in this Manager.
	 * @throws UamsVerificationException - when the in_role is not verified successfully.
	 * @throws UamsException.
	 */
	public void addRole(Object in_session, UamsRole in_role) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Remove this role from the Manager.
	 * @param session object.
	 * @param in_role_name - role name of role who must be remove from this Manager.
	 * @throws UamsNotFoundException - when the in_role_name is not present in this Manager.
	 * @throws UamsException.
	 */
	public void removeRole(Object in_session, String in_role_name) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Remove this role from the Manager.
	 * @param session object.
	 * @param in_role - role who must be remove from this Manager.
	 * @throws UamsNotFoundException - when the in_role is not present in this Manager.
	 * @throws UamsException.
	 * @see java.security.Principal java.security.Principal interface.
	 */
	public void removeRole(Object in_session, Principal in_role) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Get the role from the Manager.
	 * @param session object.
	 * @param in_role_name - role object who must be returned from this Manager.
	 * @throws UamsNotFoundException - when the in_role is not present in this Manager.
	 * @throws UamsException.
	 * @returns the role.
	 * @see java.security.Principal java.security.Principal interface.
	 */
	public UamsRole getRole(Object in_session, Principal in_role) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Get the role from the Manager.
	 * @param session object.
	 * @param in_role_name - role who must be returned from this Manager.
	 * @throws UamsNotFoundException - when the in_role_name is not present in this Manager.
	 * @throws UamsException.
	 * @returns the role.
	 */
	public UamsRole getRole(Object in_session, String in_role_name) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Set the role in the Storage. 
	 * This is an invalid method because it replaces the verifiable object into the storage. 
	 * There properties of this user which can be modified
	 * Modify this role in the storage, it properties and role's relations or node dies not modified. 
	 * @param session object.
	 * @param in_role - a role instance of this verifier.
	 * @throws UamsNotFoundException - it may be exception if role is not found in the storage.
	 * @throws UamsException - 
	 */
	public void setRole(Object in_session, UamsRole in_role) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Get all role from the Manager.
	 * @param session object.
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
	public UamsEnumeration getRoles(Object in_session, String in_pattern, long in_effective_date) throws UamsNotImplementedException
	{
        throw new UamsNotImplementedException(EXCEPTION_MSG);
	}
}
