package mellano.uamsimpl.shared.module;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * <P>
 * UAMS simplest built in logger.
 * </P>
 */
public final class UamsPrimaryLoggerModule extends UamsAbstractModule {

	/**
	 * Allows one instance per class loader. A second construction throws UamsSecurityException.
	 */
	private static boolean isInstance = false;

	public static final String HEADER = "<<< UAMS SYSTEM >>>";

	public static final String FILENAME = "uams_mm";

	public static final String FILEEXT = "log";

	/**
	 * The verifier looks this module up by this name.
	 */
	public static final String MODULE_NAME = "uams.primary.logger";
	// Fields
	private Writer writer = null;
	private UamsEnvironmentLoader env = null;
	private MyUamsPrimaryLogger logger;

	/**
	 * <P>
	 * Creates a new non-initialized instance. If instance already created an exception will be
	 * thrown.
	 * </P>
	 */
	public UamsPrimaryLoggerModule() throws UamsSecurityException {
		if (isInstance)
			throw new UamsSecurityException();
		m_name = MODULE_NAME;
		logger = new MyUamsPrimaryLogger();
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
	 * Initializes logging service.
	 * </P>
	 */
	public void init(UamsModuleManagmentContext mmContext, UamsConfigProperties config)
			throws UamsOperationException {
		// Requires an entry named "system.environment" among the modules visible at init.
		this.env = (UamsEnvironmentLoader)getModuleService(config, "system.environment");
		if (this.env == null)
			throw new UamsOperationException("Failed to obtain environment loader module.");
		// Falls back to mellano.system.home, and then to the working directory when both properties
		// are blank.
		String dirName = env.getProperty("mellano.uams.config.log.dir", "").trim();
		if (dirName.equals(""))
			dirName = this.env.getProperty("mellano.system.home", "").trim();
		if (!dirName.equals("") && !dirName.endsWith("/"))
			dirName += "/";
		int fnum = 0;
		File fp = null;
		// Picks the first uams_mmN.log that is missing or writable. For example, if uams_mm0.log
		// is read-only, uams_mm1.log is used.
		while (true) {
			fp = new File(new StringBuffer().append(dirName).append(FILENAME).append(fnum).append('.').append(FILEEXT).toString());
			if (!fp.exists() || fp.canWrite())
				break;
			fnum++;
		}
		try {
			// Opening with append false truncates an existing file.
			writer = new FileWriter(new StringBuffer().append(dirName).append(FILENAME).append(fnum).append('.').append(FILEEXT).toString(), false);
		} catch (IOException e) {
			throw new UamsOperationException(UamsException.getNestedMessage("Failed to initilize file writer",
				e));
		}
		logger.log(MODULE_NAME, new StringBuffer().append("Initiated - output file ").append(dirName).append(FILENAME).append(fnum).append('.').append(FILEEXT).toString());
	}

	/**
	 * <P>
	 * Cleans up internal state after module works.
	 * </P>
	 */
	public void terminate() throws UamsOperationException {
		logger.log(MODULE_NAME, "Terminated.");
		try {
			writer.close();
		} catch (IOException e) {
		}
		env = null;
	}

	/**
	 * <P>
	 * Gets the primary logging service.
	 * </P>
	 * 
	 * @return a UamsPrimaryLogger logging service.
	 */
	public UamsService getService() {
		return logger;
	}

	private class MyUamsPrimaryLogger implements UamsPrimaryLogger, UamsService {
		
		public void log(String module, String msg) {
			try {
				// Line format: "<<< UAMS SYSTEM >>> :: date ::  < MODULE name > message".
				StringBuffer sb = new StringBuffer(HEADER);
				sb.append(" :: ");
				sb.append(new Date(System.currentTimeMillis()).toString());
				sb.append(" :: ");
				sb.append(new StringBuffer().append(" < MODULE ").append(module).append(" > ").toString());
				sb.append(msg);
				sb.append("\n");
				writer.write(sb.toString());
				// Each line is flushed so that it reaches the file at once.
				writer.flush();
			} catch (IOException e) {
				// Ignore write failures.
			}
		}
	}

}
