package mellano.uamsimpl.shared.module;

/**
 * <P>
 * Primary logging service. Used on first load stage and cannot be substituted.
 * </P>
 */
public interface UamsPrimaryLogger {
	
	/**
	 * <P>
	 * Log a message from a module.
	 * </P>
	 * 
	 * @param moduleName
	 *            name of module that issues the log message.
	 * @param message
	 *            a log message.
	 */
	public void log(String moduleName, String message);

}
