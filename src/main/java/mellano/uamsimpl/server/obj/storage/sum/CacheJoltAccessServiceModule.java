/*
 * Wraps another JOLT access service, found by name during init, with an LRU cache keyed by service
 * name and data-set id. init reads the cache size and TTL, builds the LRUTable, resolves the
 * delegate and only then creates the inner service object that getService returns. terminate
 * clears and drops both the cache and the delegate. Calls whose input is cacheable consult the
 * cache first and reach the delegate only on a miss, storing the fresh result, while other calls
 * always go straight to the delegate.
 */
package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.trace.UamsTraceModule;

/**
 * The cache JOLT access service module class.
 */
public class CacheJoltAccessServiceModule extends UamsTraceModule
{
	/**
	 * JOLT access property.
	 */
	public static final String PN_JOLT_ACCESS = "jolt.access";
	/**
	 * Cache size property.
	 */
	public static final String PN_CACHE_SIZE = "cache.size";
	/**
	 * Cache TTL property.
	 */
	public static final String PN_CACHE_TTL = "cache.ttl";

        /**
         * Default cache size.
         */
        public static final int DEFAULT_CACHE_SIZE = 2000;
        /**
         * Default cache TTL.
         */
        public static final int DEFAULT_CACHE_TTL = 900;

	/**
	 * Holds JoltResult values wrapped in CacheResult; it is built in init and set to null by
	 * terminate, so it is usable only between those two calls.
	 */
	protected LRUTable m_cache = null;
	protected JoltAccessService joltAccess;
	protected int cacheSize, TTL;

	protected UamsService m_service = null;

	public UamsModuleDescriptor introduce()
	{
    	return null;
	}

	public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException
	{
		super.init(context, properties);

		// Unset properties fall back to the defaults, e.g. 2000 entries and a TTL of 900, in
		// whatever unit LRUTable applies.
		TTL = properties.getInt(PN_CACHE_TTL, DEFAULT_CACHE_TTL);
		cacheSize = properties.getInt(PN_CACHE_SIZE, DEFAULT_CACHE_SIZE);
		m_cache = new LRUTable(cacheSize, TTL);

		// A missing property or an unresolved lookup fails init with a configuration error before
		// the service object is created.
		String jolt = properties.getString(PN_JOLT_ACCESS, null);
		if(jolt == null)
			throw new UamsConfigurationException("Service " + PN_JOLT_ACCESS + " was not configured.");
		joltAccess = (JoltAccessService)context.lookup(jolt);
		if(joltAccess == null)
			throw new UamsConfigurationException("Service " + jolt + " was not found.");

		// Created last, so getService returns null until init has finished.
		m_service = createService();
	}

	public void terminate() throws UamsOperationException
	{
		m_cache.clear();
		m_cache = null;
		joltAccess =null;
	}

	public UamsService getService()
	{
		return m_service;
	}

	private UamsService createService()
	{
		return new CacheJoltAccessServiceImpl();
	}

	protected class CacheJoltAccessServiceImpl implements JoltAccessService
	{
		/**
		 * Call JOLT service.
		 *
		 * @param name		service name
		 * @param input		JOLT data set
		 * @return			JOLT result
		 * @throws UamsOperationException on error
		 */
		public JoltResult callService(String name, JoltDataSet input)
			throws UamsOperationException
		{
                        // The inherited active check runs before any cache lookup or delegate
                        // call.
                        activeCheck();

			JoltResult result = null;

			// Only cacheable inputs touch the cache; all others are passed through and never
			// stored.
			if(input.isCacheable())
			{	
				Object key = createKey(name, input);
				CacheResult cr = m_cache.get(key);
				result = (cr != null) ? (JoltResult)cr.getObject() : null;

			    // If this is not cache return, or it is invalid/expired:
			    if (result == null)
			    {
					// The delegate's result is stored even if it is null; a delegate exception
					// propagates and leaves the cache unchanged.
					result = joltAccess.callService(name,input);
					m_cache.put(key,result);
                }
            } else
				result = joltAccess.callService(name,input);
			return result;
		}

		protected Object createKey(String name, JoltDataSet input)
		{
			// Joins the service name and data-set id with a slash, e.g. name QRY and id 42 give
			// QRY/42, so inputs with equal ids share one entry whatever else they contain.
			return name +"/" + input.getId();
		}

       	}// end of CacheJoltAccessServiceImpl
       	
} // class CacheJoltAccessServiceModule
