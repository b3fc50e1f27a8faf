package mellano.uams;

/**
 * Objects in UAMS instance caused initiation error.
 */
public class UamsConfigurationException extends UamsOperationException
{
	public UamsConfigurationException()
	{
        super(INITIATION_ERROR);
	}

	public UamsConfigurationException(String in_msg)
	{
        super(INITIATION_ERROR, in_msg);
	}
}
