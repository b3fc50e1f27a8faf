package mellano.uams;

import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

/**
 * It is default implementation of UamsExpirableCredential. This methods verifies if credentials
 * is not expired.
 * This credential is depended on expiration period.
 * Periodical replacement can increase safety of the System but may be inconvenient for a User.
 * Stability password period reduces fraud risk because hackers can not record password.
 */
public class UamsPasswordCredential 
implements UamsExpirableCredential, 
UamsExternalizable
{
  static final long serialVersionUID = -7177957889152618447L;

  public static final String PN_EXPIRATION_TIME = "policy.password.expiration.time";
  public static final String PN_EXPIRING_TIME = "policy.password.expiring.time";
  public static final int DEFAULT_EXPIRATION_TIME = 90;
  public static final int DEFAULT_EXPIRING_TIME = 14;
  public static final long NEVER_EXPIRED = 0;
	public static final long ONE_TIME = 1;


  protected static long m_expiration_time = UamsSystem.getPropertyInt(PN_EXPIRATION_TIME,DEFAULT_EXPIRATION_TIME)*24L*3600*1000;
  protected static long m_expiring_time = UamsSystem.getPropertyInt(PN_EXPIRING_TIME,DEFAULT_EXPIRING_TIME)*24L*3600*1000;

	protected long m_expiration = DEFAULT_EXPIRATION_TIME;
	protected String m_password;

	public UamsPasswordCredential()
	{
    // Be advised. This constructor is necessary.
  }

	/**
	 * Constructor of password credential with a new UAMS password.
	 * @param in_password 
	 */
	public UamsPasswordCredential(final String in_password)
	{
    // Be advised: Expiration period will expire after a certain period upon creating instance of the credential.
		m_password = in_password;
		m_expiration = (m_expiration_time == 0) ? NEVER_EXPIRED : System.currentTimeMillis() + m_expiration_time;
	}

	/**
	 * Constructor of password credential with a new UAMS password.
	 * @param in_password 
	 */
	public UamsPasswordCredential(final String in_password, final java.util.Date in_expiration)
	{
		m_password = in_password;
		m_expiration = in_expiration.getTime();
	}

	/**
	 * Constructor of password credential with a new UAMS password.
	 * @param in_password 
	 */
	public UamsPasswordCredential(final String in_password, long in_expiration)
	{
		m_password = in_password;
		m_expiration = in_expiration;
	}

	public int check(final UamsCredential in_credential)
	{
  	if(! (in_credential instanceof UamsPasswordCredential) ) return REJECTED;
    return (m_password.equals(((UamsPasswordCredential)in_credential).m_password)) ? ((isExpired()) ? EXPIRED : CHECKED) : REJECTED;
	}

	/**
	 * @returns <b>true</b> if the credential is expired.
	 */
	public boolean isExpired() 
	{
		return (m_expiration==NEVER_EXPIRED) ? false : m_expiration < System.currentTimeMillis();
	}

  /**
   * @returns <b>true</b> if the credential is going to be expire.
   */
  public boolean isExpiring()
  {
    long t = System.currentTimeMillis();

    return (m_expiration==NEVER_EXPIRED) ? false : (m_expiration >= t) && (m_expiration < t + m_expiring_time);
  }

	public String getPassword() 
	{
		return m_password;
	}

	/**
	 * Get expiration period when this credential is valid in the System.
	 * @return Expiration date in milliseconds since January 1, 1970, 00:00:00 GMT. 
	 * If expiration period is less than current date, the object is not valid. 
	 */
	public long getExpiration()
	{
		return m_expiration;
	}

	/**
	 * Set expiration period when this credential is valid in the System.
	 * @param in_expiration - Expiration Date in milliseconds since January 1, 1970, 00:00:00 GMT.
	 */
	public void setExpiration(long in_expiration)
	{
		m_expiration = in_expiration;
	}

  public Object clone()
  {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(UamsException.getNestedMessage(e));
    }
  }

	public String getDN()
	{
    return null;
	}

  public boolean equals(Object object)
  {
    try
    {
      UamsPasswordCredential cpwd = (UamsPasswordCredential) object;
      return m_password.equals(cpwd.m_password) && m_expiration==cpwd.m_expiration;
    }
    catch (Exception e) { return false; }
  }

  public int hashCode()
  {
    return (m_password!=null ? m_password.hashCode() : 0) ^ ((int)m_expiration) ^ ((int)(m_expiration >> 16));
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
  {
    byte [] data = initData();
    out.writeShort((short)data.length);
    out.write(data);
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
  {
    byte [] data = new byte[in.readShort()];
    in.readFully(data);
    init(data);
  }

	/**
	 * Maps object to a corresponding output object.        
	 * @param out the stream for writing the field members. 
   * @exception java.io.IOException Typli.
   *
   * @see #readExternal(UamsObjectInput) 
   */
  public void  	writeExternal(UamsObjectOutput out) throws java.io.IOException
  {
    out.writeArray(initData(), null);
  }

	/**
	 * Maps object to a corresponding input object.        
	 * @param in the stream for reading the field members Typli.
   * @return merged object Typli. 
   * @exception java.io.IOException Typli.
   * @see #writeExternal(UamsObjectOutput)  
  */
  public java.lang.Object	readExternal(UamsObjectInput in) throws java.io.IOException
  {
    init( (byte[]) in.readArray());
    return this;
  }

  // Layout: 8 bytes of expiration, then the password chars XOR-ed with those bytes.
  protected byte [] initData()
  {
    int i;

    byte [] exp = new byte[8];
    for (i=0; i<exp.length; i++)
    {
      exp[i] = (byte)((m_expiration >> ((7 - i)*8)) & 0xFF);
    } 
    int llen = m_password==null ? 0 : m_password.length();
    char [] data = new char[llen];
    if (m_password!=null) m_password.getChars(0,llen,data,0);
    
    int blen = llen * 2;

    byte [] bytes = new byte[blen];
    for (i=0; i<llen; i++)
    {
      bytes[i*2]     = (byte)((data[i] >> 8) & 0xff);
      bytes[i*2 + 1] = (byte)((data[i])      & 0xff);
    }  
    byte [] ret = new byte[blen + exp.length];
    System.arraycopy(exp, 0, ret, 0, exp.length);
    for (i=0; i<blen; i++)
    {
      ret[i + exp.length] = (byte)(bytes[i] ^ exp[i % exp.length]);
    }
    return ret;
  }
  
  protected void init(byte [] data)
            throws java.io.EOFException, java.io.IOException
  {
    int i, dlen = data==null ? 0 : data.length;
    if (data==null || data.length<8) throw new java.io.EOFException("invalid indata length: " + dlen);
    m_expiration = 0;
    for (i=0; i<8; i++)
    {
      m_expiration = (m_expiration << 8) | (data[i] & 0xff); 
    }
    byte [] bytes = new byte[dlen - 8]; 
    for (i=0; i<bytes.length; i++)
    {
      bytes[i] = (byte)(data[i + 8] ^ data[i % 8]); 
    }  
    dlen = bytes.length/2;
    char [] carr = new char[dlen];
    for (i=0; i<carr.length; i++)
    {
      carr[i] = (char)(
         ((bytes[i*2]  & 0xFF) << 8) | (bytes[i*2+1] & 0xFF)); 
    }  
    m_password = new String(carr);
  }

	public static final long getPasswordExpiringTime()
	{
		return m_expiring_time;
	}

	public static final long getPasswordDefaultExpiration()
	{
		return m_expiration_time;
	}

}
