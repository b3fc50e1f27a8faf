package mellano.uamsimpl.shared.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;

/**
 * This class is responsible for recording the steps that constitute the Login Service Provider
 * (<code>UamsLoginSP</code> interface).
 * Each login/logout step must be an instance of <code>UamsLoginSPStep</code>.
 * The configuration of this module must have the following properties:
 * <ul>
 * <li> <b>login.steps</b> - A list of the login steps. The order is important.
 * <li> <b>logout.steps</b> - A list of the logout steps. The order is important.
 */

public abstract class AbstractStepLoginSPModule extends UamsAbstractModule {

	public static final String PN_LOGIN_STEPS = "login.steps";

	public static final String PN_LOGOUT_STEPS = "logout.steps";

	protected Object m_secret = null;

	protected UamsLoginSPStep[] login_step;

	protected UamsLoginSPStep[] logout_step;

	protected UamsService service;

	/**
	 * @see mellano.uams.module.UamsModule#init
	 */
	public void init(
			UamsModuleManagmentContext managment_context,
			UamsConfigProperties config_properties) throws UamsOperationException {
		// Both step lists are required. An empty or missing list, or a name that lookup cannot
		// resolve, fails init.
		String[] steps = config_properties.getStringArray(PN_LOGIN_STEPS, null);

		if (steps == null || steps.length == 0) {
			throw new UamsConfigurationException(
					"No login steps congifured.");
		}

		login_step = new UamsLoginSPStep[steps.length];
		for (int i = 0; i < steps.length; i++) {
			// The looked-up object must implement UamsLoginSPStep, or the cast throws
			// ClassCastException.
			login_step[i] =
					(UamsLoginSPStep) managment_context.lookup(steps[i]);
			if (login_step[i] == null) {
				throw new UamsConfigurationException(
						"Login step " + steps[i] + " was not found.");
			}
		}

		steps = config_properties.getStringArray(PN_LOGOUT_STEPS, null);
		if (steps == null || steps.length == 0) {
			throw new UamsConfigurationException(
					"No logout steps congifured.");
		}

		logout_step = new UamsLoginSPStep[steps.length];
		for (int i = 0; i < steps.length; i++) {
			logout_step[i] =
					(UamsLoginSPStep) managment_context.lookup(steps[i]);
			if (logout_step[i] == null) {
				throw new UamsConfigurationException(
						"Logout step " + steps[i] + " was not found.");
			}
		}

		// Called only after both step arrays are filled, so createService can rely on them.
		service = createService();
	}

	/**
	 * Abstract Login Service Provider implementation.
	 */
	public abstract class AbstractStepLoginSP implements UamsLoginSP {

		protected AbstractStepLoginSP() {}

		/**
		 * A convinience method to that allows derived classes to test if a ticket is valid.
		 * @see mellano.uams.login.UamsLoginSP#isValidTicket
		 */
		public abstract boolean isValidTicket(String ticket);

		/**
		 * Runs the configured login steps in order. Overridden
		 * from the UamsLoginSP interface
		 * 
		 * @see mellano.uams.login.UamsLoginSP#login
		 * @see mellano.uams.login.UamsLoginSPResponse#getLoginCtx()
		 */
		public UamsLoginSPResponse login(UamsLoginContext prev_login_ctx, UamsLoginInputData input_data) {

			StepLoginContext ctx = null;
			if (prev_login_ctx != null) {
				if (!(prev_login_ctx instanceof StepLoginContext)) {
					return new SPResponse(LoginContext.FAILURE_CTX, new UamsIllegalArgumentException(
							"Login context object is not an instance of " + StepLoginContext.class.getName()));
				}
				// On a continuation, the new input is merged into the shared state before the
				// pending step runs again. input_data must not be null.
				ctx = (StepLoginContext) prev_login_ctx;
				if (input_data.getIndata() != null)
					ctx.getSharedState().putAll(input_data.getIndata());

			}

			int step = 0;
			int status = -1;
			UamsLoginSPResponse response = null;
			// A first call starts at step 0. A continuation resumes at the step that returned
			// pending.
			step = (ctx == null ? 0 : ctx.getLoginStep());

			// Call the all steps for login or continue according to previous
			// step (>0 when there are pending logins)
			for (; step < login_step.length; step++) {
				response = login_step[step].login(ctx, input_data);

				// Only the first step gets a null context, and it must create a StepLoginContext
				// for the later steps.
				if (ctx == null) {
					UamsLoginContext loginContext = response.getLoginCtx();
					if (!(loginContext instanceof StepLoginContext)) {
						return new SPResponse(LoginContext.FAILURE_CTX, new UamsIllegalArgumentException(
								"Login context object is not an instance of " + StepLoginContext.class.getName()));
					}
					ctx = (StepLoginContext) loginContext;
					// The step is recorded before its status is checked, so a pending first step
					// is re-entered on the next call.
					ctx.setLoginStep(step);

					if (input_data.getIndata() != null)
						ctx.getSharedState().putAll(input_data.getIndata());

				}
				status = response.getLoginCtx().getStatus();

				// 2 = pending
				if (status == UamsLoginContext.CONTINUE_NEEDED) {
					// A pending step skips commit and rollback, and the stored step index is left
					// unchanged.
					return response;
				}

				// 1 = success
				if (status != UamsLoginContext.COMPLETE) {
					break;
				}
				// The index advances only on success. A failure leaves step at the failing index.
				ctx.setLoginStep(step + 1);
			}

			ctx = (StepLoginContext) response.getLoginCtx();
			// Commit the executed steps on success, otherwise roll them back
			for (int i = 0; i <= step; i++) {
				if (i >= login_step.length)
					break;

				// The first exception aborts the remaining commits or rollbacks and replaces the
				// response with a failure.
				try {
					if (status == UamsLoginContext.COMPLETE) {
						login_step[i].commit(ctx);
					}
					else {
						login_step[i].rollback(ctx);
					}
				}
				catch (UamsException e) {
					DebugLog.log("NA", e);
					return new SPResponse(LoginContext.FAILURE_CTX, e);
				}
			}

			return response;
		}

		/**
		 * Runs all configured logout steps. Overridden
		 * from the UamsLoginSP interface
		 * 
		 * @see mellano.uams.login.UamsLoginSP#logout
		 */
		public boolean logout(String ticket) {
			boolean ret = true;

			// A fresh map is created for each logout, so logout steps share state only within one
			// call.
			Hashtable shared_state = new Hashtable();
			for (int i = 0; i < logout_step.length; i++) {
				// Short-circuit: once a step returns false, the later logout steps are not called.
				ret = ret && logout_step[i].logout(ticket, shared_state);
			}

			return ret;
		}

	}

	public void terminate() throws UamsOperationException {
		service = null;

		// The elements are cleared but the arrays are kept, so the lengths stay the same.
		for (int i = 0; i < login_step.length; i++) {
			login_step[i] = null;
		}

		for (int i = 0; i < logout_step.length; i++) {
			logout_step[i] = null;
		}
	}

	/**
	 * This method is called by the init method. Realizing classes should implement this method and 
	 * return the defined all provider implementation.
	 */
	protected abstract UamsService createService();

	/**
	 * @see mellano.uams.module.UamsModule#introduce
	 */
	public UamsModuleDescriptor introduce() {
		return null;
	}

	/**
	 * @see mellano.uams.module.UamsModule#getService
	 */
	public UamsService getService() {

		return service;
	}
}
