package mellano.uams;

/**
 * Exceptional case which occurs when no users are allowed to update an object while it is currently being modified by the system.
 */
public class UamsOptimisticLockException extends UamsVerificationException
{
	public UamsOptimisticLockException()
	{
		super();
	}

	public UamsOptimisticLockException(String in_msg)
	{
		super(in_msg);
	}
}
