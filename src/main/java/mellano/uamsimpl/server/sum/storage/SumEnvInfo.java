package mellano.uamsimpl.server.sum.storage;

/**
 * The SumEnvInfo interface defines the provider of the SUM environment string.
 * You could specify your own implementation by setting the "sum.access.envinfo.class" 
 * property into your implementation class.
 * <BR>
 * Your implementation must have a default public constructor, in order to be
 * instantiated by the system.
 * <br>
 * See also: mellano.uamsimpl.server.sum.storage.SumAccessInfo
 */
public interface SumEnvInfo 
{
	/**
	 * Returns the environment string to use.
	 * @return the environment string to use.
	 */
	public abstract String getEnvironment(String sid);
	
}
