package mellano.uams;

public interface UamsExpirable
{
	/**
	 * Get expiration period when this entity and/or entity's properties are valid in the System.
	 * @return Expiration date in milliseconds since January 1, 1970, 00:00:00 GMT. 
	 * If expiration period is less than current date, the object is not valid. 
	 */
	public long getExpiration();

	/**
	 * Set expiration period when this entity and/or entity's properties are valid in the System.
	 * @param in_expiration - Expiration in milliseconds.
	 */
	public void setExpiration(long in_expiration);
}
