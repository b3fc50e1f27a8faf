package mellano.uamsimpl.shared.module;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * <P>
 * UAMS simplest built in verifier.
 * </P>
 */
public class UamsPrimaryVerificationModule extends UamsAbstractModule {

	/**
	 * Allows one instance per class loader. A second construction throws UamsSecurityException.
	 */
	private static boolean isInstance = false;

	public static final String MODULE_NAME = "uams.primary.verifier";
	
	// Fields
	protected MyUamsPrimaryVerification verifier;
	protected UamsPrimaryLogger logger;
	
	/**
	 * <P>
	 * Creates a new non-initialized instance. If instance already created an exception will be
	 * thrown.
	 * </P>
	 */
	public UamsPrimaryVerificationModule() throws UamsSecurityException {
		if (isInstance)
			throw new UamsSecurityException();
		m_name = MODULE_NAME;
		verifier = new MyUamsPrimaryVerification();
		isInstance = true;
	}

	/**
	 * <P>
	 * Not used.
	 * </P>
	 * 
	 * @return null.
	 */
	public UamsModuleDescriptor introduce() {
		return null;
	}

	/**
	 * <P>
	 * Initializes verification service.
	 * </P>
	 */
	public void init(UamsModuleManagmentContext mmContext, UamsConfigProperties config)
			throws UamsOperationException {
		// Finds the logger by its module name, so the logger base module must be set up before
		// this one.
		this.logger = (UamsPrimaryLogger)getModuleService(config, UamsPrimaryLoggerModule.MODULE_NAME);
		if (this.logger == null)
			throw new UamsOperationException("Failed to obtain primary logger module.");
		logger.log(getName(), "Initiated.");		
	}

	/**
	 * <P>
	 * Cleans up internal state after module works.
	 * </P>
	 */
	public void terminate() throws UamsOperationException {
		// After terminate, getService returns null.
		verifier = null;
		logger.log(getName(), "Terminated.");		
		logger = null;
	}

	/**
	 * <P>
	 * Gets the primary verification service.
	 * </P>
	 * 
	 * @return a UamsPrimaryVerification verification service.
	 */
	public UamsService getService() {
		return verifier;
	}

	private class MyUamsPrimaryVerification implements UamsPrimaryVerification, UamsService {

		/* (non-Javadoc)
		 * @see mellano.uamsimpl.shared.module.UamsPrimaryVerification#verify(java.lang.String)
		 */
		public void verify(String classname) throws UamsVerificationException {
			// Verification is not implemented yet, be carefull!!!
		}
	}

}
