package mellano.uams.crypto;

/**
 *    This interface describes the flags and properties of the
 * encryption/decryption keys.
 */
public interface UamsCryptoKeyInfo
{
    /**
     *  Key is disabled
     */
    public static final long KEY_DISABLED   = 0;
    
    /**
     *  The key is the current key (can only be used for encryption).
     */
    public static final long KEY_CURRENT    = 0x00000001;

	/**
	 *  The key is enabled.
	 */
	public static final long KEY_ENABLED    = 0x00000002;
		
	/**
	 *  The key is expired and cannot be used.
	 */
    public static final long KEY_EXPIRED    = 0x00000004;
    
    /**
     *  The key has been revoked and cannot be used.   
     */
    public static final long KEY_REVOKED    = 0x00000008;
    
    /**
     *  Keys with this flag set are never expiring (ignore expiration time).
     */
    public static final long KEY_NEVER_EXPIRED    = 0x00001000;

    /**
     * Checks if all flags from given bit pattern are set.
     * @param   iFlags  bit pattern
     * @return  true if all flags from the bit pattern are set, false otherwise
     */
    public boolean getFlags(long iFlags);
    
    /**
     * Checks if there was an update on the given flags.
     * It returns true in the case that the same flags were specified but in
     * a different update order, that is, on different update bits timestamps.
     * @param   iFlags  bit pattern
     * @return  true if there was an update for the flags represented by the 
     *          given bit pattern, false otherwise
     */
    public boolean getUpdatedFlags(long iFlags);
    
    /**
     * Returns the complete set of bits representing the flags.
     */
    public long flagsToLong();
    
    /**
     * Sets given flags for the key.
     * @param   iFlags bit pattern with flags which setting is required
     */
    public void setFlags(long iFlags);

    /**
     * Clears given flags for the key.
     * @param iFlags bit pattern with flags which clearing is required
     */
    public void clearFlags(long iFlags);
            
    /**
     * Returns the binary representation of the key creation date/time.
     * All used time and dates formats are based on standard UNIX representation: a day 
     * and its time are represented by an instant in time known as the epoch; current format 
     * of the epoch is 00:00:00 1 January 1970, UTC.<br>
     * @return	the binary representation of the key creation date/time.
     */
    public long getCreationDate();
    
    /**
     * Returns the length of the key in bytes.
     * @return	the length of the key.
     */  
    public int getLength();
    
    /**
     * Returns the crypto algorithm represented by the key in
     * string form.<br>
     * See UamsEncryptionParameters for available crypto algs
     */
    public String getCryptoAlgorithm();

	/**
	 * Returns the raw key data in formatted blob.
	 *
	 * @return value is array of bytes with key value or null if value does not exist
	 */
	public byte[] getFormattedKey();
	
	
	/**
	 * Return the usage count for the key
	 * @return usage count
	 */
	public long getUsageCount();
}

// ---------------------------- End of File -----------------------------------
