package mellano.uamsimpl.server.obj.storage.policy.log;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.shared.log.UamsEvents;

public class LogPolicy
    extends AbstractObjectPolicy
    implements InitializableObjectPolicy
{
    protected static final String PN_UAMS_LOG_BNDLE			= "bundle";				// the events name id properties file
    protected static final String PN_UAMS_LOG_SERVICE_NAME	= "service.name";		// the log service module name
    protected static final String PN_UAMS_TICKET_HELPER_NAME = "ticket.helper";		// the ticket helper

    protected UamsEvents 	m_events			= null;
    protected UamsLogService m_logSrvice		= null;  
    protected UamsTicketHelper m_ticketHelper	= null;
    
    
    /** verifies an object using this policy business logic before it is used by manager.
     * a policy implementation might chose which operations to verify using the supplied indication flags.
     * @param caller - the object which called the manager.
     * @param object - the object instance to verify before it is used (or null).
     * @param previousObject - the previous object instance from the storage (or null).
     * @param operationCode - the operation code.
     * @return a UamsObject.
     * @throws UamsVerificationException - indicates problem with object nature or the supplied policy arguments.
     * @throws UamsOperationException - indicates problem with policy verification process itself (general failure).
     */
    public UamsObject verify(Object caller, UamsObject object, UamsObject previousObject, int operationCode)
        throws UamsVerificationException, UamsOperationException
    {
        if (object == null) {
            // log policy is not designated to handle enumerate or delete objects
            return previousObject;
        }

        UamsUser user = (UamsUser)object;
        UamsUser previousUserObject = (UamsUser)previousObject;
        String userName = "N/A";
        String sessionId = "N/A";

        if (caller instanceof UamsSession) {
            // called directly from the session controller's session with a previously logged user
            UamsSession session = (UamsSession)caller;		
            userName = session.getUserName();				// username
            sessionId = session.getName();					// sessionId
        }
        else if (caller instanceof String) {
            // called directly with a ticket pointing to the user
            try {
                sessionId = (String)caller;

                if (m_ticketHelper != null) {
                    if (m_ticketHelper.isTicket(null, sessionId) == true) {
                        userName = m_ticketHelper.getPrincipalName(null, (String)caller);
                    }
                }
            }
            catch (UamsException e) {
                throw new UamsOperationException(UamsException.getNestedMessage(e));
            }
        }

        try {
            switch (operationCode) {
                case ADD_OBJ_EVENT: 
                    long objectId_A = 0;
                    long objectId_B = 0;		        		  
                    long flags = user.flagsToLong();
                    String flag_A = "US";
                    String source = "UAMS";

                    try {
                        m_events.reportUSER_ADD_SUCCESSEvent(userName, sessionId, source, objectId_A, flag_A, user.getName(), flags, m_logSrvice);
                    }
                    catch (Exception e) {
                        throw new UamsOperationException(UamsException.getNestedMessage(e));
                    }

                    return object;

                case SET_OBJ_EVENT:
                    // the user credentials may not be null
                    if (user.getCredentials() == null) {
                        throw new UamsVerificationException("User "+user.getName()+" has no credentials.");
                    }        
                    return object;

                default:
                    throw new UamsOperationException("Unexpected policy event");
            }
        }
        catch (UamsVerificationException e) {
            throw e;
        }
        catch (Exception e) {
            String msg = UamsException.getNestedMessage(e);
            System.out.println(msg);
            throw new UamsOperationException(msg);
        }        
    }

    /** allows a policy module to indicate the required combined operations for which verify should be called.
     * @return bitwise combination of operation event types for which verify should be called.
     */
    public int getPolicyEvents()
    {
        return 6; 
    }

    /** initialize the policy component based on configuration data.
     * the internal logical name of this module instance is supplied by the manager.
     * @param context - the management context through which the module communicates with the manager.
     * @param configuration - the module instance configuration data.
     * @throws UamsOperationException
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties configuration) 
        throws UamsOperationException
    {
        String objectName = configuration.getString(PN_UAMS_LOG_BNDLE, null);

        if (objectName != null) {
            m_events = (UamsEvents)UamsLogEventBundle.getBundle(objectName);
        }

        if (m_events == null) {
            throw new UamsOperationException("Failed to obtain event bundle.");
        }

        objectName = configuration.getString(PN_UAMS_LOG_SERVICE_NAME, null);

        if (objectName != null) {
            m_logSrvice = (UamsLogService)context.lookup(objectName);
        }

        objectName = configuration.getString(PN_UAMS_TICKET_HELPER_NAME, null);
        m_ticketHelper = (UamsTicketHelper)context.lookup(objectName);
    }
}
