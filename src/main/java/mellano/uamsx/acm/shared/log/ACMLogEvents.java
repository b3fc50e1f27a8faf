/*
 * Reports two logical-environment events, set success and set failure, to the platform log
 * service. Static tables tie each attribute and event ID to an entry in ATTRIBUTE_MAP and
 * EVENT_MAP, and the constructor hands both tables and the resource bundle name to
 * UamsLogEventBundle. Each report method first asks UamsLog whether the event passes the current
 * filter. It then resolves the log service index once and caches it in the static logSrvID.
 * Finally it builds the event with getEvent, fills both string attributes and passes the event to
 * reportEvent.
 */
package mellano.uamsx.acm.shared.log;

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
 * Each ID value equals its entry's position in its array (0 and 1), and the IDs are what
 * isLoggable, getEvent, setString and attrMask receive. Reordering an array without renumbering
 * would pair names and severities with the wrong IDs.
 */
public class ACMLogEvents extends UamsLogEventBundle {
    /* 0 */ public static final int ATTR_LENVIRONMENT_ID = 0;
    /* 0 */ public static final String ATTR_LENVIRONMENT_NAME = "LENVIRONMENT";
    /* 1 */ public static final int ATTR_RESOURCE_ID_ID = 1;
    /* 1 */ public static final String ATTR_RESOURCE_ID_NAME = "RESOURCE_ID";
    /* * */ public static final mellano.uams.log.UamsLogAttributeInfo[] ATTRIBUTE_MAP = {
        // name, type, description
        new UamsLogAttributeInfo(ATTR_LENVIRONMENT_NAME, (byte) 8, "Logical environment"),
        new UamsLogAttributeInfo(ATTR_RESOURCE_ID_NAME, (byte) 8, "null"),
    };

    /* 0 */ public static final int EVENT_LOGIC_ENV_SET_SUCCESS_ID = 0;
    /* 0 */ public static final String EVENT_LOGIC_ENV_SET_SUCCESS_NAME = "LOGIC_ENV_SET_SUCCESS";
    /* 1 */ public static final int EVENT_LOGIC_ENV_SET_FAILURE_ID = 1;
    /* 1 */ public static final String EVENT_LOGIC_ENV_SET_FAILURE_NAME = "LOGIC_ENV_SET_FAILURE";
    /* * */ public static final UamsLogEventInfo[] EVENT_MAP = {
        // name, severity, mask, description, attributes
        new UamsLogEventInfo(EVENT_LOGIC_ENV_SET_SUCCESS_NAME, 8, 8, EVENT_LOGIC_ENV_SET_SUCCESS_NAME, attrMask(ATTR_LENVIRONMENT_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
        new UamsLogEventInfo(EVENT_LOGIC_ENV_SET_FAILURE_NAME, 16, 4, EVENT_LOGIC_ENV_SET_FAILURE_NAME, attrMask(ATTR_LENVIRONMENT_ID)|attrMask(ATTR_RESOURCE_ID_ID)),
    };

    /* LOGIC_ENV_SET_SUCCESS< attrs:  [Logical environment, null] > */
//PROLOC-LOGEVENT<LOGIC_ENV_SET_SUCCESS>LOGIC_ENV_SET_SUCCESS:1
/**
 * Notifies that the current environment is set to the REAL environment.
 * Additional infromation - REAL environment name, reource_ID.<br>
 * This event informs about successfull environment set.
 */
    public void reportLOGIC_ENV_SET_SUCCESSEvent(String eventSource, String real_env_name, String resource_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException {
//PROEND
        if (UamsLog.isLoggable(8, 8, EVENT_LOGIC_ENV_SET_SUCCESS_ID, this)) {
            // A value of -1 marks the index as unresolved. The check outside the lock lets every
            // call after the first skip synchronization.
            if (logSrvID < 0) {
                synchronized (this) {
                    // Checked again under the lock, so a thread that waited while another resolved
                    // the index does not look it up a second time.
                    if (logSrvID < 0)
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            ((UamsLogService)UamsSystem.getService(null, logSrvID)).reportEvent(
                                                                                getEvent(EVENT_LOGIC_ENV_SET_SUCCESS_ID,
                                                                                         eventSource,
                                                                                         null,
                                                                                         null)
                                                                                .setString(ATTR_LENVIRONMENT_ID, real_env_name)
                                                                                .setString(ATTR_RESOURCE_ID_ID, resource_ID));
        }
    }

    /* LOGIC_ENV_SET_FAILURE< attrs:  [Logical environment, null] > */
//PROLOC-LOGEVENT<LOGIC_ENV_SET_FAILURE>LOGIC_ENV_SET_FAILURE:1
/**
 * Notifies that the current environment set to the REAL environment failed.
 * Additional infromation - REAL environment name, reource_ID. <br>
 * This event informs that setting the real_env_name failed.
 */
    public void reportLOGIC_ENV_SET_FAILUREEvent(String eventSource, String real_env_name, String resource_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException {
//PROEND
        if (UamsLog.isLoggable(16, 4, EVENT_LOGIC_ENV_SET_FAILURE_ID, this)) {
            // Same lazy lookup as the success report. Both methods share the static logSrvID, so
            // whichever runs first resolves it for both.
            if (logSrvID < 0) {
                synchronized (this) {
                    if (logSrvID < 0)
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            ((UamsLogService)UamsSystem.getService(null, logSrvID)).reportEvent(
                                                                                getEvent(EVENT_LOGIC_ENV_SET_FAILURE_ID,
                                                                                         eventSource,
                                                                                         null,
                                                                                         null)
                                                                                .setString(ATTR_LENVIRONMENT_ID, real_env_name)
                                                                                .setString(ATTR_RESOURCE_ID_ID, resource_ID));
        }
    }

    /**
     * Passes both tables and the bundle name ACMLogEvents_res to the base class. Static
     * initialisation has already filled the tables by the time any instance is built.
     */
    public ACMLogEvents() {
        super(ATTRIBUTE_MAP, EVENT_MAP, "ACMLogEvents_res");
    }

    /**
     * Static and shared by every instance. It stays -1 until the first loggable event resolves it
     * through logSrvName.
     */
    public static int logSrvID = -1;
    public static final String logSrvName = "UamsLog";
}
