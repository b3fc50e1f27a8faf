package mellano.uams;

/**
 * Objects in UAMS instance has not get into active state.
 */
public class UamsNotActiveException extends UamsOperationException
{
}
