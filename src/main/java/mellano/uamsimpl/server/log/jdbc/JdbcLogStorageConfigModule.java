/*
 * Module whose service is a JdbcLogStorageConfig built from this module's configuration.
 * JdbcLogModule looks such an object up by name to get its column layout.
 */
package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

public class JdbcLogStorageConfigModule extends UamsAbstractModule {
	protected UamsService service = null;

	/**
	 * Module introduction
	 */
	public UamsModuleDescriptor introduce() {
		return null;
	}

	/**
	 * Module initialization
	 */
	public void init(UamsModuleManagmentContext p_context,
			 		 UamsConfigProperties p_cfg) throws UamsOperationException {
		service = new JdbcLogStorageConfig(p_cfg);
	}

	/**
	 * Module termination
	 */
	public void terminate() throws UamsOperationException {
		// getService returns null before init and after terminate.
		service = null;
	}

	/**
	 * Getting service
	 */
	public UamsService getService() {
		return service;
	}
}
