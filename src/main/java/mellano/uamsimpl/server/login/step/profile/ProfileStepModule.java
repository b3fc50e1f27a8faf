package mellano.uamsimpl.server.login.step.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;

/**
 * Fetches the user's profile for the current ticket and attaches it to the step context.
 */
public class ProfileStepModule extends AbstractStepModule
{
    /**
     * Name of property that looks in the profile service in the configuration file.
     *
     */
    public static final String PN_PROFILE_SERVICE = "profile.service";


    /**
     * Resolved in init, which throws rather than leave it null.
     */
    protected UamsProfileService profileService = null;


    /**
     * Module inititialization.
     * Looks up the profile service.
     *
     * @param mctx instance of UamsModuleManagmentContext
     * @param cprop instance of UamsConfigProperties
     *
     * @throws UamsOperationException if the module initialization fails
     * @throws UamsConfigurationException if the profile service is not
     *         configured or not found
     */
    public void init(UamsModuleManagmentContext mctx,
                     UamsConfigProperties       cprop)
        throws UamsOperationException
    {
        super.init(mctx, cprop);

        String sname = cprop.getString(PN_PROFILE_SERVICE, null);
        if( sname == null )
            throw new UamsConfigurationException(
                "Profile service not configured : " + PN_PROFILE_SERVICE);

        // A lookup that returns null is reported as a configuration error, the same type as a
        // missing property.
        profileService = (UamsProfileService)mctx.lookup(sname);
        if( profileService == null )
            throw new UamsConfigurationException(
                "Profile service "+sname+" was not found.");
    }




    /**
     * Creates ProfileStep module.
     *
     * @return new instance of ProfileStep
     */
    protected UamsService createService()
    {
        return new ProfileStep();
    }



    /**
     * Profile step implementation class.
     *
     */
    protected class ProfileStep extends AbstractStep
    {
        /**
         * Calls <code>AbstractStep</code> constructor
         */
        protected ProfileStep()
        {
        }



        /**
         * Get users profile from User Profile service.
         *
         * @param context StepLoginContext
         * @param indata UamsLoginInputData
         *
         * @return UamsLoginSPResponse
         */
        public UamsLoginSPResponse login(StepLoginContext context,
                                         UamsLoginInputData   indata)
        {
            Hashtable result = null;
            try{
                // The profile is keyed by the ticket in the context, so an earlier step must
                // already have set it.
                result=profileService.getProfile(context.getTicket());
            }catch(UamsException exc){
                // The failure is logged and returned with status 3. setProfile is not called.
                DebugLog.log("NA", exc);
                return new SPResponse(
                    setStatus(context, UamsLoginContext.FAILURE),
                    exc);
            }
            // The user status is not changed here, so it keeps whatever an earlier step set. A
            // null result is passed to setProfile as is.
            return new SPResponse(setProfile(context, result), null);
        }
    }
}
