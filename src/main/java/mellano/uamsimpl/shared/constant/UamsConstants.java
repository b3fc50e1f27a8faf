/*
 * Collects string keys as interface constants: identifiers such as appId and userId, attribute
 * names of user information such as FullName or LastLoginDate, and attribute names of a
 * credential. The case of the strings is not uniform, so each key must be used exactly as written.
 */
package mellano.uamsimpl.shared.constant;

public interface UamsConstants
{
	public static final String APPLICATION_ID_KEY = "appId";	
	public static final String ENV_KEY = "Env";
	public static final String OPERATOR_ID = "OperatorID";
	/**
	 * OPERATOR_ID and USER_ID hold two different strings, unlike the SUM keys, where the operator
	 * and user id keys coincide.
	 */
	public static final String USER_ID = "userId";
	
	// constants related to UserInfo
	
	public static final String ROLE_LIST = "roleList";
	public static final String USER_ROLES = "userRoles";
	public static final String FULL_NAME = "FullName";
	public static final String WORKING_HOURS = "WorkingHours";
	public static final String ADDRESS = "Address";
	public static final String PHONE = "Phone";
	public static final String MAX_SESSIONS = "MaxSessions";
	public static final String UPDATEABLE = "Updateable";
	public static final String LAST_LOGIN_DATE = "LastLoginDate";
	public static final String LAST_BAD_LOGIN_DATE = "LastBadLoginDate";
	public static final String EXPIRATION_DATE = "ExpirationDate";
	public static final String EFFECTIVE_DATE = "EffectiveDate";
	public static final String USER_STATUS = "UserStatus";

	// constants related to UamsCredential
	public static final String SECRET_STRING = "SecretString";
	public static final String DESCRIPTION = "description";
	public static final String DISPLAYABLE_NAME = "DisplayableName";

}
