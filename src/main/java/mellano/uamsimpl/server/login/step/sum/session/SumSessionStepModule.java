package mellano.uamsimpl.server.login.step.sum.session;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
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
    public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";
    protected UamsSessionCtrlService sessCtrService = null;
    protected Object m_secret = null;

    protected String gnLoginBack = null;
    protected String gnCrUsrSess = null;
    protected String gnCloseSess = null;

    protected byte transactionMode;
    protected int operatorId;
    protected JoltConnectionPool jPoolSec;
    protected String prefix = "";
    protected static Byte useId = null;

    public void init(UamsModuleManagmentContext context, UamsConfigProperties uamsconfigproperties) throws UamsOperationException {
        super.init(context, uamsconfigproperties);
        String s = uamsconfigproperties.getString("session.ctrl.service", null);
        if (s == null)
            throw new UamsConfigurationException("not configured: session.ctrl.service");
        sessCtrService = (UamsSessionCtrlService) context.lookup(s);
        if (sessCtrService == null)
            throw new UamsOperationException("session_ctrl service not found: " + s);

        transactionMode = Byte.parseByte(uamsconfigproperties.getString("transactionMode", "79"));
        operatorId = uamsconfigproperties.getInt("operatorid", 8267);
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

        public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData inputdata) {
            Hashtable hashtable = getSharedState(context);
            String s = inputdata.getClientHost();
            String s1 = (String) hashtable.get("login.username");
            UamsUser theUamsUser = (UamsUser) hashtable.get("login.user");
            try {
                String s2 = (String) theUamsUser.getProperties().get("sum.operator.id");
                int i = Integer.parseInt(s2);
                UamsSession session = sessCtrService.getSession(m_secret, context.getTicket());
                int j = openSession(s, s1, i);
                session.setProperty("sum.sess.id", new Integer(j));
                sessCtrService.setSession(m_secret, session);
            } catch (UamsException exception) {
                DebugLog.log(s1, exception);
                return new SPResponse(setStatus(context, 3), exception);
            } catch (RuntimeException rex) {
                UamsException exception = new UamsException(
                        UamsException.getNestedMessage("Operator id of login user not available", rex));
                DebugLog.log(s1, exception);
                return new SPResponse(setStatus(context, 3), exception);
            }
            return new SPResponse(setStatus(context, 1), null);
        }

        public boolean logout(String ticket, Map map) {
            try {
                UamsSession session = sessCtrService.getSession(m_secret, ticket);
                int i = ((Integer) session.getProperty("sum.sess.id")).intValue();
                closeSess(i);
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

        protected int openSession(String usLocation, String userShortName, int userId) throws UamsException {
            int userSessionId = 0;
            JoltRemoteService service = null;
            JoltRemoteService logbackservice = null;
            JoltSession session = null;
            boolean flag = false;
            try {
                session = (JoltSession) jPoolSec.getIndividualResource();
                flag = true;
            } catch (Exception exception) {
                String s = "Failed to get Jolt session: " + exception.getMessage();
                throw new UamsException(UamsException.getNestedMessage(s, exception));
            }
            try {
                try {
                    logbackservice = new JoltRemoteService(gnLoginBack, session);
                    service = new JoltRemoteService(gnCrUsrSess, session);
                } catch (Exception e) {
                    String s = "Security service not avaliable : " + e.getMessage();
                    throw new UamsException(UamsException.getNestedMessage(s, e));
                }
                try {
                    try {
                        logbackservice.addInt(prefix + "OPERATOR_ID", operatorId);
                        logbackservice.addByte(prefix + "TRANSACTION_MODE", transactionMode);
                        if (useId.byteValue() == 89)
                            logbackservice.addInt(prefix + "UI_USER_ID", userId);
                        else
                            logbackservice.addString(prefix + "USER_SHORT_NAME", userShortName);
                    } catch (NoSuchFieldError nosuchfielderror) {
                    }
                    logbackservice.call(null);
                } catch (Exception exception1) {
                    String s = "Tuxedo service " + gnLoginBack + " failed : " + exception1.getMessage();
                    throw new UamsException(UamsException.getNestedMessage(s, exception1));
                }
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
                    String s1 = "Tuxedo service " + gnCrUsrSess + " failed : " + exception2.getMessage();
                    throw new UamsException(UamsException.getNestedMessage(s1, exception2));
                }
                flag = false;
                checkError(service);
            } finally {
                jPoolSec.releaseResource(session, flag);
            }
            userSessionId = service.getIntDef(prefix + "US_SESSION_ID", 0);
            return userSessionId;
        }

        protected void closeSess(int i) throws UamsException {
            JoltRemoteService joltremoteservice = null;
            JoltSession joltsession = null;
            boolean flag = false;

            try {
                joltsession = (JoltSession) jPoolSec.getIndividualResource();
                flag = true;
            } catch (Exception exception) {
                String s = "Failed to get Jolt session: " + exception.getMessage();
                throw new UamsException(UamsException.getNestedMessage(s, exception));
            }

            try {

                try {
                    joltremoteservice = new JoltRemoteService(gnCloseSess, joltsession);
                } catch (Exception exception2) {
                    String s1 = "Close Session service not avaliable : " + exception2.getMessage();
                    throw new UamsException(UamsException.getNestedMessage(s1, exception2));
                }

                try {
                    try {
                        joltremoteservice.addInt(prefix + "OPERATOR_ID", operatorId);
                        joltremoteservice.addByte(prefix + "TRANSACTION_MODE", transactionMode);
                        joltremoteservice.addInt(prefix + "US_SESSION_ID", i);
                    } catch (NoSuchFieldError nosuchfielderror) {
                    }
                    joltremoteservice.call(null);
                } catch (Exception exception3) {
                    String s2 = "Tuxedo service " + gnCloseSess + " failed : " + exception3.getMessage();
                    throw new UamsException(UamsException.getNestedMessage(s2, exception3));
                }
                flag = false;
                checkError(joltremoteservice);
            } finally {
                jPoolSec.releaseResource(joltsession, flag);
            }
        }


        private void checkError(JoltRemoteService joltremoteservice) throws UamsException {
            int i = joltremoteservice.getIntDef("ERR_COUNTER", 0);
            if (i > 0) {
                StringBuffer stringbuffer = new StringBuffer();
                for (int j = 0; j < i; j++) {
                    stringbuffer.append(" error #" + j + ": ");
                    String s = joltremoteservice.getStringItemDef("ERR_TEXT", j, "");
                    stringbuffer.append(s);
                }

                String s1 = stringbuffer.toString();
                throw new UamsOperationException("Unexpected Tuxedo error executing " + joltremoteservice.getName() + " service. " + s1);
            } else {
                return;
            }
        }
    }

}
