/*
 * Exposes reading and writing of named attributes on live sessions, looked up by ticket through a
 * configured session control service. init must run first: it builds the service object and
 * resolves the session control service from "session_control.service", failing if the key is
 * missing or the lookup gives null. Each service call checks that the module is active, checks the
 * attribute name against a fixed deny list, then fetches the session by ticket. terminate drops
 * both references, so getService returns null afterwards.
 */
package mellano.uamsx.acm.server.services;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsx.acm.shared.services.SessionAttributesService;

public class SessionAttributesModule extends UamsAbstractModule
{
	public static final String PN_SESSION_CONTROLE_SERVICE = "session_control.service";

	protected UamsSessionCtrlService sessCtrlSrv = null;
	protected UamsService service = null;
	protected Object m_secret = null;

	public SessionAttributesModule()
	{
	}
	
	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException
	{
		// The service is built before configuration is checked, so it is already set even when
		// init then throws.
		service = createService();

		String value = props.getString(PN_SESSION_CONTROLE_SERVICE, null);
		if (value==null)
		{
			throw new UamsConfigurationException("not configured: "+PN_SESSION_CONTROLE_SERVICE);
		}
		sessCtrlSrv = (UamsSessionCtrlService)ctx.lookup(value);
		if (sessCtrlSrv==null)
		{
			throw new UamsOperationException("Session Control service not found: "+value);
		}
	}

	public void terminate() throws UamsOperationException
	{
		sessCtrlSrv = null;
		service = null;
	}

	public UamsService getService()
	{
		return service;
	}

	protected UamsService createService()
	{
		return new SessAttrService();
	}

	/**
	 * Service implementation class.
	 */
	protected class SessAttrService implements SessionAttributesService
	{
		/**
		 * Returns the previous value. A null value removes the attribute instead of storing null,
		 * by rewriting the whole property set. Example: setProperty(t, "lang", null) on a session
		 * holding lang=en returns "en" and leaves no lang key.
		 */
		public Object setProperty(String ticket, String name, Object value)
					throws UamsNotFoundException, UamsSecurityException, UamsIllegalArgumentException,
					UamsNotActiveException, UamsException
		{
			SessionAttributesModule.super.activeCheck();

			// Write rules are stricter than read rules: "origBE" can be read but never set.
			writeAccessibilityCheck(name);

			UamsPropertiesOwner obj = sessCtrlSrv.getSession(m_secret, ticket);

			Object oldValue = obj.getProperty(name);

			if (value != null)
			{
				obj.setProperty(name, value);
			}
			else
			{
				UamsProperties props = obj.getProperties();
				props.remove(name);
				obj.setProperties(props);
			}

			return oldValue;
		}

		public Object getProperty(String ticket, String name)
					throws UamsNotFoundException, UamsSecurityException, UamsIllegalArgumentException,
					UamsNotActiveException, UamsException
		{
			SessionAttributesModule.super.activeCheck();

			readAccessibilityCheck(name);

			Object obj = null;
			UamsSession session = sessCtrlSrv.getSession(m_secret, ticket);

			// userId is not read from the stored properties; it is answered from the session's
			// user name, the same key the user data profile handler writes.
			if(name.equals("userId"))
			{
				obj = session.getUserName();
			}
			else
			{
				obj = session.getProperty(name);
			}
			return obj;
		}

		public Object getProperty(String ticket, String name, Object defaultValue)
					throws UamsNotFoundException, UamsSecurityException, UamsIllegalArgumentException,
					UamsNotActiveException, UamsException
		{
			SessionAttributesModule.super.activeCheck();

			readAccessibilityCheck(name);

			Object obj = null;
			UamsSession session = sessCtrlSrv.getSession(m_secret, ticket);

			if(name.equals("userId"))
			{
				obj = session.getUserName();
			}
			else
			{
				// The default applies only to ordinary properties; userId always returns the user
				// name.
				obj = session.getProperty(name, defaultValue);
			}
			return obj;
		}

		protected void readAccessibilityCheck(String name) throws UamsIllegalArgumentException
		{
			if(!isAccessibleAtrribute(name))
			{
				throw new UamsIllegalArgumentException();
			}
		}

		protected void writeAccessibilityCheck(String name) throws UamsIllegalArgumentException
		{
			if(!isAccessibleAtrribute(name) || "origBE".equals(name))
			{
				throw new UamsIllegalArgumentException();
			}
		}

		/**
		 * Rejects null, the empty name and the four names userDomain, ticket, clientHost and
		 * accessHost; every other name passes.
		 */
		protected boolean isAccessibleAtrribute(String name)
		{
			if(name != null
				&& !name.equals("")
				&& !name.equals("userDomain")
				&& !name.equals("ticket")
				&& !name.equals("clientHost")
				&& !name.equals("accessHost")
				)
			{
				return true;
			}
			return false;
		}
	}
}
