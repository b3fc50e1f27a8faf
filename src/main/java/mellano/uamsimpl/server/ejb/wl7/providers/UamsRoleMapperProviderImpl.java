/*
 * Acts as a WebLogic role mapper and deployable role provider by looking up two UAMS services by
 * name and forwarding calls to them. initialize must run first: it resolves the mapper and then
 * the provider, and a failed lookup of either throws InternalError. Role queries go to the mapper,
 * while role deployment and removal go to the provider. shutdown reaches only the provider.
 */
package mellano.uamsimpl.server.ejb.wl7.providers;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.management.security.ProviderMBean;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.DeployableRoleProvider;
import weblogic.security.spi.Resource;
import weblogic.security.spi.RoleCreationException;
import weblogic.security.spi.RoleMapper;
import weblogic.security.spi.RoleRemovalException;
import weblogic.security.spi.SecurityProvider;
import weblogic.security.spi.SecurityServices;

/**
 * This provider delegates calls to the UamsWLRoleMapper and 
 * UamsWLRoleProvider defined in UAMS. 
 * <TABLE BORDER=1 BORDERCOLOR="#000000" CELLPADDING=4 CELLSPACING=0
 * WIDTH=667><TBODY>
 * <TR>
 * <TD VALIGN=TOP WIDTH=19%><P ALIGN="RIGHT">Version</P>
 * </TD>
 * <TD VALIGN=TOP WIDTH=81%><P>1.0</P>
 * </TD>
 * </TR>
 * </TBODY></TABLE>
 */
public class UamsRoleMapperProviderImpl implements
	DeployableRoleProvider,
	RoleMapper
{
	/**
	 * Service names passed to UamsSystem.getService in initialize.
	 */
	public static final String LN_WL_ROLE_MAPPER = "UamsWLRoleMapper";
	public static final String LN_WL_ROLE_PROVIDER = "UamsWLRoleProvider";

	public static final String description =
		"Weblogic UAMS Role Mapper Provider."
			+ " This provider delegates calls to the "
			+ "UamsWLRoleMapper and UamsWLRoleProvider defined in UAMS.";
	public static final String version = "1.0";

	/** 
	 * RoleMapper service of this provider
	 */
	protected RoleMapper m_mapper = null;
	/**
	 * Receives deployRole and undeployRole, and is the only service shut down.
	 */
	protected DeployableRoleProvider m_provider = null;

	/** 
	 * Initialize the provider
	 */
	public void initialize(ProviderMBean mbean, SecurityServices ss)
	{
		try
		{
			// Resolved before the provider, so a failure here throws before the provider lookup is
			// attempted.
			m_mapper =
				(RoleMapper) UamsSystem.getService(
					null,
					LN_WL_ROLE_MAPPER);
		}
		catch (UamsException e)
		{
			throw new java.lang.InternalError(
				"<<UAMS>> : Failed to obtain role mapper "
					+ LN_WL_ROLE_MAPPER
					+ " : \n"
					+ e.getMessage());
		}

		try
		{
			m_provider =
				(DeployableRoleProvider) UamsSystem.getService(
					null,
					LN_WL_ROLE_PROVIDER);
		}
		catch (UamsException e)
		{
			throw new java.lang.InternalError(
				"<<UAMS>> : Failed to obtain deplyable role provider "
					+ LN_WL_ROLE_PROVIDER
					+ " : \n"
					+ e.getMessage());
		}
	}

	public String getDescription()
	{
		return description + "\nVersion " + version;
	}

	/**
	 * Only the provider, cast to SecurityProvider, is shut down; the mapper gets no shutdown call
	 * here.
	 */
	public void shutdown()
	{
		((SecurityProvider) m_provider).shutdown();
	}

	public void deployRole(
		Resource res,
		String name,
		String[] arrPrincipals)
		throws RoleCreationException
	{
		// A provider that was never set, as before initialize, makes deployment a silent no-op
		// rather than an error.
		if (m_provider != null)
		{
			m_provider.deployRole(res, name, arrPrincipals);
		}
	}

	public void undeployRole(Resource res, String name)
		throws RoleRemovalException
	{
		if (m_provider != null)
		{
			m_provider.undeployRole(res, name);
		}
	}

	/**
	 * Hands out the UAMS mapper directly rather than this object, so getRoles calls through either
	 * route reach the same service.
	 */
	public RoleMapper getRoleMapper()
	{
		return m_mapper;
	}

	/** 
	 * Delegated funcion
	 */
	public Map getRoles(Subject subject, Resource res, ContextHandler handler)
	{
		// Unlike deployRole, this has no null check, so getRoles needs initialize to have run.
		return m_mapper.getRoles(subject, res, handler);
	}

}
