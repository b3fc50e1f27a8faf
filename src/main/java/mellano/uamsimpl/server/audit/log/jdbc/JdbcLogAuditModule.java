/*
 * Exposes JDBC-backed audit event reading as a module service. init builds a JdbcReader from the
 * configuration properties and then wraps it in an inner UamsAuditService, whose getAuditEvents
 * passes the filter and limit straight to the reader. The service and reader live in instance
 * fields that init sets and terminate clears, so getService returns null until init has completed.
 */
package mellano.uamsimpl.server.audit.log.jdbc;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.audit.UamsAuditService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * JdbcLogAudit Module
 *
 */
public class JdbcLogAuditModule extends UamsAbstractModule {

    protected UamsService service = null;
    protected JdbcReader reader = null;

    public UamsModuleDescriptor introduce() {
        return null;
    }

    /**
     * The reader is initialised before the service is created, so if reader.init throws,
     * createService is never reached and the service field keeps its previous value.
     */
    public void init (UamsModuleManagmentContext managementContext,
                      UamsConfigProperties properties)
            throws UamsOperationException {
        // create reader
        reader = new JdbcReader();
        // initialize reader and pass properties from configuration.
        reader.init(managementContext, properties);
        service = createService();
    }

    public void terminate ()
            throws UamsOperationException {
        service = null;
        reader = null;
    }

    /**
     * Returns service implementation.
     *
     * @return object implementing service interface
     */
    public UamsService getService() {
        return service;
    }

    /**
     * Create and configure JdbcLogAudit.
     */
    public UamsService createService() {
        return new UamsJdbcLogAudit();
    }


    /**
     * JdbcLogAudit implementation.
     */

    protected class UamsJdbcLogAudit implements UamsAuditService {

        public UamsEnumeration getAuditEvents (Object requestContext, String filter, long limit)
                throws UamsSecurityException, UamsOperationException {
            // The request context is ignored, and the enclosing module's reader field is read on
            // every call, so each call uses whatever reader init last stored.
            return reader.read(filter, limit);
        }
    }
}
