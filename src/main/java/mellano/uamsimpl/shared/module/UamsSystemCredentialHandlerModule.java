/*
 * Provides a service that compares credentials against a system credential recorded on first use.
 * init fetches the environment and primary logger services and creates the handler; getService
 * returns null before init. The first non-null credential passed to checkSystemCredential is
 * stored and answered with CHECKED, and each later one is judged by the stored credential's check
 * method.
 */
package mellano.uamsimpl.shared.module;

import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

public class UamsSystemCredentialHandlerModule extends UamsAbstractModule {

	/**
	 * Set by the first constructor call and never cleared, so any second construction throws.
	 */
	private static boolean isInstance = false;

	public static final String UAMS_SYSCRED_FILE = "uams.syscred";
	public static final String MODULE_NAME = "uams.syscred.handler";

	private String fullpath = UAMS_SYSCRED_FILE;
	/**
	 * Kept in the outer module, so it outlives terminate and survives a later init.
	 */
	private UamsCredential syscred = null;
	private UamsService handler = null;
	private UamsPrimaryLogger logger = null;
	private UamsEnvironmentLoader env = null;

	public UamsSystemCredentialHandlerModule() throws UamsSecurityException {
		super();
		if (isInstance)
			throw new UamsSecurityException();
		m_name = MODULE_NAME;
		isInstance = true;
	}

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
		env = (UamsEnvironmentLoader) getModuleService(props, "system.environment");
		if (env == null)
			throw new UamsOperationException("Failed to obtain environment loader module.");
		logger = (UamsPrimaryLogger) getModuleService(props, "uams.primary.logger");
		if (logger == null)
			throw new UamsOperationException("Failed to obtain primary logger module.");
		handler = new MyUamsSystemCredentialHandler();
		logger.log(getName(), "Initiated.");
	}

	/**
	 * Only the handler and logger are dropped; the stored credential and env remain.
	 */
	public void terminate() throws UamsOperationException {
		logger.log(getName(), "Terminated.");
		handler = null;
		logger = null;
	}

	public UamsService getService() {
		return handler;
	}

	private class MyUamsSystemCredentialHandler implements UamsSystemCredentialHandler, UamsService {

		public int checkSystemCredential(UamsCredential cred) {
			// A null credential is rejected before it can become the stored one.
			if (cred == null)
				return UamsCredential.REJECTED;
			else if (syscred == null) {
				// first check
				syscred = cred;
				return UamsCredential.CHECKED;
			} else {
				// The stored credential decides, and its result is returned unchanged.
				return syscred.check(cred);
			}
		}
	}
}
