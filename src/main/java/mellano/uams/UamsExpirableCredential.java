package mellano.uams;

/**
 * UamsExpirableCredential is UamsCredential with additional features defining Expiration date.
 * There are implementations which may not have any credential at all. 
 * Such implemented methods should pass over the unimplemented functionality.
 */
public interface UamsExpirableCredential extends UamsCredential, UamsExpirable
{
}
