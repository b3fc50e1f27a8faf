/*
 * Non-interactive variant of the prompt collector that takes user, password and target from JVM
 * system properties, falling back to values from the module configuration. Only the first login
 * step is supported: follow-up requests return null, which the interactive login module treats as
 * a rejection. Error messages go to standard error.
 */
package mellano.uamsimpl.client.login.interactive;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;

public class QuietDataCollectorModule extends PromptDataCollectorModule {
	public static final String PN_USER_NAME = "user";
	public static final String PN_PASSWORD = "password";
	public static final String PN_TARGET = "target";

	protected String m_user;
	protected String m_password;
	protected String m_target;

	/**
	 * The parent init runs first so the host name and credential lifetime are set; configuration
	 * keys that are absent leave the fallbacks null.
	 */
	public void init(UamsModuleManagmentContext mgmtCtx, UamsConfigProperties props)
			throws UamsOperationException {
		super.init(mgmtCtx, props);
		m_user = props.getString(PN_USER_NAME, null);
		m_password = props.getString(PN_PASSWORD, null);
		m_target = props.getString(PN_TARGET, null);
	}

	/**
	 * Called from the parent's field initializer, before this class's own fields are set; the
	 * collector reads the m_ fields only later, when asked for data.
	 */
	@Override
	protected UamsService createService() {
		return new QuietCollector();
	}

	public class QuietCollector implements InteractiveDataCollector {
		protected QuietCollector() {
		}

		public UamsLoginInputData collectLoginData() throws UamsOperationException {
			try {
				String user = getUserName();

				UamsCredential credentials = getCredentials();

				String target = getTarget();

				return new LoginInputData(user, credentials, target, 0, localHost,
						localHost, null);
			} catch (UamsNotFoundException e) {
				throw new UamsOperationException(UamsException.getNestedMessage(null,
						e));
			}
		}

		protected String getUserName() throws UamsNotFoundException {
			return getProperty(PN_USER_NAME, m_user);
		}

		protected UamsCredential getCredentials() throws UamsNotFoundException {
			return new UamsPasswordCredential(getProperty(PN_PASSWORD, m_password));
		}

		protected String getTarget() {
			String target = null;
			try {
				target = getProperty(PN_TARGET, m_target);
			} catch (UamsNotFoundException e) {
				// target is optional
			}
			return target;
		}

		/**
		 * A system property takes precedence over the configured fallback. With neither, the
		 * lookup throws, which makes user and password mandatory, while getTarget swallows the
		 * exception.
		 */
		protected String getProperty(String propertyName, String defaultValue)
				throws UamsNotFoundException {
			String property = System.getProperty(propertyName, defaultValue);
			if (property == null)
				throw new UamsNotFoundException("Property " + propertyName
						+ " was not found.");
			return property;
		}

		/**
		 * Without a console no follow-up input can be gathered, so every continuation request gets
		 * null.
		 */
		public UamsLoginInputData collectLoginData(UamsLoginSPResponse prevResp)
				throws UamsOperationException {
			return null;
		}

		public UamsLoginInputData collectLoginData(UamsLoginContext prevCtx)
				throws UamsOperationException {
			return collectLoginData();
		}

		public void sendErrorMessage(String value) throws UamsOperationException {
			System.err.println(value);
		}

	}

}
