/*
 * Turns raw bytes into ticket strings and back. wrap builds a plain block from a seed byte, a
 * header, a two-byte length, the data and an optional padding marker, masks every byte after the
 * seed with a running XOR, and encrypts the block with a pooled cipher. It then prefixes the
 * NonRFCBase64 text with the signature string and the type id. unwrap reverses each step and
 * checks the header and the length, and getTicketInfo caches the info object a subclass builds
 * from the bytes, keyed by ticket string. The key, the cipher settings and the cache are static,
 * so all instances in the process share them, and the key is kept in a file so later starts reuse
 * it.
 */
package mellano.uamsimpl.server.authentication.templates;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.crypto.CipherFitter;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.SimpleResourcePoolBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Subclasses supply createTicketInfo and may set m_ticketTypeId; a subclass that overrides
 * prepareCryptHeader must also override checkCryptHeader to match it.
 */
public abstract class TicketHelperBase implements UamsTicketHelper{

	// property for the size of the ticket info cache
	public static final String PN_TICKET_INFO_CACHE_SIZE
		= "authentication.tickethelper.cachesize";

    protected final static int DEFAULT_TICKET_INFO_CACHE_SIZE   =  20; 
    
	/**
	 * Keyed by the full ticket string, which includes the type id, so tickets of different types
	 * get separate entries.
	 */
	protected static LRUTable m_ticketInfoCache = null;
	public static final String PN_KEY_FILE_NAME = "authentication.tickethelper.keyfile";
	protected static String   DEFAULT_KEY_FILE_NAME = "key.tmp";
	protected static byte[]	TICKET_SIGNATURE_BYTES = {0x10,0x0};
	/**
	 * Set in the constructor from TICKET_SIGNATURE_BYTES through bytesToString; isTicket and
	 * unwrap use its length to find where the type id and the encoded body begin.
	 */
	protected	String TICKET_SIGNATURE;
	protected int TICKET_SIGNATURE_LENGTH;
	
	protected static final int INVALID_HEADER = -1;
	
	protected String m_ticketTypeId = "";

  /**
   * Both cipher pools are initialized with this one key, so a ticket wrapped by any instance can
   * be unwrapped by any other in the process.
   */
  protected static Key m_des_key = null;
	public static final String PN_CIPHER_PROVIDER_NAME = "authentication.tickethelper.cipher.provider";	
	protected static String  DEFAULT_CIPHER_PROVIDER_NAME = null;

  public static final String PN_CIPHER_ALGORITHM_NAME = "authentication.tickethelper.cipher.algorithm";
  protected static String DEFAULT_CIPHER_ALGORITHM_NAME = "TripleDES";

  /**
   * A null provider makes the Cipher and KeyGenerator lookups use the JCA default providers.
   */
  protected static String provider = null;
  protected static String algorithm = null;
	
	protected Random randomGen = null;
	
  protected SimpleResourcePoolBase encodersPool = null;
	protected SimpleResourcePoolBase decodersPool = null;
	
	public static final String PN_XORKEY_ENCREASE = "authentication.tickethelper.xorkey.encrease";
	
	protected static int DEFAULT_XORKEY_ENCREASE = 39;
	/**
	 * The XOR mask grows by this step for each byte, so the wrapping and unwrapping instances must
	 * be configured with the same value.
	 */
	protected int xorIncrease = 0;
	
	
	static {
		// test crypto system exist
		try {
			// If this class cannot be loaded, the exception is turned into an Error and this class
			// fails to initialize.
			Class.forName("mellano.uamsimpl.crypto.CryptoSystem");
			provider = UamsSystem.getProperty(PN_CIPHER_PROVIDER_NAME,DEFAULT_CIPHER_PROVIDER_NAME);
			algorithm = UamsSystem.getProperty(PN_CIPHER_ALGORITHM_NAME,DEFAULT_CIPHER_ALGORITHM_NAME);
			// Must come after the two property reads, because getKey needs provider and algorithm
			// for KeyGenerator when there is no key file.
			m_des_key = getKey(); 
		} catch (Exception e){
			String msg = UamsException.getNestedMessage("crypto initialization, could not initialize crypto system. ", e);
			System.out.println(msg);
			throw new Error(msg);
		}
		int cacheSize = UamsSystem.getPropertyInt(PN_TICKET_INFO_CACHE_SIZE, DEFAULT_TICKET_INFO_CACHE_SIZE);
		m_ticketInfoCache = new LRUTable(cacheSize);
	}
	
	
	public TicketHelperBase() {
		xorIncrease = UamsSystem.getPropertyInt(PN_XORKEY_ENCREASE, DEFAULT_XORKEY_ENCREASE);
		// a zero increase is rejected
		if(xorIncrease == 0){	
			System.out.println("********* " + PN_XORKEY_ENCREASE + " property can't be zero");
			throw new RuntimeException(PN_XORKEY_ENCREASE + " property cant' be zero");
		}
		// The seed is divided by xorIncrease, which is one reason zero is rejected above; a zero
		// step would also make every mask byte equal the seed.
		randomGen = new Random(System.currentTimeMillis()/xorIncrease);
		try {
			TICKET_SIGNATURE = bytesToString(TICKET_SIGNATURE_BYTES);
			TICKET_SIGNATURE_LENGTH = TICKET_SIGNATURE.length();
		} catch (Exception e){
			String msg = UamsException.getNestedMessage("TicketHelperBase: failed to init TICKET SIGN: ",e);
			System.out.println(msg);
			throw new Error(msg); 
		}
		// Each pool creates ciphers on demand, already set to one mode with the shared key, so a
		// pooled Cipher is never re-initialized; callers hand it back with releaseResource.
		encodersPool = new SimpleResourcePoolBase () {
			protected Object createResource() throws UamsException {
				try {
					Cipher cph = provider == null ? Cipher.getInstance(algorithm): 
					                                Cipher.getInstance(algorithm,provider) ;
					CipherFitter.fit(cph);
          cph.init(Cipher.ENCRYPT_MODE, m_des_key);
					return cph;
				} catch (Exception e){
					String msg = UamsException.getNestedMessage("Failed to get Cipher: ", e);
					System.out.println(msg);
					throw new UamsOperationException(msg);
				}
			}	
		};
		decodersPool = new SimpleResourcePoolBase () {
			protected Object createResource() throws UamsException {
				try {
					Cipher cph = provider == null ? Cipher.getInstance(algorithm): 
					                                Cipher.getInstance(algorithm,provider) ;
					CipherFitter.fit(cph);
          cph.init(Cipher.DECRYPT_MODE, m_des_key);
					return cph;
				} catch (Exception e){
					String msg = UamsException.getNestedMessage("Failed to get Cipher: ", e);
					System.out.println(msg);
					throw new UamsOperationException(msg);
				}
			}	
		};
	}

	public boolean isTicket(Object context, String ticket) {
		if (ticket == null) {
			return false;
		} else {
			// A ticket is recognised only by its prefix, the signature string followed by the type
			// id; with an empty type id, any signed string matches.
			return (ticket.regionMatches(0,TICKET_SIGNATURE,0,TICKET_SIGNATURE_LENGTH) &&
					ticket.regionMatches(TICKET_SIGNATURE_LENGTH,
						m_ticketTypeId,0,m_ticketTypeId.length()));
		}
	}
	
	/**
	 * A failure anywhere on the way gives false: no prefix, an unwrap error, or a bad digest or
	 * expiry.
	 */
	public boolean isValid(Object context, String ticket) {
		if (!isTicket(context,ticket))	return false;
		TicketInfoBase info = getTicketInfo(context,ticket);
		return info != null && info.isValid();
	}
	
	/**
	 * Gets the principal name for which this ticket was issued
	 */
	public final String getPrincipalName(Object context, String ticket) {
		// Returns null for any string that cannot be unwrapped, including one without the ticket
		// prefix.
		TicketInfoBase info = getTicketInfo(context,ticket);
		return info == null ? null : info.getPrincipalName();
	}

    /**
     * Prepare the ticket string.
     */
    public String wrap(Object context, byte[] data) {
      try
  	{
  	  Cipher encoder = (Cipher)encodersPool.getResource();
  	  byte[] ticketHead = prepareCryptHeader(data);
  	  
  	  int blockSize = encoder.getBlockSize();
  	  // Pads to a whole number of cipher blocks. With an 8-byte block, 10 data bytes and the
  	  // 2-byte default header, 10+2+1+2=15 and 15%8=7, so dataTail=1 and the buffer holds 16
  	  // bytes; the outer %blockSize gives 0 when the data already fits.
  	  int dataTail = (blockSize - (data.length + 2 + 1 + ticketHead.length) % blockSize) % blockSize;
  	  int dataLength = data.length + 1 + 2 + ticketHead.length + dataTail;
  		// The buffer holds the seed byte, the header, two length bytes (high byte first) and the
  		// data. When dataTail>0 these are followed by one marker byte holding dataTail and then
  		// dataTail-1 zero bytes.
  		byte[] buff = new byte[dataLength];
  		int index = 0;

    		// The byte at position p is masked with seed+p*xorIncrease (mod 256); the seed itself
    		// is stored unmasked at position 0 so unwrap can rebuild the same sequence.
    		byte xor = createXORbyte();
  		buff[index++] = xor;
  		for(int i = 0;i<ticketHead.length;i++){
  			xor = nextXORvalue(xor);
  			buff[index++] = (byte)(ticketHead[i]^xor);
  		}
  		short headLength = (short)data.length;
  		//first byte
  		xor = nextXORvalue(xor);
  		buff[index++] = (byte)( ((headLength>>8)& 0xFF)^xor);
  		//secnd byte
  		byte xor1 = nextXORvalue(xor);
  		buff[index++] = (byte)( (headLength & 0xFF)^xor1);
  		for(int i = 0;i<headLength;i++){
  			xor1 = nextXORvalue(xor1);
  			buff[index++] =(byte)(data[i]^xor1);
  		}
  		// padding length marker
  		if (index<buff.length) {
  			byte xor2 = nextXORvalue(xor1);
  			byte dataTailLength = (byte)(dataTail);
  			buff[index++] = (byte)(dataTailLength^xor2);
  		}
  		
  		// These zero bytes are left unmasked; unwrap XORs them anyway but never reads them.
  		while(index < buff.length )
  		{
  			buff[index++] = 0;
  		}
  		
  		byte[] encryptedBytes = encoder.doFinal(buff);
  		encodersPool.releaseResource(encoder);
  	    String base = bytesToString(encryptedBytes);
  	    // This prefix is exactly what isTicket tests for; any exception above is printed and turns
  	    // into a null ticket.
  	    return new StringBuffer().append(TICKET_SIGNATURE).append(m_ticketTypeId).append(base).toString();
  	}
  	catch (Exception e)
  	{
  		String msg = UamsException.getNestedMessage("Failed to wrap: ", e);
  		System.out.println(msg);
  		return null;
  	}
    }

    public byte[] unwrap(Object context, String ticket) {
	        if (!isTicket(context,ticket)) {
	            return null;
	        }
  	try {
	        ticket = ticket.substring(TICKET_SIGNATURE_LENGTH + m_ticketTypeId.length());
	        byte[] base = stringToBytes(ticket);
	        Cipher decoder = (Cipher)decodersPool.getResource();
          byte[] buff;
          // The finally returns the decoder to its pool even when decryption fails, for example
          // with a different key or damaged text.
          try {
            buff = decoder.doFinal(base);
          } finally {
            decodersPool.releaseResource(decoder);
          }
  		
  		int index = 0;
  	  byte xor = buff[index++];
  		// Removes the mask from position 1 onward with the same seed+p*xorIncrease sequence that
  		// wrap used.
  		for(int i = index;i<buff.length;i++){
  			xor = nextXORvalue(xor);
  			buff[i] ^= xor;
  		}
  		
  		// A header mismatch at this point means the bytes were not made with the same key and XOR
  		// step.
  		int headSize = checkCryptHeader(buff, index);
  		if(headSize == INVALID_HEADER)	throw new UamsOperationException("Inconsistent ticket encryption/decription keys.");
  		index += headSize;
  		
  		short length = (short)((buff[index++] << 8) + (buff[index++] & 0xFF));
  
  		//check length
  		int extra = buff.length - (length+index);
  		if( extra != 0){
  			if(length+index > buff.length || length + index + buff[length+index] != buff.length)
  					throw new UamsOperationException("Inconsistent ticket data length: " + length + " <-> " + (buff.length-index));
  		}
  		byte[] result = new byte[length];
  		System.arraycopy(buff, index, result, 0, length);
  		
  		return result;
  	} catch (Exception e){
  		// Every failure, including a decode or length error, is reported as null, which
  		// getTicketInfo and isValid treat as an unusable ticket.
  		e.printStackTrace();
  		return null;
  	}
    }

	protected byte createXORbyte(){
		// Adds the low byte of the clock to the seeded generator's value; only the low 8 bits of
		// the sum are kept.
		return (byte)(randomGen.nextInt() +  
						(System.currentTimeMillis() & 0xFF));
	}

	protected byte nextXORvalue(byte b) {
	    return (byte)(b + xorIncrease);
	}
  
	protected byte[] prepareCryptHeader(byte[] buff){
		// to be overiden if any check needed. 
		return TICKET_SIGNATURE_BYTES;
	}

	protected int checkCryptHeader(byte[] buff){
		return checkCryptHeader(buff,0);
	}

	/**
	 * Returns the number of header bytes to skip, or INVALID_HEADER at the first mismatch; unwrap
	 * adds the result to its index, so an override must keep this contract.
	 */
	protected int checkCryptHeader(byte[] buff, int index){
		for(int i = 0;i< TICKET_SIGNATURE_BYTES.length;i++){
			if(buff[i+index] != TICKET_SIGNATURE_BYTES[i])
				return INVALID_HEADER;
		}
		return TICKET_SIGNATURE_BYTES.length;
	}
	
	
	/**
	* Gets TicketInfo for corrent ticket.
	* @param ticket - ticket must not be <code>null</code>
	* @return <code>TicketInfo</code> object, or <code>null</code> if the ticket cannot be unwrapped
	*/
    protected TicketInfoBase getTicketInfo(Object context, String ticket){
		TicketInfoBase result = null;
		// On a miss the ticket is unwrapped and a new info object is built. A failed unwrap
		// returns before put, so nothing is cached and a bad ticket is unwrapped again on each
		// call.
		final CacheResult cr = m_ticketInfoCache.get(ticket);
    if(cr == null){
	  	byte[] data = unwrap(context, ticket);
	  	if(data == null)	return null;
	  	result = createTicketInfo(data);
	    m_ticketInfoCache.put(ticket, result);
    }else
        result = (TicketInfoBase)cr.getObject();
    return result;    	
    }

    /**
     * Builds the subclass info object from the bytes that unwrap returns; getTicketInfo stores the
     * result in the shared cache.
     */
    abstract protected TicketInfoBase createTicketInfo(byte[] data);
/**
		* Bytes to string.
		* Base64 encode/decode routines assume that they will get the entire 
	 * array of bytes to encode/decode, so there are no line breaks
	 * within the byte array data
	 */
	protected String bytesToString(byte[] bytes){
		 return NonRFCBase64.encode(bytes);
		
	}
	
	/**
	* String to bytes
	*/
	protected byte[] stringToBytes(String str){
		try {
      // A decoding error becomes an unchecked exception, which unwrap catches and turns into null.
      return NonRFCBase64.decode(str);
		} catch (Exception e){
			String msg = UamsException.getNestedMessage("Decode failed: ",e);
			System.out.println(msg);
			throw new RuntimeException(msg);
		}
			
	}
    
	// loads the key from the key file, or generates and stores a new one
  private static Key getKey() throws Exception {
    // The file name comes from a property and is resolved against the mellano.system.home system
    // property, with a slash added when that directory lacks a trailing separator.
    String keyFileName = UamsSystem.getProperty(PN_KEY_FILE_NAME, DEFAULT_KEY_FILE_NAME);
    String dir = System.getProperty("mellano.system.home","");
    if(!dir.equals("") && !dir.endsWith("/") && !dir.endsWith("\\"))
      dir += "/";
    
    File keyFile = new File(dir,keyFileName);
    Key result;
    if(keyFile.exists()){
      FileInputStream fis = new FileInputStream(keyFile);
      ObjectInputStream ois = new ObjectInputStream(fis);
      // An existing file must hold a serialized Key object, as written in the else branch.
      result = (Key)ois.readObject();
      ois.close();
      fis.close();
    }else{
      KeyGenerator kgen = (provider == null ? 
                            KeyGenerator.getInstance(algorithm) : 
                            KeyGenerator.getInstance(algorithm,provider)
                          );
      // With no key file, a fresh key is made with the configured algorithm and written to the
      // same path, so later starts load it and older tickets stay readable.
      kgen.init(new SecureRandom());
      SecretKey skey = kgen.generateKey();
      FileOutputStream fos = new FileOutputStream((new StringBuffer(dir)).append(keyFileName).toString());
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      oos.writeObject(skey);
      oos.flush();
      oos.close();
      fos.close();
      
      result = skey;
    }
    return result;
  }

  
}
