package mellano.uamsx.acm.shared.obj;

import mellano.uamsimpl.shared.login.LoginConstants;

/**************************************************
 * ACM Specific attributes and objects keys
 */
public interface ACMConstants extends LoginConstants
{
    /** Environment and role separator */
    public static final String ENV_ROLE_SEPARATOR = "&";

    // consntant of ENV_ROLE_SEPARATOR
    public static final char ENV_ROLE_SEPARATOR_CH = '&';

    /**
     * Application ID key.
     */
    public static final String APPLICATION_ID_KEY = "appId";

    /**
     * Current Environment name key.
     */
    public static final String CURR_LENV_KEY = "Env";

     /**
     * Original BE name key.
     */
    public static final String ORIG_BE_KEY = "origBE";

    /**
     * Current back end name key.
     */
    public static final String BE_KEY = "BE";

    /**
     * Current Environment name key.
     */
    public static final String ENV_KEY = "Env";

    /**
     * Current environment properties items key.
     */
    public static final String ENV_PROP_ITEMS_KEY = "ENV_ITEMS";

    /**
     * Current environment security items key.
     */
    public static final String SECURITY_ITEMS_KEY = "SECURITY_ITEMS";

    /**
     * Account Expiration time.
     */
    public static final String ACCOUNT_EXPIRATION_TIME = "accExpiration";

    /**
     * Cedential Expiration time.
     */
    public static final String CREDENTIAL_EXPIRATION_TIME = "credExpiration";

    /**
     * Property items.
     */
    public static final String PROPERTY_ITEMS = "PropItems";

    /**
     * Operator ID key.
     */
    public static final String OPERATOR_ID = "OperatorID";

    /**
     * User ID key.
     */
    public static final String USER_ID = "userId";

    /**
     * Full name key.
     */
    public static final String FULL_NAME = "FullName";

    /**
     * Workposition key.
     */
    public static final String WORKPOSITION = "Workposition";

    /**
     * Working hours key.
     */
    public static final String WORKING_HOURS = "WorkingHours";

    /***************************************************
     * UamsProperties keys for filter parameters.
     * should be used across the
     * UamsObject securities implementation
     */

    /** UamsObject suid*/
    public static final String OID_FILTER_KEY = "OID";

    /** NS_OID */
    public static final String NS_OID_FILTER_KEY = "NS_OID";

    /** UamsObject name */
    public static final String NAME_FILTER_KEY = "NAME";

    /** UamsObjectSpec path*/
    public static final String PATH_FILTER_KEY = "PATH";

    /** UamsObject scope id or open for any scope*/
    public static final String SCOPE_ID_FILTER_KEY = "SCOPE_ID";

    /** any UamsObject type or open for any type*/
    public static final String TYPE_FILTER_KEY = "TYPE";

    // specific user and resource objects parameters

    /** environment oid */
    public static final String ENV_OID_FILTER_KEY = "ENVIRONMENT_OID";

    /** Environment identficator */
    public static final String BEID_FILTER_KEY = "BEID";

    /**
     * User DISPLAYABLE_NAME.
     */
    public static final String DISPL_NAME_FILTER_KEY = "DISPLAYABLE_NAME";

    /**
     * Account locked flag.
     */
    public static final String ACCNT_LOCKED_FILTER_KEY = "ACCOUNT_LOCKED";

    /**
     * Account disabled flag.
     */
    public static final String ACCNT_DISABLED_FILTER_KEY = "ACCOUNT_DISABLED";

    /**
     * Account active flag.
     */
    public static final String ACCNT_ACTIVE_FILTER_KEY = "ACCOUNT_ACTIVE";

    /**
     * Expiration date.
     */
    public static final String EXPIRATION_DATE_FILTER_KEY = "EXPIRATION_DATE";

    /**
     * Effective date.
     */
    public static final String EFFECTIVE_DATE_FILTER_KEY = "EFFECTIVE_DATE";

    /**
     * Last login date.
     */
    public static final String LAST_LOGIN_FILTER_KEY = "LAST_LOGIN_DATE";

    /**
     * Userid.
     */
    public static final String USER_OPERATOR_ID_FILTER_KEY = "USER_OPERATOR_ID";

    /**
     * Full name.
     */
    public static final String FULL_NAME_FILTER_KEY = "FULL_NAME";

    /**
     * Workposition.
     */
    public static final String WORKPOSITION_FILTER_KEY = "WORKPOSITION";
}
