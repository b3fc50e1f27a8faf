/*
 * Declares a catalogue of audit log events and lets callers report them through a log service.
 * ATTRIBUTE_MAP lists fourteen named attributes, each with a value type code. EVENT_MAP lists
 * thirty-nine events, each with two hex codes and a mask of the attributes it carries, and the
 * ATTR_* and EVENT_* constants give the array positions and names of those entries, so they must
 * stay in step with the arrays. Each event has two report methods: one finds the log service
 * through the shared static index logSrvID, resolving it by name on first use, and the other takes
 * a service from the caller. Both build the event with the inherited getEvent, fill its attributes
 * by index and hand it to reportEvent.
 */
package mellano.uamsimpl.shared.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogAttributeInfo;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogEventInfo;
import mellano.uams.log.UamsLogService;

/** Uams Log Event bundle declaration.
 */
public class UamsEvents extends UamsLogEventBundle {
  /**
   * Cached index of the log service. It is static, so every instance shares it, and -1 means it
   * has not been looked up yet. The lazy report methods treat any negative value as unresolved,
   * call UamsSystem.getServiceIndex and store the result here; later calls then skip the lookup.
   * Because the field is public and not final, code outside the class can also overwrite it, and
   * whatever it holds is the index later handed to getService.
   */
  public static int logSrvID = -1;
  /**
   * Name used to look up the log service while logSrvID is still negative. Changing it changes
   * which service every lazy report method writes to; the methods that take a UamsLogService
   * argument never read it.
   */
  public static final String logSrvName = "UamsLog"; //service
  /**
   * Hands both tables and the resource name string to the superclass. The static arrays are filled
   * during class initialization, which completes before any constructor runs, so the superclass
   * never receives them as null. The new instance is also the monitor the lazy report methods lock
   * while resolving logSrvID.
   */
  public UamsEvents() {super(ATTRIBUTE_MAP, EVENT_MAP, "UamsEvents_res");}
  
  /**
   * Attribute Id's
   */
  /* (0) USER_ID */
  /* (1) CLIENT_HOST */
  /* (2) ACCESS_HOST */
  /* (3) RESOURCE_ID */
  /* (4) SCOPE_ID */
  /* (5) USER_STATUS */
  /* (6) OBJ_TYPE */
  /* (7) OBJ_HISTORY */
  /* (8) AUTHZ_DIRECTION */
  /* (9) AUTHZ_ACTION */
  /* (10) AUTHZ_FIRED_RULE */
  /* (11) AUTHZ_OWNER_RULE */
  /* (12) AUTHZ_POLICY */
  /* (13) DEBUG_MSG */
  /* the second argument is the attribute value type code */
  public static final UamsLogAttributeInfo[] ATTRIBUTE_MAP = {
    new UamsLogAttributeInfo("USER_ID", (byte) 8, "User Id"),
    new UamsLogAttributeInfo("CLIENT_HOST", (byte) 8, "Client host"),
    new UamsLogAttributeInfo("ACCESS_HOST", (byte) 8, "Access host"),
    new UamsLogAttributeInfo("RESOURCE_ID", (byte) 8, "Resource identifier"),
    new UamsLogAttributeInfo("SCOPE_ID", (byte) 8, "Application id or other scope id"),
    new UamsLogAttributeInfo("USER_STATUS", (byte) 5, "User status for rejected login event"),
    new UamsLogAttributeInfo("OBJ_TYPE", (byte) 8, "Object type that was changed"),
    new UamsLogAttributeInfo("OBJ_HISTORY", (byte) 5, "Identify what changes were performed on the object"),
    new UamsLogAttributeInfo("AUTHZ_DIRECTION", (byte) 4, "Authorization direction"),
    new UamsLogAttributeInfo("AUTHZ_ACTION", (byte) 8, "Authorization action"),
    new UamsLogAttributeInfo("AUTHZ_FIRED_RULE", (byte) 8, "Rule that fired the result"),
    new UamsLogAttributeInfo("AUTHZ_OWNER_RULE", (byte) 8, "Rule that was owner of adjudication strategy"),
    new UamsLogAttributeInfo("AUTHZ_POLICY", (byte) 8, "Authorization policy"),
    new UamsLogAttributeInfo("DEBUG_MSG", (byte) 8, "Debug message string")
  };
  /**
   * Attribute indices, each equal to the position of its entry in ATTRIBUTE_MAP: USER_ID is entry
   * 0, so ATTR_USER_ID_ID is 0. The report methods pass these indices to setString, setLong and
   * setInt, and EVENT_MAP builds its masks from them with attrMask. Inserting or reordering an
   * ATTRIBUTE_MAP entry therefore means renumbering every constant after it.
   */
  public static final int ATTR_USER_ID_ID = 0;
  /**
   * Each *_NAME string repeats the first constructor argument of the matching ATTRIBUTE_MAP entry,
   * so renaming an attribute means changing both places.
   */
  public static final String ATTR_USER_ID_NAME = "USER_ID";
  /**
   * CLIENT_HOST and ACCESS_HOST (indices 1 and 2), together with SCOPE_ID (index 4), appear only
   * in the masks of LOGIN_SUCCESS and LOGIN_FAILURE, and only the two login report methods set
   * them.
   */
  public static final int ATTR_CLIENT_HOST_ID = 1;
  public static final String ATTR_CLIENT_HOST_NAME = "CLIENT_HOST";
  public static final int ATTR_ACCESS_HOST_ID = 2;
  public static final String ATTR_ACCESS_HOST_NAME = "ACCESS_HOST";
  /**
   * RESOURCE_ID, index 3, is the attribute carried by the most events: the ticket, authorization,
   * admin, message, object and config events all include it in their masks.
   */
  public static final int ATTR_RESOURCE_ID_ID = 3;
  public static final String ATTR_RESOURCE_ID_NAME = "RESOURCE_ID";
  public static final int ATTR_SCOPE_ID_ID = 4;
  public static final String ATTR_SCOPE_ID_NAME = "SCOPE_ID";
  /**
   * USER_STATUS carries type code 5 in the table. The login and user report methods fill it with
   * setLong from their long userStatus parameter.
   */
  public static final int ATTR_USER_STATUS_ID = 5;
  public static final String ATTR_USER_STATUS_NAME = "USER_STATUS";
  public static final int ATTR_OBJ_TYPE_ID = 6;
  public static final String ATTR_OBJ_TYPE_NAME = "OBJ_TYPE";
  /**
   * OBJ_HISTORY also carries code 5 and is likewise written with setLong, from the long objHistory
   * parameter of the admin, user and object report methods.
   */
  public static final int ATTR_OBJ_HISTORY_ID = 7;
  public static final String ATTR_OBJ_HISTORY_NAME = "OBJ_HISTORY";
  /**
   * AUTHZ_DIRECTION is the only entry with code 4 and the only attribute written with setInt, from
   * the int authzDirection parameter of the three authorization report methods.
   */
  public static final int ATTR_AUTHZ_DIRECTION_ID = 8;
  public static final String ATTR_AUTHZ_DIRECTION_NAME = "AUTHZ_DIRECTION";
  /**
   * AUTHZ_ACTION through AUTHZ_POLICY (indices 9 to 12), together with AUTHZ_DIRECTION and
   * RESOURCE_ID, make up the six attributes carried by each authorization event.
   */
  public static final int ATTR_AUTHZ_ACTION_ID = 9;
  public static final String ATTR_AUTHZ_ACTION_NAME = "AUTHZ_ACTION";
  public static final int ATTR_AUTHZ_FIRED_RULE_ID = 10;
  public static final String ATTR_AUTHZ_FIRED_RULE_NAME = "AUTHZ_FIRED_RULE";
  public static final int ATTR_AUTHZ_OWNER_RULE_ID = 11;
  public static final String ATTR_AUTHZ_OWNER_RULE_NAME = "AUTHZ_OWNER_RULE";
  public static final int ATTR_AUTHZ_POLICY_ID = 12;
  public static final String ATTR_AUTHZ_POLICY_NAME = "AUTHZ_POLICY";
  /**
   * DEBUG_MSG is the last index, 13, so ATTRIBUTE_MAP has 14 entries and an attribute appended to
   * the table would take index 14. Only the DEBUG_MESSAGE event carries it.
   */
  public static final int ATTR_DEBUG_MSG_ID = 13;
  public static final String ATTR_DEBUG_MSG_NAME = "DEBUG_MSG";
  
  /**
   * Event Id's
   */
  /* (0) LOGIN_SUCCESS: */
  /* (1) LOGIN_FAILURE: */
  /* (2) LOGOUT: */
  /* (3) TICKET_EXPIRED: */
  /* (4) TICKET_IDLE_TIMEOUT: */
  /* (5) TICKET_SESS_NOT_FOUND: */
  /* (6) AUTHZ_ACCESS_GRANT: */
  /* (7) AUTHZ_ACCESS_DENY: */
  /* (8) AUTHZ_ACCESS_INDIFFERENT: */
  /* (9) SESSIONS_CLEANED: */
  /* (10) AUDIT_START: */
  /* (11) AUDIT_END: */
  /* (12) ADMIN_ADD_OBJECT: */
  /* (13) ADMIN_SET_OBJECT: */
  /* (14) ADMIN_REMOVE_OBJECT: */
  /* (15) MESSAGE_SENT: */
  /* (16) MESSAGE_RECEIVED: */
  /* (17) MM_STARTED: */
  /* (18) MM_STOPPED: */
  /* (19) MM_ACTIVATED: */
  /* (20) MM_DEACTIVATED: */
  /* (21) MM_SERVICE_ACTIVATED: */
  /* (22) MM_SERVICE_DEACTIVATED: */
  /* (23) USER_ADD_SUCCESS: */
  /* (24) USER_ADD_FAILURE: */
  /* (25) USER_REMOVE_SUCCESS: */
  /* (26) USER_REMOVE_FAILURE: */
  /* (27) USER_SET_SUCCESS: */
  /* (28) USER_SET_FAILURE: */
  /* (29) OBJECT_ADD_SUCCESS: */
  /* (30) OBJECT_ADD_FAILURE: */
  /* (31) OBJECT_REMOVE_SUCCESS: */
  /* (32) OBJECT_REMOVE_FAILURE: */
  /* (33) OBJECT_SET_SUCCESS: */
  /* (34) OBJECT_SET_FAILURE: */
  /* (35) CONFIG_VAR_VALUE_SET: */
  /* (36) CRED_CHANGE_CRED_FAILURE: */
  /* (37) CRED_CHANGE_CRED_SUCCESS: */
  /* (38) DEBUG_MESSAGE: */
  public static final UamsLogEventInfo[] EVENT_MAP = {
    new UamsLogEventInfo("LOGIN_SUCCESS", 0x80, 0x1, "LOGIN_SUCCESS", attrMask(ATTR_ACCESS_HOST_ID)|attrMask(ATTR_CLIENT_HOST_ID)|attrMask(ATTR_SCOPE_ID_ID)|attrMask(ATTR_USER_STATUS_ID)|attrMask(ATTR_USER_ID_ID)),
    new UamsLogEventInfo("LOGIN_FAILURE", 0x40, 0x1, "LOGIN_FAILURE", attrMask(ATTR_ACCESS_HOST_ID)|attrMask(ATTR_CLIENT_HOST_ID)|attrMask(ATTR_SCOPE_ID_ID)|attrMask(ATTR_USER_STATUS_ID)|attrMask(ATTR_USER_ID_ID)),
    new UamsLogEventInfo("LOGOUT", 0x80, 0x1, "LOGOUT", attrMask(ATTR_USER_ID_ID)),
    new UamsLogEventInfo("TICKET_EXPIRED", 0x80, 0x4, "TICKET_EXPIRED", attrMask(ATTR_RESOURCE_ID_ID)|attrMask(ATTR_USER_ID_ID)),
    new UamsLogEventInfo("TICKET_IDLE_TIMEOUT", 0x80, 0x4, "TICKET_IDLE_TIMEOUT", attrMask(ATTR_RESOURCE_ID_ID)|attrMask(ATTR_USER_ID_ID)),
    new UamsLogEventInfo("TICKET_SESS_NOT_FOUND", 0x80, 0x4, "TICKET_SESS_NOT_FOUND", attrMask(ATTR_RESOURCE_ID_ID)|attrMask(ATTR_USER_ID_ID)),
    new UamsLogEventInfo("AUTHZ_ACCESS_GRANT", 0x200, 0x8, "AUTHZ_ACCESS_GRANT", attrMask(ATTR_AUTHZ_ACTION_ID)|attrMask(ATTR_AUTHZ_DIRECTION_ID)|attrMask(ATTR_AUTHZ_FIRED_RULE_ID)|attrMask(ATTR_AUTHZ_OWNER_RULE_ID)|attrMask(ATTR_AUTHZ_POLICY_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("AUTHZ_ACCESS_DENY", 0x100, 0x8, "AUTHZ_ACCESS_DENY", attrMask(ATTR_AUTHZ_ACTION_ID)|attrMask(ATTR_AUTHZ_DIRECTION_ID)|attrMask(ATTR_AUTHZ_FIRED_RULE_ID)|attrMask(ATTR_AUTHZ_OWNER_RULE_ID)|attrMask(ATTR_AUTHZ_POLICY_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("AUTHZ_ACCESS_INDIFFERENT", 0x200, 0x8, "AUTHZ_ACCESS_INDIFFERENT", attrMask(ATTR_AUTHZ_ACTION_ID)|attrMask(ATTR_AUTHZ_DIRECTION_ID)|attrMask(ATTR_AUTHZ_FIRED_RULE_ID)|attrMask(ATTR_AUTHZ_OWNER_RULE_ID)|attrMask(ATTR_AUTHZ_POLICY_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("SESSIONS_CLEANED", 0x80, 0x2, "SESSIONS_CLEANED", 0L),
    new UamsLogEventInfo("AUDIT_START", 0x200, 0x10, "AUDIT_START", 0L),
    new UamsLogEventInfo("AUDIT_END", 0x200, 0x10, "AUDIT_END", 0L),
    new UamsLogEventInfo("ADMIN_ADD_OBJECT", 0x80, 0x80, "ADMIN_ADD_OBJECT", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("ADMIN_SET_OBJECT", 0x80, 0x80, "ADMIN_SET_OBJECT", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("ADMIN_REMOVE_OBJECT", 0x80, 0x80, "ADMIN_REMOVE_OBJECT", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("MESSAGE_SENT", 0x200, 0x100, "MESSAGE_SENT", attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("MESSAGE_RECEIVED", 0x200, 0x100, "MESSAGE_RECEIVED", attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("MM_STARTED", 0x100, 0x200, "MM_STARTED", 0L),
    new UamsLogEventInfo("MM_STOPPED", 0x100, 0x200, "MM_STOPPED", 0L),
    new UamsLogEventInfo("MM_ACTIVATED", 0x100, 0x200, "MM_ACTIVATED", 0L),
    new UamsLogEventInfo("MM_DEACTIVATED", 0x100, 0x200, "MM_DEACTIVATED", 0L),
    new UamsLogEventInfo("MM_SERVICE_ACTIVATED", 0x100, 0x200, "MM_SERVICE_ACTIVATED", 0L),
    new UamsLogEventInfo("MM_SERVICE_DEACTIVATED", 0x100, 0x200, "MM_SERVICE_DEACTIVATED", 0L),
    new UamsLogEventInfo("USER_ADD_SUCCESS", 0x80, 0x800, "USER_ADD_SUCCESS", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_USER_ID_ID)|attrMask(ATTR_USER_STATUS_ID)),
    new UamsLogEventInfo("USER_ADD_FAILURE", 0x80, 0x800, "USER_ADD_FAILURE", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_USER_ID_ID)|attrMask(ATTR_USER_STATUS_ID)),
    new UamsLogEventInfo("USER_REMOVE_SUCCESS", 0x80, 0x800, "USER_REMOVE_SUCCESS", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_USER_ID_ID)|attrMask(ATTR_USER_STATUS_ID)),
    new UamsLogEventInfo("USER_REMOVE_FAILURE", 0x100, 0x800, "USER_REMOVE_FAILURE", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_USER_ID_ID)|attrMask(ATTR_USER_STATUS_ID)),
    new UamsLogEventInfo("USER_SET_SUCCESS", 0x80, 0x800, "USER_SET_SUCCESS", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_USER_ID_ID)|attrMask(ATTR_USER_STATUS_ID)),
    new UamsLogEventInfo("USER_SET_FAILURE", 0x100, 0x800, "USER_SET_FAILURE", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_USER_ID_ID)|attrMask(ATTR_USER_STATUS_ID)),
    new UamsLogEventInfo("OBJECT_ADD_SUCCESS", 0x200, 0x400, "OBJECT_ADD_SUCCESS", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("OBJECT_ADD_FAILURE", 0x400, 0x400, "OBJECT_ADD_FAILURE", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("OBJECT_REMOVE_SUCCESS", 0x200, 0x400, "OBJECT_REMOVE_SUCCESS", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("OBJECT_REMOVE_FAILURE", 0x400, 0x400, "OBJECT_REMOVE_FAILURE", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("OBJECT_SET_SUCCESS", 0x200, 0x400, "OBJECT_SET_SUCCESS", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("OBJECT_SET_FAILURE", 0x400, 0x400, "OBJECT_SET_FAILURE", attrMask(ATTR_OBJ_HISTORY_ID)|attrMask(ATTR_OBJ_TYPE_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("CONFIG_VAR_VALUE_SET", 0x80, 0x20, "CONFIG_VAR_VALUE_SET", attrMask(ATTR_RESOURCE_ID_ID)),
    new UamsLogEventInfo("CRED_CHANGE_CRED_FAILURE", 0x200, 0x40, "CRED_CHANGE_CRED_FAILURE", attrMask(ATTR_USER_ID_ID)),
    new UamsLogEventInfo("CRED_CHANGE_CRED_SUCCESS", 0x80, 0x40, "CRED_CHANGE_CRED_SUCCESS", attrMask(ATTR_USER_ID_ID)),
    new UamsLogEventInfo("DEBUG_MESSAGE", 0x1000, 0x1000, "DEBUG_MESSAGE", attrMask(ATTR_DEBUG_MSG_ID))
  };
  /**
   * Event indices, each equal to the position of its entry in EVENT_MAP and passed as the first
   * argument of getEvent: LOGIN_SUCCESS is entry 0, so EVENT_LOGIN_SUCCESS_ID is 0. If EVENT_MAP
   * were reordered without renumbering these, a report method would pass the id of a different
   * table entry than its name suggests.
   */
  public static final int EVENT_LOGIN_SUCCESS_ID = 0;
  /**
   * The *_NAME strings match both the first and the fourth argument of the corresponding EVENT_MAP
   * entry, so a renamed event must be changed in three places.
   */
  public static final String EVENT_LOGIN_SUCCESS_NAME = "LOGIN_SUCCESS";
  public static final int EVENT_LOGIN_FAILURE_ID = 1;
  public static final String EVENT_LOGIN_FAILURE_NAME = "LOGIN_FAILURE";
  public static final int EVENT_LOGOUT_ID = 2;
  public static final String EVENT_LOGOUT_NAME = "LOGOUT";
  public static final int EVENT_TICKET_EXPIRED_ID = 3;
  public static final String EVENT_TICKET_EXPIRED_NAME = "TICKET_EXPIRED";
  public static final int EVENT_TICKET_IDLE_TIMEOUT_ID = 4;
  public static final String EVENT_TICKET_IDLE_TIMEOUT_NAME = "TICKET_IDLE_TIMEOUT";
  public static final int EVENT_TICKET_SESS_NOT_FOUND_ID = 5;
  public static final String EVENT_TICKET_SESS_NOT_FOUND_NAME = "TICKET_SESS_NOT_FOUND";
  /**
   * Indices 6 to 8 are the three authorization events. They share the same six-attribute mask and
   * the same second code, 0x8, and their report methods take identical parameters.
   */
  public static final int EVENT_AUTHZ_ACCESS_GRANT_ID = 6;
  public static final String EVENT_AUTHZ_ACCESS_GRANT_NAME = "AUTHZ_ACCESS_GRANT";
  public static final int EVENT_AUTHZ_ACCESS_DENY_ID = 7;
  public static final String EVENT_AUTHZ_ACCESS_DENY_NAME = "AUTHZ_ACCESS_DENY";
  public static final int EVENT_AUTHZ_ACCESS_INDIFFERENT_ID = 8;
  public static final String EVENT_AUTHZ_ACCESS_INDIFFERENT_NAME = "AUTHZ_ACCESS_INDIFFERENT";
  /**
   * SESSIONS_CLEANED, AUDIT_START and AUDIT_END (indices 9 to 11) have a mask of 0L in EVENT_MAP.
   * Their report methods therefore take no attribute parameters and set nothing after getEvent.
   */
  public static final int EVENT_SESSIONS_CLEANED_ID = 9;
  public static final String EVENT_SESSIONS_CLEANED_NAME = "SESSIONS_CLEANED";
  public static final int EVENT_AUDIT_START_ID = 10;
  public static final String EVENT_AUDIT_START_NAME = "AUDIT_START";
  public static final int EVENT_AUDIT_END_ID = 11;
  public static final String EVENT_AUDIT_END_NAME = "AUDIT_END";
  /**
   * Indices 12 to 14 are the admin events. Each carries OBJ_HISTORY, OBJ_TYPE and RESOURCE_ID and
   * uses 0x80 for both codes.
   */
  public static final int EVENT_ADMIN_ADD_OBJECT_ID = 12;
  public static final String EVENT_ADMIN_ADD_OBJECT_NAME = "ADMIN_ADD_OBJECT";
  public static final int EVENT_ADMIN_SET_OBJECT_ID = 13;
  public static final String EVENT_ADMIN_SET_OBJECT_NAME = "ADMIN_SET_OBJECT";
  public static final int EVENT_ADMIN_REMOVE_OBJECT_ID = 14;
  public static final String EVENT_ADMIN_REMOVE_OBJECT_NAME = "ADMIN_REMOVE_OBJECT";
  public static final int EVENT_MESSAGE_SENT_ID = 15;
  public static final String EVENT_MESSAGE_SENT_NAME = "MESSAGE_SENT";
  public static final int EVENT_MESSAGE_RECEIVED_ID = 16;
  public static final String EVENT_MESSAGE_RECEIVED_NAME = "MESSAGE_RECEIVED";
  /**
   * Indices 17 to 22 are the six MM_* events. All have mask 0L and the same pair of codes, 0x100
   * and 0x200, and differ only in id and name.
   */
  public static final int EVENT_MM_STARTED_ID = 17;
  public static final String EVENT_MM_STARTED_NAME = "MM_STARTED";
  public static final int EVENT_MM_STOPPED_ID = 18;
  public static final String EVENT_MM_STOPPED_NAME = "MM_STOPPED";
  public static final int EVENT_MM_ACTIVATED_ID = 19;
  public static final String EVENT_MM_ACTIVATED_NAME = "MM_ACTIVATED";
  public static final int EVENT_MM_DEACTIVATED_ID = 20;
  public static final String EVENT_MM_DEACTIVATED_NAME = "MM_DEACTIVATED";
  public static final int EVENT_MM_SERVICE_ACTIVATED_ID = 21;
  public static final String EVENT_MM_SERVICE_ACTIVATED_NAME = "MM_SERVICE_ACTIVATED";
  public static final int EVENT_MM_SERVICE_DEACTIVATED_ID = 22;
  public static final String EVENT_MM_SERVICE_DEACTIVATED_NAME = "MM_SERVICE_DEACTIVATED";
  /**
   * Indices 23 to 28 are the user events. Each carries OBJ_HISTORY, OBJ_TYPE, USER_ID and
   * USER_STATUS, and their report methods share one parameter order: objHistory, objType, userId,
   * userStatus.
   */
  public static final int EVENT_USER_ADD_SUCCESS_ID = 23;
  public static final String EVENT_USER_ADD_SUCCESS_NAME = "USER_ADD_SUCCESS";
  public static final int EVENT_USER_ADD_FAILURE_ID = 24;
  public static final String EVENT_USER_ADD_FAILURE_NAME = "USER_ADD_FAILURE";
  public static final int EVENT_USER_REMOVE_SUCCESS_ID = 25;
  public static final String EVENT_USER_REMOVE_SUCCESS_NAME = "USER_REMOVE_SUCCESS";
  public static final int EVENT_USER_REMOVE_FAILURE_ID = 26;
  public static final String EVENT_USER_REMOVE_FAILURE_NAME = "USER_REMOVE_FAILURE";
  public static final int EVENT_USER_SET_SUCCESS_ID = 27;
  public static final String EVENT_USER_SET_SUCCESS_NAME = "USER_SET_SUCCESS";
  public static final int EVENT_USER_SET_FAILURE_ID = 28;
  public static final String EVENT_USER_SET_FAILURE_NAME = "USER_SET_FAILURE";
  /**
   * Indices 29 to 34 are the object events. Each carries the same three attributes as the admin
   * events 12 to 14, but with 0x400 as the second code instead of 0x80.
   */
  public static final int EVENT_OBJECT_ADD_SUCCESS_ID = 29;
  public static final String EVENT_OBJECT_ADD_SUCCESS_NAME = "OBJECT_ADD_SUCCESS";
  public static final int EVENT_OBJECT_ADD_FAILURE_ID = 30;
  public static final String EVENT_OBJECT_ADD_FAILURE_NAME = "OBJECT_ADD_FAILURE";
  public static final int EVENT_OBJECT_REMOVE_SUCCESS_ID = 31;
  public static final String EVENT_OBJECT_REMOVE_SUCCESS_NAME = "OBJECT_REMOVE_SUCCESS";
  public static final int EVENT_OBJECT_REMOVE_FAILURE_ID = 32;
  public static final String EVENT_OBJECT_REMOVE_FAILURE_NAME = "OBJECT_REMOVE_FAILURE";
  public static final int EVENT_OBJECT_SET_SUCCESS_ID = 33;
  public static final String EVENT_OBJECT_SET_SUCCESS_NAME = "OBJECT_SET_SUCCESS";
  public static final int EVENT_OBJECT_SET_FAILURE_ID = 34;
  public static final String EVENT_OBJECT_SET_FAILURE_NAME = "OBJECT_SET_FAILURE";
  public static final int EVENT_CONFIG_VAR_VALUE_SET_ID = 35;
  public static final String EVENT_CONFIG_VAR_VALUE_SET_NAME = "CONFIG_VAR_VALUE_SET";
  public static final int EVENT_CRED_CHANGE_CRED_FAILURE_ID = 36;
  public static final String EVENT_CRED_CHANGE_CRED_FAILURE_NAME = "CRED_CHANGE_CRED_FAILURE";
  public static final int EVENT_CRED_CHANGE_CRED_SUCCESS_ID = 37;
  public static final String EVENT_CRED_CHANGE_CRED_SUCCESS_NAME = "CRED_CHANGE_CRED_SUCCESS";
  /**
   * DEBUG_MESSAGE is the last index, 38, so EVENT_MAP has 39 entries. It is the only event that
   * uses 0x1000, and it uses it for both codes.
   */
  public static final int EVENT_DEBUG_MESSAGE_ID = 38;
  public static final String EVENT_DEBUG_MESSAGE_NAME = "DEBUG_MESSAGE";
  
  
  /* (0) LOGIN_SUCCESS: */
  public void reportLOGIN_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,String accessHost,
                                          String clientHost,String scopeId,long userStatus,String userId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // The unlocked test lets every call after the first skip the lock once logSrvID holds a
    // non-negative index.
    if(logSrvID < 0) {
      // The lock is this instance's monitor, so threads reporting through the same instance queue
      // here while the index is still unresolved.
      synchronized(this) {
        // Re-tested under the lock so that a thread which waited while another thread resolved the
        // index does not repeat the lookup. If getServiceIndex throws, the exception leaves this
        // method and logSrvID stays negative, so the next report tries again. A negative result
        // likewise leads to another lookup on the next call.
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    // Only the index is cached; the service object itself is fetched again on every report. The
    // cast throws ClassCastException if the service at that index is not a UamsLogService.
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // getEvent receives the event index, the three source strings and the codes 0x80 and 0x1, the
    // same codes as the LOGIN_SUCCESS entry of EVENT_MAP. They are literals here and are not read
    // from the table, so any change to that entry must be repeated in both LOGIN_SUCCESS report
    // methods. The five setters fill exactly the attributes in the entry's mask, in alphabetical
    // order of attribute name, and the last setter's result is what reportEvent receives.
    logSrv.reportEvent(getEvent(EVENT_LOGIN_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x1)
        .setString(ATTR_ACCESS_HOST_ID, accessHost)
        .setString(ATTR_CLIENT_HOST_ID, clientHost)
        .setString(ATTR_SCOPE_ID_ID, scopeId)
        .setLong(ATTR_USER_STATUS_ID, userStatus)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (0) LOGIN_SUCCESS: */
  public void reportLOGIN_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,String accessHost,
                                          String clientHost,String scopeId,long userStatus,String userId,
                                          UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Builds the same event as the method above, but the caller supplies the service, so logSrvID
    // is neither read nor written and getService is not called. A null logSrv ends in a
    // NullPointerException at the reportEvent call.
    logSrv.reportEvent(getEvent(EVENT_LOGIN_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x1)
        .setString(ATTR_ACCESS_HOST_ID, accessHost)
        .setString(ATTR_CLIENT_HOST_ID, clientHost)
        .setString(ATTR_SCOPE_ID_ID, scopeId)
        .setLong(ATTR_USER_STATUS_ID, userStatus)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (1) LOGIN_FAILURE: */
  public void reportLOGIN_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,String accessHost,
                                          String clientHost,String scopeId,long userStatus,String userId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Same resolve-once step as in the LOGIN_SUCCESS report. All lazy report methods share one
    // static index, so whichever runs first does the lookup for all the others.
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Differs from the LOGIN_SUCCESS report only in the event index and in the first code, 0x40
    // instead of 0x80; both values match the LOGIN_FAILURE table entry. The same five attributes
    // are set, with userStatus stored as a long.
    logSrv.reportEvent(getEvent(EVENT_LOGIN_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x40, 0x1)
        .setString(ATTR_ACCESS_HOST_ID, accessHost)
        .setString(ATTR_CLIENT_HOST_ID, clientHost)
        .setString(ATTR_SCOPE_ID_ID, scopeId)
        .setLong(ATTR_USER_STATUS_ID, userStatus)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (1) LOGIN_FAILURE: */
  public void reportLOGIN_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,String accessHost,
                                          String clientHost,String scopeId,long userStatus,String userId,
                                          UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Caller-supplied-service form of the LOGIN_FAILURE report. It skips both the index check and
    // the getService call, then builds exactly the same event.
    logSrv.reportEvent(getEvent(EVENT_LOGIN_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x40, 0x1)
        .setString(ATTR_ACCESS_HOST_ID, accessHost)
        .setString(ATTR_CLIENT_HOST_ID, clientHost)
        .setString(ATTR_SCOPE_ID_ID, scopeId)
        .setLong(ATTR_USER_STATUS_ID, userStatus)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (2) LOGOUT: */
  public void reportLOGOUTEvent(String baseSourceName,String sourceType,String sourceInfo,String userId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Resolves the shared index only if no earlier report has done so; on later calls this block
    // costs a single comparison.
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // LOGOUT uses the same codes as LOGIN_SUCCESS, 0x80 and 0x1. Its mask holds only USER_ID, so a
    // single setString follows getEvent.
    logSrv.reportEvent(getEvent(EVENT_LOGOUT_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x1)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (2) LOGOUT: */
  public void reportLOGOUTEvent(String baseSourceName,String sourceType,String sourceInfo,String userId,
                                   UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service LOGOUT report. The userId argument is stored under ATTR_USER_ID_ID, index 0,
    // and nothing here touches logSrvID.
    logSrv.reportEvent(getEvent(EVENT_LOGOUT_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x1)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (3) TICKET_EXPIRED: */
  public void reportTICKET_EXPIREDEvent(String baseSourceName,String sourceType,String sourceInfo,String resourceId,
                                           String userId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // The three ticket events (indices 3 to 5) all use codes 0x80 and 0x4 and set RESOURCE_ID and
    // then USER_ID. The parameter order resourceId, userId follows that setter order.
    logSrv.reportEvent(getEvent(EVENT_TICKET_EXPIRED_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x4)
        .setString(ATTR_RESOURCE_ID_ID, resourceId)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (3) TICKET_EXPIRED: */
  public void reportTICKET_EXPIREDEvent(String baseSourceName,String sourceType,String sourceInfo,String resourceId,
                                           String userId,
                                           UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service TICKET_EXPIRED report. Both attribute parameters are Strings, so swapping
    // resourceId and userId at a call site still compiles and stores each value under the other
    // attribute.
    logSrv.reportEvent(getEvent(EVENT_TICKET_EXPIRED_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x4)
        .setString(ATTR_RESOURCE_ID_ID, resourceId)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (4) TICKET_IDLE_TIMEOUT: */
  public void reportTICKET_IDLE_TIMEOUTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                String resourceId,String userId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // The lookup runs with a null first argument and the fixed name "UamsLog", exactly as in every
    // other lazy report method.
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Same shape as the TICKET_EXPIRED report. Only the event index, 4, differs, so the id is the
    // only thing that separates the two events passed to getEvent.
    logSrv.reportEvent(getEvent(EVENT_TICKET_IDLE_TIMEOUT_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x4)
        .setString(ATTR_RESOURCE_ID_ID, resourceId)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (4) TICKET_IDLE_TIMEOUT: */
  public void reportTICKET_IDLE_TIMEOUTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                String resourceId,String userId,
                                                UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service TICKET_IDLE_TIMEOUT report. It builds the same event as the lazy form without
    // reading the static index.
    logSrv.reportEvent(getEvent(EVENT_TICKET_IDLE_TIMEOUT_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x4)
        .setString(ATTR_RESOURCE_ID_ID, resourceId)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (5) TICKET_SESS_NOT_FOUND: */
  public void reportTICKET_SESS_NOT_FOUNDEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                  String resourceId,String userId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 5. The codes and the two attributes are identical to those of the other two ticket
    // events.
    logSrv.reportEvent(getEvent(EVENT_TICKET_SESS_NOT_FOUND_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x4)
        .setString(ATTR_RESOURCE_ID_ID, resourceId)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (5) TICKET_SESS_NOT_FOUND: */
  public void reportTICKET_SESS_NOT_FOUNDEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                  String resourceId,String userId,
                                                  UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service TICKET_SESS_NOT_FOUND report. A null logSrv fails only at the reportEvent
    // call, after the event has been built.
    logSrv.reportEvent(getEvent(EVENT_TICKET_SESS_NOT_FOUND_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x4)
        .setString(ATTR_RESOURCE_ID_ID, resourceId)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (6) AUTHZ_ACCESS_GRANT: */
  public void reportAUTHZ_ACCESS_GRANTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                               String authzAction,
                                               int authzDirection,String firedRule,String ownerRule,
                                               String policy,String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Codes 0x200 and 0x8, as in the AUTHZ_ACCESS_GRANT entry. Six attributes are set in
    // alphabetical order of name, matching the six-attribute mask. authzDirection is the only int
    // value and goes through setInt; the other five are Strings.
    logSrv.reportEvent(getEvent(EVENT_AUTHZ_ACCESS_GRANT_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x8)
        .setString(ATTR_AUTHZ_ACTION_ID, authzAction)
        .setInt(ATTR_AUTHZ_DIRECTION_ID, authzDirection)
        .setString(ATTR_AUTHZ_FIRED_RULE_ID, firedRule)
        .setString(ATTR_AUTHZ_OWNER_RULE_ID, ownerRule)
        .setString(ATTR_AUTHZ_POLICY_ID, policy)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (6) AUTHZ_ACCESS_GRANT: */
  public void reportAUTHZ_ACCESS_GRANTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                               String authzAction,
                                               int authzDirection,String firedRule,String ownerRule,
                                               String policy,String resourceId,
                                               UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service AUTHZ_ACCESS_GRANT report. Parameter order and setters match the lazy form
    // exactly, with the service appended as the last argument.
    logSrv.reportEvent(getEvent(EVENT_AUTHZ_ACCESS_GRANT_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x8)
        .setString(ATTR_AUTHZ_ACTION_ID, authzAction)
        .setInt(ATTR_AUTHZ_DIRECTION_ID, authzDirection)
        .setString(ATTR_AUTHZ_FIRED_RULE_ID, firedRule)
        .setString(ATTR_AUTHZ_OWNER_RULE_ID, ownerRule)
        .setString(ATTR_AUTHZ_POLICY_ID, policy)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (7) AUTHZ_ACCESS_DENY: */
  public void reportAUTHZ_ACCESS_DENYEvent(String baseSourceName,String sourceType,String sourceInfo,
                                              String authzAction,
                                              int authzDirection,String firedRule,String ownerRule,
                                              String policy,String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Lazy resolution of the shared index. Once any report has resolved it, this block only
    // compares logSrvID with zero.
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Sets the same six attributes as the grant report. The first code here is 0x100, as in the
    // AUTHZ_ACCESS_DENY entry, while the grant and indifferent reports both pass 0x200.
    logSrv.reportEvent(getEvent(EVENT_AUTHZ_ACCESS_DENY_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x8)
        .setString(ATTR_AUTHZ_ACTION_ID, authzAction)
        .setInt(ATTR_AUTHZ_DIRECTION_ID, authzDirection)
        .setString(ATTR_AUTHZ_FIRED_RULE_ID, firedRule)
        .setString(ATTR_AUTHZ_OWNER_RULE_ID, ownerRule)
        .setString(ATTR_AUTHZ_POLICY_ID, policy)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (7) AUTHZ_ACCESS_DENY: */
  public void reportAUTHZ_ACCESS_DENYEvent(String baseSourceName,String sourceType,String sourceInfo,
                                              String authzAction,
                                              int authzDirection,String firedRule,String ownerRule,
                                              String policy,String resourceId,
                                              UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service AUTHZ_ACCESS_DENY report. It passes the same literal codes as the lazy form,
    // so the two must change together if the table entry changes.
    logSrv.reportEvent(getEvent(EVENT_AUTHZ_ACCESS_DENY_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x8)
        .setString(ATTR_AUTHZ_ACTION_ID, authzAction)
        .setInt(ATTR_AUTHZ_DIRECTION_ID, authzDirection)
        .setString(ATTR_AUTHZ_FIRED_RULE_ID, firedRule)
        .setString(ATTR_AUTHZ_OWNER_RULE_ID, ownerRule)
        .setString(ATTR_AUTHZ_POLICY_ID, policy)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (8) AUTHZ_ACCESS_INDIFFERENT: */
  public void reportAUTHZ_ACCESS_INDIFFERENTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                     String authzAction,
                                                     int authzDirection,String firedRule,String ownerRule,
                                                     String policy,String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Identical to the grant report except for the event index, 8. Both pass 0x200 and 0x8 and set
    // the same six attributes.
    logSrv.reportEvent(getEvent(EVENT_AUTHZ_ACCESS_INDIFFERENT_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x8)
        .setString(ATTR_AUTHZ_ACTION_ID, authzAction)
        .setInt(ATTR_AUTHZ_DIRECTION_ID, authzDirection)
        .setString(ATTR_AUTHZ_FIRED_RULE_ID, firedRule)
        .setString(ATTR_AUTHZ_OWNER_RULE_ID, ownerRule)
        .setString(ATTR_AUTHZ_POLICY_ID, policy)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (8) AUTHZ_ACCESS_INDIFFERENT: */
  public void reportAUTHZ_ACCESS_INDIFFERENTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                     String authzAction,
                                                     int authzDirection,String firedRule,String ownerRule,
                                                     String policy,String resourceId,
                                                     UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service AUTHZ_ACCESS_INDIFFERENT report. The int authzDirection is again the only
    // value written with setInt.
    logSrv.reportEvent(getEvent(EVENT_AUTHZ_ACCESS_INDIFFERENT_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x8)
        .setString(ATTR_AUTHZ_ACTION_ID, authzAction)
        .setInt(ATTR_AUTHZ_DIRECTION_ID, authzDirection)
        .setString(ATTR_AUTHZ_FIRED_RULE_ID, firedRule)
        .setString(ATTR_AUTHZ_OWNER_RULE_ID, ownerRule)
        .setString(ATTR_AUTHZ_POLICY_ID, policy)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (9) SESSIONS_CLEANED: */
  public void reportSESSIONS_CLEANEDEvent(String baseSourceName,String sourceType,String sourceInfo)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // No attributes are set: the event from getEvent goes straight to reportEvent, in line with
    // the 0L mask. The codes are 0x80 and 0x2.
    logSrv.reportEvent(getEvent(EVENT_SESSIONS_CLEANED_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x2));
  }


  /* (9) SESSIONS_CLEANED: */
  public void reportSESSIONS_CLEANEDEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service SESSIONS_CLEANED report. Apart from the service, its only inputs are the
    // three source strings.
    logSrv.reportEvent(getEvent(EVENT_SESSIONS_CLEANED_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x2));
  }


  /* (10) AUDIT_START: */
  public void reportAUDIT_STARTEvent(String baseSourceName,String sourceType,String sourceInfo)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Codes 0x200 and 0x10, shared with AUDIT_END, and no attributes. The event id, 10, is the
    // only difference between the two.
    logSrv.reportEvent(getEvent(EVENT_AUDIT_START_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x10));
  }


  /* (10) AUDIT_START: */
  public void reportAUDIT_STARTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                        UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service AUDIT_START report. It does not consult or change logSrvID.
    logSrv.reportEvent(getEvent(EVENT_AUDIT_START_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x10));
  }


  /* (11) AUDIT_END: */
  public void reportAUDIT_ENDEvent(String baseSourceName,String sourceType,String sourceInfo)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 11; otherwise built exactly as the AUDIT_START event.
    logSrv.reportEvent(getEvent(EVENT_AUDIT_END_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x10));
  }


  /* (11) AUDIT_END: */
  public void reportAUDIT_ENDEvent(String baseSourceName,String sourceType,String sourceInfo,
                                      UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service AUDIT_END report, passing the same codes 0x200 and 0x10 as its lazy form.
    logSrv.reportEvent(getEvent(EVENT_AUDIT_END_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x10));
  }


  /* (12) ADMIN_ADD_OBJECT: */
  public void reportADMIN_ADD_OBJECTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             String resourceId,String objType,long objHistory)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Sets RESOURCE_ID, OBJ_TYPE and OBJ_HISTORY in that order, following the parameter order
    // resourceId, objType, objHistory. The set and remove admin reports take the reverse order
    // (objHistory, objType, resourceId), so call sites cannot be copied between them unchanged.
    logSrv.reportEvent(getEvent(EVENT_ADMIN_ADD_OBJECT_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x80)
        .setString(ATTR_RESOURCE_ID_ID, resourceId)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory));
  }


  /* (12) ADMIN_ADD_OBJECT: */
  public void reportADMIN_ADD_OBJECTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             String resourceId,String objType,long objHistory,
                                             UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service ADMIN_ADD_OBJECT report. It keeps the add-specific parameter order, with the
    // service as an extra last argument.
    logSrv.reportEvent(getEvent(EVENT_ADMIN_ADD_OBJECT_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x80)
        .setString(ATTR_RESOURCE_ID_ID, resourceId)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory));
  }


  /* (13) ADMIN_SET_OBJECT: */
  public void reportADMIN_SET_OBJECTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             long objHistory,String objType,String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // objHistory is stored with setLong under index 7. The codes 0x80 and 0x80 are shared by all
    // three admin events.
    logSrv.reportEvent(getEvent(EVENT_ADMIN_SET_OBJECT_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x80)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (13) ADMIN_SET_OBJECT: */
  public void reportADMIN_SET_OBJECTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             long objHistory,String objType,String resourceId,
                                             UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service ADMIN_SET_OBJECT report. Its parameter order (objHistory, objType,
    // resourceId) matches the remove report, not the add report.
    logSrv.reportEvent(getEvent(EVENT_ADMIN_SET_OBJECT_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x80)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (14) ADMIN_REMOVE_OBJECT: */
  public void reportADMIN_REMOVE_OBJECTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                long objHistory,String objType,String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Resolve-once step shared with every lazy report; its outcome is kept in the static field,
    // not in this instance.
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 14. Attributes, setter order and codes are identical to the ADMIN_SET_OBJECT report.
    logSrv.reportEvent(getEvent(EVENT_ADMIN_REMOVE_OBJECT_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x80)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (14) ADMIN_REMOVE_OBJECT: */
  public void reportADMIN_REMOVE_OBJECTEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                long objHistory,String objType,String resourceId,
                                                UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service ADMIN_REMOVE_OBJECT report. objType and resourceId are both Strings, so
    // swapping them at a call site still compiles.
    logSrv.reportEvent(getEvent(EVENT_ADMIN_REMOVE_OBJECT_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x80)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (15) MESSAGE_SENT: */
  public void reportMESSAGE_SENTEvent(String baseSourceName,String sourceType,String sourceInfo,String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Only RESOURCE_ID is set. The codes 0x200 and 0x100 are shared with MESSAGE_RECEIVED.
    logSrv.reportEvent(getEvent(EVENT_MESSAGE_SENT_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x100)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (15) MESSAGE_SENT: */
  public void reportMESSAGE_SENTEvent(String baseSourceName,String sourceType,String sourceInfo,String resourceId,
                                         UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service MESSAGE_SENT report, with the single resourceId attribute stored under index
    // 3.
    logSrv.reportEvent(getEvent(EVENT_MESSAGE_SENT_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x100)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (16) MESSAGE_RECEIVED: */
  public void reportMESSAGE_RECEIVEDEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 16. Otherwise the same single-attribute event as MESSAGE_SENT.
    logSrv.reportEvent(getEvent(EVENT_MESSAGE_RECEIVED_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x100)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (16) MESSAGE_RECEIVED: */
  public void reportMESSAGE_RECEIVEDEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             String resourceId,
                                             UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service MESSAGE_RECEIVED report. No lookup or locking takes place.
    logSrv.reportEvent(getEvent(EVENT_MESSAGE_RECEIVED_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x100)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (17) MM_STARTED: */
  public void reportMM_STARTEDEvent(String baseSourceName,String sourceType,String sourceInfo)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // First of the six MM_* reports. Each passes the codes 0x100 and 0x200 and sets no attributes;
    // only the event index changes from one to the next, 17 here.
    logSrv.reportEvent(getEvent(EVENT_MM_STARTED_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x200));
  }


  /* (17) MM_STARTED: */
  public void reportMM_STARTEDEvent(String baseSourceName,String sourceType,String sourceInfo,
                                       UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service MM_STARTED report, built from the three source strings alone.
    logSrv.reportEvent(getEvent(EVENT_MM_STARTED_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x200));
  }


  /* (18) MM_STOPPED: */
  public void reportMM_STOPPEDEvent(String baseSourceName,String sourceType,String sourceInfo)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 18, with the same codes and empty attribute set as the other MM_* reports.
    logSrv.reportEvent(getEvent(EVENT_MM_STOPPED_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x200));
  }


  /* (18) MM_STOPPED: */
  public void reportMM_STOPPEDEvent(String baseSourceName,String sourceType,String sourceInfo,
                                       UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service MM_STOPPED report. The caller's service receives the event directly.
    logSrv.reportEvent(getEvent(EVENT_MM_STOPPED_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x200));
  }


  /* (19) MM_ACTIVATED: */
  public void reportMM_ACTIVATEDEvent(String baseSourceName,String sourceType,String sourceInfo)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 19. Nothing besides the three source strings goes into this event.
    logSrv.reportEvent(getEvent(EVENT_MM_ACTIVATED_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x200));
  }


  /* (19) MM_ACTIVATED: */
  public void reportMM_ACTIVATEDEvent(String baseSourceName,String sourceType,String sourceInfo,
                                         UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service MM_ACTIVATED report. It neither reads nor sets the static index.
    logSrv.reportEvent(getEvent(EVENT_MM_ACTIVATED_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x200));
  }


  /* (20) MM_DEACTIVATED: */
  public void reportMM_DEACTIVATEDEvent(String baseSourceName,String sourceType,String sourceInfo)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 20, otherwise identical to the other MM_* reports.
    logSrv.reportEvent(getEvent(EVENT_MM_DEACTIVATED_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x200));
  }


  /* (20) MM_DEACTIVATED: */
  public void reportMM_DEACTIVATEDEvent(String baseSourceName,String sourceType,String sourceInfo,
                                           UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service MM_DEACTIVATED report with the shared MM_* codes 0x100 and 0x200.
    logSrv.reportEvent(getEvent(EVENT_MM_DEACTIVATED_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x200));
  }


  /* (21) MM_SERVICE_ACTIVATED: */
  public void reportMM_SERVICE_ACTIVATEDEvent(String baseSourceName,String sourceType,String sourceInfo)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Lazy lookup as in every other report. If the first lookup throws, logSrvID keeps -1 and the
    // next report repeats the lookup.
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 21. It uses the same codes as the other MM_* events and has no attributes.
    logSrv.reportEvent(getEvent(EVENT_MM_SERVICE_ACTIVATED_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x200));
  }


  /* (21) MM_SERVICE_ACTIVATED: */
  public void reportMM_SERVICE_ACTIVATEDEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                 UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service MM_SERVICE_ACTIVATED report.
    logSrv.reportEvent(getEvent(EVENT_MM_SERVICE_ACTIVATED_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x200));
  }


  /* (22) MM_SERVICE_DEACTIVATED: */
  public void reportMM_SERVICE_DEACTIVATEDEvent(String baseSourceName,String sourceType,String sourceInfo)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 22, the last of the MM_* events, with no attributes.
    logSrv.reportEvent(getEvent(EVENT_MM_SERVICE_DEACTIVATED_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x200));
  }


  /* (22) MM_SERVICE_DEACTIVATED: */
  public void reportMM_SERVICE_DEACTIVATEDEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                   UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service MM_SERVICE_DEACTIVATED report. A null logSrv leads to a NullPointerException
    // at reportEvent.
    logSrv.reportEvent(getEvent(EVENT_MM_SERVICE_DEACTIVATED_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x200));
  }


  /* (23) USER_ADD_SUCCESS: */
  public void reportUSER_ADD_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             long objHistory,String objType,String userId,long userStatus)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Sets OBJ_HISTORY and USER_STATUS with setLong and OBJ_TYPE and USER_ID with setString. All
    // four are named in the USER_ADD_SUCCESS mask, and the codes are 0x80 and 0x800.
    logSrv.reportEvent(getEvent(EVENT_USER_ADD_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x800)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_USER_ID_ID, userId)
        .setLong(ATTR_USER_STATUS_ID, userStatus));
  }


  /* (23) USER_ADD_SUCCESS: */
  public void reportUSER_ADD_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             long objHistory,String objType,String userId,long userStatus,
                                             UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service USER_ADD_SUCCESS report. Its parameter order (objHistory, objType, userId,
    // userStatus) follows the setter order.
    logSrv.reportEvent(getEvent(EVENT_USER_ADD_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x800)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_USER_ID_ID, userId)
        .setLong(ATTR_USER_STATUS_ID, userStatus));
  }


  /* (24) USER_ADD_FAILURE: */
  public void reportUSER_ADD_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             long objHistory,String objType,String userId,long userStatus)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Resolves the shared index once; it is checked again under the lock so concurrent first calls
    // on this instance do a single lookup.
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 24. The codes are 0x80 and 0x800, as in the USER_ADD_FAILURE entry, and the four
    // attributes are the same as for the success report.
    logSrv.reportEvent(getEvent(EVENT_USER_ADD_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x800)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_USER_ID_ID, userId)
        .setLong(ATTR_USER_STATUS_ID, userStatus));
  }


  /* (24) USER_ADD_FAILURE: */
  public void reportUSER_ADD_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             long objHistory,String objType,String userId,long userStatus,
                                             UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service USER_ADD_FAILURE report. Both long parameters sit next to String ones, so a
    // misplaced argument of a different type fails to compile.
    logSrv.reportEvent(getEvent(EVENT_USER_ADD_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x800)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_USER_ID_ID, userId)
        .setLong(ATTR_USER_STATUS_ID, userStatus));
  }


  /* (25) USER_REMOVE_SUCCESS: */
  public void reportUSER_REMOVE_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                long objHistory,String objType,String userId,long userStatus)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 25, with codes 0x80 and 0x800 as in the USER_REMOVE_SUCCESS entry. It sets the same
    // four user attributes.
    logSrv.reportEvent(getEvent(EVENT_USER_REMOVE_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x800)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_USER_ID_ID, userId)
        .setLong(ATTR_USER_STATUS_ID, userStatus));
  }


  /* (25) USER_REMOVE_SUCCESS: */
  public void reportUSER_REMOVE_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                long objHistory,String objType,String userId,long userStatus,
                                                UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service USER_REMOVE_SUCCESS report. It builds the same event without consulting
    // logSrvID.
    logSrv.reportEvent(getEvent(EVENT_USER_REMOVE_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x800)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_USER_ID_ID, userId)
        .setLong(ATTR_USER_STATUS_ID, userStatus));
  }


  /* (26) USER_REMOVE_FAILURE: */
  public void reportUSER_REMOVE_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                long objHistory,String objType,String userId,long userStatus)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 26. The first code here is 0x100, matching the USER_REMOVE_FAILURE table entry; the
    // second is the user events' 0x800.
    logSrv.reportEvent(getEvent(EVENT_USER_REMOVE_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x800)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_USER_ID_ID, userId)
        .setLong(ATTR_USER_STATUS_ID, userStatus));
  }


  /* (26) USER_REMOVE_FAILURE: */
  public void reportUSER_REMOVE_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                long objHistory,String objType,String userId,long userStatus,
                                                UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service USER_REMOVE_FAILURE report, passing the same literal codes 0x100 and 0x800 as
    // the lazy form.
    logSrv.reportEvent(getEvent(EVENT_USER_REMOVE_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x800)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_USER_ID_ID, userId)
        .setLong(ATTR_USER_STATUS_ID, userStatus));
  }


  /* (27) USER_SET_SUCCESS: */
  public void reportUSER_SET_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             long objHistory,String objType,String userId,long userStatus)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 27, codes 0x80 and 0x800, as in the USER_SET_SUCCESS entry.
    logSrv.reportEvent(getEvent(EVENT_USER_SET_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x800)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_USER_ID_ID, userId)
        .setLong(ATTR_USER_STATUS_ID, userStatus));
  }


  /* (27) USER_SET_SUCCESS: */
  public void reportUSER_SET_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             long objHistory,String objType,String userId,long userStatus,
                                             UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service USER_SET_SUCCESS report. userStatus is stored as a long under index 5.
    logSrv.reportEvent(getEvent(EVENT_USER_SET_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x800)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_USER_ID_ID, userId)
        .setLong(ATTR_USER_STATUS_ID, userStatus));
  }


  /* (28) USER_SET_FAILURE: */
  public void reportUSER_SET_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             long objHistory,String objType,String userId,long userStatus)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Same double-checked resolution of the shared static index as in every lazy report.
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 28. The first code is 0x100, matching the USER_SET_FAILURE entry.
    logSrv.reportEvent(getEvent(EVENT_USER_SET_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x800)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_USER_ID_ID, userId)
        .setLong(ATTR_USER_STATUS_ID, userStatus));
  }


  /* (28) USER_SET_FAILURE: */
  public void reportUSER_SET_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                             long objHistory,String objType,String userId,long userStatus,
                                             UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service USER_SET_FAILURE report, with the four user attributes set in the same order
    // as the lazy form.
    logSrv.reportEvent(getEvent(EVENT_USER_SET_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x100, 0x800)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_USER_ID_ID, userId)
        .setLong(ATTR_USER_STATUS_ID, userStatus));
  }


  /* (29) OBJECT_ADD_SUCCESS: */
  public void reportOBJECT_ADD_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                               long objHistory,String objType,String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Sets OBJ_HISTORY, OBJ_TYPE and RESOURCE_ID, the three attributes in the OBJECT_ADD_SUCCESS
    // mask. The codes are 0x200 and 0x400, and the parameter order matches the admin set and
    // remove reports, not the admin add report.
    logSrv.reportEvent(getEvent(EVENT_OBJECT_ADD_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x400)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (29) OBJECT_ADD_SUCCESS: */
  public void reportOBJECT_ADD_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                               long objHistory,String objType,String resourceId,
                                               UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service OBJECT_ADD_SUCCESS report. objHistory goes through setLong and the other two
    // values through setString.
    logSrv.reportEvent(getEvent(EVENT_OBJECT_ADD_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x400)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (30) OBJECT_ADD_FAILURE: */
  public void reportOBJECT_ADD_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                               long objHistory,String objType,String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 30. It uses 0x400 for both codes, as in the OBJECT_ADD_FAILURE entry.
    logSrv.reportEvent(getEvent(EVENT_OBJECT_ADD_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x400, 0x400)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (30) OBJECT_ADD_FAILURE: */
  public void reportOBJECT_ADD_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                               long objHistory,String objType,String resourceId,
                                               UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service OBJECT_ADD_FAILURE report with the same literal codes as its lazy form.
    logSrv.reportEvent(getEvent(EVENT_OBJECT_ADD_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x400, 0x400)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (31) OBJECT_REMOVE_SUCCESS: */
  public void reportOBJECT_REMOVE_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                  long objHistory,String objType,String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 31, codes 0x200 and 0x400, with the same three object attributes.
    logSrv.reportEvent(getEvent(EVENT_OBJECT_REMOVE_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x400)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (31) OBJECT_REMOVE_SUCCESS: */
  public void reportOBJECT_REMOVE_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                  long objHistory,String objType,String resourceId,
                                                  UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service OBJECT_REMOVE_SUCCESS report. Nothing here depends on the static index.
    logSrv.reportEvent(getEvent(EVENT_OBJECT_REMOVE_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x400)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (32) OBJECT_REMOVE_FAILURE: */
  public void reportOBJECT_REMOVE_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                  long objHistory,String objType,String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 32. It uses 0x400 for both codes, like the other object failure events.
    logSrv.reportEvent(getEvent(EVENT_OBJECT_REMOVE_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x400, 0x400)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (32) OBJECT_REMOVE_FAILURE: */
  public void reportOBJECT_REMOVE_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                  long objHistory,String objType,String resourceId,
                                                  UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service OBJECT_REMOVE_FAILURE report.
    logSrv.reportEvent(getEvent(EVENT_OBJECT_REMOVE_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x400, 0x400)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (33) OBJECT_SET_SUCCESS: */
  public void reportOBJECT_SET_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                               long objHistory,String objType,String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // The lookup result is shared through the static field, so it also serves reports made through
    // other instances of this class.
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 33, codes 0x200 and 0x400, setting the usual three object attributes.
    logSrv.reportEvent(getEvent(EVENT_OBJECT_SET_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x400)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (33) OBJECT_SET_SUCCESS: */
  public void reportOBJECT_SET_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                               long objHistory,String objType,String resourceId,
                                               UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service OBJECT_SET_SUCCESS report, with the same setter order as the lazy form.
    logSrv.reportEvent(getEvent(EVENT_OBJECT_SET_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x400)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (34) OBJECT_SET_FAILURE: */
  public void reportOBJECT_SET_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                               long objHistory,String objType,String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 34, the last object event. It uses 0x400 for both codes.
    logSrv.reportEvent(getEvent(EVENT_OBJECT_SET_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x400, 0x400)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (34) OBJECT_SET_FAILURE: */
  public void reportOBJECT_SET_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                               long objHistory,String objType,String resourceId,
                                               UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service OBJECT_SET_FAILURE report. A null logSrv fails at reportEvent after the event
    // has been built.
    logSrv.reportEvent(getEvent(EVENT_OBJECT_SET_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x400, 0x400)
        .setLong(ATTR_OBJ_HISTORY_ID, objHistory)
        .setString(ATTR_OBJ_TYPE_ID, objType)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (35) CONFIG_VAR_VALUE_SET: */
  public void reportCONFIG_VAR_VALUE_SETEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                 String resourceId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 35, codes 0x80 and 0x20. It sets only RESOURCE_ID, the single attribute in the
    // CONFIG_VAR_VALUE_SET mask.
    logSrv.reportEvent(getEvent(EVENT_CONFIG_VAR_VALUE_SET_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x20)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (35) CONFIG_VAR_VALUE_SET: */
  public void reportCONFIG_VAR_VALUE_SETEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                 String resourceId,
                                                 UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service CONFIG_VAR_VALUE_SET report, with resourceId stored under index 3.
    logSrv.reportEvent(getEvent(EVENT_CONFIG_VAR_VALUE_SET_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x20)
        .setString(ATTR_RESOURCE_ID_ID, resourceId));
  }


  /* (36) CRED_CHANGE_CRED_FAILURE: */
  public void reportCRED_CHANGE_CRED_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                     String userId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 36, codes 0x200 and 0x40. It sets only USER_ID, as the CRED_CHANGE_CRED_FAILURE mask
    // lists.
    logSrv.reportEvent(getEvent(EVENT_CRED_CHANGE_CRED_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x40)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (36) CRED_CHANGE_CRED_FAILURE: */
  public void reportCRED_CHANGE_CRED_FAILUREEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                     String userId,
                                                     UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service CRED_CHANGE_CRED_FAILURE report, passing the same literals as the lazy form.
    logSrv.reportEvent(getEvent(EVENT_CRED_CHANGE_CRED_FAILURE_ID, baseSourceName, sourceType, sourceInfo, 0x200, 0x40)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (37) CRED_CHANGE_CRED_SUCCESS: */
  public void reportCRED_CHANGE_CRED_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                     String userId)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Lazy resolution as elsewhere; once resolved, this block only compares logSrvID with zero.
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 37. The codes are 0x80 and 0x40, so the success report shares its second code with the
    // failure report and differs only in the first.
    logSrv.reportEvent(getEvent(EVENT_CRED_CHANGE_CRED_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x40)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (37) CRED_CHANGE_CRED_SUCCESS: */
  public void reportCRED_CHANGE_CRED_SUCCESSEvent(String baseSourceName,String sourceType,String sourceInfo,
                                                     String userId,
                                                     UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service CRED_CHANGE_CRED_SUCCESS report with the single USER_ID attribute.
    logSrv.reportEvent(getEvent(EVENT_CRED_CHANGE_CRED_SUCCESS_ID, baseSourceName, sourceType, sourceInfo, 0x80, 0x40)
        .setString(ATTR_USER_ID_ID, userId));
  }


  /* (38) DEBUG_MESSAGE: */
  public void reportDEBUG_MESSAGEEvent(String baseSourceName,String sourceType,String sourceInfo,String debugMsg)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    if(logSrvID < 0) {
      synchronized(this) {
        if(logSrvID < 0) logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
      }
    }
    UamsLogService logSrv = (UamsLogService)UamsSystem.getService(null, logSrvID);
    // Index 38, the only event that passes 0x1000 for both codes. The debugMsg string is stored
    // under ATTR_DEBUG_MSG_ID, index 13, the sole attribute in its mask.
    logSrv.reportEvent(getEvent(EVENT_DEBUG_MESSAGE_ID, baseSourceName, sourceType, sourceInfo, 0x1000, 0x1000)
        .setString(ATTR_DEBUG_MSG_ID, debugMsg));
  }


  /* (38) DEBUG_MESSAGE: */
  public void reportDEBUG_MESSAGEEvent(String baseSourceName,String sourceType,String sourceInfo,String debugMsg,
                                          UamsLogService logSrv)
           throws UamsIllegalArgumentException,UamsOperationException,UamsNotFoundException,UamsSecurityException {
    // Direct-service DEBUG_MESSAGE report, the last method in the class. It builds the same event
    // as the lazy form above and does not read logSrvID.
    logSrv.reportEvent(getEvent(EVENT_DEBUG_MESSAGE_ID, baseSourceName, sourceType, sourceInfo, 0x1000, 0x1000)
        .setString(ATTR_DEBUG_MSG_ID, debugMsg));
  }

}
