/*
 * Wraps a dispatcher log service as a module. The dispatcher queues events and forwards them to
 * another log service, which is looked up by name in the management context. init reads the
 * required logger name, creates the service, sets its target and calls activate. activate starts
 * the consumer loop on a daemon thread. deactivate clears the service's run flag, so the loop
 * stops once its current iteration returns; terminate only drops the service and thread
 * references.
 */
package mellano.uamsimpl.server.log.dispatcher;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

public class DispatcherLogModule extends UamsAbstractModule implements UamsModule {

    protected DispatcherLogService    m_service = null;
    protected Thread                m_thread = null;

    public static final String PN_WRITER_LOGSERVICE_CLASS = "logger";

    public UamsModuleDescriptor introduce() {
        return null;
    }

    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
        // Without the logger property, init fails before any service or thread exists.
        String loggerName = props.getString(PN_WRITER_LOGSERVICE_CLASS,null);
        if(loggerName == null) {
        throw new UamsConfigurationException("From DispatcherLogModule: Logger not defined");
        }

        m_service = new MyDispatcherLogService(this);
        // The looked-up object must be a UamsLogService, or the cast throws ClassCastException.
        m_service.m_logService = (UamsLogService)ctx.lookup(loggerName);
        activate();
    }
    
    public void activate() throws UamsOperationException {
        super.activate();
        m_thread = new Thread(m_service);
        m_thread.setDaemon(true);
        m_thread.start();
    }

    public void terminate() throws UamsOperationException {
        m_service = null;
        m_thread = null;
    }

    public void deactivate() throws UamsOperationException {
        super.deactivate();
        m_service.toRun=false;
    }

    public UamsService getService() {
        return m_service;
    }

    protected static class MyDispatcherLogService extends DispatcherLogService {
    private final DispatcherLogModule module;
        /**
         * The base constructor calls this override instead of the base init, so only the queue is
         * created. The base version would also load a default target class and start its own
         * consumer thread; here the module sets the target and starts the thread itself.
         */
        protected void init() {
            m_list = new LogList();
        }
        protected MyDispatcherLogService(DispatcherLogModule module) {
            this.module = module;
        }
    }
}
