package mellano.uamsimpl.crypto;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

public class Pkcs12PbeUtil {

	/**
	 * Values for keyID: each fills the diversifier block, so one password and salt give different
	 * bytes for the key, the IV and the MAC key.
	 */
	protected static final byte CRYPTO_ID = (byte)1;
	protected static final byte IV_KEY = (byte)2;
	protected static final byte MAC_KEY = (byte)3;

	public static class DIGEST_TYPE {

		public static final DIGEST_TYPE MD2 = new DIGEST_TYPE(128, 512);
		public static final DIGEST_TYPE MD5 = new DIGEST_TYPE(128, 512);
		public static final DIGEST_TYPE SHA1 = new DIGEST_TYPE(160, 512);

		protected DIGEST_TYPE (int digest_len_bit, int input_block_size_bit) {
			inputBytes = input_block_size_bit / 8;
			outputBytes = digest_len_bit / 8;
		}

		protected int inputBytes;
		protected int outputBytes;
	}

	/**
	 * Derives reqKeySize bytes; a null or empty salt adds no salt block, and cnt of one or less
	 * hashes each block once.
	 */
	protected static byte[] kdf (byte keyID, MessageDigest digest,
			DIGEST_TYPE digest_size, byte[] salt, int cnt, String password,
			int reqKeySize) {
		BigInteger b1 = new BigInteger(1, new byte[] { (byte) 1 });
		// digest input block size
		int v = digest_size.inputBytes;
		// hash size
		int u = digest_size.outputBytes;
		// key modifier
		byte[] d = new byte[v];
		Arrays.fill(d, keyID);
		// salt length
		int len = salt == null ? 0 : salt.length;
		// salt block size in v units
		int sz = len % v == 0 ? len / v : len / v + 1;
		// salt block size in bytes
		sz *= v;
		// get salt block
		byte[] s = new byte[sz];
		Arrays.fill(s, (byte) 0);
		// copy salt
		for (int i = 0; i < sz; i += len) {
			System.arraycopy(salt, 0, s, i, (sz - i) > len ? len : (sz - i));
		}
		// password block, 2 byte per char, two final zero bytes
		char[] pwd = password.toCharArray();
		// An empty password still gives the two zero bytes, padded to one v-byte block.
		byte[] p = new byte[pwd.length * 2 + 2];

		// copy the password
		for (int ip = 0; ip < pwd.length; ip++) {
			p[ip * 2] = (byte) (0xff & (pwd[ip] >> 8));
			p[ip * 2 + 1] = (byte) (0xff & pwd[ip]);
		}

		// password block size
		len = p.length;
		int pp = len % v == 0 ? len / v : len / v + 1;
		pp *= v;
		byte[] pbb = new byte[pp];
		Arrays.fill(pbb, (byte) 0);
		// copy password
		for (int i = 0; i < pp; i += len) {
			System.arraycopy(p, 0, pbb, i, (pp - i) > len ? len : (pp - i));
		}

		// padded data
		byte[] i = new byte[sz + pp];
		System.arraycopy(s, 0, i, 0, sz);
		System.arraycopy(pbb, 0, i, sz, pp);

		// reqKeySize in u units
		int c = reqKeySize % u == 0 ? reqKeySize / u : reqKeySize / u + 1;

		byte[][] ai = new byte[c][];
		digest.reset();
		for (int j = 0; j < c; j++) {
			digest.update(d);
			// Computing Ai
			digest.update(i);
			byte[] ai1 = digest.digest();

			for (int k = 1; k < cnt; k++) {
				ai1 = digest.digest(ai1);
			}

			ai[j] = ai1;

			// Computing B
			byte[] B = new byte[v];

			// With u = 20, v = 64, Ai fills B at 0, 20, 40, then its first 4 bytes at 60.
			for (int k = 0; k < v; k += u)
				System.arraycopy(ai1, 0, B, k,
						((v - k) > u ? u : (v - k)));

			len = sz / v + pp / v;
			/*
			 * Computing Ij = (Ij + B + 1) mod 2^(8v)
			 */
			for (int k = 0; k < len; k++) {
				byte[] iv = new byte[v];
				System.arraycopy(i, k * v, iv, 0, v);
				// Ij + B + 1, keeping the low v bytes
				byte[] x = new BigInteger(1, iv).add(new BigInteger(1, B))
						.add(b1).toByteArray();
				if (x.length < v) {
					Arrays.fill(i, k * v, k * v + v - x.length, (byte) 0);
					System.arraycopy(x, 0, i, k * v + v - x.length, x.length);
				} else {
					System.arraycopy(x, x.length - v, i, k * v, v);
				}
			}
		}

		byte[] kou = new byte[reqKeySize];
		for (int k = 0, pos = 0; pos < reqKeySize && k < c; k++, pos += u) {
			System.arraycopy(ai[k], 0, kou, pos,
					(reqKeySize - pos) > u ? u : (reqKeySize - pos));
		}

		return kou;
	}
}
