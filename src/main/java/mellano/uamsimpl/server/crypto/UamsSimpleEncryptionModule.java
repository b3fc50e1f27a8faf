package mellano.uamsimpl.server.crypto;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.obj.impl.UamsCryptoKeyImpl;
import mellano.uamsimpl.shared.obj.impl.UamsCryptoKeySpec;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.text.PropertiesFormatter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * This module implements the UamsEncryptionService
 * 
 * The module uses UamsCryptoKey UAMS object to implement crypto keys storage.
 */
public class UamsSimpleEncryptionModule extends UamsAbstractModule {

	public static final String KEY_MSG = "M";
	public static final String KEY_CREATE_DATE = "C";
	public static final String KEY_EXPIRE_DATE = "E";
	public static final String KEY_DIGEST = "D";
	public static final String KEY_KEY_ID = "K";
	public static final String KEY_LENGTH = "L";

	// CONFIGURATION PROPERTY NAMES
	public static final String PN_KEY_STORAGE_CONTROL = "key.manager"; // mandatory
	public static final String PN_KEY_OBJECT_FACTORY = "object.factory"; // mandatory
	public static final String PN_UAMS_ROLE_HIERARCHY = "role.hierarchy"; // mandatory
	public static final String PN_UAMS_ROLE_ENCRYPTION = "protecting.role"; // mandatory
	public static final String PN_TICKET_HELPER = "ticket.helper"; // mandatory
	public static final String PN_DEFAULT_ENCRYPT_ALGORITHM = "default.algorithm"; // optional
	public static final String DEFAULT_ENCRYPT_ALGORITHM = "DESede"; // default value
	public static final String PN_DEFAULT_CRYPTO_KEY_LENGTH = "default.key.length"; // optional
	public static final int DEFAULT_CRYPTO_KEY_LENGTH = 0; // default value
	// this confuguration parameter provides ability to configure specific
	// encryption algorithm for the resource
	// For example: "encrypt.algorithm.MyWorks" -> "triplDES"
	public static final String PN_RESOURCE_ENCRYPT_ALGORITHM_HEADER = "encrypt.algorithm.";
	public static final String PN_RESOURCE_CRYPTO_KEY_LENGTH_HEADER = "crypto.key.length";

	//
	// Defines the data format of a encrypted string.
	// The formatted properties would have the following entries:
	// <pre>
	// 		M --> base64 encoded encrypted message (M is "message")
	// 		D --> base64 encoded message digest
	// 		K --> Key identifier
	// 		L --> length of the trailer
	// </pre>
	//
	// This is used by the encryption service.
	// 
	public static final String ENCRYPT_DATA_HEADER = "ENC"; 				// Format: "ENC" + properties object format.
	public static final char ENCRYPT_HEADER_START = '<';
	public static final char ENCRYPT_HEADER_END = '>';

	// module members
	protected UamsConfigProperties config;
	protected UamsObjectManager keyObjectMan = null;
	protected UamsObjectFactory keyObjectFactory = null;
	protected UamsService m_service = null;
	protected UamsRoleHierarchyService roleHS = null;
	protected UamsTicketHelper ticketHelper = null;
	protected Object m_secret = null;
	protected String roleEncrypt = null;
	protected long encryptExpiration;
	protected String defaultAlgorithm = null;
	protected int defaultCryptoKeyLength = DEFAULT_CRYPTO_KEY_LENGTH;

	protected int m_CryptoKeyType = 0;		// the type for UamsCryptoKey UAMS objects

	protected MessageDigest mDigest = null;

	/**
	 * Initialize the module with configuration properties.
	 * 
	 * @param properties
	 *            -
	 *            configuration properties.
	 * @exception UamsOperationException
	 *                -
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
																						throws UamsOperationException {
		// init vars from configuration
		config = properties;
		String s = config.getString(PN_KEY_STORAGE_CONTROL, null);
		if (s == null) {
			throw new UamsConfigurationException("KeyStorage control service " + PN_KEY_STORAGE_CONTROL + " not configured.");
		}

		keyObjectMan = (UamsObjectManager) context.lookup(s);
		if (keyObjectMan == null) {
			throw new UamsConfigurationException("KeyStorage control service " + s + " was not found.");
		}

		s = config.getString(PN_KEY_OBJECT_FACTORY, null);
		if (s == null) {
			throw new UamsConfigurationException("KeyStorage object factory " + PN_KEY_OBJECT_FACTORY + " not configured.");
		}

		keyObjectFactory = (UamsObjectFactory) context.lookup(s);
		if (keyObjectFactory == null) {
			throw new UamsConfigurationException("KeyStorage object factory " + s + " was not found.");
		}

		s = config.getString(PN_TICKET_HELPER, null);
		if (s == null) {
			throw new UamsConfigurationException("Ticket helper service " + PN_TICKET_HELPER + " not configured.");
		}
		ticketHelper = (UamsTicketHelper) context.lookup(s);
		if (ticketHelper == null) {
			throw new UamsConfigurationException("Ticket helper service " + s + " was not found.");
		}

		s = properties.getString(PN_UAMS_ROLE_HIERARCHY, null);
		if (s == null) {
			throw new UamsConfigurationException("Not configured: " + PN_UAMS_ROLE_HIERARCHY);
		}
		roleHS = (UamsRoleHierarchyService) context.lookup(s);
		if (roleHS == null) {
			throw new UamsOperationException("Service not found: " + s);
		}

		roleEncrypt = properties.getString(PN_UAMS_ROLE_ENCRYPTION, null);
		if (roleEncrypt == null) {
			throw new UamsConfigurationException("Not configured: " + PN_UAMS_ROLE_ENCRYPTION);
		}

		defaultAlgorithm = properties.getString(PN_DEFAULT_ENCRYPT_ALGORITHM, DEFAULT_ENCRYPT_ALGORITHM);
		if (defaultAlgorithm == null) {
			throw new UamsConfigurationException("Not configured: " + DEFAULT_ENCRYPT_ALGORITHM);
		}
		defaultCryptoKeyLength = properties.getInt(PN_DEFAULT_CRYPTO_KEY_LENGTH, DEFAULT_CRYPTO_KEY_LENGTH);
		if (defaultAlgorithm == null) {
			throw new UamsConfigurationException("Not configured: " + DEFAULT_ENCRYPT_ALGORITHM);
		}

		try {
			mDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			String msg = "UamsEncryptImpl:Hash algorithm Exception: " + e;
			UamsOperationException ex = new UamsOperationException(msg);
			DebugLog.log("N/A", ex);
			throw ex;
		}

		m_service = createService();
	}

	public void activate() throws UamsOperationException {
		super.activate();
		try {
			m_CryptoKeyType = keyObjectFactory.getTypeId(UamsCryptoKey.class.getName());
		} catch (UamsNotFoundException e) {
			UamsConfigurationException ex = new UamsConfigurationException(
																		"UamsEncryptionImpl error: mellano.uams.UamsCryptoKey class type is not configured");
			DebugLog.log("N/A", ex);
			throw ex;
		} catch (UamsOperationException ex) {
			throw ex;
		} catch (UamsException ex) {
			UamsOperationException con = new UamsOperationException(UamsException.
																		getNestedMessage("UamsEncryptionImpl error: mellano.uams.UamsCryptoKey" 
																						+ " class type is not defined", ex));
			DebugLog.log("N/A", con);
			throw con;
		}
	}

	public void terminate() throws UamsOperationException {
		m_service = null;
		keyObjectMan = null;
		roleHS = null;
		ticketHelper = null;
	}

	/**
	 * Creates the implementation of the module service interface.
	 */
	public UamsService createService() {
		return new UamsEncryptionImpl();
	}

	/**
	 * Returns runtime information about the module.
	 * 
	 * @return The runtime module information object.
	 */
	public UamsModuleDescriptor introduce() {
		return null;
	}

	/**
	 * Returns an internal service object - implementation of some service interface.
	 */
	public UamsService getService() {
		return m_service;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Module service implementation
	// ////////////////////////////////////////////////////////////////////////////////////////////
	protected class UamsEncryptionImpl implements UamsEncryptionService {

		/**
		 * This method encrypts the given message and calculates its digest. Method encrypts message only after security checks, and if the
		 * given session has encryption permission. If encryption permission is not granted, the
		 * <code>UamsSecurityException</code> is thrown. Appropriate algorithm to encrypt the message depends on the value of the given
		 * resourceName. The
		 * UamsEncryptionImpl uses configuration parameter and the resourceName to detect the algorithm to use. If the given resourceName parameter
		 * is not configured explisitly, the default algorithm will be used.
		 * 
		 * <code>UamsOperationException</code> is thrown in cases where encryption of message fails.
		 */
		public String encryptMsg(Object session, String resourceName, byte[] message) throws UamsSecurityException,
																						UamsOperationException {
			UamsCryptoKey key = null;

			// "DESede" or "DES"
			String keyAlgorithm = getCryptoAlgorithm(resourceName);
			// the more detailed secure check to find out if the method was invoked by authorised user
			checkAccessBeforeCrypto(session, resourceName);
			// get the crypto key to use
			key = getCryptoKey(keyAlgorithm);
			if (key == null) { // if no key was found - create new key
				key = createCryptoKey(keyAlgorithm, getCryptoKeyLength(resourceName));
			}
			// get any additional info to be saved as a message trailer,
			// for example - created, expired date.
			byte[] trailer = getTrailer(session, resourceName, message, keyAlgorithm, key);

			// before encryption message should be formatted, to includes trailer;
			byte[] msg = formatMessage(session, resourceName, message, keyAlgorithm, key, trailer);
			// encrypt message
			byte[] encryptedBytes = doEncryption(msg, keyAlgorithm, key);
			// add additional info - digest message, key id, trailer length
			return formatEncryptedMessage(session, resourceName, encryptedBytes, keyAlgorithm, key, trailer);
		}

		/**
		 * This method decrypts the given encrypted message. Before message can be decrypted, security check will be performed. If the Session does not have
		 * permission, then <code>UamsSecurityException</code> is thrown. Appropriate algorithm to de-crypt the message depends on the value of
		 * the given resourceName. The UamsEncryptionService uses configuration parameter and the resourceName to detect the algorithm to use. If
		 * the algorithm for the given resourceName is not explicitly configured, than the default algorithm is used.
		 * 
		 * <code>UamsOperationException</code> is thrown when the decryption of the message has failed cause of invalid message structure.
		 */
		public byte[] decryptMsg(Object session, String resourceName, String encryptedMessage) throws UamsSecurityException,
																						UamsOperationException {
			UamsCryptoKeyImpl key = null;

			if (!isEncryptedMsg(encryptedMessage)) {
				throw new UamsOperationException("Message " + encryptedMessage + " was not encrypted by UAMS");
			}
			String algoritm = getCryptoAlgorithm(resourceName);
			String strToDecrypt = encryptedMessage.substring(ENCRYPT_DATA_HEADER.length(), encryptedMessage.length());
			Properties props = PropertiesFormatter.unformatProperties(strToDecrypt);

			checkAccessBeforeCrypto(session, resourceName);

			// read crypted string into array of bytes
			String msg = null;
			String sKey_Id = null;
			String sDigest = null;
			String sLength = null;
			msg = props.getProperty(KEY_MSG);
			sKey_Id = props.getProperty(KEY_KEY_ID);
			sDigest = props.getProperty(KEY_DIGEST);
			sLength = props.getProperty(KEY_LENGTH);

			byte[] digest = new byte[0];
			byte[] inputMessage = new byte[0];
			try {
				inputMessage = NonRFCBase64.decode(msg);
				digest = NonRFCBase64.decode(sDigest);
			} catch (UamsIllegalArgumentException ex) {
				String msg1 = "UamsEncryptImpl: Decryption failed :" + "the digest or encrypted string is corrupted " + ex;
				UamsOperationException e = new UamsOperationException(msg1);
				DebugLog.log("N/A", e);
				throw e;
			}

			key = getCryptoKey(session, sKey_Id);
			if (!key.getAlgorithm().equals(algoritm)) {
				UamsOperationException e = new UamsOperationException(
					"UamsEncryptImpl: Decryption failed : the key algoritm is not equal to the resource algorithm ");
				DebugLog.log("N/A", e);
				throw e;
			}

			// Compare the digest value
			byte[] secretKey = key.getFormattedKey();
			if (!checkDigest(session, resourceName, digest, secretKey, inputMessage)) {
				UamsOperationException e = new UamsOperationException("UamsEncryptImpl: Decryption failed :" + "the digest sum is invalid ");
				DebugLog.log("N/A", e);
				throw e;
			}
			byte[] res = decryptMsg(secretKey, algoritm, inputMessage);

			// extract final result.
			// the trailer is at the end of the decrypted result,
			// its length is stored in the encrypted message properties
			int intLength = 0;
			try {
				intLength = Integer.parseInt(sLength);
			} catch (NumberFormatException nfe) {
				String msg1 = "UamsEncryptImpl: Decryption failed : invalid length value " + sLength;
				UamsOperationException e = new UamsOperationException(msg1);
				DebugLog.log("N/A", e);
				throw e;
			}
			Properties prop = getTrailerAttributes(res, intLength);
			int len = res.length - intLength;
			byte[] rval = new byte[len];
			System.arraycopy(res, 0, rval, 0, len);

			// check access to resource and key if needed
			checkAccessAfterCrypto(session, resourceName, prop);

			return rval;
		}
		
		// this method is for extension - implementation may provide specific test for de-crypted trailer
		protected void checkAccessAfterCrypto(Object session, String resourceName, Properties trailerAttributes) 
																			throws UamsSecurityException, UamsOperationException {
			// do nothing by default
		}

		private boolean isEncryptedMsg(String msg) {
			// for now there is only one format
			return msg.startsWith(ENCRYPT_DATA_HEADER);
		}

		private Properties getTrailerAttributes(byte[] encryptedEnd, int intLength) throws UamsOperationException {
			int off = encryptedEnd.length - intLength;
			Properties res = null;
			if (intLength < 10 || off < 1) { // 10 - minimum length of the trailer properties string
												// 1 at list 1 byte of the of the encrypted data
				UamsOperationException e = 
					new UamsOperationException("UamsEncryptImpl:The trailer or encrypted data " + "is corrupted: ");
				DebugLog.log("N/A", e);
				throw e;
			} else {
				// 	Next bytes, with intLength are the trailer
				byte[] trailer = new byte[intLength];
				System.arraycopy(encryptedEnd, off, trailer, 0, intLength);
				res = PropertiesFormatter.unformatProperties(new String(trailer));
			}
			return res;
		}

		private byte[] decryptMsg(byte[] secretKey, String algoritm, byte[] inputMessage) throws UamsOperationException {
			try {
				SecretKeySpec secureKey = new SecretKeySpec(secretKey, algoritm);
				if (secureKey == null) {
					UamsOperationException e = new UamsOperationException("UamsEncryptImpl: error when getting secure key");
					DebugLog.log("N/A", e);
					throw e;
				}
				Cipher m_cipher = Cipher.getInstance(algoritm);
				m_cipher.init(Cipher.DECRYPT_MODE, secureKey);
				return m_cipher.doFinal(inputMessage);
			} catch (Exception ex) {
				throw new UamsOperationException("UamsEncryptImpl:Decryption algorithm Exception: " + ex);
			}
		}

		// this is a "hook" method for extended encription implementations;

		/**
		 * Each implementation must define it's own method for digest validation. See default implementation for reference.
		 */
		protected boolean checkDigest(Object session, String resourceName, byte[] digest, byte[] secretKey, byte[] msg) throws UamsOperationException {
			byte[] digestToCompute = getDigest(msg, secretKey);
			return Arrays.equals(digest, digestToCompute);
		}

		protected byte[] getDigest(byte[] trailer, byte[] secretKey) throws UamsOperationException {
			byte[] tmp = null;

			tmp = new byte[secretKey.length + trailer.length];
			System.arraycopy(secretKey, 0, tmp, 0, secretKey.length);
			System.arraycopy(trailer, 0, tmp, secretKey.length, trailer.length);
			synchronized (mDigest) {
				mDigest.reset();
				mDigest.update(trailer);
				return mDigest.digest();
			}
		}

		private UamsCryptoKeyImpl getCryptoKey(Object session, String key_id) throws UamsOperationException {
			UamsCryptoKeyImpl key = null;

			try {
				key = (UamsCryptoKeyImpl) keyObjectMan.getObject(session, key_id);
			} catch (UamsException ex) {
				throw new UamsOperationException("UamsEncryptImpl: error when searching for the key, caught exception: " + ex);
			}
			return key;
		}

		/**
		 * This method is for extension purpose. It provides possibilities for other packaging of encrypted messages.
		 * 
		 * Current implementation uses <code>PropertiesFormatter</code> packaging for the resulting message.
		 * 
		 * The structure of the encrypted message would look like following: <blockquote>
		 * <pre>
		 * ENC&lt;PROPERTIES&gt;
		 * </pre>
		 * </blockquote> where PROPERTIES is a string of format defined by <code>PropertiesFormatter</code>
		 */
		protected String formatEncryptedMessage(Object session, String resourceName, byte[] msg, String keyAlgorithm, UamsCryptoKey key, 
																													byte[] trailer) throws UamsOperationException {
			Properties p = null;
			String finalMsg = null;
			try {
				String sDigest = NonRFCBase64.encode(getDigest(msg, key.getFormattedKey()));
				String sMsg = NonRFCBase64.encode(msg);
				p = new Properties();
				p.clear();
				p.put(KEY_MSG, sMsg);
				p.put(KEY_KEY_ID, key.getName());
				p.put(KEY_DIGEST, sDigest);
				p.put(KEY_LENGTH, String.valueOf(trailer.length));
				finalMsg = PropertiesFormatter.formatProperties(p);
				finalMsg = ENCRYPT_DATA_HEADER + finalMsg;
			} catch (Exception ex) {
				throw new UamsOperationException("UamsEncryptImpl:" + "Unsupported algorithm or encoding method: " + ex);
			}
			return finalMsg;
		}

		/**
		 * Defines the message trailer. The method may be overridden to form user specific trailer. DefaultImplementation creates trailer
		 * containing create and expire dates.
		 */
		protected byte[] getTrailer(Object session, String resourceName, byte[] msg, String keyAlgorithm, UamsCryptoKey key) 
																										throws UamsOperationException {
			Properties p = new Properties();

			long create_date = System.currentTimeMillis();
			long expire = create_date + encryptExpiration * 24 * 3600 * 1000;
			p.put(KEY_CREATE_DATE, new Long(create_date).toString());
			p.put(KEY_EXPIRE_DATE, new Long(expire).toString());
			return PropertiesFormatter.formatProperties(p).getBytes();

		}

		/**
		 * Implementations should override this method to define message structure for secure storage.
		 */
		protected byte[] formatMessage(Object session, String resourceName, byte[] msg, String keyAlgorithm, UamsCryptoKey key, byte[] trailer)
																throws UamsOperationException {
			byte[] tmp = new byte[msg.length + trailer.length];
			try {
				System.arraycopy(msg, 0, tmp, 0, msg.length);

				System.arraycopy(trailer, 0, tmp, msg.length, trailer.length);
			} catch (Exception ex) {
				String descr = "UamsEncryptionImpl error: " + "formatting encripted string error " + ex;
				UamsOperationException e = new UamsOperationException(descr);
				DebugLog.log("N/A", e);
				throw e;
			}
			return tmp;
		}

		private byte[] doEncryption(byte[] dataToEncrypt, String keyAlgorithm, UamsCryptoKey cryptoKey) throws UamsOperationException {
			// make the key specific for the used algorithm
			SecretKeySpec secretKey = null;
			// re-format base key before using.
			secretKey = new SecretKeySpec(cryptoKey.getFormattedKey(), keyAlgorithm);
			Cipher m_cipher = null;
			try {
				m_cipher = Cipher.getInstance(keyAlgorithm);
				m_cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				return m_cipher.doFinal(dataToEncrypt);
			} catch (Exception ex) {
				throw new UamsOperationException("UamsEncryptImpl:Encryption algorithm Exception: " + ex);
			}
		}

		private UamsCryptoKey createCryptoKey(String keyAlgorithm, int keyLength) throws UamsOperationException {
			// get key length depending on algorithm - validation foe keyLength will be
			// done by UamsCryptoKeySpec class
			UamsCryptoKeySpec keySpec = new UamsCryptoKeySpec(keyAlgorithm, keyLength);
			UamsCryptoKey cryptoKey = null;
			try {
				int type = keyObjectFactory.getTypeId(UamsCryptoKey.class.getName());
				// type can be cached, but exception should be generated in the case
				// of error
				cryptoKey = (UamsCryptoKey) keyObjectFactory.newObject(null, keyAlgorithm, keySpec, type);
			} catch (UamsException ex) {
				String descr = "UamsEncryptionImpl error: " + "new crypto key cannot be created " + ex;
				UamsOperationException e = new UamsOperationException(descr);
				DebugLog.log("N/A", e);
				throw e;
			}

			// store object in storage and return it
			try {
				keyObjectMan.addObject(null, cryptoKey);
			} catch (UamsException ex) {
				throw new UamsOperationException(ex.toString());
			}
			return cryptoKey;
		}

		private UamsCryptoKey getCryptoKey(String keyAlgorithm) throws UamsOperationException {
			String simpleQuery = "Encryption";	// fake query to enumerate all objects
			
			UamsCryptoKey cryptoKey = null;
			UamsEnumeration enume = null;
			String startKey = "";
			long chunkSize = Long.MAX_VALUE;
			try {
				enume = keyObjectMan.getObjects(simpleQuery, startKey, chunkSize);
			} catch (UamsOperationException ex) {
				throw ex;
			} catch (UamsException ex) {
				throw new UamsOperationException("UamsEncryptImpl: error when " + 
																"searching for the key, caught exception: " + ex);
			}

			try {
				while (enume.hasMore()) {
					cryptoKey = (UamsCryptoKey) enume.next();
					if (cryptoKey.getCryptoAlgorithm().equals(keyAlgorithm)) {
						return cryptoKey;
					}
					cryptoKey = null;
				}
			} catch (UamsException ex) {
				throw new UamsOperationException("UamsEncryptImpl:" + 
									" error when searching for the key, caught exception: " + ex);
			}
			return cryptoKey;
		}

		protected void checkAccessBeforeCrypto(Object session, String resourceName) throws UamsSecurityException, UamsOperationException {
			boolean inRole = false;
			String ticket = null;

			if (session instanceof String) {
				ticket = (String) session;
			} else if (session instanceof UamsSession) {
				ticket = ((UamsSession) session).getName();
			} else {
				UamsOperationException e = new UamsOperationException("UamsEncryptionImpl error: unknown session object type");
				DebugLog.log("N/A", e);
				throw e;
			}

			if (!ticketHelper.isValid(m_secret, ticket)) {
				throw new UamsSecurityException("UamsEncryptionImpl:" 
											+ " invalid ticket " + ticket);
			}

			try {
				inRole = roleHS.isInRole(m_secret, ticket, roleEncrypt);
			} catch (UamsException e) {
				DebugLog.log("N/A", e);
				throw new UamsOperationException(UamsException.getNestedMessage(
											"UamsEncryptionImpl error: Role Hierarchy  service failed", e));
			}

			if (!inRole) {
				String uid = null;
				try {
					uid = ticketHelper.getPrincipalName(null, ticket);
				} catch (UamsException e) {
					uid = ticket;
				}
				throw new UamsSecurityException("UamsEncryptionImpl:" 
											+ " insufficient permission for user " + uid);
			}
		}

		private String getCryptoAlgorithm(String resourceName) {
			return config.getString(PN_RESOURCE_ENCRYPT_ALGORITHM_HEADER + resourceName, defaultAlgorithm);
		}

		private int getCryptoKeyLength(String resourceName) {
			return config.getInt(PN_RESOURCE_CRYPTO_KEY_LENGTH_HEADER + resourceName, defaultCryptoKeyLength);
		}
	}
}
