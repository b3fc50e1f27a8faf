package mellano.uamsimpl.server.login.step.init;

import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;

import java.util.Hashtable;

/**
 * Starts a fresh step context and seeds the shared state that later steps, such as the log step,
 * read.
 */
public class InitStepModule extends AbstractStepModule
{
    /**
     * Returns UamsService instance.
     *
     * @return new instance of InitStep
     */
    protected UamsService createService()
    {
        return new InitStep();
    }






    /**
     * Service class for InitStepModule module
     *
     */
    protected class InitStep extends AbstractStepModule.AbstractStep
    {
        /**
         * Constructs new InitStep
         */
        protected InitStep()
        {
        }



        /**
         * Creates new step login context and put login name, target,
         * client host and access host into shared state.
         * Method always returns UamsLoginSPResponse with status 1.
         *
         * @param context StepLoginContext
         * @param indata UamsLoginInputData
         *
         * @return UamsLoginSPResponse
         */
        public UamsLoginSPResponse login(StepLoginContext context,
                                         UamsLoginInputData   indata)
        {
            // The incoming context is ignored, so nothing from it carries over into this login.
            StepLoginContext newcontext = new StepLoginContext();
            // An empty profile from the start: a servlet login (ServletLoginModule) keeps in it the
            // reason of a refusal and the data of a pending round.
            setProfile(newcontext, new Hashtable());
            Hashtable map = getSharedState(newcontext);
            map.put("login.username",    indata.getName());
            // Hashtable rejects null values, so the optional target and host fields are stored as
            // empty strings instead.
            map.put("login.target",
                    indata.getTarget() != null ? indata.getTarget() : "");
            map.put("login.client.host",
                    indata.getClientHost() != null?indata.getClientHost() : "");
            map.put("login.access.host",
                    indata.getAccessPointHost() != null ?
                    indata.getAccessPointHost() : "");
            // Always status 1, because this step has no failure path of its own.
            return new SPResponse(setStatus(newcontext, UamsLoginContext.COMPLETE), null);
        }
    }
}
