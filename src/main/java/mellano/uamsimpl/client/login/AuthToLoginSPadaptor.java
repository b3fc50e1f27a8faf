/*
 * Adapts a UamsLoginSP into an authentication service module. init finds the LoginSP named by
 * loginsp.service, records the local host name and reads the correction switch; the inner service
 * turns each authenticate call into a LoginInputData, forwards it to that LoginSP and maps the
 * returned login context onto an AuthContext. A multi-step login continues by passing the previous
 * AuthContext back in. terminate drops both the LoginSP and the service, so getService returns
 * null afterwards.
 */
package mellano.uamsimpl.client.login;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.AuthContext;

import java.net.InetAddress;
import java.util.Hashtable;

public class AuthToLoginSPadaptor extends UamsAbstractModule
{
	public static final String PN_APPLY_CORRECTION_FOR_CONT_NEED = "cont_needed.to.reject.conversion";
	protected boolean DEFAULT_APPLY_CORRECTION_FOR_CONT_NEED = true;


	protected String localHost;
	protected UamsLoginSP loginSP = null;
	/**
	 * Built by this field initializer during construction, so an overriding createService runs
	 * before any subclass constructor body; the inner service reads loginSP, localHost and the
	 * correction flag from this module at call time, so init must run first.
	 */
	protected UamsService service = createService();
	
	protected boolean applyContNeededCorrection;


	
	/**
	 * @see mellano.uams.UamsModule#introduce()
	 */
	public UamsModuleDescriptor introduce()
	{
		// TODO : have to describe this module (AuthToLoginSPadaptor)
		return null;
	}

	/* (non-Javadoc)
	 * @see mellano.uams.UamsModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException
	{
		String cfg_name = props.getString("loginsp.service", null);
		if (cfg_name == null)
			throw new UamsConfigurationException("not configured: loginsp.service");
		loginSP = (UamsLoginSP)ctx.lookup(cfg_name);
		if (loginSP == null)
			throw new UamsOperationException("LoginSP service not found: "+cfg_name);
		try
		{
			localHost = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			String msg = UamsException.getNestedMessage("failed: ", e);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}
		// An absent property falls back to DEFAULT_APPLY_CORRECTION_FOR_CONT_NEED, true by
		// default.
		applyContNeededCorrection = props.getBoolean(PN_APPLY_CORRECTION_FOR_CONT_NEED, DEFAULT_APPLY_CORRECTION_FOR_CONT_NEED);
	}

	/* (non-Javadoc)
	 * @see mellano.uams.UamsModule#terminate()
	 */
	public void terminate() throws UamsOperationException
	{
		loginSP = null;
		service = null;
	}



	/* (non-Javadoc)
	 * @see mellano.uams.module.UamsAbstractModule#getService()
	 */
	public UamsService getService()
	{
		return service;
	}
	
	protected UamsService createService()
	{
		return new AuthToLoginSPservice();
	}

	protected class AuthToLoginSPservice implements UamsAuthenticationService
	{
		public UamsAuthenticationContext authenticate(UamsAuthenticationContext currentCtx, String name, UamsCredential credentials, String target, long requestedFlags, long ignore, Object in_data)
		{
			int status = -1;
			long created = -1;
			String ticket = null;
			Object out_data = null;


			Hashtable data = null;
			
			// A null in_data leaves data null; a Hashtable is used as is, a lone UamsCredential is
			// wrapped under the key new_credential, and any other type raises an Error rather than
			// an exception.
			if (in_data != null)
				if (in_data instanceof Hashtable)
					data = (Hashtable)in_data;
				else if (in_data instanceof UamsCredential)
				{
					data = new Hashtable(1);
					data.put("new_credential", in_data);
				}
				else
				{
					String msg = "unexpected in_data class: "+in_data.getClass().getName();
					System.out.println(msg);
					throw new Error(msg);
				}
					
			
			// The local host name fills both the client host and the access point host.
			LoginInputData login_input_data = new LoginInputData(name, credentials, target, requestedFlags, localHost, localHost, data);
			// A null currentCtx starts a new login; otherwise its out data is cast to
			// UamsLoginSPResponse, which is what the CONTINUE_NEEDED branch below stores.
			UamsLoginContext old_ctx = (currentCtx == null) ? null:
				((UamsLoginSPResponse)currentCtx.getOutData()).getLoginCtx();
			
			UamsLoginSPResponse resp = loginSP.login(old_ctx, login_input_data);

			created = resp.getLoginCtx().getUserStatus();

			// Only COMPLETE supplies a ticket and profile; a login status outside these four cases
			// leaves status at -1.
			switch (resp.getLoginCtx().getStatus())
			{
				case UamsLoginContext.COMPLETE:
					status = UamsAuthenticationContext.COMPLETE;
					out_data = resp.getLoginCtx().getProfile();
					ticket = resp.getLoginCtx().getTicket();
					break;
				
				// Example: with the correction on, a user status of 0x201 has bit 0x200 set and
				// yields REJECTED, while 0x001 yields CONTINUE_NEEDED; with the correction off,
				// CONTINUE_NEEDED is always kept.
				case UamsLoginContext.CONTINUE_NEEDED:
					// with the correction enabled, a reject flag in the user status turns continuation into reject
					status = (!applyContNeededCorrection || ((created & 0x200L) ==0)) ?
										UamsAuthenticationContext.CONTINUE_NEEDED :
										UamsAuthenticationContext.REJECTED;
					// The whole response is kept as out data, even when the correction rejects, so
					// a following call can recover the login context from it.
					out_data = resp;
					break;

				case UamsLoginContext.FAILURE:
					status = UamsAuthenticationContext.FAILURE;
					break;
					
				case UamsLoginContext.REJECTED:
					status = UamsAuthenticationContext.REJECTED;
					break;
			}			
			
			return new AuthContext(status, created, ticket, out_data);
		}
	}
	
}
