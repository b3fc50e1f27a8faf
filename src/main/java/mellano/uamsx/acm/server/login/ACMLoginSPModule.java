/*
 * Runs a multi-step login in which, after the base login succeeds, the user must pick a logical
 * environment before the session becomes usable. ACMLoginSP.login drives a small state machine:
 * nextStep chooses the next handler index from the current context status and the
 * selected-environment key, and each LoginReqHnd returns a response whose context feeds the next
 * choice. Environments are the prefixes of session roles written as env@role. Choosing one strips
 * the roles down to that environment and clears session flag 4, which isValid checks. Refused or
 * failed logins are logged and their session closed.
 */
package mellano.uamsx.acm.server.login;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsExpirable;
import mellano.uams.UamsExpirableCredential;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.login.base.LoginSPModule;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintsService;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.FailureReason;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsx.acm.shared.log.ACMLogEvents;
import mellano.uamsx.acm.shared.login.ACMConstraintReason;
import mellano.uamsx.acm.shared.login.EnvironmentsAdditionalData;
import mellano.uamsx.acm.shared.login.InvalidLogicalEnvReason;
import mellano.uamsx.acm.shared.login.NoEnvironmentsAvailableReason;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reads its wiring from configuration in init and hands out ACMLoginSP instances from
 * createService; the inner service reads the three fields below.
 */
public class ACMLoginSPModule extends LoginSPModule
{
    /**
     * Configuration key naming the object manager that holds ACMLogicEnvironment objects; init
     * fails without it.
     */
    public static String PN_ENVIRONMENT_STORAGE_SERVICE = "env.storage.service";
    public static final String PN_SESS_CONSTRAINTS_SERVICE = "session.constraints.service";
    /**
     * Optional key naming the ACMLogEvents bundle; when absent, acmLogEvents stays null and no
     * environment-set events are reported.
     */
    public static final String PN_ACM_LOG_EVENTS = "acm.events.bundle";
    /**
     * Separates environment from role in session role names: "prod@admin" means role admin in
     * environment prod. getUserLEnvironments splits at the first occurrence, and setSessionEnv
     * strips the chosen prefix plus this one character.
     */
    public static char ENV_TO_ROLE_DELIMITER = '@';
    /**
     * Set by init, which throws rather than leave it null; SetEnvStep asks it whether a chosen
     * environment exists.
     */
    protected UamsObjectManager lenvManager = null;
    /**
     * Stays null when no constraints service is configured, and ConstraintsStep then lets every
     * session through.
     */
    protected SessionConstraintsService constrSrv = null;
    protected mellano.uamsx.acm.shared.log.ACMLogEvents acmLogEvents = null;

    public ACMLoginSPModule()
    {
        super();
    }

    /**
     * The storage service is mandatory: a missing key throws UamsConfigurationException, and a
     * name the context cannot resolve throws UamsOperationException. The constraints service and
     * log bundle are optional, but each must resolve when it is named.
     */
    public void init(UamsModuleManagmentContext uamsmc, UamsConfigProperties ucp)
        throws UamsOperationException
    {
        super.init(uamsmc, ucp);

        // Retrieve the session constraints enforcer service
        String constrName = ucp.getString(PN_SESS_CONSTRAINTS_SERVICE, null);
        if(constrName != null)
        {
            constrSrv = (SessionConstraintsService)(uamsmc.lookup(constrName));
            if(constrSrv == null)
            {
                throw new UamsOperationException("constraints service not found: " + constrName);
            }
        }

        String envstorg = ucp.getString(PN_ENVIRONMENT_STORAGE_SERVICE, null);
        if(envstorg == null)
            throw new UamsConfigurationException("not configured: " + PN_ENVIRONMENT_STORAGE_SERVICE);

        lenvManager = (UamsObjectManager)uamsmc.lookup(envstorg);

        if(lenvManager == null)
            throw new UamsOperationException("not found Env sorage svc: "+envstorg);

        String acmEventsName = ucp.getString(PN_ACM_LOG_EVENTS, null);
        if(acmEventsName != null)
        {
            try
            {
                acmLogEvents = (ACMLogEvents)UamsLogEventBundle.getBundle(acmEventsName);
            }
            catch(Exception e)
            {
                // A bundle that fails to load aborts init with the nested message instead of
                // running without ACM events.
                String msg = UamsException.getNestedMessage("failed: ", e);
                System.out.println(msg);
                throw new UamsOperationException(msg);
            }
        }
    }

    /**
     * Each call builds a new ACMLoginSP with its own handler array.
     */
    protected UamsService createService()
    {
        return new ACMLoginSP();
    }

    protected class ACMLoginSP extends LoginSPModule.LoginSP
    {
        protected LoginReqHnd[] loginSteps=null;
        /**
         * Negative values are markers for nextStep and never index loginSteps; 0 to 4 are indices
         * into the array built by createStepHandlers, so its order must match them.
         */
        protected int START_STEP=-1;
        protected int END_STEP=-2;
        protected int UNKNOWN_STEP=-3;
        protected int SUPER_LOGIN_STEP=0;
        protected int ENVLIST_STEP=1;
        protected int SETENV_STEP=2;
        protected int CONSTRAINTS_STEP=3;
        protected int REPORT_SUCCESS_STEP=4;

        protected ACMLoginSP()
        {
            loginSteps = createStepHandlers();
        }

        /**
         * Position i must hold the handler for step constant i; for example, index 2 is SetEnvStep
         * because SETENV_STEP is 2. An override that changes this order makes nextStep dispatch to
         * the wrong handler.
         */
        protected LoginReqHnd[] createStepHandlers()
        {
            return new LoginReqHnd[]
            {
                new SuperLoginStep(),
                new EnvListStep(),
                new SetEnvStep(),
                new ConstraintsStep(),
                new ReportSuccessLoginStep()
            };
        }

        /**
         * Starts from START_STEP and lets nextStep pick each handler until it answers END_STEP or
         * UNKNOWN_STEP. A typical two-request login goes like this. A first request with no
         * context or no ticket runs SuperLoginStep then EnvListStep, returning CONTINUE_NEEDED
         * with the environment list. A second request carrying that ticket and a chosen
         * environment runs SetEnvStep, ConstraintsStep and ReportSuccessLoginStep.
         */
        public UamsLoginSPResponse login(UamsLoginContext lc, UamsLoginInputData lid)
        {
            UamsLoginSPResponse slr = null;
            int step = START_STEP;
            UamsLoginContext ctx = lc;
            // The last context that names the session: a refusing step answers with a context
            // without ticket.
            UamsLoginContext sessionCtx = lc;

            for(step = nextStep(ctx, lid, START_STEP);
                    (step != END_STEP && step != UNKNOWN_STEP );
                        step = nextStep(ctx,lid,step) )
            {
                // Each step's response replaces ctx, so the next nextStep call judges the status
                // that step produced.
                slr = loginSteps[step].login(ctx,lid);
                ctx = slr.getLoginCtx();
                if(ctx.getTicket() != null) sessionCtx = ctx;
            }

            // Status 3 or 4 in the last context, or an unknown flow, reports the failure and
            // closes the session of the login before the response goes out.
            int ctxstatus = (slr == null) ? 0 : slr.getLoginCtx().getStatus();
            // slr is null only when the first nextStep call ends the flow at once, in which case
            // only UNKNOWN_STEP can trigger failure handling.
            if( ctxstatus == UamsLoginContext.REJECTED ||
                    ctxstatus == UamsLoginContext.FAILURE ||
                    step == UNKNOWN_STEP)
            {
                // Falls back to ctx only when sessionCtx is null, which happens when the caller
                // passed no context and no step produced a ticket.
                handleFailedLogin((sessionCtx != null) ? sessionCtx : ctx, lid);
            }

            // An unknown flow discards any step response and replaces it with the generic failure
            // context.
            if(step == UNKNOWN_STEP)
            {
                String txt = " << UAMS >> ERROR : unknown flow. Please call UAMS team. ";
                System.out.println(txt);
                return new SPResponse( LoginContext.FAILURE_CTX,
                                       new UamsOperationException(txt) );
            }

            return slr;
        }


        /**
         * A ticket counts as valid only if its session exists, passes verify and has had its
         * environment chosen; any exception, such as an unknown ticket, yields false.
         */
        public boolean isValid(Object sessionId, String ticket)
        {
            boolean valid = false;
            try
            {
                UamsSession session = sessionService.getSession(m_secret, ticket);
                session.verify();
                // flag 4 marks a session whose environment has not been selected yet
                valid = (! session.getFlags(4L) );
            }
            catch(Exception e)
            {
                valid=false;
            }

            return valid;
        } // end isValid


        /**
         * Returns the selected environment kept in the context profile, or null when the context,
         * its profile or the key is absent.
         */
        protected String storedEnvName(UamsLoginContext ctx)
        {
            String tmp = null;
            if(ctx != null &&
                    ctx.getProfile() != null &&
                        ctx.getProfile().get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY) != null)
            {
                tmp = (String)(ctx.getProfile().get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY));
            }
            return tmp;
        }

        /**
         * Same lookup in the request's input table; unlike the context variant, it expects indata
         * itself to be non-null.
         */
        protected String storedEnvName(UamsLoginInputData indata)
        {
            String tmp = null;
            Hashtable data = indata.getIndata();
            if(data != null && data.get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY) != null)
            {
                tmp = (String)(data.get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY));
            }
            return tmp;
        }

        /**
         * Returns false instead of failing when there is no profile to write into; nextStep treats
         * that as an unknown flow.
         */
        protected boolean storeEnvName(UamsLoginContext ctx, String env)
        {
            boolean stored = false;
            if(ctx != null && ctx.getProfile() != null)
            {
                ctx.getProfile().put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, env);
                stored = true;
            }
            return stored;
        }

        /**
         * Returns false when the input table is missing; nextStep checks for that table first and
         * ignores this result.
         */
        protected boolean storeEnvName(UamsLoginInputData indata, String env)
        {
            boolean stored = false;
            if(indata != null && indata.getIndata() != null)
            {
                indata.getIndata().put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, env);
                stored = true;
            }
            return stored;
        }

        /**
         * Maps the step just run, plus the status it left in ctx, to the next handler index. Steps
         * after the first only move forward, and any status other than COMPLETE ends the flow so
         * that step's response goes back to the caller.
         */
        protected int nextStep(UamsLoginContext ctx, UamsLoginInputData indata, int step)
        {
            int next = UNKNOWN_STEP;

            // A null context can only occur before any step has run, so the base login is
            // attempted.
            if(ctx == null)
                return SUPER_LOGIN_STEP;

            if(step == SUPER_LOGIN_STEP)
            {
                String name = null;
                switch(ctx.getStatus())
                {
                case UamsLoginContext.COMPLETE:
                    // A name sent with this request takes precedence over one kept in the profile.
                    name = storedEnvName(indata);
                    if(name == null)
                    {
                        name = storedEnvName(ctx);
                        
                        // A profile name is copied into the input table because SetEnvStep reads
                        // the environment only from there; with no table to copy into, the user is
                        // sent the list instead.
                        if(name==null || indata.getIndata() ==null )  next = ENVLIST_STEP;
                        else
                        {
                            storeEnvName(indata,name);
                            next = SETENV_STEP;
                        }
                    }
                    else next = SETENV_STEP;
                    break;
                // The base login wants another round. A selected environment is written into the
                // context profile so the response context carries it, and the flow ends unless
                // that write fails.
                case UamsLoginContext.CONTINUE_NEEDED:
                    String envName = storedEnvName(indata);
                    if(envName == null)
                        envName = storedEnvName(ctx);
                    if( envName != null &&
                            ! storeEnvName(ctx, envName) )
                    {
                        System.out.println(" ::: FAILED TO STORE ENV ");
                        next = UNKNOWN_STEP;
                    }
                    else next = END_STEP;
                    break;
                default: next = END_STEP;
                    break;
                }
            }
            else if(step == ENVLIST_STEP)
            {
                // The environment list always goes back to the client, so the flow stops and waits
                // for its choice.
                next = END_STEP;
            }
            else if(step == SETENV_STEP )
            {
                if(ctx.getStatus() == UamsLoginContext.COMPLETE)
                    next = CONSTRAINTS_STEP;
                else next = END_STEP;
            }
            else if( step == CONSTRAINTS_STEP )
            {
                if( ctx.getStatus() == UamsLoginContext.COMPLETE )
                    next = REPORT_SUCCESS_STEP;
                else next = END_STEP;
            }
            else if(step == REPORT_SUCCESS_STEP)
            {
                next = END_STEP;
            }
            else if( step == START_STEP )
            {
                // Only a continuation request can resume; a context arriving with any other status
                // is an unknown flow, which login answers with the generic failure after closing
                // its session.
                next = UNKNOWN_STEP;

                int status = ctx.getStatus();
                if(status == UamsLoginContext.CONTINUE_NEEDED)
                {
                    String ticket = ctx.getTicket();
                    // An empty ticket is handled the same as no ticket.
                    if(ticket == null || "".equals(ticket))
                        ticket = null;

                    if(ticket == null)
                    {
                        next = SUPER_LOGIN_STEP;
                    }
                    else
                    {
                        UamsSession session = null;
                        try
                        {
                            session = sessionService.getSession(m_secret, ticket);
                        }
                        catch(Exception e)
                        {
                            // A ticket that no longer resolves to a session restarts with the base
                            // login.
                            next = SUPER_LOGIN_STEP;
                            return next;
                        }

                        // Only a session still waiting for an environment resumes: with a chosen
                        // name it is applied, and without one the list is sent again. A session
                        // without the flag leaves next as UNKNOWN_STEP.
                        if(session.getFlags(4L))
                        {
                            if(indata.getIndata() != null &&
                                    indata.getIndata().get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY)!= null)
                                next = SETENV_STEP;
                            else next = ENVLIST_STEP;
                        }
                    }
                }
            }
            else
            {
                System.out.println("nextStep :: Unknown step");
            }

            return next;
        } // end nextStep

        /**
         * Reads the session for ctx's ticket and returns each distinct environment prefix in
         * sorted order. For example, roles prod@admin, prod@viewer, test@admin and guest give
         * {"prod", "test"}, and roles without the delimiter are ignored.
         */
        protected String[] getUserLEnvironments(UamsLoginContext ctx, UamsLoginInputData indata)
                throws Exception
        {
            String ticket = ctx.getTicket();
            Enumeration roles = sessionService.getSession(m_secret, ticket).getRoles();
            Set envs = new TreeSet();
            while(roles.hasMoreElements())
            {
                String r = (String)(roles.nextElement());

                int index = r.indexOf(ENV_TO_ROLE_DELIMITER);
                if(index==-1)
                    continue;

                // The TreeSet removes duplicates and sorts, so the list sent to the client has a
                // stable order.
                envs.add(r.substring(0,index));
            }
            String[] envArray = new String[envs.size()];
            envs.toArray(envArray);
            return envArray;
        }

        /**
         * Replaces the session's roles with those of one environment, without the prefix; the
         * caller saves the session with setSession afterwards.
         */
        protected boolean setSessionEnv(UamsSession session, String envname)
        throws UamsException
        {
            Enumeration origRoles = session.getRoles();
            // Roles are copied to a list first so the removals below work on a fixed snapshot.
            List ll = new ArrayList();
            while(origRoles.hasMoreElements())
                ll.add(origRoles.nextElement());

            ListIterator iterator = ll.listIterator();
            while(iterator.hasNext())
            {
                String r = (String)(iterator.next());
                session.removeRole(r);
            }

            // The same iterator now sits past the end, so walking backwards revisits every
            // original role and re-adds matching ones in reverse order.
            while(iterator.hasPrevious())
            {
                String r = (String)(iterator.previous());
                // Both checks stop a name that merely shares the prefix from matching. For env
                // "prod", "prod@admin" becomes "admin", while "production@x" fails because its
                // fifth character is 'u'. Roles of other environments and roles without a prefix
                // are dropped.
                if(r.startsWith(envname) && r.length() > envname.length())
                {
                    if(r.charAt(envname.length())==ENV_TO_ROLE_DELIMITER)
                    {
                        session.addRole(r.substring(envname.length()+1));
                    }
                }
            }
            return true;
        } // end setSessionEnv

        /**
         * Has an empty body; ReportSuccessLoginStep calls the base class's two-argument
         * reportSuccessLogin directly.
         */
        protected void reportSuccessLogin(String ticket)
        {
        } // end reportSuccessLogin

        protected void reportFailedLogin(UamsLoginContext ctx, UamsLoginInputData indata)
        {
        } // end reportFailedLogin

        /**
         * Performs no lookup and returns an empty table; the profile returned after environment
         * selection comes from profileService in SetEnvStep.
         */
        protected Hashtable createProfile(String ticket)
        throws UamsException
        {
            return new Hashtable();
        } // end createProfile

        /**
         * Logs a LOGIN_FAILURE event and closes the session named by ctx, filling the user name
         * and client host from that session when indata lacks them. Either part may fail without
         * stopping the other, and nothing is thrown to the caller.
         */
        protected void handleFailedLogin(UamsLoginContext ctx, UamsLoginInputData indata)
        {
            String ticket = (ctx == null) ? null : ctx.getTicket();
            long status = (ctx == null) ? 0: ctx.getUserStatus();

            UamsSession session = null;

            // A missing or expired session just leaves the fallbacks below empty.
            try
            {
                if(ticket != null)
                    session = sessionService.getSession(m_secret, ticket);
            }
            catch(Exception e)
            {
                session = null;
            }

            String username =  (indata == null) ? null : indata.getName();
            if(username == null && session != null)
                username = session.getUserName();

            String ipAddress  =(indata == null) ? null : indata.getClientHost();
            if(ipAddress==null && session != null)
                ipAddress = (String)(session.getProperty("clientHost"));


            String accessPointHost = (indata == null) ? null : indata.getAccessPointHost();
            if(ipAddress==null && session != null)
                ipAddress = (String)(session.getProperty("clientHost"));


            String targetInfo =  "target=";
            if(indata != null && indata.getTarget() != null)
                targetInfo +=indata.getTarget();
            else targetInfo += "Null";


            try
            {
                // A ticketless context is reported as "N/A", and the status falls back to 0 when
                // there is no context.
                if(logEvents != null)
                    logEvents.reportLOGIN_FAILUREEvent ("UAMS", (ticket == null) ? "N/A" : ticket,
                            "UAMS", accessPointHost,
                            ipAddress,
                            "", status,
                            username);

            }
            catch(Exception e)
            {
                System.out.println(" << UAMS >> failed to report : "+e);
                e.printStackTrace();
            }

            // Closing is attempted even if reporting failed, and errors from it are ignored.
            try
            {
                if(ticket != null)
                    sessionService.closeSession(m_secret, ticket);
            }
            catch(Exception e2)
            {
            }
        } // end handleFailedLogin



        /**
         * Runs the base login and, when it completes, records a non-empty appId from the input
         * table as a session property, which SetEnvStep later uses to load the application
         * profile.
         */
        protected class SuperLoginStep extends LoginReqHnd
        {
            protected SuperLoginStep()
            {
            }

            public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData indata)
            {
                UamsSession session = null;
                UamsLoginSPResponse slr = ACMLoginSP.super.login(ctx, indata);
                if(slr.getLoginCtx().getStatus() == UamsLoginContext.COMPLETE)
                {
                    try
                    {
                        Hashtable data = indata.getIndata();
                        if(data == null)
                            return slr;
                        String appId = (String)data.get("appId");
                        if(appId == null || "".equals(appId))
                            return slr;

                        String ticket = slr.getLoginCtx().getTicket();
                        session = sessionService.getSession(m_secret, ticket);

                        session.setProperty("appId", appId);
                        // The property is set on a fetched session object, so it is written back
                        // with setSession.
                        sessionService.setSession(m_secret, session);
                    }
                    catch(Exception e)
                    {
                        // An error while storing appId fails the whole login, even though the base
                        // login had completed.
                        System.out.println("FAILED : "+e);
                        e.printStackTrace();
                        return new SPResponse( LoginContext.FAILURE_CTX,
                                new FailureReason(e) );
                    }
                }
                return slr;
            }
        } // end SuperLoginStep


        /**
         * Marks the session as waiting for an environment and answers CONTINUE_NEEDED with the
         * environments the user's roles allow.
         */
        protected class EnvListStep extends LoginReqHnd
        {
            protected EnvListStep()
            {
            }

            public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData indata)
            {
                UamsSession session = null;
                String ticket = null;

                try
                {
                    ticket = ctx.getTicket();
                    session = sessionService.getSession(m_secret, ticket);
                    // The flag is saved before the list is built, so isValid rejects this ticket
                    // until SetEnvStep clears the flag.
                    session.setFlags(4L);

                    sessionService.setSession(m_secret, session);

                    String[] envs = getUserLEnvironments(ctx,indata);

                    // A rejected context makes login log the failure and close the session.
                    if(envs==null || envs.length==0)
                        return new SPResponse( SPResponse.DEFAULT_REJECTED.getLoginCtx(),
                                               new NoEnvironmentsAvailableReason() );

                    // Keeps the same ticket and profile so the client can return with its choice
                    // against this session.
                    UamsLoginContext outctx =
                            new LoginContext( UamsLoginContext.CONTINUE_NEEDED,
                                    ctx.getAuthLevel(),
                                    ctx.getUserStatus(),
                                    ticket, ctx.getProfile());

                    return new SPResponse(outctx, new EnvironmentsAdditionalData(envs));
                }
                catch(Exception e)
                {
                    System.out.println("FAILED: "+e);
                    e.printStackTrace();
                    // The session is closed here on error; login's failure handling then closes it
                    // again through the earlier ticketed context, and errors from that are
                    // ignored.
                    try
                    {
                        sessionService.closeSession(m_secret, ticket);
                    }
                    catch(Exception ee)
                    {
                    }
                    return new SPResponse( LoginContext.FAILURE_CTX, new FailureReason(e) );
                }
            } // end login
        } // end EnvListStep


        /**
         * Applies the chosen environment to the session and completes the login with the user's
         * profile.
         */
        protected class SetEnvStep extends LoginReqHnd
        {
            protected SetEnvStep()
            {
            }

            public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData indata)
            {
                String ticket = ctx.getTicket();
                ACMLogicEnvironment lenv;

                UamsLoginSPResponse ret = null;

                UamsSession session = null;
                String envName = null;
                try
                {
                    session = sessionService.getSession(m_secret, ticket);
                    // nextStep only sends a request here when the input table holds the selected
                    // environment key.
                    envName = (String)indata.getIndata().get(
                        EnvironmentAdditionalData.SELECTED_USER_ENV_KEY);

                    try
                    {
                        // An environment unknown to the storage service is rejected with its name.
                        lenv = (ACMLogicEnvironment)lenvManager.getObject(m_secret,envName);
                    }
                    catch(UamsNotFoundException ue)
                    {
                        ret = new SPResponse(SPResponse.DEFAULT_REJECTED.getLoginCtx(),
                            new InvalidLogicalEnvReason(envName));
                        return ret;
                    }

                    // The name is checked against the stored prefixed roles before setSessionEnv
                    // strips them. A name that exists in storage but is not among the user's
                    // environments is refused.
                    String[] roles = getUserLEnvironments(ctx,indata);
                    boolean ok = false;
                    for(int i=0, ln=roles.length; i<ln; i++)
                    {
                        if(roles[i].equals(envName))
                        {
                            ok = true;
                            break;
                        }
                    }

                    if(! ok)
                    {
                        ret = new SPResponse(SPResponse.DEFAULT_REJECTED.getLoginCtx(),
                                              new NoEnvironmentsAvailableReason());
                        return ret;
                    }

                    boolean envSet = setSessionEnv(session, envName);
                    if(! envSet)
                    {
                        ret = new SPResponse( SPResponse.DEFAULT_REJECTED.getLoginCtx(),
                                new InvalidLogicalEnvReason(envName));
                        return ret;
                    }

                    // The waiting flag is cleared only after the roles are narrowed, and origBE
                    // and BE both start as the environment's business entity. The save below keeps
                    // the narrowed roles and properties for later requests.
                    session.clearFlags(4L);
                    session.setProperty("Env", envName);
                    session.setProperty("origBE", lenv.getBusinessEntity());
                    session.setProperty("BE", lenv.getBusinessEntity());

                    sessionService.setSession(m_secret, session);

                    // appId is present when SuperLoginStep stored one, and it selects an
                    // application-specific profile.
                    String appId = (String)session.getProperty("appId");

                    Hashtable profile = (appId==null) ? profileService.getProfile(ticket) :
                                                            profileService.getProfile(ticket, appId);

                    String domain = (String)session.getProperty("userDomain");
                    String userName = session.getUserName();
                    UamsUser aUser = fetchUser(userName, domain);
                    long _flags = aUser.flagsToLong();
                    // account expiration flag
                    if( (_flags & 8L) != 0L )
                    {
                        // The profile is created here only when an expiration entry must be added
                        // to it.
                        if(profile==null)
                            profile = new Hashtable();
                        long t = aUser.getExpiration();
                        profile.put( "accExpiration", new Long(t));
                    }
                    // credential expiration flag
                    if( (_flags & 0x400L) != 0L )
                    {
                        if(profile == null)
                            profile = new Hashtable();
                        UamsCredential cred = aUser.getCredentials();
                        if(cred instanceof UamsExpirable)
                        {
                            long t = ((UamsExpirableCredential)cred).getExpiration();
                            profile.put("credExpiration", new Long(t));
                        }
                    }

                    // The returned context keeps the auth level, user status and ticket, and
                    // carries the profile with any expiration entries.
                    ret = new SPResponse( new LoginContext( UamsLoginContext.COMPLETE,
                                                            ctx.getAuthLevel(),
                                                            ctx.getUserStatus(),
                                                            ticket,
                                                            profile) );
                }
                catch(Exception e)
                {
                    System.out.println("failed: "+e);
                    e.printStackTrace();
                    ret = new SPResponse(LoginContext.FAILURE_CTX, new FailureReason(e));
                }
                finally
                {
                    // Runs on every exit path, including the early returns, so each refused or
                    // failed selection is logged when the ACM bundle exists and the session was
                    // fetched.
                    if(ret.getLoginCtx().getStatus() != UamsLoginContext.COMPLETE &&
                            acmLogEvents != null)
                    {
                        try
                        {
                            if(session!=null)
                                acmLogEvents.reportLOGIC_ENV_SET_FAILUREEvent(session.getUserName(),
                                        envName, ticket);
                        }
                        catch(Exception e)
                        {
                            System.out.println(" << UAMS >> failed to report : "+e);
                            e.printStackTrace();
                        }
                    }
                }

                return ret;

            } // end login
        } // end SetEnvStep

        /**
         * Runs the configured session constraints on the session; a violation rejects the login
         * with the constraint that fired and its data.
         */
        protected class ConstraintsStep extends LoginReqHnd
        {
            protected ConstraintsStep()
            {
            }

            public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData indata)
            {
                String ticket = ctx.getTicket();
                UamsSession session = null;
                try
                {
                    session = sessionService.getSession(m_secret, ticket);
                }
                catch(Exception e)
                {
                    System.out.println(" Failed to get session : "+e);
                    e.printStackTrace();
                    // This rejection carries no reason; login then logs the failure and closes the
                    // session.
                    return SPResponse.DEFAULT_REJECTED;
                }

                try
                {
                    if(constrSrv != null)
                        constrSrv.runOn(session, null);
                    // With no constraints service, the context passes unchanged, so the login
                    // stays COMPLETE.
                    return new SPResponse(ctx);
                }
                catch(SessionConstraintViolationException sex)
                {
                    return new SPResponse( SPResponse.DEFAULT_REJECTED.getLoginCtx(),
                                           new ACMConstraintReason( sex.getFiredConstraint(),
                                                                    sex.getRelevantData() ));
                }
                catch(Exception e)
                {
                    System.out.println("FAILED: "+e);
                    e.printStackTrace();
                    return new SPResponse(LoginContext.FAILURE_CTX,
                                          new FailureReason(e));
                }
            }
        } // end ConstraintsStep

        /**
         * Final step: performs the base success report, then logs the chosen environment.
         * Reporting errors never change the result, which passes ctx through.
         */
        protected class ReportSuccessLoginStep extends LoginReqHnd
        {
            protected ReportSuccessLoginStep()
            {
            }

            public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData indata)
            {
                String ticket = ctx.getTicket();
                ACMLoginSP.super.reportSuccessLogin(ticket, indata);
                UamsSession session = null;

                try
                {
                    session = sessionService.getSession(m_secret, ticket);
                    String userName = session.getUserName();
                    // Env was set by SetEnvStep earlier in the same run.
                    String environment = (String)session.getProperty("Env");

                    if(acmLogEvents != null)
                    {
                        acmLogEvents.reportLOGIC_ENV_SET_SUCCESSEvent(userName, environment, ticket);
                    }
                }
                catch(Exception e)
                {
                    System.out.println(" << UAMS >> failed to report : "+e);
                    e.printStackTrace();
                }

                return new SPResponse(ctx);
            }
        } // end ReportSuccessLoginStep


        /**
         * Each handler takes the current context and input, and returns a response whose context
         * nextStep inspects.
         */
        protected abstract class LoginReqHnd
        {
            public abstract UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData indata);
        } // end LoginReqHnd

    } // end ACMLoginSP

} // end ACMLoginSPModule
