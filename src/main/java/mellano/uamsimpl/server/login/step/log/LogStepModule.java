package mellano.uamsimpl.server.login.step.log;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Map;

/**
 * Reports login, login failure and logout events to the configured event bundle. A reporting
 * failure never changes the login outcome.
 */
public class LogStepModule extends AbstractStepModule
{
    /**
     * Name of property that looks in the event bundle in the configuration file.
     *
     */
    public static final String PN_EVENT_BUNDLE  = "event.bundle";

    /**
     * Name of property that looks into ticket helper in the configuration file.
     *
     */
    public static final String PN_TICKET_HELPER = "ticket.helper";



    protected UamsEvents      logEvents = null;
    protected UamsTicketHelper ticketHelper = null;
    protected Object m_secret = null;





    /**
     * Module inititialization.
     * Looks in the event bundle and in the ticket helper.
     *
     * @param mctx instance of UamsModuleManagmentContext
     * @param cprop instance of UamsConfigProperties
     *
     * @throws UamsOperationException if failed to create service bundle or ticket helper
     */
    public void init(UamsModuleManagmentContext mctx,
                     UamsConfigProperties       cprop)
        throws UamsOperationException
    {
        super.init(mctx, cprop);

        String bundle = cprop.getString(PN_EVENT_BUNDLE,  null);
        String helper = cprop.getString(PN_TICKET_HELPER, null);

        // The bundle is checked and loaded before the helper, so a missing bundle is reported even
        // when the helper is also missing.
        if( bundle == null )
            throw new UamsConfigurationException(
                "LogEvents bundle not configured : " + PN_EVENT_BUNDLE);

        // A null bundle is treated as not found and stops initialisation.
        logEvents = (UamsEvents)UamsLogEventBundle.getBundle(bundle);
        if( logEvents == null )
            throw new UamsOperationException(
                "LogEvents bundle not found: "+bundle);

        if( helper == null )
            throw new UamsConfigurationException(
                "Ticket helper not configured : " + PN_TICKET_HELPER);

        ticketHelper = (UamsTicketHelper)mctx.lookup(helper);
        if( ticketHelper == null )
            throw new UamsOperationException(
                "Ticket helper not found: "+helper);
    }





    /**
     * Creates LogStep module.
     *
     * @return new instance of LogStep
     */
    protected UamsService createService()
    {
        return new LogStep();
    }




    /**
     * Resets references of LogStepModule if terminate is invoked.
     *
     * @throws UamsOperationException
     */
    public void terminate()
        throws UamsOperationException
    {
        super.terminate();
        // Clears the service references. Calls made after this fail inside the catch blocks below
        // and are only logged.
        ticketHelper = null;
        logEvents    = null;
    }



    /**
     * Class for handling log operations.
     * Reports login/logout activity.
     *
     */
    protected class LogStep extends AbstractStep
    {
      /**
       * Calls <code>AbstractStep</code> constructor
       *
       */
        protected LogStep()
        {
        }



        /**
         * Reports logout activity.
         *
         * @param ticket Uams ticket
         * @param params map of parameters
         *
         * @return TRUE
         */
        public boolean logout(String ticket, Map params)
        {
            // Used in the event and in the debug log when the ticket helper fails or returns no
            // principal.
            String userName = "N/A";
            try{
                userName = ticketHelper.getPrincipalName(m_secret, ticket);
                if( userName == null )userName = "N/A";

                // Any failure, including an unknown ticket, is caught below. logout still returns
                // true, so a reporting problem never blocks it.
                logEvents.reportLOGOUTEvent(
                    "UAMS",
                    ticket,
                    "UAMS",
                    userName);
            }catch(Exception exc){
                DebugLog.log(userName, this, "logout", "Failed to report : "+exc);
            }
            return true;
        }



        /**
         * Reports login to system of a given Uams ticket.
         * Reporting failures are only logged.
         *
         * @param context StepLoginContext
         *
         * @return TRUE
         *
         * @throws UamsException
         */
        public boolean commit(StepLoginContext context) throws UamsException
        {
            String userName = "N/A";
            try{
                // These keys are written by the init step. A non-String value throws
                // ClassCastException, which the catch turns into a log entry. If the key is
                // absent, userName becomes null, not N/A.
                userName   = (String)getSharedState(context).get("login.username");
                String client = (String)getSharedState(context).get("login.client.host");
                String access = (String)getSharedState(context).get("login.access.host");
                String appid  = (String)getSharedState(context).get("appId");

                // An absent appId is reported as N/A. A present one is trimmed, so " app1 "
                // becomes "app1".
                logEvents.reportLOGIN_SUCCESSEvent(
                    "UAMS",
                    context.getTicket(),
                    "UAMS",
                    access,
                    client,
                    appid == null ? "N/A" : appid.trim(),
                    context.getUserStatus(),
                    userName);
            }catch(Exception exc){
                DebugLog.log(userName, this, "commit", "Failed to report : "+exc);
            }
            // Returns true even when reporting fails, so logging never fails the login.
            return true;
        }




        /**
         * Reports login to system failure of a given Uams ticket.
         * Reporting failures are only logged.
         *
         * @param context StepLoginContext
         *
         * @return TRUE
         *
         * @throws UamsException
         */
        public boolean rollback(StepLoginContext context) throws UamsException
        {
            String userName = "N/A";
            try{
                userName   = (String)getSharedState(context).get("login.username");
                String client = (String)getSharedState(context).get("login.client.host");
                String access = (String)getSharedState(context).get("login.access.host");
                String appid  = (String)getSharedState(context).get("appId");
                // Same fields as commit, but reported as a failure event with the current user
                // status.
                logEvents.reportLOGIN_FAILUREEvent(
                    "UAMS",
                    context.getTicket(),
                    "UAMS",
                    access,
                    client,
                    appid == null ? "N/A" : appid.trim(),
                    context.getUserStatus(),
                    userName);
            }catch(Exception exc){
                DebugLog.log(userName, this, "rollback", "Failed to report : "+exc);
            }
            // Returns true even when reporting fails, so the rollback proceeds.
            return true;
        }
    }
}
