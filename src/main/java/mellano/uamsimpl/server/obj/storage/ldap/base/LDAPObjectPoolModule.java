package mellano.uamsimpl.server.obj.storage.ldap.base;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.storage.ldap.base.LDAPConnectionPool;

import java.util.Properties;

import javax.naming.Context;

/**
 * Base module for building LDAP storage components
 */
public class LDAPObjectPoolModule extends UamsAbstractModule
{

	public static final String BASE_CONTEXT = "ldap.base.context";
	public static final String LDAP_VERSION = "java.naming.ldap.version";

	protected Pool m_pool = null;

	public LDAPObjectPoolModule()
	{
	}

	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties cfg) throws UamsOperationException
	{
		m_pool = new Pool();

		Properties poolProps = new Properties();

		String value = null;

		if ((value = cfg.getString("ldap.context.factory", "com.sun.jndi.ldap.LdapCtxFactory")) != null)
		{
			poolProps.put(Context.INITIAL_CONTEXT_FACTORY, value);
		}
		
		// value keeps the base context until the next getString call. The URL append below must
		// stay before any later reuse of value.
		if ((value = cfg.getString("ldap.manager.base.context", "o=example,c=il")) != null)
		{
			// the base context is not passed in the URL; it is stored separately
			// and appended to the eventual base url.
			poolProps.put(BASE_CONTEXT, value);
		}
		
		String urlString = cfg.getString("ldap.manager.provider.url", "ldap://localhost:389/");
		String urlServer = cfg.getString("ldap.manager.provider.server", "localhost");
		String urlPort = cfg.getString("ldap.manager.provider.port", "389");
		
		String provValue = buildProviderURL(urlString, urlServer, urlPort);
		// now append the base context to the url
		provValue = provValue + value;
		
		poolProps.put(Context.PROVIDER_URL, provValue);
		
		// Stored under the JNDI LDAP provider's version property.
		if ((value = cfg.getString("ldap.naming.version", "3")) != null)
		{
			poolProps.put(LDAP_VERSION, value);
		}
		
		if ((value = cfg.getString("ldap.naming.referral", "follow")) != null)
		{
			poolProps.put(Context.REFERRAL, value);
		}

		if ((value = cfg.getString("ldap.manager.security.authentication", "simple")) != null)
		{
			poolProps.put(Context.SECURITY_AUTHENTICATION, value);
		}

		if ((value = cfg.getString("ldap.manager.dn", "cn=manager")) != null)
		{
			poolProps.put(Context.SECURITY_PRINCIPAL, value);
		}

		if ((value = cfg.getString("ldap.manager.password", "manager")) != null)
		{
			poolProps.put(Context.SECURITY_CREDENTIALS, value);
		}

		// The pool is initialised only after every property is assembled.
		m_pool.init(poolProps);
	}

	/**
	 * Builds the provider URL from its parts.
	 * If the provider url is not empty,
	 * makes sure that the URL ends with a slash ('/')
	 * Otherwise constructs the URL from the server and the port
	 */
	protected static String buildProviderURL(String urlString, String server, String port)
	{
		String url = null;

		if(urlString.equals(""))
		{
			url = "ldap://" + server + ":" + port + "/";
		}
		else
		{
			url = urlString;
			if(!url.endsWith("/"))
			{
				url = url + "/";
			}
		}

		return url;
	}

	public void terminate() throws UamsOperationException
	{
		m_pool = null;
	}

	public UamsService getService()
	{
		return m_pool;
	}

	/**
	 * Lets the connection pool be published through getService as a UamsService.
	 */
	protected class Pool extends LDAPConnectionPool implements UamsService
	{
		protected void init(Properties properties)
		{
			super.init(properties);
		}
	}
}
