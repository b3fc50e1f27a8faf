/*
 * Login step that checks whether the environment the user picked at login exists in the logical
 * environment manager. init resolves that manager by its configured name, and terminate releases
 * it. login reads the selected environment from the input data under SELECTED_USER_ENV_KEY and
 * asks the manager for that object. A not-found result rejects the login with an InvalidEnvReason
 * naming the environment. Any other UamsException is logged and ends in FAILURE, and a successful
 * lookup passes control to the base step's login.
 */
package mellano.uamsx.acm.server.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.InvalidEnvReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

/**
 * The env verification step module.
 */
public class LEnvVerifierStepModule extends AbstractStepModule
{
    /**
     * Configuration key whose value names the logical environment manager service.
     */
    public static final String PN_LENV_MANAGER = "lenv.manager";

    /** The logical environment manager. */
    protected UamsObjectManager  lenvManager = null;
    protected Object m_session = null;

    /**
     * {@inheritDoc}
     */
    public void init(UamsModuleManagmentContext aCtx, UamsConfigProperties aConfig)
            throws UamsOperationException
    {
        super.init(aCtx, aConfig);
        // Both a missing key and an unresolvable service name throw UamsConfigurationException.
        String umSvcName = aConfig.getString(PN_LENV_MANAGER, null);
        if( umSvcName == null )
            throw new UamsConfigurationException("Logical environment manager service not configured : "
                + PN_LENV_MANAGER);

        lenvManager = (UamsObjectManager) aCtx.lookup(umSvcName);
        if( lenvManager == null )
            throw new UamsConfigurationException("Logical environment manager service " +
                umSvcName + " was not found.");
    }

    protected UamsService createService()
    {
        return new LEnvVerifierStep();
    }

    /**
     * {@inheritDoc}
     */
    public void terminate()
            throws UamsOperationException
    {
        super.terminate();
        // The reference is dropped after the base terminate, so init has to run again before login
        // can use the manager.
        lenvManager = null;
    }

    /**
     * The actual environment verification.
     */
    protected class LEnvVerifierStep extends AbstractStep
    {
        protected LEnvVerifierStep() { super(); }

        /**
         * Verifies the selected environment vs. the log.environment repository.
         */
        public UamsLoginSPResponse login(StepLoginContext aCtx, UamsLoginInputData aData)
        {
            /*
             * The selected environment.
             */
            String selectedEnv = (String) aData.getIndata().get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY);

            // The object the lookup returns is discarded; only whether it throws matters.
            try
            {
                // Call the 'getObject'so if the user has invalid logical environment,
                // an exception will be thrown and the login will stop here.
                lenvManager.getObject(m_session, selectedEnv);
            }
            catch( UamsNotFoundException ex )
            {
                // status 4: input data incomplete
                return new SPResponse(setStatus(aCtx, UamsLoginContext.REJECTED),
                                        new InvalidEnvReason(selectedEnv));
            }
            catch( UamsException ex )
            {
                // The log entry records the user name and the method so a failed lookup can be
                // traced to one login.
                DebugLog.log(aData.getName(), this.getClass().getName(), "login()", " FAILURE : " + ex);
                // status 3: failure
                return new SPResponse(setStatus(aCtx, UamsLoginContext.FAILURE), ex);
            }

            // Reached only when the lookup succeeded; the base step's login then produces the
            // response.
            return super.login(aCtx, aData);
        }
    }
}
