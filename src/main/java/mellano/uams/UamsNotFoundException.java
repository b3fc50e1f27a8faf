package mellano.uams;

/**
 * Exceptional case in which object attempted to find is not present in the System.
 */
public class UamsNotFoundException extends UamsException implements java.io.Serializable 
{
	public UamsNotFoundException()
	{
		super();
	}

	public UamsNotFoundException(String in_msg)
	{
		super(in_msg);
	}
}
