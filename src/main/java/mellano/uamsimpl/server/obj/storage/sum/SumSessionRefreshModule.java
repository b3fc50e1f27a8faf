package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.constant.SumConstants;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import java.util.Date;
import java.util.Hashtable;

/**
 *  This module calls gnSndStmp service of SUM for refreshing corresponded active session
 */

public class SumSessionRefreshModule extends UamsAbstractModule {

  /** SESSCTRL SERVICE property - UamsSessionCtrlService name */
  public static final String PN_SESSCTRL_SERVICE = "sessctrl.service";

  protected UamsSessionCtrlService sessCtrService = null;
  protected Object m_secret = null;

  /** REFRESH PERIOD property - refresh period in seconds */
  public static final String PN_REFRESH_PERIIOD = "refresh.period";
  /**
   * The value is in seconds and init multiplies it by 1000, so 100 gives 100000 ms.
   */
  protected int DEFAULT_REFRESH_PERIIOD = 100;

  /** RUN QUIET property - if true quits logging in the stdout */
  public static final String PN_RUN_QUIET = "run.quiet";
  protected boolean DEFAULT_RUN_QUIET = false;

  /**
   * Page size for each getSessions call.
   */
  protected int MAX_FETCH = 5000;

  protected int refreshPeriod;
  protected int sumRefreshPeriod;
  protected boolean runQuiet;
  protected volatile boolean isTerminated = false;
  protected String gnSndStamp = null;
  protected JoltConnectionPool jPoolSec;
  protected String prefix = "";
  protected byte transactionMode;
  protected int operatorId;

  /** REFRESH PERIOD property - refresh period between every loop iteration */
  public static final String PN_SUM_REFRESH_PERIIOD = "sum.refresh.period";
  protected static Byte useId = null;

  /**
   *  This method is fired before activation.
   *  Creates the sessCtrService refrence and refresh.period, run.quiet parsing.
   *  Then configures refreshPeriod, runQuiet parameters.
   */
  public void init(UamsModuleManagmentContext environment, UamsConfigProperties properties) throws UamsOperationException {
    String sessCtrlServiceName = properties.getString(PN_SESSCTRL_SERVICE, null);

    if (sessCtrlServiceName == null) {
      throw new UamsConfigurationException("not configured: " + PN_SESSCTRL_SERVICE);
    }

    // The lookup result must be a UamsSessionCtrlService, or the cast fails.
    sessCtrService = (UamsSessionCtrlService) environment.lookup(sessCtrlServiceName);

    if (sessCtrService == null)
      throw new UamsOperationException("session_ctrl service not found: " +
          sessCtrlServiceName);

    refreshPeriod = 1000 * properties.getInt(PN_REFRESH_PERIIOD, DEFAULT_REFRESH_PERIIOD);
    runQuiet      = properties.getBoolean(PN_RUN_QUIET, DEFAULT_RUN_QUIET);
    // This is the period the refresh loop sleeps. The int multiply wraps above 2147483 seconds to
    // a negative value, and Thread.sleep then throws IllegalArgumentException, which the loop
    // ignores.
    sumRefreshPeriod = 1000 * properties.getInt(PN_SUM_REFRESH_PERIIOD, DEFAULT_REFRESH_PERIIOD);
    // Reset here so a module that was terminated can run again after a new init.
    isTerminated  = false;
    transactionMode = Byte.parseByte(properties.getString("transactionMode", "79"));
    operatorId = properties.getInt("operatorid", SumConstants.DEFAULT_OPERATOR_ID);
    prefix = properties.getString("fieldprefix", "");
    gnSndStamp = properties.getString("sesndstamp.servicename", "gnSndStamp00");
    if (gnSndStamp == null) {
      throw new UamsOperationException("seSndStamp Tuxedo Service Name not defined");
    }
    jPoolSec = (JoltConnectionPool)environment.lookup(properties.getString("jolt.pool.service", null));
    if (jPoolSec == null) {
      throw new UamsConfigurationException("Failed to intialialize JOLT pool object");
    }

  }

  /**
   *  Creates new instance of SumSessionRefresh and starts it in new Thread.
   */
  public void activate() throws UamsOperationException {
    super.activate();
    SumSessionRefresh oRefresh = createRefresh();
    Thread oRefreshThread = new Thread(oRefresh, "ThSumSessRefresh");
    // A daemon thread does not keep the JVM alive on shutdown.
    oRefreshThread.setDaemon(true);
    oRefreshThread.start();
  }

  public void terminate() throws UamsOperationException {
    // The loop checks this only at the top of each pass, so the thread exits after the current
    // pass and sleep.
    isTerminated = true;
  }

  public UamsService getService() {
    return null;
  }

  public UamsModuleDescriptor introduce() {
    return null;
  }

  // factory for the refresh task; subclasses may override it
  protected SumSessionRefresh createRefresh() {
    return new SumSessionRefresh();
  }

  /**
   *  Inner class responsible for every sum.refresh iteration for calling refreshSession() method
   */
  protected class SumSessionRefresh implements Runnable {

    public void run()
    {
      while(m_active && !isTerminated){
        long time = System.currentTimeMillis();
        // Selects sessions whose expiration is later than now. For time 1000 the filter is "(
        // !(expiration <= 1000))".
        String sCond = "( !(expiration <= " +time+ "))";

        if(!runQuiet)
          System.out.println("<< UAMS >> Sum Session Refresh: " + new Date(time)
              +"\n");
        try
        {
          int n = 0;
          // Names already met in this pass. Refreshing does not change a session's expiration, so
          // a new fetch may bring back the same names; only sessions refreshed for the first time
          // are counted.
          Hashtable seen = new Hashtable();
          // Fetches again while a pass counted exactly MAX_FETCH such sessions. Names already met
          // and sessions that threw are not counted, so either ends the paging.
          do {
            n = 0;
            UamsEnumeration enu = sessCtrService.getSessions(m_secret, sCond, MAX_FETCH);
            while(enu.hasMore()) {
	      String session_name;
              try{
              session_name = (String)enu.next();
              if (seen.put(session_name, session_name) != null)
                continue;
              UamsSession oSession = sessCtrService.getSession(null, session_name);
              refreshSession(oSession);
                n++;
	      } catch (UamsNotFoundException e) {
                // if we got this exception, that probably means that the session
                // has already been terminated since we received a list of all
                // the sessions, and never mind, we can continue...
              } catch (Exception e) {
                // One failing session is logged and the rest of the page is still processed.
                DebugLog.log("N/A", this, "run()", e);
                e.printStackTrace();
              }
            }
          } while (n == MAX_FETCH);
        } catch(Exception e) {
          DebugLog.log("N/A", e);
          e.printStackTrace();
        }

        try{
          // An interrupted sleep is ignored and the loop goes on.
          Thread.sleep(sumRefreshPeriod);
        } catch (Exception e ){}

      } //end of while
    } //end of run

    private void refreshSession(UamsSession oSession) throws UamsException {
      // The property must be an Integer. Any other type throws ClassCastException, which run logs
      // for that session.
      Integer iSumSessionId = (Integer)oSession.getProperty("sum.sess.id");
      // The flag is checked before the id, so flagged sessions return without a log entry.
      if (oSession.getFlags(UamsSession.SESSION_DISABLED)) {
        // sessions carrying flag 4 are skipped
        return;
      } else if (iSumSessionId == null) {
        DebugLog.log(oSession.getUserName(), getClass().getName(),
                     "refreshSession", "There is no SUM session for UAMS " +
                     "session " + oSession.getName());
        return;
      }
      int sessid = iSumSessionId.intValue();

      JoltSession oSession1 =null;
      JoltRemoteService oRemoteService = null;
      boolean badResource = false;
      try {
        oSession1 =(JoltSession)jPoolSec.getIndividualResource();
        badResource = true;
      } catch (Exception ex) {
        throw new UamsException(UamsException.getNestedMessage("Failed to get Jolt session: " + ex.getMessage(), ex));
      }
      try
      {
        try{
        oRemoteService = new JoltRemoteService(gnSndStamp, oSession1);
        } catch (Exception ex) {
          throw new UamsException(UamsException.getNestedMessage("Security Send Stamp service not avaliable : " + ex.getMessage(), ex));
        }
        try {
          // If adding a field raises NoSuchFieldError, the call still goes ahead with whatever
          // fields were already added.
          try {
            oRemoteService.addInt(prefix+"OPERATOR_ID",operatorId);
            oRemoteService.addByte(prefix+"TRANSACTION_MODE",transactionMode);
            oRemoteService.addInt(prefix+"US_SESSION_ID", sessid);
          }
          catch (NoSuchFieldError e) {
          }
          oRemoteService.call(null);

        }
        catch (Exception ex) {
          throw new UamsException(UamsException.getNestedMessage("Tuxedo service gnSndStmp failed : " + ex.getMessage(), ex));
        }
        // Cleared before checkError, so a service-reported error still releases the session with
        // false.
        badResource = false;
        checkError(oRemoteService);
      } finally {
        jPoolSec.releaseResource(oSession1, badResource);
      }
    }

    /**
     * Unlike the check in the password module, this adds ERR_TEXT to the exception message.
     */
    private void checkError(JoltRemoteService oService)
      throws UamsException
    {
        int iErrCounter = oService.getIntDef("ERR_COUNTER", 0);
	 String sErrText = oService.getStringDef("ERR_TEXT", "");

        if (iErrCounter > 0) {
	  throw new UamsException(getClass().getName() + " : unexpected error " +
            "executing " + oService.getName() + " service." +
	    " The tuxedo msg is: " + sErrText);
        }
    }


  }
}
