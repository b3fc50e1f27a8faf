/*
 * Opens a user session on a Tuxedo back end through a pooled Jolt connection during login, records
 * its id on the UAMS session, and closes it at logout. Earlier steps must have put
 * "login.username" and "login.user" in shared state. init resolves the session-control service and
 * Jolt pool by configured names and reads the field prefix, operator id, transaction mode and
 * service names used by the inner SumSessionStep. openSession calls the login-back service and
 * then the create-session service; logout passes the stored "sum.sess.id" to closeSess. Each call
 * borrows one pooled session, and checkError turns reply error counters into exceptions.
 */
package mellano.uamsimpl.server.login.step.sum.session;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.constant.SumConstants;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import java.util.Hashtable;
import java.util.Map;

public class SumSessionStepModule extends AbstractStepModule {
    /**
     * Configuration key for the session-control service name; init reads the same key as a
     * literal.
     */
    public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";
    protected UamsSessionCtrlService sessCtrService = null;
    /**
     * Passed as the first argument to every getSession and setSession call below; it starts as
     * null.
     */
    protected Object m_secret = null;

    protected String gnLoginBack = null;
    protected String gnCrUsrSess = null;
    protected String gnCloseSess = null;

    /**
     * Parsed with Byte.parseByte from "transactionMode", default "79"; a non-numeric value or one
     * outside -128..127 makes init throw NumberFormatException.
     */
    protected byte transactionMode;
    protected int operatorId;
    protected JoltConnectionPool jPoolSec;
    /**
     * Prepended to every request field name and to US_SESSION_ID in the reply, so "X_" gives
     * "X_OPERATOR_ID"; checkError reads ERR_COUNTER and ERR_TEXT without it.
     */
    protected String prefix = "";
    /**
     * Static, so all module instances share it; init sets it to 89, which makes openSession send
     * the numeric user id instead of the short name.
     */
    protected static Byte useId = null;

    public void init(UamsModuleManagmentContext context, UamsConfigProperties uamsconfigproperties) throws UamsOperationException {
        super.init(context, uamsconfigproperties);
        String sessCtrlServiceName = uamsconfigproperties.getString("session.ctrl.service", null);
        if (sessCtrlServiceName == null)
            throw new UamsConfigurationException("not configured: session.ctrl.service");
        // The looked-up object is cast, so a service of another type throws ClassCastException
        // here.
        sessCtrService = (UamsSessionCtrlService) context.lookup(sessCtrlServiceName);
        if (sessCtrService == null)
            throw new UamsOperationException("session_ctrl service not found: " + sessCtrlServiceName);

        transactionMode = Byte.parseByte(uamsconfigproperties.getString("transactionMode", "79"));
        operatorId = uamsconfigproperties.getInt("operatorid", SumConstants.DEFAULT_OPERATOR_ID);
        prefix = uamsconfigproperties.getString("fieldprefix", "");
        useId = new Byte((byte) 89);
        gnCrUsrSess = uamsconfigproperties.getString("crusrsess.servicename", "gnCrUsrSess00");
        if (gnCrUsrSess == null)
            throw new UamsOperationException("gnCrUsrSess Tuxedo Service Name not defined");
        gnCloseSess = uamsconfigproperties.getString("closesess.servicename", "gnCloseSess00");
        if (gnCloseSess == null)
            throw new UamsOperationException("gnCloseSess Tuxedo Service Name not defined");
        gnLoginBack = uamsconfigproperties.getString("loginback.servicename", "gnLoginBack00");
        if (gnLoginBack == null)
            throw new UamsOperationException("gnLoginBack Tuxedo Service Name not defined");
        // The pool is found by the name in "jolt.pool.service"; a null lookup result stops init
        // with a configuration error.
        jPoolSec = (JoltConnectionPool) context.lookup(uamsconfigproperties.getString("jolt.pool.service", null));
        if (jPoolSec == null)
            throw new UamsConfigurationException("Failed to intialialize JOLT pool object");

    }

    protected UamsService createService() {
        return new SumSessionStep();
    }

    public void terminate() throws UamsOperationException {
        super.terminate();
        jPoolSec = null;
    }

    protected class SumSessionStep extends AbstractStepModule.AbstractStep {

        /**
         * Reads the user name and UamsUser left in shared state by earlier steps, opens the
         * back-end session and stores its id on the UAMS session, reporting COMPLETE or FAILURE
         * with the cause.
         */
        public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData inputdata) {
            Hashtable sharedState = getSharedState(context);
            String clientHost = inputdata.getClientHost();
            String userName = (String) sharedState.get("login.username");
            UamsUser theUamsUser = (UamsUser) sharedState.get("login.user");
            try {
                // A missing or non-numeric "sum.operator.id" such as "abc" throws
                // NumberFormatException, which the RuntimeException branch below reports as an
                // unavailable operator id.
                int userId = Integer.parseInt((String) theUamsUser.getProperties().get("sum.operator.id"));
                // The UAMS session is fetched before openSession, so a getSession failure ends the
                // step before any back-end session is created.
                UamsSession session = sessCtrService.getSession(m_secret, context.getTicket());
                int userSessionId = openSession(clientHost, userName, userId);
                // Stored as an Integer under "sum.sess.id" for logout to read back; setSession
                // then writes the changed session back to the session-control service.
                session.setProperty("sum.sess.id", new Integer(userSessionId));
                sessCtrService.setSession(m_secret, session);
            } catch (UamsException exception) {
                DebugLog.log(userName, exception);
                return new SPResponse(setStatus(context, UamsLoginContext.FAILURE), exception);
            } catch (RuntimeException rex) {
                UamsException exception = new UamsException(
                        UamsException.getNestedMessage("Operator id of login user not available", rex));
                DebugLog.log(userName, exception);
                return new SPResponse(setStatus(context, UamsLoginContext.FAILURE), exception);
            }
            return new SPResponse(setStatus(context, UamsLoginContext.COMPLETE), null);
        }

        /**
         * Returns true only when closeSess completes; a UamsException is printed and gives false,
         * while other exceptions, such as a session without "sum.sess.id", leave this method.
         */
        public boolean logout(String ticket, Map map) {
            try {
                UamsSession session = sessCtrService.getSession(m_secret, ticket);
                int userSessionId = ((Integer) session.getProperty("sum.sess.id")).intValue();
                closeSess(userSessionId);
                return true;
            } catch (UamsException e) {
                System.out.println("Sum Session Logout failed");
                e.printStackTrace();
                return false;
            }

        }

        protected SumSessionStep() {
            super();
        }

        /**
         * Borrows one Jolt session and runs two Tuxedo services in order on it: login-back, then
         * create-session. It returns the new back-end session id, and any error becomes a
         * UamsException with the service name in its message.
         */
        protected int openSession(String usLocation, String userShortName, int userId) throws UamsException {
            JoltRemoteService service = null;
            JoltRemoteService logbackservice = null;
            JoltSession session = null;
            boolean sessionFailed = false;
            try {
                session = (JoltSession) jPoolSec.getIndividualResource();
                // Set once a session is held and cleared only after the create-session call
                // succeeds, so the finally block passes true to releaseResource whenever a step in
                // between throws.
                sessionFailed = true;
            } catch (Exception exception) {
                String msg = "Failed to get Jolt session: " + exception.getMessage();
                throw new UamsException(UamsException.getNestedMessage(msg, exception));
            }
            try {
                try {
                    logbackservice = new JoltRemoteService(gnLoginBack, session);
                    service = new JoltRemoteService(gnCrUsrSess, session);
                } catch (Exception e) {
                    String msg = "Security service not avaliable : " + e.getMessage();
                    throw new UamsException(UamsException.getNestedMessage(msg, e));
                }
                try {
                    // If a field name is not known to the buffer, NoSuchFieldError skips the
                    // remaining adds, but the call below still goes out.
                    try {
                        logbackservice.addInt(prefix + "OPERATOR_ID", operatorId);
                        logbackservice.addByte(prefix + "TRANSACTION_MODE", transactionMode);
                        // With useId at 89, login-back receives UI_USER_ID while create-session
                        // receives US_USER_ID.
                        if (useId.byteValue() == 89)
                            logbackservice.addInt(prefix + "UI_USER_ID", userId);
                        else
                            logbackservice.addString(prefix + "USER_SHORT_NAME", userShortName);
                    } catch (NoSuchFieldError nosuchfielderror) {
                    }
                    logbackservice.call(null);
                } catch (Exception exception1) {
                    String msg = "Tuxedo service " + gnLoginBack + " failed : " + exception1.getMessage();
                    throw new UamsException(UamsException.getNestedMessage(msg, exception1));
                }
                // Checked before the second call, so create-session runs only when login-back
                // reported no errors.
                checkError(logbackservice);
                try {
                    try {
                        service.addInt(prefix + "OPERATOR_ID", operatorId);
                        service.addByte(prefix + "TRANSACTION_MODE", transactionMode);
                        if (useId.byteValue() == 89) {
                            service.addInt(prefix + "US_USER_ID", userId);
                        } else {
                            service.addString(prefix + "USER_SHORT_NAME", userShortName);
                        }
                        service.addString(prefix + "US_LOCATION", usLocation);
                    } catch (NoSuchFieldError nosuchfielderror1) {
                    }
                    service.call(null);
                } catch (Exception exception2) {
                    String msg = "Tuxedo service " + gnCrUsrSess + " failed : " + exception2.getMessage();
                    throw new UamsException(UamsException.getNestedMessage(msg, exception2));
                }
                // Cleared before checkError, so a reply that reports business errors still
                // releases the session as not failed.
                sessionFailed = false;
                checkError(service);
            } finally {
                jPoolSec.releaseResource(session, sessionFailed);
            }
            // Read from the reply held in service after the pooled session is released; gives 0
            // when US_SESSION_ID is absent.
            return service.getIntDef(prefix + "US_SESSION_ID", 0);
        }

        /**
         * Mirrors openSession with one gnCloseSess call that sends the id stored at login, using
         * the same borrow-and-release pattern and the same sessionFailed handling.
         */
        protected void closeSess(int userSessionId) throws UamsException {
            JoltRemoteService joltremoteservice = null;
            JoltSession joltsession = null;
            boolean sessionFailed = false;

            try {
                joltsession = (JoltSession) jPoolSec.getIndividualResource();
                sessionFailed = true;
            } catch (Exception exception) {
                String msg = "Failed to get Jolt session: " + exception.getMessage();
                throw new UamsException(UamsException.getNestedMessage(msg, exception));
            }

            try {

                try {
                    joltremoteservice = new JoltRemoteService(gnCloseSess, joltsession);
                } catch (Exception exception2) {
                    String msg = "Close Session service not avaliable : " + exception2.getMessage();
                    throw new UamsException(UamsException.getNestedMessage(msg, exception2));
                }

                try {
                    try {
                        joltremoteservice.addInt(prefix + "OPERATOR_ID", operatorId);
                        joltremoteservice.addByte(prefix + "TRANSACTION_MODE", transactionMode);
                        joltremoteservice.addInt(prefix + "US_SESSION_ID", userSessionId);
                    } catch (NoSuchFieldError nosuchfielderror) {
                    }
                    joltremoteservice.call(null);
                } catch (Exception exception3) {
                    String msg = "Tuxedo service " + gnCloseSess + " failed : " + exception3.getMessage();
                    throw new UamsException(UamsException.getNestedMessage(msg, exception3));
                }
                sessionFailed = false;
                checkError(joltremoteservice);
            } finally {
                jPoolSec.releaseResource(joltsession, sessionFailed);
            }
        }


        /**
         * Throws UamsOperationException when ERR_COUNTER is above 0, joining each ERR_TEXT
         * occurrence. For example, a count of 2 gives " error #0: <text0> error #1: <text1>", and
         * a missing occurrence adds an empty string.
         */
        private void checkError(JoltRemoteService joltremoteservice) throws UamsException {
            int errCount = joltremoteservice.getIntDef("ERR_COUNTER", 0);
            if (errCount > 0) {
                StringBuffer stringbuffer = new StringBuffer();
                for (int j = 0; j < errCount; j++) {
                    stringbuffer.append(" error #" + j + ": ");
                    stringbuffer.append(joltremoteservice.getStringItemDef("ERR_TEXT", j, ""));
                }

                String errText = stringbuffer.toString();
                throw new UamsOperationException("Unexpected Tuxedo error executing " + joltremoteservice.getName() + " service. " + errText);
            } else {
                return;
            }
        }
    }

}
