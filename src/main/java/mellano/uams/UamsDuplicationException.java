package mellano.uams;

/**
 * Exception informs that object attempted to add to in that a private storage with unique indexes.
 * The object is present in the storage.
 */
public class UamsDuplicationException extends UamsException implements java.io.Serializable
{
	public UamsDuplicationException()
	{
		super();
	}

	public UamsDuplicationException(String in_msg)
	{
		super(in_msg);
	}
}
