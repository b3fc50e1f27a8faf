package mellano.uams;

/**
 * Exception informs that object attempted to add to in was rejected by condition.
 * The object can not be added to the storage from any reason. 
 */
public class UamsIllegalArgumentException extends UamsException implements java.io.Serializable
{
	public UamsIllegalArgumentException()
	{
		super();
	}

	public UamsIllegalArgumentException(String in_msg)
	{
		super(in_msg);
	}
}
