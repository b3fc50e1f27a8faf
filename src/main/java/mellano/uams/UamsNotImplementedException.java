package mellano.uams;

/**
 * This part of Uams is not implemented yet.
 */
public class UamsNotImplementedException extends UamsException
{
	public UamsNotImplementedException()
	{
		super();
	}

	public UamsNotImplementedException(String in_msg)
	{
		super(in_msg);
        System.err.println("This part of Uams is not implemented yet.");
        this.printStackTrace();
	}
}
