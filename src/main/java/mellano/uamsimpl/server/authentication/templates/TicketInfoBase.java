/*
 * Holds a ticket's principal name, id and expiration plus a digest over them, and converts them to
 * and from a length-prefixed big-endian byte form. toByteArray writes the fields and then the
 * digest, and init reads them back in the same order. isValid recomputes the digest from the
 * fields, compares it with the stored one and then checks the expiration. Subclasses can extend
 * writeTicketData and readTicketData so extra fields are carried and covered by the digest. Digest
 * objects come from a static pool, and ticket ids come from a static counter seeded with the
 * class-load time.
 */
package mellano.uamsimpl.server.authentication.templates;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.SimpleResourcePoolBase;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class TicketInfoBase {

	public static final long NEVER_EXPIRED = 0L;
	
	protected static final String PN_MESSAGE_DIGEST_PROVIDER_NAME = "authentication.ticketinfo.digest.provider";

  protected static String  DEFAULT_MESSAGE_DIGEST_PROVIDER_NAME = null ;
  
  private static final String PN_MESSAGE_DIGEST_ALGORITHM_NAME = "authentication.ticketinfo.digest.algorithm";

  private static String  DEFAULT_MESSAGE_DIGEST_ALGORITHM = "MD5";
  
	/**
	 * Starts at the class-load time in milliseconds and rises by one for each ticket made through
	 * the name/expiration constructor.
	 */
	private static long m_newId = System.currentTimeMillis();
	
	protected String m_name = null;
	protected long m_ticketId = 0l;
	protected long m_expiration = 0l;
	/**
	 * Filled from the stream in init, or on the first toByteArray call.
	 */
	protected byte[] m_digest = null;
	
  protected static String provider = UamsSystem.getProperty( PN_MESSAGE_DIGEST_PROVIDER_NAME, DEFAULT_MESSAGE_DIGEST_PROVIDER_NAME);
  protected static String algorithm = UamsSystem.getProperty( PN_MESSAGE_DIGEST_ALGORITHM_NAME, DEFAULT_MESSAGE_DIGEST_ALGORITHM);
	
	
	protected static MessageDigestPool digestsPool = new MessageDigestPool();
	
	protected TicketInfoBase(){}
	
	protected TicketInfoBase(String name, long expiration){
		m_name = name;
		m_expiration = expiration;
		m_ticketId = getNewTicketId();
	}
	
	/**
	 * Reads in the order toByteArray writes: the ticket fields, then an int length and that many
	 * digest bytes.
	 */
	protected TicketInfoBase init(InputStream ois) throws IOException {
		readTicketData(ois);
		m_digest = readBytes(ois, readInt(ois));
		return this;
	}
	
	public String getPrincipalName(){
		return m_name;
	}
	
  public void setPrincipalName(String name){
    m_name = name;
  }
  
	public long getExpiration(){
		return m_expiration;
	}

	public void setExpiration(long expiration){
		m_expiration = expiration;
	}	
  
	
	public long getTicketId(){
		return m_ticketId;
	}
	
	public boolean isValid(){
		if(m_digest == null)
			return false;
		// The digest is rebuilt from the current fields, so changing the name or expiration after
		// m_digest was set makes the ticket invalid.
		byte[] dig = getDigest();
		if(dig == null || dig.length != m_digest.length)
			return false;
		for(int i = 0;i<dig.length;i++){
			if(dig[i] != m_digest[i])	return false;
		}
		// Expiration 0 (NEVER_EXPIRED) means the ticket never expires; otherwise it stays valid up
		// to and including that millisecond.
		return (m_expiration == 0 || System.currentTimeMillis() <= m_expiration); 
	}
	
	protected byte[] getDigest(){
		return getDigest(new NullOutputStream());
	}
	
	protected byte[] getDigest(OutputStream oos){
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			writeTicketData(baos);
			byte[] result = baos.toByteArray();
			baos.close();
			// The pool resets the digest when it is released, so each getDigest call starts from
			// an empty state.
			MessageDigest digest = (MessageDigest)digestsPool.getResource();
			digest.update(result);
			result = digest.digest();
			digestsPool.releaseResource(digest);
			return result;
		}catch (Exception e){
			String msg = UamsException.getNestedMessage("getDigest failed (Ignoring and continuing): ", e);
			System.out.println(msg);
			return null;
		}
	}
	
	
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeTicketData(baos);
		// only the very first time
		if(m_digest == null)	m_digest = getDigest();
		if(m_digest == null)	throw new IOException("getDigest failed");
    
    writeInt(baos,m_digest.length);
		baos.write(m_digest);
		
		byte[] result = baos.toByteArray();
		baos.close();
		return result;
	}

	protected void writeTicketData(OutputStream oos) throws IOException {
		writeString(oos,m_name);
		writeLong(oos,m_ticketId);
		writeLong(oos,m_expiration);
	}

	protected void readTicketData(InputStream ois) throws IOException {
		m_name = readString(ois);
		m_ticketId = readLong(ois);
		m_expiration = readLong(ois);
	}
	
	protected String readString(InputStream ois) throws IOException {
		int len = readInt(ois);
		return new String(readBytes(ois, len));
	}

	private byte[] readBytes(InputStream ois, int len) throws IOException {
		// Rejects negative lengths and an early end of stream; reading in chunks of at most 4096
		// bytes avoids allocating the full declared length up front.
		if(len < 0) throw new IOException("Invalid length: " + len);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[Math.min(len, 4096)];
		while(baos.size() < len){
			int n = ois.read(buf, 0, Math.min(buf.length, len - baos.size()));
			if(n < 0) throw new EOFException();
			baos.write(buf, 0, n);
		}
		return baos.toByteArray();
	}

	protected void writeString(OutputStream oos, String str) throws IOException {
		// Both getBytes here and new String in readString use the platform default charset, so the
		// writer and the reader must share it.
		byte[] temp = str.getBytes();
		// For example, "ab" is written as 00 00 00 02 61 62.
		writeInt(oos,temp.length);
		oos.write(temp);
	}
	
	
	protected long readLong(InputStream ois) throws IOException {
		long result = (long)readInt(ois)<<32;
		// The 0xFFFFFFFFL mask stops the low word from sign-extending; without it a low word of -1
		// would set all 32 high bits.
		result |= (readInt(ois) & 0xFFFFFFFFL);
		return result;
	}
	
	protected void writeLong(OutputStream oos, long longVal) throws IOException {
		writeInt(oos,(int)((longVal >> 32) & 0xFFFFFFFF));
		writeInt(oos,(int)(longVal & 0xFFFFFFFF));
	}	
	
	protected int readInt(InputStream ois) throws IOException {
		int b1 = ois.read();
		int b2 = ois.read();
		int b3 = ois.read();
		int b4 = ois.read();
		// InputStream.read returns -1 at the end of the stream, and the OR of the four values is
		// negative if any of them is -1.
		if((b1 | b2 | b3 | b4) < 0) throw new EOFException();
		int result = 0;
		result = result | b1;
		result = (result << 8) | b2;
		result = (result << 8) | b3;
		result = (result << 8) | b4;
		return result;
	}

	protected void writeInt(OutputStream oos, int intVal) throws IOException {
		// Writes the int big-endian, so 258 becomes 00 00 01 02.
		oos.write((intVal >> 24) & 0xFF);
		oos.write((intVal >> 16) & 0xFF);
		oos.write((intVal >> 8) & 0xFF);
		oos.write(intVal & 0xFF);
	}
  
	static class MessageDigestPool extends SimpleResourcePoolBase{
		protected Object createResource() throws UamsException{
			try {
				return provider == null ? MessageDigest.getInstance(algorithm): MessageDigest.getInstance(algorithm,provider);
																	
			} catch (Exception e){
				String msg = UamsException.getNestedMessage("Failed to get Digest: ", e);
				System.out.println(msg);
				throw new UamsOperationException(msg);
			}
		}	
		
		public void releaseResource(Object mes){
			((MessageDigest)mes).reset();
			super.releaseResource(mes);
		}
	}
	
	
	/**
	 * Synchronized so that concurrent ticket creation cannot hand out the same id twice.
	 */
	private static final synchronized long getNewTicketId(){
		return m_newId++;
	}
	
}
