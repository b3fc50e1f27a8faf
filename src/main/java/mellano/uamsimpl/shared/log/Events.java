package mellano.uamsimpl.shared.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLog;
import mellano.uams.log.UamsLogAttributeInfo;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogEventInfo;
import mellano.uams.log.UamsLogService;

/**
 * Class containing java definition of a log service subsystem including
 * ATTRIBUTES definition and EVENTS definition.
 */
public class Events extends UamsLogEventBundle
{

    /**
     * Cached index of the log service, resolved lazily by the reporting methods.
     */
    public static int logSrvID = -1;

    /**
     * Name of the log service.
     */
    public static final String logSrvName = "UamsLog";

    /**
     * Index of LOG_SID in log event bundle.
     */
    public static final int ATTR_LOG_SID_ID = 0;

    /**
     * Name of LOG_SID in log event bundle.
     */
    public static final String ATTR_LOG_SID_NAME = "LOG_SID";

    /**
     * Index of CLIENT_HOST in log event bundle.
     */
    public static final int ATTR_CLIENT_HOST_ID = 1;

    /**
     * Name of CLIENT_HOST in log event bundle.
     */
    public static final String ATTR_CLIENT_HOST_NAME = "CLIENT_HOST";

    /**
     * Index of ACCESS_HOST in log event bundle.
     */
    public static final int ATTR_ACCESS_HOST_ID = 2;

    /**
     * Name of ACCESS_HOST in log event bundle.
     */
    public static final String ATTR_ACCESS_HOST_NAME = "ACCESS_HOST";

    /**
     * Index of RESOURCE_ID in log event bundle.
     */
    public static final int ATTR_RESOURCE_ID_ID = 3;

    /**
     * Name of RESOURCE_ID in log event bundle.
     */
    public static final String ATTR_RESOURCE_ID_NAME = "RESOURCE_ID";

    /**
     * Index of ATTR_SESSION in log event bundle.
     */
    public static final int ATTR_ATTR_SESSION_ID = 4;

    /**
     * Name of ATTR_SESSION in log event bundle.
     */
    public static final String ATTR_ATTR_SESSION_NAME = "ATTR_SESSION";

    /**
     * Index of ATTR_USER in log event bundle.
     */
    public static final int ATTR_ATTR_USER_ID = 5;

    /**
     * Name of ATTR_USER in log event bundle.
     */
    public static final String ATTR_ATTR_USER_NAME = "ATTR_USER";

    /**
     * Index of ATTR_INFO in log event bundle.
     */
    public static final int ATTR_ATTR_INFO_ID = 6;

    /**
     * Name of ATTR_INFO in log event bundle.
     */
    public static final String ATTR_ATTR_INFO_NAME = "ATTR_INFO";

    /**
     * Index of DEBUG_MSG in log event bundle.
     */
    public static final int ATTR_DEBUG_MSG_ID = 7;

    /**
     * Name of DEBUG_MSG in log event bundle.
     */
    public static final String ATTR_DEBUG_MSG_NAME = "DEBUG_MSG";

    /**
     * Attributes definition map in log event bundle.
     */
    public static final UamsLogAttributeInfo[] ATTRIBUTE_MAP =
    {
        /* 00 */
        new UamsLogAttributeInfo
        (
            ATTR_LOG_SID_NAME,
            (byte) 5,
            "Logical Session Identifier"
        ),

        /* 01 */
        new UamsLogAttributeInfo
        (
            ATTR_CLIENT_HOST_NAME,
            (byte) 8,
            "Client Host"
        ),

        /* 02 */
        new UamsLogAttributeInfo
        (
            ATTR_ACCESS_HOST_NAME,
            (byte) 8,
            "Access Host"
        ),

        /* 03 */
        new UamsLogAttributeInfo
        (
            ATTR_RESOURCE_ID_NAME,
            (byte) 8,
            "Resource Identificator"
        ),

        /* 04 */
        new UamsLogAttributeInfo
        (
            ATTR_ATTR_SESSION_NAME,
            (byte) 8,
            "null"
        ),

        /* 05 */
        new UamsLogAttributeInfo
        (
            ATTR_ATTR_USER_NAME,
            (byte) 8,
            "null"
        ),

        /* 06 */
        new UamsLogAttributeInfo
        (
            ATTR_ATTR_INFO_NAME,
            (byte) 8,
            "null"
        ),

        /* 07 */
        new UamsLogAttributeInfo
        (
            ATTR_DEBUG_MSG_NAME,
            (byte) 8,
            "null"
        )
    };

    /**
     * Index of EVENT_SET_OBJECT_FAILURE in log event bundle.
     */
    public static final int EVENT_SET_OBJECT_FAILURE_ID = 0;

    /**
     * Name of EVENT_SET_OBJECT_FAILURE in log event bundle.
     */
    public static final String EVENT_SET_OBJECT_FAILURE_NAME = "SET_OBJECT_FAILURE";

    /**
     * Index of EVENT_REMOVE_OBJECT_FAILURE in log event bundle.
     */
    public static final int EVENT_REMOVE_OBJECT_FAILURE_ID = 1;

    /**
     * Name of EVENT_REMOVE_OBJECT_FAILURE in log event bundle.
     */
    public static final String EVENT_REMOVE_OBJECT_FAILURE_NAME = "REMOVE_OBJECT_FAILURE";

    /**
     * Index of EVENT_GET_OBJECT_SUCCESS in log event bundle.
     */
    public static final int EVENT_GET_OBJECT_SUCCESS_ID = 2;

    /**
     * Name of EVENT_GET_OBJECT_SUCCESS in log event bundle.
     */
    public static final String EVENT_GET_OBJECT_SUCCESS_NAME = "GET_OBJECT_SUCCESS";

    /**
     * Index of EVENT_ADD_OBJECT_FAILURE in log event bundle.
     */
    public static final int EVENT_ADD_OBJECT_FAILURE_ID = 3;

    /**
     * Name of EVENT_ADD_OBJECT_FAILURE in log event bundle.
     */
    public static final String EVENT_ADD_OBJECT_FAILURE_NAME = "ADD_OBJECT_FAILURE";

    /**
     * Index of EVENT_ADD_OBJECT_SUCCESS in log event bundle.
     */
    public static final int EVENT_ADD_OBJECT_SUCCESS_ID = 4;

    /**
     * Name of EVENT_ADD_OBJECT_SUCCESS in log event bundle.
     */
    public static final String EVENT_ADD_OBJECT_SUCCESS_NAME = "ADD_OBJECT_SUCCESS";

    /**
     * Index of EVENT_ENUM_OBJECT_SUCCESS in log event bundle.
     */
    public static final int EVENT_ENUM_OBJECT_SUCCESS_ID = 5;

    /**
     * Name of EVENT_ENUM_OBJECT_SUCCESS in log event bundle.
     */
    public static final String EVENT_ENUM_OBJECT_SUCCESS_NAME = "ENUM_OBJECT_SUCCESS";

    /**
     * Index of EVENT_ENUM_NAMES_SUCCESS in log event bundle.
     */
    public static final int EVENT_ENUM_NAMES_SUCCESS_ID = 6;

    /**
     * Name of EVENT_ENUM_NAMES_SUCCESS in log event bundle.
     */
    public static final String EVENT_ENUM_NAMES_SUCCESS_NAME = "ENUM_NAMES_SUCCESS";

    /**
     * Index of EVENT_ENUM_NAMES_FAILURE in log event bundle.
     */
    public static final int EVENT_ENUM_NAMES_FAILURE_ID = 7;

    /**
     * Name of EVENT_ENUM_NAMES_FAILURE in log event bundle.
     */
    public static final String EVENT_ENUM_NAMES_FAILURE_NAME = "ENUM_NAMES_FAILURE";

    /**
     * Index of EVENT_LOGIN_FAILURE in log event bundle.
     */
    public static final int EVENT_LOGIN_FAILURE_ID = 8;

    /**
     * Name of EVENT_LOGIN_FAILURE in log event bundle.
     */
    public static final String EVENT_LOGIN_FAILURE_NAME = "LOGIN_FAILURE";

    /**
     * Index of EVENT_CREDENTIAL_RESET_SUCCESS in log event bundle.
     */
    public static final int EVENT_CREDENTIAL_RESET_SUCCESS_ID = 9;

    /**
     * Name of EVENT_CREDENTIAL_RESET_SUCCESS in log event bundle.
     */
    public static final String EVENT_CREDENTIAL_RESET_SUCCESS_NAME = "CREDENTIAL_RESET_SUCCESS";

    /**
     * Index of EVENT_INVALID_SESSION_ID in log event bundle.
     */
    public static final int EVENT_INVALID_SESSION_ID_ID = 10;

    /**
     * Name of EVENT_INVALID_SESSION_ID in log event bundle.
     */
    public static final String EVENT_INVALID_SESSION_ID_NAME = "INVALID_SESSION_ID";

    /**
     * Index of EVENT_SYSTEM_STARTUP_SUCCESS in log event bundle.
     */
    public static final int EVENT_SYSTEM_STARTUP_SUCCESS_ID = 11;

    /**
     * Name of EVENT_SYSTEM_STARTUP_SUCCESS in log event bundle.
     */
    public static final String EVENT_SYSTEM_STARTUP_SUCCESS_NAME = "SYSTEM_STARTUP_SUCCESS";

    /**
     * Index of EVENT_SYSTEM_STARTUP_FAILURE in log event bundle.
     */
    public static final int EVENT_SYSTEM_STARTUP_FAILURE_ID = 12;

    /**
     * Name of EVENT_SYSTEM_STARTUP_FAILURE in log event bundle.
     */
    public static final String EVENT_SYSTEM_STARTUP_FAILURE_NAME = "SYSTEM_STARTUP_FAILURE";

    /**
     * Index of EVENT_SYSTEM_SHUTDOWN_SUCCESS in log event bundle.
     */
    public static final int EVENT_SYSTEM_SHUTDOWN_SUCCESS_ID = 13;

    /**
     * Name of EVENT_SYSTEM_SHUTDOWN_SUCCESS in log event bundle.
     */
    public static final String EVENT_SYSTEM_SHUTDOWN_SUCCESS_NAME = "SYSTEM_SHUTDOWN_SUCCESS";

    /**
     * Index of EVENT_SYSTEM_SHUTDOWN_FAILURE in log event bundle.
     */
    public static final int EVENT_SYSTEM_SHUTDOWN_FAILURE_ID = 14;

    /**
     * Name of EVENT_SYSTEM_SHUTDOWN_FAILURE in log event bundle.
     */
    public static final String EVENT_SYSTEM_SHUTDOWN_FAILURE_NAME = "SYSTEM_SHUTDOWN_FAILURE";

    /**
     * Index of EVENT_CREDENTIAL_RESET_FAILURE in log event bundle.
     */
    public static final int EVENT_CREDENTIAL_RESET_FAILURE_ID = 15;

    /**
     * Name of EVENT_CREDENTIAL_RESET_FAILURE in log event bundle.
     */
    public static final String EVENT_CREDENTIAL_RESET_FAILURE_NAME = "CREDENTIAL_RESET_FAILURE";

    /**
     * Index of EVENT_ENUM_OBJECT_FAILURE in log event bundle.
     */
    public static final int EVENT_ENUM_OBJECT_FAILURE_ID = 16;

    /**
     * Name of EVENT_ENUM_OBJECT_FAILURE in log event bundle.
     */
    public static final String EVENT_ENUM_OBJECT_FAILURE_NAME = "ENUM_OBJECT_FAILURE";

    /**
     * Index of EVENT_GET_OBJECT_FAILURE in log event bundle.
     */
    public static final int EVENT_GET_OBJECT_FAILURE_ID = 17;

    /**
     * Name of EVENT_GET_OBJECT_FAILURE in log event bundle.
     */
    public static final String EVENT_GET_OBJECT_FAILURE_NAME = "GET_OBJECT_FAILURE";

    /**
     * Index of EVENT_LOGIN_SUCCESS in log event bundle.
     */
    public static final int EVENT_LOGIN_SUCCESS_ID = 18;

    /**
     * Name of EVENT_LOGIN_SUCCESS in log event bundle.
     */
    public static final String EVENT_LOGIN_SUCCESS_NAME = "LOGIN_SUCCESS";

    /**
     * Index of EVENT_REMOVE_OBJECT_SUCCESS in log event bundle.
     */
    public static final int EVENT_REMOVE_OBJECT_SUCCESS_ID = 19;

    /**
     * Name of EVENT_REMOVE_OBJECT_SUCCESS in log event bundle.
     */
    public static final String EVENT_REMOVE_OBJECT_SUCCESS_NAME = "REMOVE_OBJECT_SUCCESS";

    /**
     * Index of EVENT_SET_OBJECT_SUCCESS in log event bundle.
     */
    public static final int EVENT_SET_OBJECT_SUCCESS_ID = 20;

    /**
     * Name of EVENT_SET_OBJECT_SUCCESS in log event bundle.
     */
    public static final String EVENT_SET_OBJECT_SUCCESS_NAME = "SET_OBJECT_SUCCESS";

    /**
     * Index of EVENT_USER_ACCOUNT_LOCK in log event bundle.
     */
    public static final int EVENT_USER_ACCOUNT_LOCK_ID = 21;

    /**
     * Name of EVENT_USER_ACCOUNT_LOCK in log event bundle.
     */
    public static final String EVENT_USER_ACCOUNT_LOCK_NAME = "USER_ACCOUNT_LOCK";

    /**
     * Index of EVENT_REMOTE_DISCONNECT in log event bundle.
     */
    public static final int EVENT_REMOTE_DISCONNECT_ID = 22;

    /**
     * Name of EVENT_REMOTE_DISCONNECT in log event bundle.
     */
    public static final String EVENT_REMOTE_DISCONNECT_NAME = "REMOTE_DISCONNECT";

    /**
     * Index of EVENT_REMOTE_CONNECT in log event bundle.
     */
    public static final int EVENT_REMOTE_CONNECT_ID = 23;

    /**
     * Name of EVENT_REMOTE_CONNECT in log event bundle.
     */
    public static final String EVENT_REMOTE_CONNECT_NAME = "REMOTE_CONNECT";

    /**
     * Index of EVENT_LOGOUT in log event bundle.
     */
    public static final int EVENT_LOGOUT_ID = 24;

    /**
     * Name of EVENT_LOGOUT in log event bundle.
     */
    public static final String EVENT_LOGOUT_NAME = "LOGOUT";

    /**
     * Index of EVENT_EXPIRED_SESSION_USED in log event bundle.
     */
    public static final int EVENT_EXPIRED_SESSION_USED_ID = 25;

    /**
     * Name of EVENT_EXPIRED_SESSION_USED in log event bundle.
     */
    public static final String EVENT_EXPIRED_SESSION_USED_NAME = "EXPIRED_SESSION_USED";

    /**
     * Index of EVENT_SESSION_TERMINATION in log event bundle.
     */
    public static final int EVENT_SESSION_TERMINATION_ID = 26;

    /**
     * Name of EVENT_SESSION_TERMINATION in log event bundle.
     */
    public static final String EVENT_SESSION_TERMINATION_NAME = "SESSION_TERMINATION";

    /**
     * Index of EVENT_CREDENTIAL_AUTHENTICATION_FAILURE in log event bundle.
     */
    public static final int EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_ID = 27;

    /**
     * Name of EVENT_CREDENTIAL_AUTHENTICATION_FAILURE in log event bundle.
     */
    public static final String EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_NAME = "CREDENTIAL_AUTHENTICATION_FAILURE";

    /**
     * Index of EVENT_AUTHENTICATION_SUCCESS in log event bundle.
     */
    public static final int EVENT_AUTHENTICATION_SUCCESS_ID = 28;

    /**
     * Name of EVENT_AUTHENTICATION_SUCCESS in log event bundle.
     */
    public static final String EVENT_AUTHENTICATION_SUCCESS_NAME = "AUTHENTICATION_SUCCESS";

    /**
     * Index of EVENT_AUTHENTICATION_FAILURE in log event bundle.
     */
    public static final int EVENT_AUTHENTICATION_FAILURE_ID = 29;

    /**
     * Name of EVENT_AUTHENTICATION_FAILURE in log event bundle.
     */
    public static final String EVENT_AUTHENTICATION_FAILURE_NAME = "AUTHENTICATION_FAILURE";

    /**
     * Index of EVENT_CREDENTIAL_CHANGE in log event bundle.
     */
    public static final int EVENT_CREDENTIAL_CHANGE_ID = 30;

    /**
     * Name of EVENT_CREDENTIAL_CHANGE in log event bundle.
     */
    public static final String EVENT_CREDENTIAL_CHANGE_NAME = "CREDENTIAL_CHANGE";

    /**
     * Index of EVENT_NEW_USER in log event bundle.
     */
    public static final int EVENT_NEW_USER_ID = 31;

    /**
     * Name of EVENT_NEW_USER in log event bundle.
     */
    public static final String EVENT_NEW_USER_NAME = "NEW_USER";

    /**
     * Index of EVENT_SESSION_TIMEOUT in log event bundle.
     */
    public static final int EVENT_SESSION_TIMEOUT_ID = 32;

    /**
     * Name of EVENT_SESSION_TIMEOUT in log event bundle.
     */
    public static final String EVENT_SESSION_TIMEOUT_NAME = "SESSION_TIMEOUT";

    /**
     * Index of EVENT_INVALID_SESSION in log event bundle.
     */
    public static final int EVENT_INVALID_SESSION_ID = 33;

    /**
     * Name of EVENT_INVALID_SESSION in log event bundle.
     */
    public static final String EVENT_INVALID_SESSION_NAME = "INVALID_SESSION";

    /**
     * Index of EVENT_OWNERLESS_SESSION in log event bundle.
     */
    public static final int EVENT_OWNERLESS_SESSION_ID = 34;

    /**
     * Name of EVENT_OWNERLESS_SESSION in log event bundle.
     */
    public static final String EVENT_OWNERLESS_SESSION_NAME = "OWNERLESS_SESSION";

    /**
     * Index of EVENT_BAD_SESSION_IDENTIFIER in log event bundle.
     */
    public static final int EVENT_BAD_SESSION_IDENTIFIER_ID = 35;

    /**
     * Name of EVENT_BAD_SESSION_IDENTIFIER in log event bundle.
     */
    public static final String EVENT_BAD_SESSION_IDENTIFIER_NAME = "BAD_SESSION_IDENTIFIER";

    /**
     * Index of EVENT_DEBUG_MESSAGE in log event bundle.
     */
    public static final int EVENT_DEBUG_MESSAGE_ID = 36;

    /**
     * Name of EVENT_DEBUG_MESSAGE in log event bundle.
     */
    public static final String EVENT_DEBUG_MESSAGE_NAME = "DEBUG_MESSAGE";

    /**
     * Event definition bundle.
     */
    public static final UamsLogEventInfo[] EVENT_MAP =
    {
        /* 00 */
        new UamsLogEventInfo(
            EVENT_SET_OBJECT_FAILURE_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "SET_OBJECT_FAILURE",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 01 */
        new UamsLogEventInfo(
            EVENT_REMOVE_OBJECT_FAILURE_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "REMOVE_OBJECT_FAILURE",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 02 */
        new UamsLogEventInfo(
            EVENT_GET_OBJECT_SUCCESS_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "GET_OBJECT_SUCCESS",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 03 */
        new UamsLogEventInfo(
            EVENT_ADD_OBJECT_FAILURE_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "ADD_OBJECT_FAILURE",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 04 */
        new UamsLogEventInfo(
            EVENT_ADD_OBJECT_SUCCESS_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "ADD_OBJECT_SUCCESS",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 05 */
        new UamsLogEventInfo(
            EVENT_ENUM_OBJECT_SUCCESS_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "ENUM_OBJECT_SUCCESS",
            0L
        ),

        /* 06 */
        new UamsLogEventInfo(
            EVENT_ENUM_NAMES_SUCCESS_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "ENUM_NAMES_SUCCESS",
            0L
        ),

        /* 07 */
        new UamsLogEventInfo(
            EVENT_ENUM_NAMES_FAILURE_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "ENUM_NAMES_FAILURE",
            0L
        ),

        /* 08 */
        new UamsLogEventInfo(
            EVENT_LOGIN_FAILURE_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            64 /* UAMS_LOG_ACTIVITY_SECURITY */,
            "LOGIN_FAILURE",
            attrMask(ATTR_ACCESS_HOST_ID)
                | attrMask(ATTR_CLIENT_HOST_ID)
        ),

        /* 09 */
        new UamsLogEventInfo(
            EVENT_CREDENTIAL_RESET_SUCCESS_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            512 /* UAMS_LOG_ACTIVITY_MANAGEMENT */,
            "CREDENTIAL_RESET_SUCCESS",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 10 */
        new UamsLogEventInfo(
            EVENT_INVALID_SESSION_ID_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
            "INVALID_SESSION_ID",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 11 */
        new UamsLogEventInfo(
            EVENT_SYSTEM_STARTUP_SUCCESS_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
            "SYSTEM_STARTUP_SUCCESS",
            0L
        ),

        /* 12 */
        new UamsLogEventInfo(
            EVENT_SYSTEM_STARTUP_FAILURE_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
            "SYSTEM_STARTUP_FAILURE",
            0L
        ),

        /* 13 */
        new UamsLogEventInfo(
            EVENT_SYSTEM_SHUTDOWN_SUCCESS_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
            "SYSTEM_SHUTDOWN_SUCCESS",
            0L
        ),

        /* 14 */
        new UamsLogEventInfo(
            EVENT_SYSTEM_SHUTDOWN_FAILURE_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
            "SYSTEM_SHUTDOWN_FAILURE",
            0L
        ),

        /* 15 */
        new UamsLogEventInfo(
            EVENT_CREDENTIAL_RESET_FAILURE_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            512 /* UAMS_LOG_ACTIVITY_MANAGEMENT */,
            "CREDENTIAL_RESET_FAILURE",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 16 */
        new UamsLogEventInfo(
            EVENT_ENUM_OBJECT_FAILURE_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "ENUM_OBJECT_FAILURE",
            0L
        ),

        /* 17 */
        new UamsLogEventInfo(
            EVENT_GET_OBJECT_FAILURE_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "GET_OBJECT_FAILURE",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 18 */
        new UamsLogEventInfo(
            EVENT_LOGIN_SUCCESS_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            64 /* UAMS_LOG_ACTIVITY_SECURITY */,
            "LOGIN_SUCCESS",
            attrMask(ATTR_ACCESS_HOST_ID)
                | attrMask(ATTR_CLIENT_HOST_ID)
                | attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 19 */
        new UamsLogEventInfo(
            EVENT_REMOVE_OBJECT_SUCCESS_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "REMOVE_OBJECT_SUCCESS",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 20 */
        new UamsLogEventInfo(
            EVENT_SET_OBJECT_SUCCESS_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "SET_OBJECT_SUCCESS",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 21 */
        new UamsLogEventInfo(
            EVENT_USER_ACCOUNT_LOCK_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            64 /* UAMS_LOG_ACTIVITY_SECURITY */,
            "USER_ACCOUNT_LOCK",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 22 */
        new UamsLogEventInfo(
            EVENT_REMOTE_DISCONNECT_NAME,
            4 /* UAMS_LOG_STATE_NOTICE */,
            1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
            "REMOTE_DISCONNECT",
            0L
        ),

        /* 23 */
        new UamsLogEventInfo(
            EVENT_REMOTE_CONNECT_NAME,
            4 /* UAMS_LOG_STATE_NOTICE */,
            1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
            "REMOTE_CONNECT",
            0L
        ),

        /* 24 */
        new UamsLogEventInfo(
            EVENT_LOGOUT_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            64 /* UAMS_LOG_ACTIVITY_SECURITY */,
            "LOGOUT",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 25 */
        new UamsLogEventInfo(
            EVENT_EXPIRED_SESSION_USED_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
            "EXPIRED_SESSION_USED",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 26 */
        new UamsLogEventInfo(
            EVENT_SESSION_TERMINATION_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
            "SESSION_TERMINATION",
            attrMask(ATTR_RESOURCE_ID_ID)
        ),

        /* 27 */
        new UamsLogEventInfo(
            EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
            "CREDENTIAL_AUTHENTICATION_FAILURE",
            0L
        ),

        /* 28 */
        new UamsLogEventInfo(
            EVENT_AUTHENTICATION_SUCCESS_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
            "AUTHENTICATION_SUCCESS",
            0L
        ),

        /* 29 */
        new UamsLogEventInfo(
            EVENT_AUTHENTICATION_FAILURE_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
            "AUTHENTICATION_FAILURE",
            0L
        ),

        /* 30 */
        new UamsLogEventInfo(
            EVENT_CREDENTIAL_CHANGE_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "CREDENTIAL_CHANGE",
            attrMask(ATTR_ATTR_USER_ID)
        ),

        /* 31 */
        new UamsLogEventInfo(
            EVENT_NEW_USER_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
            "NEW_USER",
            attrMask(ATTR_ATTR_USER_ID)
        ),

        /* 32 */
        new UamsLogEventInfo(
            EVENT_SESSION_TIMEOUT_NAME,
            8 /* UAMS_LOG_STATE_SUCCESS */,
            32 /* UAMS_LOG_ACTIVITY_PROTECTION */,
            "SESSION_TIMEOUT",
            0L
        ),

        /* 33 */
        new UamsLogEventInfo(
            EVENT_INVALID_SESSION_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            32 /* UAMS_LOG_ACTIVITY_PROTECTION */,
            "INVALID_SESSION",
            0L
        ),

        /* 34 */
        new UamsLogEventInfo(
            EVENT_OWNERLESS_SESSION_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            32 /* UAMS_LOG_ACTIVITY_PROTECTION */,
            "OWNERLESS_SESSION",
            attrMask(ATTR_ATTR_SESSION_ID)
        ),

        /* 35 */
        new UamsLogEventInfo(
            EVENT_BAD_SESSION_IDENTIFIER_NAME,
            16 /* UAMS_LOG_STATE_FAILURE */,
            32 /* UAMS_LOG_ACTIVITY_PROTECTION */,
            "BAD_SESSION_IDENTIFIER",
            0L
        ),

        /* 36 */
        new UamsLogEventInfo(
            EVENT_DEBUG_MESSAGE_NAME,
            4096 /* UAMS_LOG_STATE_DEBUG */,
            1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
            "DEBUG_MESSAGE",
            attrMask(ATTR_DEBUG_MSG_ID)
        )
    };

    /**
     * Builds the bundle from the two tables. Every *_ID constant above is a position in
     * ATTRIBUTE_MAP or EVENT_MAP, so inserting or reordering an entry without renumbering the
     * matching constants makes every report below pick the wrong definition.
     */
    public Events()
    {
        super(ATTRIBUTE_MAP, EVENT_MAP, "Events_res");
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSET_OBJECT_FAILUREEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // This filter repeats the state, activity and index of EVENT_MAP entry 00. A change to
        // that entry must be copied here and into the overload below. When the filter rejects, no
        // event is built and the service is never looked up.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_SET_OBJECT_FAILURE_ID,
        this))
        {

            // logSrvID starts at -1 and is static, so one stored index serves every instance. This
            // unlocked check keeps the lock off the path once an index has been stored.
            if (logSrvID < 0)
            {
                // Only threads that still saw the -1 sentinel reach this lock.
                synchronized (this)
                {
                    // Checked again under the lock so that a thread which waited here does not
                    // repeat a lookup another thread has just finished. If getServiceIndex yields
                    // a negative index, the sentinel stays and the next report tries again.
                    if (logSrvID < 0)
                    {
                        // Resolves the service named by logSrvName ("UamsLog"). Later reports
                        // reuse the stored index instead of looking the name up again.
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            // The cast throws ClassCastException if the service stored at this index is not a
            // UamsLogService.
            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Builds entry 00 with the session id and two null arguments. Each setString result is
            // chained, so the last result in the chain is what gets reported. The resource id
            // fills attribute 3, the only attribute in this entry's mask.
            service.reportEvent(getEvent(EVENT_SET_OBJECT_FAILURE_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSET_OBJECT_FAILUREEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same filter as the overload above, but the caller's service is used as given and
        // logSrvID is neither read nor set. A null service throws NullPointerException only when
        // the event passes this filter.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_SET_OBJECT_FAILURE_ID,
        this))
        {

            // Sets the same attribute as the lookup overload, so both overloads produce identical
            // events for the same arguments.
            service.reportEvent(getEvent(EVENT_SET_OBJECT_FAILURE_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportREMOVE_OBJECT_FAILUREEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Must match EVENT_MAP entry 01 (state 16, activity 1024). Nothing is built or looked up
        // when this returns false.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_REMOVE_OBJECT_FAILURE_ID,
        this))
        {

            // Same lazy lookup as in reportSET_OBJECT_FAILUREEvent. Whichever report method runs
            // first stores the index for all the others.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Second check under the lock, so only one waiting thread performs the lookup.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            // Fetched on every call. Only the index is cached, not the service object.
            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 01 carries only RESOURCE_ID (index 3), matching attrMask(ATTR_RESOURCE_ID_ID)
            // in its definition.
            service.reportEvent(getEvent(EVENT_REMOVE_OBJECT_FAILURE_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportREMOVE_OBJECT_FAILUREEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Caller-supplied service. No lookup happens and the static index is left as it is.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_REMOVE_OBJECT_FAILURE_ID,
        this))
        {

            // Same single attribute as the lookup overload.
            service.reportEvent(getEvent(EVENT_REMOVE_OBJECT_FAILURE_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportGET_OBJECT_SUCCESSEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 02, a success-state event in the user-admin activity. Keep these
        // literals and that entry in step.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_GET_OBJECT_SUCCESS_ID,
        this))
        {

            // Lazy, shared resolution of the log service index, guarded as in the methods above.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Rechecked after acquiring the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            // The index from the shared cache selects the service. A failed cast surfaces as
            // ClassCastException.
            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Index 2 in EVENT_MAP, with the resource id written to attribute slot 3.
            service.reportEvent(getEvent(EVENT_GET_OBJECT_SUCCESS_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportGET_OBJECT_SUCCESSEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Filter identical to the lookup overload for entry 02.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_GET_OBJECT_SUCCESS_ID,
        this))
        {

            // A null service raises NullPointerException here, and only after the filter has
            // passed.
            service.reportEvent(getEvent(EVENT_GET_OBJECT_SUCCESS_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportADD_OBJECT_FAILUREEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Repeats state 16 and activity 1024 from EVENT_MAP entry 03.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_ADD_OBJECT_FAILURE_ID,
        this))
        {

            // First caller through any report method resolves logSrvID. Later callers skip this
            // block.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Guards against a second lookup by a thread that was blocked on the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            // Index-based fetch. The cached value must point at a UamsLogService.
            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 03 with resourceId in slot 3. Other attribute slots are not set by this
            // method.
            service.reportEvent(getEvent(EVENT_ADD_OBJECT_FAILURE_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportADD_OBJECT_FAILUREEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same filter as above. This overload never touches logSrvID.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_ADD_OBJECT_FAILURE_ID,
        this))
        {

            // Produces the same event as the lookup overload.
            service.reportEvent(getEvent(EVENT_ADD_OBJECT_FAILURE_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportADD_OBJECT_SUCCESSEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches EVENT_MAP entry 04 (state 8, activity 1024).
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_ADD_OBJECT_SUCCESS_ID,
        this))
        {

            // Lazy lookup with double check, as in the earlier report methods.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Inner check; the outer one ran without the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            // Only the index is cached, so the service is fetched again on each report.
            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 04 with resourceId in attribute slot 3, the single attribute its mask lists.
            service.reportEvent(getEvent(EVENT_ADD_OBJECT_SUCCESS_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportADD_OBJECT_SUCCESSEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Caller-supplied service, same filter for entry 04.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_ADD_OBJECT_SUCCESS_ID,
        this))
        {

            // Same attribute as the lookup overload.
            service.reportEvent(getEvent(EVENT_ADD_OBJECT_SUCCESS_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportENUM_OBJECT_SUCCESSEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 05, whose attribute mask is 0L, so this method sets no
        // attributes.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_ENUM_OBJECT_SUCCESS_ID,
        this))
        {

            // Lazy service index resolution shared across all report methods.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Rechecked under the lock.
                    if (logSrvID < 0)
                    {
                        // Runs at most once while the returned index is non-negative.
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // No setString call. Entry 05 defines no attributes, so only the session id travels
            // with the event.
            service.reportEvent(getEvent(EVENT_ENUM_OBJECT_SUCCESS_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportENUM_OBJECT_SUCCESSEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same filter for entry 05. The caller's service is used directly.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_ENUM_OBJECT_SUCCESS_ID,
        this))
        {

            // Carries only the session id, like the lookup overload.
            service.reportEvent(getEvent(EVENT_ENUM_OBJECT_SUCCESS_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportENUM_NAMES_SUCCESSEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // These literals must stay equal to state and activity in EVENT_MAP entry 06. The filter
        // keys on them, not on the event name.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_ENUM_NAMES_SUCCESS_ID,
        this))
        {

            // Lazy lookup as in the other report methods.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Inner check prevents a duplicate lookup.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 06 has mask 0L, so no attributes are set.
            service.reportEvent(getEvent(EVENT_ENUM_NAMES_SUCCESS_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportENUM_NAMES_SUCCESSEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same filter as the lookup overload for entry 06.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_ENUM_NAMES_SUCCESS_ID,
        this))
        {

            // Reports entry 06 through the given service without touching logSrvID.
            service.reportEvent(getEvent(EVENT_ENUM_NAMES_SUCCESS_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportENUM_NAMES_FAILUREEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Repeats state 16 and activity 1024 from EVENT_MAP entry 07.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_ENUM_NAMES_FAILURE_ID,
        this))
        {

            // Shared lazy lookup for the UamsLog service index.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Second check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 07 defines no attributes (mask 0L).
            service.reportEvent(getEvent(EVENT_ENUM_NAMES_FAILURE_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportENUM_NAMES_FAILUREEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Filter for entry 07. A null service fails only past this point.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_ENUM_NAMES_FAILURE_ID,
        this))
        {

            // Same event as the lookup overload.
            service.reportEvent(getEvent(EVENT_ENUM_NAMES_FAILURE_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @param accessHost
     * @param clientHost
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportLOGIN_FAILUREEvent(String logSid, String accessHost, String clientHost)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches EVENT_MAP entry 08: state 16, activity 64.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        64 /* UAMS_LOG_ACTIVITY_SECURITY */,
        EVENT_LOGIN_FAILURE_ID,
        this))
        {

            // Lazy, double-checked lookup of the log service index.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Rechecked so only one thread performs the lookup.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            // Fetches the service by the cached index on every call.
            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 08's mask combines ACCESS_HOST (2) and CLIENT_HOST (1). Both are set here and
            // nothing else, so adding an attribute to that mask needs a new parameter and
            // setString call.
            service.reportEvent(getEvent(EVENT_LOGIN_FAILURE_ID,
                logSid, null, null)
                .setString(ATTR_ACCESS_HOST_ID, accessHost)
                .setString(ATTR_CLIENT_HOST_ID, clientHost)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param accessHost
     * @param clientHost
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportLOGIN_FAILUREEvent(String logSid, String accessHost, String clientHost, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same entry 08 filter. The caller chooses the service.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        64 /* UAMS_LOG_ACTIVITY_SECURITY */,
        EVENT_LOGIN_FAILURE_ID,
        this))
        {

            // Order of the two setString calls does not matter; each writes its own slot, 2 and 1.
            service.reportEvent(getEvent(EVENT_LOGIN_FAILURE_ID,
                logSid, null, null)
                .setString(ATTR_ACCESS_HOST_ID, accessHost)
                .setString(ATTR_CLIENT_HOST_ID, clientHost)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportCREDENTIAL_RESET_SUCCESSEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 09: state 8, activity 512.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        512 /* UAMS_LOG_ACTIVITY_MANAGEMENT */,
        EVENT_CREDENTIAL_RESET_SUCCESS_ID,
        this))
        {

            // Lazy service lookup shared with every other report method.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Inner check after acquiring the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 09 with resourceId in slot 3, its only masked attribute.
            service.reportEvent(getEvent(EVENT_CREDENTIAL_RESET_SUCCESS_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportCREDENTIAL_RESET_SUCCESSEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Caller-supplied service variant of the entry 09 report.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        512 /* UAMS_LOG_ACTIVITY_MANAGEMENT */,
        EVENT_CREDENTIAL_RESET_SUCCESS_ID,
        this))
        {

            // Same attribute as the lookup overload.
            service.reportEvent(getEvent(EVENT_CREDENTIAL_RESET_SUCCESS_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportINVALID_SESSION_IDEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches entry 10 (state 16, activity 4). Do not confuse this constant,
        // EVENT_INVALID_SESSION_ID_ID (10), with EVENT_INVALID_SESSION_ID (33), which is a
        // different event.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
        EVENT_INVALID_SESSION_ID_ID,
        this))
        {

            // Lazy lookup, as elsewhere.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Rechecked under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 10 with resourceId in attribute slot 3.
            service.reportEvent(getEvent(EVENT_INVALID_SESSION_ID_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportINVALID_SESSION_IDEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same filter as above for entry 10.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
        EVENT_INVALID_SESSION_ID_ID,
        this))
        {

            // Reports through the given service. logSrvID is not used.
            service.reportEvent(getEvent(EVENT_INVALID_SESSION_ID_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSYSTEM_STARTUP_SUCCESSEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 11: state 8, activity 1.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_SYSTEM_STARTUP_SUCCESS_ID,
        this))
        {

            // Lazy lookup. If this is the first report of the process, the index is resolved here.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Second check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 11 has mask 0L, so only the session id is attached.
            service.reportEvent(getEvent(EVENT_SYSTEM_STARTUP_SUCCESS_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSYSTEM_STARTUP_SUCCESSEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Filter for entry 11, with a caller-supplied service.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_SYSTEM_STARTUP_SUCCESS_ID,
        this))
        {

            // No attributes, matching the lookup overload.
            service.reportEvent(getEvent(EVENT_SYSTEM_STARTUP_SUCCESS_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSYSTEM_STARTUP_FAILUREEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Repeats state 16 and activity 1 from EVENT_MAP entry 12.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_SYSTEM_STARTUP_FAILURE_ID,
        this))
        {

            // Shared lazy index resolution.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Inner check avoids a repeated lookup.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 12 carries no attributes (mask 0L).
            service.reportEvent(getEvent(EVENT_SYSTEM_STARTUP_FAILURE_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSYSTEM_STARTUP_FAILUREEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same entry 12 filter. A null service throws only when the filter passes.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_SYSTEM_STARTUP_FAILURE_ID,
        this))
        {

            // Same event as the lookup overload.
            service.reportEvent(getEvent(EVENT_SYSTEM_STARTUP_FAILURE_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSYSTEM_SHUTDOWN_SUCCESSEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 13: state 8, activity 1.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_SYSTEM_SHUTDOWN_SUCCESS_ID,
        this))
        {

            // Lazy lookup of the log service index.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Rechecked under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 13 has mask 0L. No setString is needed.
            service.reportEvent(getEvent(EVENT_SYSTEM_SHUTDOWN_SUCCESS_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSYSTEM_SHUTDOWN_SUCCESSEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Caller-supplied service for entry 13.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_SYSTEM_SHUTDOWN_SUCCESS_ID,
        this))
        {

            // Same event as the other overload.
            service.reportEvent(getEvent(EVENT_SYSTEM_SHUTDOWN_SUCCESS_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSYSTEM_SHUTDOWN_FAILUREEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches EVENT_MAP entry 14: state 16, activity 1.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_SYSTEM_SHUTDOWN_FAILURE_ID,
        this))
        {

            // Lazy, shared lookup as in the other methods.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Second check after taking the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 14 carries only the session id.
            service.reportEvent(getEvent(EVENT_SYSTEM_SHUTDOWN_FAILURE_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSYSTEM_SHUTDOWN_FAILUREEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Entry 14 filter. The static index is not consulted.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_SYSTEM_SHUTDOWN_FAILURE_ID,
        this))
        {

            // Reports through the given service.
            service.reportEvent(getEvent(EVENT_SYSTEM_SHUTDOWN_FAILURE_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportCREDENTIAL_RESET_FAILUREEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors entry 15: state 16, activity 512. This is the failure counterpart of entry 09,
        // with the same single attribute.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        512 /* UAMS_LOG_ACTIVITY_MANAGEMENT */,
        EVENT_CREDENTIAL_RESET_FAILURE_ID,
        this))
        {

            // Lazy service index lookup.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Inner check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 15 with resourceId in slot 3.
            service.reportEvent(getEvent(EVENT_CREDENTIAL_RESET_FAILURE_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportCREDENTIAL_RESET_FAILUREEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same filter. The caller's service is used as given.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        512 /* UAMS_LOG_ACTIVITY_MANAGEMENT */,
        EVENT_CREDENTIAL_RESET_FAILURE_ID,
        this))
        {

            // Same attribute as the lookup overload.
            service.reportEvent(getEvent(EVENT_CREDENTIAL_RESET_FAILURE_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportENUM_OBJECT_FAILUREEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Repeats state 16 and activity 1024 from EVENT_MAP entry 16.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_ENUM_OBJECT_FAILURE_ID,
        this))
        {

            // Lazy lookup shared by all report methods.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Second check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 16 has mask 0L, unlike its index-17 neighbour, which carries a resource id.
            service.reportEvent(getEvent(EVENT_ENUM_OBJECT_FAILURE_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportENUM_OBJECT_FAILUREEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Filter for entry 16.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_ENUM_OBJECT_FAILURE_ID,
        this))
        {

            // No attributes, same as the lookup overload.
            service.reportEvent(getEvent(EVENT_ENUM_OBJECT_FAILURE_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportGET_OBJECT_FAILUREEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 17: state 16, activity 1024.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_GET_OBJECT_FAILURE_ID,
        this))
        {

            // Lazy index resolution.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Rechecked so only one thread looks the service up.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 17 with resourceId in slot 3.
            service.reportEvent(getEvent(EVENT_GET_OBJECT_FAILURE_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportGET_OBJECT_FAILUREEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Caller-supplied service for entry 17.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_GET_OBJECT_FAILURE_ID,
        this))
        {

            // Same single attribute as the lookup overload.
            service.reportEvent(getEvent(EVENT_GET_OBJECT_FAILURE_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @param accessHost
     * @param clientHost
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportLOGIN_SUCCESSEvent(String logSid, String resourceId, String accessHost, String clientHost)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches EVENT_MAP entry 18: state 8, activity 64.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        64 /* UAMS_LOG_ACTIVITY_SECURITY */,
        EVENT_LOGIN_SUCCESS_ID,
        this))
        {

            // Lazy lookup of the log service index.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Inner check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            // Service fetched by the cached index on every call.
            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 18 is the only event here with three attributes. Its mask is the union of
            // slots 2, 1 and 3, and all three are set below, so a missing call would leave a
            // masked slot unset.
            service.reportEvent(getEvent(EVENT_LOGIN_SUCCESS_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                .setString(ATTR_ACCESS_HOST_ID, accessHost)
                .setString(ATTR_CLIENT_HOST_ID, clientHost)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @param accessHost
     * @param clientHost
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportLOGIN_SUCCESSEvent(String logSid, String resourceId, String accessHost, String clientHost, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same filter for entry 18. The caller supplies the service.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        64 /* UAMS_LOG_ACTIVITY_SECURITY */,
        EVENT_LOGIN_SUCCESS_ID,
        this))
        {

            // Sets the same three slots as the lookup overload.
            service.reportEvent(getEvent(EVENT_LOGIN_SUCCESS_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                .setString(ATTR_ACCESS_HOST_ID, accessHost)
                .setString(ATTR_CLIENT_HOST_ID, clientHost)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportREMOVE_OBJECT_SUCCESSEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 19: state 8, activity 1024.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_REMOVE_OBJECT_SUCCESS_ID,
        this))
        {

            // Lazy, double-checked index lookup.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Second check after acquiring the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 19 with resourceId in slot 3.
            service.reportEvent(getEvent(EVENT_REMOVE_OBJECT_SUCCESS_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportREMOVE_OBJECT_SUCCESSEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Filter for entry 19 with the given service.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_REMOVE_OBJECT_SUCCESS_ID,
        this))
        {

            // Same event as the lookup overload.
            service.reportEvent(getEvent(EVENT_REMOVE_OBJECT_SUCCESS_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSET_OBJECT_SUCCESSEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches EVENT_MAP entry 20: state 8, activity 1024.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_SET_OBJECT_SUCCESS_ID,
        this))
        {

            // Lazy lookup shared with the other report methods.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Rechecked under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 20 with resourceId in attribute slot 3.
            service.reportEvent(getEvent(EVENT_SET_OBJECT_SUCCESS_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSET_OBJECT_SUCCESSEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same entry 20 filter. logSrvID is not used.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_SET_OBJECT_SUCCESS_ID,
        this))
        {

            // Same attribute as the other overload.
            service.reportEvent(getEvent(EVENT_SET_OBJECT_SUCCESS_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportUSER_ACCOUNT_LOCKEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 21: state 8, activity 64. These values must change together with
        // that entry.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        64 /* UAMS_LOG_ACTIVITY_SECURITY */,
        EVENT_USER_ACCOUNT_LOCK_ID,
        this))
        {

            // Lazy index resolution.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Inner check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 21 with resourceId in slot 3.
            service.reportEvent(getEvent(EVENT_USER_ACCOUNT_LOCK_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportUSER_ACCOUNT_LOCKEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Caller-supplied service for entry 21.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        64 /* UAMS_LOG_ACTIVITY_SECURITY */,
        EVENT_USER_ACCOUNT_LOCK_ID,
        this))
        {

            // Same event as the lookup overload.
            service.reportEvent(getEvent(EVENT_USER_ACCOUNT_LOCK_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportREMOTE_DISCONNECTEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches EVENT_MAP entry 22: state 4, activity 1.
        if (UamsLog.isLoggable(4 /* UAMS_LOG_STATE_NOTICE */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_REMOTE_DISCONNECT_ID,
        this))
        {

            // Lazy lookup as in the other methods.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Second check after taking the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 22 has mask 0L, so no attributes are set.
            service.reportEvent(getEvent(EVENT_REMOTE_DISCONNECT_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportREMOTE_DISCONNECTEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Filter for entry 22. A null service fails only past it.
        if (UamsLog.isLoggable(4 /* UAMS_LOG_STATE_NOTICE */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_REMOTE_DISCONNECT_ID,
        this))
        {

            // Reports through the caller's service.
            service.reportEvent(getEvent(EVENT_REMOTE_DISCONNECT_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportREMOTE_CONNECTEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 23: state 4, activity 1, the same pair as entry 22.
        if (UamsLog.isLoggable(4 /* UAMS_LOG_STATE_NOTICE */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_REMOTE_CONNECT_ID,
        this))
        {

            // Lazy service index lookup.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Rechecked under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 23 carries only the session id.
            service.reportEvent(getEvent(EVENT_REMOTE_CONNECT_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportREMOTE_CONNECTEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same entry 23 filter with a given service.
        if (UamsLog.isLoggable(4 /* UAMS_LOG_STATE_NOTICE */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_REMOTE_CONNECT_ID,
        this))
        {

            // Same event as the lookup overload.
            service.reportEvent(getEvent(EVENT_REMOTE_CONNECT_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportLOGOUTEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches EVENT_MAP entry 24: state 8, activity 64.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        64 /* UAMS_LOG_ACTIVITY_SECURITY */,
        EVENT_LOGOUT_ID,
        this))
        {

            // Lazy, double-checked lookup.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Inner check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 24 with resourceId in slot 3.
            service.reportEvent(getEvent(EVENT_LOGOUT_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportLOGOUTEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Filter for entry 24. The caller chooses the service.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        64 /* UAMS_LOG_ACTIVITY_SECURITY */,
        EVENT_LOGOUT_ID,
        this))
        {

            // Same single attribute as the other overload.
            service.reportEvent(getEvent(EVENT_LOGOUT_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportEXPIRED_SESSION_USEDEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 25: state 16, activity 4.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
        EVENT_EXPIRED_SESSION_USED_ID,
        this))
        {

            // Lazy index lookup shared across methods.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Second check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 25 with resourceId in slot 3.
            service.reportEvent(getEvent(EVENT_EXPIRED_SESSION_USED_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportEXPIRED_SESSION_USEDEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same filter for entry 25.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
        EVENT_EXPIRED_SESSION_USED_ID,
        this))
        {

            // Same event as the lookup overload.
            service.reportEvent(getEvent(EVENT_EXPIRED_SESSION_USED_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSESSION_TERMINATIONEvent(String logSid, String resourceId)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches EVENT_MAP entry 26: state 8, activity 4.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
        EVENT_SESSION_TERMINATION_ID,
        this))
        {

            // Lazy lookup of the service index.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Rechecked after acquiring the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 26 with resourceId in slot 3.
            service.reportEvent(getEvent(EVENT_SESSION_TERMINATION_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param resourceId
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSESSION_TERMINATIONEvent(String logSid, String resourceId, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Caller-supplied service for entry 26.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
        EVENT_SESSION_TERMINATION_ID,
        this))
        {

            // Same attribute as the other overload.
            service.reportEvent(getEvent(EVENT_SESSION_TERMINATION_ID,
                logSid, null, null)
                .setString(ATTR_RESOURCE_ID_ID, resourceId)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportCREDENTIAL_AUTHENTICATION_FAILUREEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 27: state 16, activity 4.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
        EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_ID,
        this))
        {

            // Lazy, shared index resolution.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Inner check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 27 has mask 0L, so only the session id is attached.
            service.reportEvent(getEvent(EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportCREDENTIAL_AUTHENTICATION_FAILUREEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Filter for entry 27.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
        EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_ID,
        this))
        {

            // Same event through the given service.
            service.reportEvent(getEvent(EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportAUTHENTICATION_SUCCESSEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches EVENT_MAP entry 28: state 8, activity 4.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
        EVENT_AUTHENTICATION_SUCCESS_ID,
        this))
        {

            // Lazy lookup as elsewhere.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Second check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 28 carries no attributes.
            service.reportEvent(getEvent(EVENT_AUTHENTICATION_SUCCESS_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportAUTHENTICATION_SUCCESSEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same entry 28 filter. logSrvID is left untouched.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
        EVENT_AUTHENTICATION_SUCCESS_ID,
        this))
        {

            // Same event as the lookup overload.
            service.reportEvent(getEvent(EVENT_AUTHENTICATION_SUCCESS_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportAUTHENTICATION_FAILUREEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 29: state 16, activity 4.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
        EVENT_AUTHENTICATION_FAILURE_ID,
        this))
        {

            // Lazy index lookup.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Rechecked under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 29 has mask 0L.
            service.reportEvent(getEvent(EVENT_AUTHENTICATION_FAILURE_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportAUTHENTICATION_FAILUREEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Filter for entry 29 with a caller-supplied service.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        4 /* UAMS_LOG_ACTIVITY_AUTHENTICATION */,
        EVENT_AUTHENTICATION_FAILURE_ID,
        this))
        {

            // No attributes, like the other overload.
            service.reportEvent(getEvent(EVENT_AUTHENTICATION_FAILURE_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @param attrUser
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportCREDENTIAL_CHANGEEvent(String logSid, String attrUser)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches EVENT_MAP entry 30: state 8, activity 1024.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_CREDENTIAL_CHANGE_ID,
        this))
        {

            // Lazy, double-checked lookup.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Inner check after taking the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Unlike the resource-id events, entry 30 masks ATTR_USER (slot 5), so the value goes
            // there and not into slot 3.
            service.reportEvent(getEvent(EVENT_CREDENTIAL_CHANGE_ID,
                logSid, null, null)
                .setString(ATTR_ATTR_USER_ID, attrUser)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param attrUser
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportCREDENTIAL_CHANGEEvent(String logSid, String attrUser, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same filter for entry 30.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_CREDENTIAL_CHANGE_ID,
        this))
        {

            // Writes slot 5, as the lookup overload does.
            service.reportEvent(getEvent(EVENT_CREDENTIAL_CHANGE_ID,
                logSid, null, null)
                .setString(ATTR_ATTR_USER_ID, attrUser)
                );
        }
    }

    /**
     *
     * @param attrUser
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportNEW_USEREvent(String logSid, String attrUser)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 31: state 8, activity 1024.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_NEW_USER_ID,
        this))
        {

            // Lazy lookup of the service index.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Second check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 31 also masks ATTR_USER, slot 5.
            service.reportEvent(getEvent(EVENT_NEW_USER_ID,
                logSid, null, null)
                .setString(ATTR_ATTR_USER_ID, attrUser)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param attrUser
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportNEW_USEREvent(String logSid, String attrUser, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Caller-supplied service for entry 31.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        1024 /* UAMS_LOG_ACTIVITY_USERADMIN */,
        EVENT_NEW_USER_ID,
        this))
        {

            // Same slot as the lookup overload.
            service.reportEvent(getEvent(EVENT_NEW_USER_ID,
                logSid, null, null)
                .setString(ATTR_ATTR_USER_ID, attrUser)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSESSION_TIMEOUTEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches EVENT_MAP entry 32: state 8, activity 32.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        32 /* UAMS_LOG_ACTIVITY_PROTECTION */,
        EVENT_SESSION_TIMEOUT_ID,
        this))
        {

            // Lazy index resolution.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Rechecked under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 32 has mask 0L. Only the session id is sent.
            service.reportEvent(getEvent(EVENT_SESSION_TIMEOUT_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportSESSION_TIMEOUTEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Filter for entry 32.
        if (UamsLog.isLoggable(8 /* UAMS_LOG_STATE_SUCCESS */,
        32 /* UAMS_LOG_ACTIVITY_PROTECTION */,
        EVENT_SESSION_TIMEOUT_ID,
        this))
        {

            // Same event through the given service.
            service.reportEvent(getEvent(EVENT_SESSION_TIMEOUT_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportINVALID_SESSIONEvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // EVENT_INVALID_SESSION_ID is the index 33, not an attribute. It must match EVENT_MAP
        // entry 33: state 16, activity 32.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        32 /* UAMS_LOG_ACTIVITY_PROTECTION */,
        EVENT_INVALID_SESSION_ID,
        this))
        {

            // Lazy lookup shared by all report methods.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Inner check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 33 carries no attributes.
            service.reportEvent(getEvent(EVENT_INVALID_SESSION_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportINVALID_SESSIONEvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same entry 33 filter. The caller supplies the service.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        32 /* UAMS_LOG_ACTIVITY_PROTECTION */,
        EVENT_INVALID_SESSION_ID,
        this))
        {

            // Same event as the lookup overload.
            service.reportEvent(getEvent(EVENT_INVALID_SESSION_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @param attrSession
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportOWNERLESS_SESSIONEvent(String logSid, String attrSession)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 34: state 16, activity 32.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        32 /* UAMS_LOG_ACTIVITY_PROTECTION */,
        EVENT_OWNERLESS_SESSION_ID,
        this))
        {

            // Lazy, double-checked index lookup.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Second check after acquiring the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 34 is the only event masking ATTR_SESSION, slot 4.
            service.reportEvent(getEvent(EVENT_OWNERLESS_SESSION_ID,
                logSid, null, null)
                .setString(ATTR_ATTR_SESSION_ID, attrSession)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param attrSession
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportOWNERLESS_SESSIONEvent(String logSid, String attrSession, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Filter for entry 34 with the given service.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        32 /* UAMS_LOG_ACTIVITY_PROTECTION */,
        EVENT_OWNERLESS_SESSION_ID,
        this))
        {

            // Writes slot 4, as the lookup overload does.
            service.reportEvent(getEvent(EVENT_OWNERLESS_SESSION_ID,
                logSid, null, null)
                .setString(ATTR_ATTR_SESSION_ID, attrSession)
                );
        }
    }

    /**
     *
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportBAD_SESSION_IDENTIFIEREvent(String logSid)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Matches EVENT_MAP entry 35: state 16, activity 32.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        32 /* UAMS_LOG_ACTIVITY_PROTECTION */,
        EVENT_BAD_SESSION_IDENTIFIER_ID,
        this))
        {

            // Lazy lookup of the service index.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Rechecked under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 35 has mask 0L.
            service.reportEvent(getEvent(EVENT_BAD_SESSION_IDENTIFIER_ID,
                logSid, null, null)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportBAD_SESSION_IDENTIFIEREvent(String logSid, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same entry 35 filter. logSrvID is not read.
        if (UamsLog.isLoggable(16 /* UAMS_LOG_STATE_FAILURE */,
        32 /* UAMS_LOG_ACTIVITY_PROTECTION */,
        EVENT_BAD_SESSION_IDENTIFIER_ID,
        this))
        {

            // Same event through the caller's service.
            service.reportEvent(getEvent(EVENT_BAD_SESSION_IDENTIFIER_ID,
                logSid, null, null)
                );
        }
    }

    /**
     *
     * @param debugMsg
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportDEBUG_MESSAGEEvent(String logSid, String debugMsg)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Mirrors EVENT_MAP entry 36, the last index: state 4096, activity 1. With that state,
        // whether this passes depends wholly on what isLoggable accepts for it.
        if (UamsLog.isLoggable(4096 /* UAMS_LOG_STATE_DEBUG */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_DEBUG_MESSAGE_ID,
        this))
        {

            // Lazy index lookup, as in every other report method.
            if (logSrvID < 0)
            {
                synchronized (this)
                {
                    // Inner check under the lock.
                    if (logSrvID < 0)
                    {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }

            UamsLogService service = (UamsLogService)UamsSystem.getService(null, logSrvID);
            // Entry 36 masks DEBUG_MSG, slot 7, the last attribute in ATTRIBUTE_MAP.
            service.reportEvent(getEvent(EVENT_DEBUG_MESSAGE_ID,
                logSid, null, null)
                .setString(ATTR_DEBUG_MSG_ID, debugMsg)
                );
        }
    }

    /**
     * Reports the event through the given log service.
     * @param debugMsg
     * @throws UamsIllegalArgumentException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     * @throws UamsSecurityException
     */
    public void reportDEBUG_MESSAGEEvent(String logSid, String debugMsg, UamsLogService service)
    throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {

        // Same entry 36 filter with a caller-supplied service.
        if (UamsLog.isLoggable(4096 /* UAMS_LOG_STATE_DEBUG */,
        1 /* UAMS_LOG_ACTIVITY_SYSTEM */,
        EVENT_DEBUG_MESSAGE_ID,
        this))
        {

            // Writes slot 7, as the lookup overload does.
            service.reportEvent(getEvent(EVENT_DEBUG_MESSAGE_ID,
                logSid, null, null)
                .setString(ATTR_DEBUG_MSG_ID, debugMsg)
                );
        }
    }

} // end of class
