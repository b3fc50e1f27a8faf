package mellano.uamsimpl.shared.login.step;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.utils.trace.UamsTraceModule;

import java.util.Hashtable;
import java.util.Map;

/**
 * This module is responsible for generating an abstract implementation of the
 * Login Step (<code>UamsLoginSPStep</code> interface).
 */
public abstract class AbstractStepModule extends UamsTraceModule {

	protected UamsService service;

	/**
	 * @see mellano.uams.module.UamsModule#init
	 */
	public void init(
			UamsModuleManagmentContext managment_context, UamsConfigProperties config_properties)
			throws UamsOperationException {
		// The superclass is initialised first so the trace setup exists before createService runs.
		super.init(managment_context, config_properties);
		service = createService();
	}

	/**
	 * This method is called by the init method and is a vehicle for
	 * realizations to override and generate what every service is necessary.
	 */
	protected UamsService createService() {
		// By default the step passes everything; subclasses override createService to supply real
		// steps.
		return new AbstractStep();
	}

	public class AbstractStep implements UamsLoginSPStep {

		protected AbstractStep() {}

		/**
		 * Override this method to map the required action in a login step
		 */
		public UamsLoginSPResponse login(StepLoginContext cur_login_ctx, UamsLoginInputData input_data) {
			// The context is returned unchanged, with no error. As the first configured step it
			// receives null, so a first step must build its own context.
			return new SPResponse(cur_login_ctx, null);
		}

		/**
		 * Override this method to map the required action in a logout step
		 */
		public boolean logout(String ticket, Map shared_state) {
			return true;
		}

		public boolean commit(StepLoginContext cur_login_ctx) throws UamsException {
			return true;
		}

		public boolean rollback(StepLoginContext cur_login_ctx) throws UamsException {
			return true;
		}

		/**
		 * StepLoginContext setters are protected. These wrappers, in the same package, let step
		 * subclasses in other packages change the context.
		 */
		protected void setLoginStep(StepLoginContext cur_login_ctx, int login_step) {
			cur_login_ctx.setLoginStep(login_step);
		}

		protected Hashtable getSharedState(StepLoginContext cur_login_ctx) {
			return cur_login_ctx.getSharedState();
		}

		protected StepLoginContext setStatus(StepLoginContext cur_login_ctx, int status) {
			cur_login_ctx.setStatus(status);
			return cur_login_ctx;
		}

		protected StepLoginContext setAuthLevel(StepLoginContext cur_login_ctx, int authority) {
			cur_login_ctx.setAuthLevel(authority);
			return cur_login_ctx;
		}

		protected StepLoginContext setUserStatus(StepLoginContext cur_login_ctx, long user_status) {
			cur_login_ctx.setUserStatus(user_status);
			return cur_login_ctx;
		}

		protected StepLoginContext setTicket(StepLoginContext cur_login_ctx, String ticket) {
			cur_login_ctx.setTicket(ticket);
			return cur_login_ctx;
		}

		protected StepLoginContext setProfile(StepLoginContext cur_login_ctx, Hashtable profile) {
			cur_login_ctx.setProfile(profile);
			return cur_login_ctx;
		}
	}

	public void terminate() throws UamsOperationException {
		service = null;
	}

	/**
	 * @see mellano.uams.module.UamsModule#getService
	 */
	public UamsService getService() {
		return service;
	}

	/**
	 * @see mellano.uams.module.UamsModule#introduce
	 */
	public UamsModuleDescriptor introduce() {
		return null;
	}
}
