package mellano.uams;

/**
 * This common interface is mean to set and get effective date.
 */
public interface EffectiveDateOwner
{
	/**
	 * Get effective date in milliseconds since January 1, 1970, 00:00:00 GMT of the object. 
	 * Effective date is a period which defines a valid long.
	 * @return Effective Date in milliseconds since January 1, 1970, 00:00:00 GMT. 
	 * If Effective Date is less than 0, the object is not valid.
	 */
	public long getEffectiveDate();

	/**
     * Set effective date in milliseconds since January 1, 1970, 00:00:00 GMT of the object. 
     * Effective date is a period which defines a valid long.
	 * @param effective_date - Effective Date in milliseconds since January 1, 1970, 00:00:00 GMT. 
	 * If Effective Date is less than 0, the object is not valid. 
	 */
	public void setEffectiveDate(long effective_date);
}
