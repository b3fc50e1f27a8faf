package mellano.uamsimpl.server.ejb.wl7.providers;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import javax.security.auth.login.AppConfigurationEntry;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.AuthenticationProvider;
import weblogic.security.spi.IdentityAsserter;
import weblogic.security.spi.PrincipalValidator;
import weblogic.security.spi.SecurityProvider;
import weblogic.security.spi.SecurityServices;

/**
 * This provider delegates all calls to the UamsWLAuthenticationProvider
 * defined in UAMS. 
 * <TABLE WIDTH=667 BORDER=1 BORDERCOLOR="#000000" CELLPADDING=4
 * CELLSPACING=0>
 * <TBODY>
 * <TR> 
 * <TD WIDTH=19% VALIGN=TOP> 
 * <P ALIGN="RIGHT">Version</P>
 * </TD>
 * <TD WIDTH=81% VALIGN=TOP> 
 * <P>1.0</P>
 * </TD>
 * </TR>
 * </TBODY>
 * </TABLE>
 */
public final class UamsAuthenticationProviderImpl implements AuthenticationProvider
{
	/**
	 * Name of the UAMS service that receives every call to this provider.
	 */
	public static final String LN_AUTHENTICATION_PROVIDER =
		"UamsWLAuthenticationProvider";

	public static final String description =
		"Weblogic UAMS Authentication Provider."
			+ " This provider delegates all calls to the "
			+ "UamsWLAuthenticationProvider defined in UAMS.";
	public static final String version = "1.0";

	private AuthenticationProvider provider = null;

	/** 
	 * Initialize the provider
	 * @param mbean ProviderMBean for this Authentication Provider
	 * @param ss connection back to the security framework
	 */
	public void initialize(ProviderMBean mbean, SecurityServices ss)
	{

		try
		{
			// After the lookup, the service gets the same mbean and security services, so it is
			// set up as WebLogic set up this wrapper.
			provider =
				(AuthenticationProvider) UamsSystem.getService(
					null,
					LN_AUTHENTICATION_PROVIDER);
			((SecurityProvider) provider).initialize(mbean, ss);	
		}
		catch (UamsException e)
		{
			// A failed lookup is raised as InternalError carrying only the cause's message.
			throw new java.lang.InternalError(
				"<<UAMS>> : Failed to obtain UAMS Auhtentication provider : \n"
					+ e.getMessage());
		}
	}

	public String getDescription()
	{
		return description + "\nVersion " + version;
	}

	/**
	 * shutdown and the getters use provider without checks, so initialize must have succeeded
	 * first.
	 */
	public void shutdown()
	{
		((SecurityProvider) provider).shutdown();
	}

	public AppConfigurationEntry getLoginModuleConfiguration()
	{
		return provider.getLoginModuleConfiguration();
	}

	public AppConfigurationEntry getAssertionModuleConfiguration()
	{
		return provider.getAssertionModuleConfiguration();
	}

	public PrincipalValidator getPrincipalValidator()
	{
		return provider.getPrincipalValidator();
	}

	public IdentityAsserter getIdentityAsserter()
	{
		return provider.getIdentityAsserter();
	}

}
