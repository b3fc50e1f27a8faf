/*
 * Login step that fetches the user's profile from a configured profile service and stores it in
 * the step login context. init resolves the profile service by its configured name. createService
 * supplies the inner ProfileStep, whose login calls getProfile with the context ticket and the
 * "appId" entry of the input data. A UamsException is logged and answered with a FAILURE status
 * plus the exception. Otherwise the result of setProfile is returned with no exception.
 */
package mellano.uamsx.acm.server.login.step;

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

public class ACMProfileStepModule extends AbstractStepModule
{
    public static final String PN_PROFILE_SERVICE = "profile.service";

    protected UamsProfileService profileService = null;

    public void init(UamsModuleManagmentContext aCtx,
            UamsConfigProperties aConfig) throws UamsOperationException
    {
        super.init(aCtx, aConfig);
        // Both a missing key and an unresolvable service name throw UamsConfigurationException
        // here.
        String pSvcName = aConfig.getString(PN_PROFILE_SERVICE, null);
        if(pSvcName == null)
            throw new UamsConfigurationException("Profile service not configured : " +
                PN_PROFILE_SERVICE);

        profileService = (UamsProfileService) aCtx.lookup(pSvcName);
        if(profileService == null)
            throw new UamsConfigurationException("Profile service " +
                pSvcName + " was not found.");
    }

    protected UamsService createService()
    {
        // Each call creates a new ProfileStep, and every instance reads the module's shared
        // profileService field.
        return new ProfileStep();
    }

    protected class ProfileStep extends AbstractStep
    {
        protected ProfileStep() { super(); }

        public UamsLoginSPResponse login(StepLoginContext aCtx, UamsLoginInputData aData)
        {
            Hashtable profile = null;
            try {
                    // "appId" comes from the input data map; if it is absent, null is passed on to
                    // the profile service as is.
                    profile = profileService.getProfile(aCtx.getTicket(),
                        (String) aData.getIndata().get("appId"));
            } catch( UamsException ex ) {
                DebugLog.log("NA", ex);
                // status 3: failure
                return new SPResponse(setStatus(aCtx, UamsLoginContext.FAILURE), ex);
            }
            // Unlike the other steps, this one does not call super.login; its response comes from
            // setProfile on the fetched table.
            return new SPResponse(setProfile(aCtx, profile), null);
        }
    }
}
