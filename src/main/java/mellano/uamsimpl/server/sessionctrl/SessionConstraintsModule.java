/*
 * Loads the session constraint classes named in configuration and offers a service that runs them
 * on a session. init must come first. It creates the service through the overridable createService
 * factory, builds each class by name with its no-argument constructor, lets initializable
 * constraints read the same context and configuration, and stores the constraints in list order.
 * The inner service reads that array on every call and applies each constraint whose applicability
 * check passes. terminate drops the service but keeps the constraints.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;

public class SessionConstraintsModule extends UamsAbstractModule {

    /*----------------------------------------------------------------
     *  constants and variables
     ----------------------------------------------------------------*/

    public static final String PN_CONSTRAINTS = "constraints.list";

    protected UamsService service = null;

    protected UamsSessionConstraint [] constraints = null;
    /*----------------------------------------------------------------
     *  methods
     ----------------------------------------------------------------*/

    public UamsModuleDescriptor introduce () {
        return (null);
    }

    public void init (UamsModuleManagmentContext mmctx, UamsConfigProperties config_ctx)
    throws  UamsOperationException
    {
        service = createService ();

        String [] s = config_ctx.getStringArray(PN_CONSTRAINTS, null);
        // A missing list gives an empty array, and runOn then does nothing.
        int jj = (s == null? 0 : s.length);
        constraints = new UamsSessionConstraint [jj];
        for (int ii=0; ii<jj; ++ii) {
            Object cc_i = null;
            // The cast sits inside the try, so a class that is not a UamsSessionConstraint is
            // reported like a load failure and stops init; constraints later in the list are then
            // not loaded.
            try { cc_i = (UamsSessionConstraint)Class.forName (s [ii]).newInstance(); }
            catch (Exception eee) {
                String ss = "failed to load constraint : " + s [ii] + " : " + eee;
                System.out.println (ss);
                eee.printStackTrace();
                throw (new UamsOperationException (UamsException.getNestedMessage(ss, eee)));
            }

            if (cc_i instanceof UamsInitializableSessionConstraint)
                ((UamsInitializableSessionConstraint)cc_i).init (mmctx, config_ctx);

            constraints [ii] = (UamsSessionConstraint)cc_i;
        }
    }

    public void terminate () throws UamsOperationException {
        service = null;
    }

    public UamsService getService () {
        return (service);
    }

    /**
     * factory method
     * derived modules may override it to create an alternative service implementation
     *
     */
    protected UamsService createService () {
        return (new ConstraintsService());
    }

    /**
     * Applies every configured constraint that is applicable to the session.
     */
    protected class ConstraintsService implements SessionConstraintsService {
        public void runOn (UamsSession session, UamsPropertiesReader props)
                                       throws SessionConstraintViolationException, UamsException
        {
            UamsSessionConstraint cnst = null;
            int jj = (constraints == null? 0 : constraints.length);

            for (int ii=0; ii<jj; ++ii) {
                cnst = constraints [ii];
                // A violation thrown by apply ends the loop, so constraints after it are not run
                // for this session.
                if (cnst.isApplicableOn(session, props))
                    cnst.apply(session, props);
            }
        }
    }
}
