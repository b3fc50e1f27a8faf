/*
 * Module that, on init, finds a ResourcePool under a configured name in the management context and
 * offers a service whose flag getters and setters all delegate to that pool. init must run before
 * the service is used, because the inner class reads the module's pool field on every call.
 * terminate clears both the pool and the service.
 */
package mellano.uamsimpl.shared.utils.pool;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.ResourcePool;

public class UamsPoolTraceHelperModule extends UamsAbstractModule {
	
	public static final String PN_RESOURCE_POOL = "res.pool";

	protected UamsService m_service = null;
	protected ResourcePool pool = null;

	public UamsModuleDescriptor introduce() {
		return null;
	}

	/**
	 * A missing res.pool property and a name the context cannot resolve both fail init with a
	 * configuration exception, before any service is created.
	 */
	public void init(UamsModuleManagmentContext ctx,
			UamsConfigProperties properties) throws UamsOperationException {
		String name = properties.getString(PN_RESOURCE_POOL, null);
		if (name == null)
			throw new UamsConfigurationException("Service " + PN_RESOURCE_POOL + " was not configured.");
		pool = (ResourcePool) ctx.lookup(name);
		if (pool == null)
			throw new UamsConfigurationException("Service " + name + " was not found.");
		m_service = createService();
	}

	public void terminate() throws UamsOperationException {
		m_service = null;
		pool = null;

	}

	public UamsService getService() {
		return m_service;
	}
	
	/**
	 * Overridable factory; init stores its result, and getService returns it.
	 */
	protected UamsService createService() {
		return new PoolTraceHelper();
	}

	protected class PoolTraceHelper implements UamsPoolTraceHelper {

		public boolean isRunQuiet() {
			return pool.isRunQuiet();
		}

		public void setRunQuiet(boolean value) {
			pool.setRunQuiet(value);
		}

		public boolean isTrackResources() {
			return pool.isTrackResources();
		}

		public void setTrackResources(boolean value) {
			pool.setTrackResources(value);
		}

		public boolean isTrackStack() {
			return pool.isTrackStack();
		}

		public void setTrackStack(boolean value) {
			pool.setTrackStack(value);
		}
		
	}

}
