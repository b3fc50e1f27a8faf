/*
 * Runs a credential authentication service as a module. init takes the read and write object
 * managers, the log bundle and the ticket helper from the management context and the module
 * config, then builds a MyCredAuthImpl that copies them in. getService returns that instance until
 * terminate drops every reference.
 */
package mellano.uamsimpl.server.authentication.cred;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.authentication.templates.AuthSchemeImpl;
import mellano.uamsimpl.shared.log.LogEvents;
import mellano.uamsimpl.shared.obj.manager.SimpleUamsManagerWrapper;

public class CredAuthModule
	extends UamsAbstractModule
{
	public static final String PN_LOG_EVENT_BUNDLE = "authentication.log.bundle";
	public static final String PN_TICKET_HELPER = "authentication.ticket.helper";

	protected UamsService authN = null;
	protected UamsManager read_manager = null;
	protected UamsManager write_manager = null;
	protected LogEvents logbundle = null;
	protected UamsTicketHelper ticket_helper = null;
	protected UamsConfigProperties config = null;


	//stubs
	public UamsModuleDescriptor introduce(){return null;}

	public void init(UamsModuleManagmentContext context,
					 UamsConfigProperties config)
		throws UamsOperationException
	{
		this.config = config;

		// The read manager's lookup name comes from config. The write manager is optional and
		// falls back to the read manager when the lookup gives null.
		UamsObjectManager om = (UamsObjectManager) context.lookup(config.getString("authentication.service.manager.read", null));
		this.read_manager = new SimpleUamsManagerWrapper(om, null);
		om = (UamsObjectManager) context.lookup(config.getString("authentication.service.manager.write", null));
		if(om == null) 
			this.write_manager = this.read_manager;
		else this.write_manager = new SimpleUamsManagerWrapper(om, null);

		this.logbundle = (LogEvents)UamsLogEventBundle.getBundle("mellano.uamsimpl.shared.log.LogEvents");

		ticket_helper = (UamsTicketHelper) context.lookup(config.getString(PN_TICKET_HELPER, null));
		// A missing ticket helper stops the module from starting.
		if(ticket_helper == null)
		{
			throw new UamsOperationException(getName() + " module: " + "Failed to load ticket helper.");
		}

		try
		{
			// This must come last, because the constructor's myinit reads the managers, bundle and
			// helper set above.
			this.authN = new MyCredAuthImpl(this);
		}catch(UamsException e)
		{
			// A construction failure is printed and rethrown with the module name prefixed.
			String errMsg = UamsException.getNestedMessage(getName() + " module: ", e);
			System.out.println(errMsg);
			throw new UamsOperationException(errMsg);
		}

	}
	public void terminate()
		throws UamsOperationException
	{
		this.authN = null;
		this.ticket_helper = null;
		this.read_manager = null;
		this.write_manager = null;
		this.logbundle = null;
	}

	public UamsService getService()
	{
		// Null before init and after terminate.
		return authN;
	}

	/**
	 * A CredAuthImpl configured from the module instead of from system properties.
	 */
	protected static class MyCredAuthImpl 
		extends CredAuthImpl{

		private CredAuthModule module;

		public MyCredAuthImpl(CredAuthModule module)
			throws UamsException
		{
			this.module = module;
			myinit();
		}

		/**
		 * A no-op, so that CredAuthImpl.init, which reads system properties and creates its own
		 * helper, does not apply. myinit does the setup instead.
		 */
		protected void init()
			throws UamsOperationException
		{ ; }

		protected void myinit()
			throws UamsOperationException
		{
			// These mirror CredAuthImpl.init. The ticket lifetime is in seconds, zero means no
			// expiry, and any other value is turned into milliseconds.
			this.m_readonly = module.config.getBoolean("authentication.service.readonly", AuthSchemeImpl.DEFAULT_READONLY);
			this.m_rejectDelay = module.config.getInt("authentication.service.manager.rejectDelay", AuthSchemeImpl.DEFAULT_REJECT_DELAY);
			this.ticketExpiration = module.config.getInt(CredAuthImpl.PN_TICKET_EXPIRATION,  CredAuthImpl.DEFAULT_TICKET_EXPIRATION);
			if (this.ticketExpiration != 0) {
				ticketExpiration *= 1000;
			}

			// The looked-up helper must be a CredTicketHelperImpl, or this throws
			// ClassCastException.
			this.m_helper = (CredTicketHelperImpl) module.ticket_helper;
			this.m_manager = module.read_manager;
			this.m_writeManager = module.write_manager;
			this.m_bundle = module.logbundle;
		}

	}


}
