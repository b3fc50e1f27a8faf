package mellano.uamsimpl.server.login.step.props;

import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.UamsPropertiesReaderImpl;

import java.util.Hashtable;

/**
 * Publishes the login input to later steps as a properties reader stored under "login.props".
 */
public class LoginPropsStepModule extends AbstractStepModule
{

    /**
     * Creates LoginPropsStep module.
     *
     * @return new instance of LoginPropsStep
     */
    protected UamsService createService()
    {
        return new LoginPropsStep();
    }


    /**
     * This service deployed LoginPropsStepModule .
     * Creates hashtable and put input data in it.
     *
     * <p>Please override populateData method to change
     * content of this hashtable.
     *
     */
    protected class LoginPropsStep extends AbstractStep
    {
        /**
         * Calls <code>AbstractStep</code> constructor
         */
        protected LoginPropsStep()
        {
        }



        /**
         * Creates hashtable and adds UamsPropertiesReaderImpl
         * constructed for that table to shared state using
         * DataKey "login.props".
         * <p> This method overrides login method of AbstractStep.
         *
         * @param context StepLoginContext
         * @param indata UamsLoginInputData
         *
         * @return UamsLoginSPResponse
         */
         public UamsLoginSPResponse login(StepLoginContext context,
                                          UamsLoginInputData  indata)
         {
             // A new table is made for each login, so no content is shared between logins.
             Hashtable hash = new Hashtable();
             // The table is filled before the reader is built. Subclasses change its content by
             // overriding populateData.
             populateData(hash, context, indata);
             UamsPropertiesReaderImpl reader = new UamsPropertiesReaderImpl(hash);
             Hashtable sharedState = getSharedState(context);
             // Replaces any earlier "login.props" entry in the shared state.
             sharedState.put("login.props", reader);

             // The outcome and status come from AbstractStep.login. This step only adds shared
             // state.
             return super.login(context, indata);
         }





        /**
         * Populate data into hashtable. Keys "InDataKey" and "ComArea"
         * are used.
         *
         * @param table Hashtable
         * @param context StepLoginContext
         * @param indata UamsLoginInputData
         */
        protected void populateData(Hashtable table,
                                    StepLoginContext context,
                                    UamsLoginInputData  indata)
        {
            table.put("InDataKey", indata);
            // Each login gets its own empty ComArea table.
            table.put("ComArea",   new Hashtable());
        }
    }
}
