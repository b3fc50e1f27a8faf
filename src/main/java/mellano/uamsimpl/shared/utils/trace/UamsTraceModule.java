package mellano.uamsimpl.shared.utils.trace;

import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * abstract module which have trace capability.
 */

public abstract class UamsTraceModule extends UamsAbstractModule {

    /** property name for trace flag */
    public static final String PN_TRACE = "trace";

    /** default value for trace flag */
    public static final boolean DEFAULT_TRACE = false;

    /** boolean flag which tells user whether he should trace */
    protected boolean toTrace = false;


    /**
     * Reads the trace flag from the module properties.
     *
     * @param ctx   UamsModuleManagmentContext
     * @param props UamsConfigProperties
     * @throws mellano.uams.UamsOperationException in case of failure.
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
        toTrace = props.getBoolean(PN_TRACE, DEFAULT_TRACE);
    }

}
