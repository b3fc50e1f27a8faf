/*
 * Generates random passwords and candidate user names built from two name parts. generateUserName
 * reads a counter as a small bit field that picks the delimiter and how the two parts are
 * arranged. Its higher part gives how many characters of one name to take, so counting upward
 * walks through variants. concat supplies the prefixes and mask the bit masks.
 */
package mellano.uams;

import java.security.SecureRandom;

public class UamsUtils {
	static protected final String LEGAL_CHARS =
		"1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	static private final int LEGAL_CHARS_LEN = LEGAL_CHARS.length();
	static protected final String [] DELIMITERS = { "", "_", "-", "#" };
	/**
	 * Base-2 log of 4 delimiters, so 2 bits select one.
	 */
	static private final int DELIMITER_BITS  =
		((int) (Math.log(DELIMITERS.length) / Math.log(2.0)));
	static protected final int MAX_IDENTICAL_NAMES = 100;

	/**
	 * Each character is drawn from the 62 letters and digits using SecureRandom; n of 0 or less
	 * returns an empty string.
	 */
	public static String generatePassword (int n) {
		SecureRandom rand = new SecureRandom();
		String ret = new String();
		for (int i=0 ; i < n; ++i) {
			ret += String.valueOf(
				LEGAL_CHARS.charAt(rand.nextInt(LEGAL_CHARS_LEN)));
		}
		return ret;
	}
	public static String generateUserName(String s[], int num, int maxLen) {
		String ret = new String();
		// Returns null when fewer than two names are given or either of the first two is the empty
		// string.
		if (s.length < 2 || "".equals(s[0]) || "".equals(s[1])) {
			return null;
		}
		String names[] = new String[ s.length];
		System.arraycopy(s, 0, names, 0, s.length);  // copy array of strings

		int FIELD_BITS = 1;
		// With 2 delimiter bits and one bit per name, firstShift is 16. For two names, num's low 4
		// bits choose the layout, and num / 16 plus one gives the prefix length. For
		// {"alpha","beta"} and num 5, delimiter 1 is "_", bit 2 makes firstName 0, bit 3 leaves
		// secondName 0, and the prefix is 1 character, giving "a_beta" when maxLen is at least 6.
		int firstShift = 1 << (DELIMITER_BITS + FIELD_BITS * 2);

		num += firstShift;

		int n = num %  firstShift;
		int delimiter = n & mask(DELIMITER_BITS, 0);
		int firstName = 1 - ((n & mask(FIELD_BITS, FIELD_BITS +
					DELIMITER_BITS)) >> DELIMITER_BITS);
		int secondName = (n & mask(FIELD_BITS,
			FIELD_BITS * names.length + DELIMITER_BITS)) >>
			(DELIMITER_BITS + FIELD_BITS);
		String numToInsert = new String(names[secondName]);
		String strToCut = new String(names[firstName]);
		int remaining = 0;
		int digitNum = 0;

		digitNum = num /  firstShift;

		// When the prefix would take the whole name and the other name is no longer than that, a
		// "1" is appended and the prefix length grows by one.
		if (digitNum == strToCut.length() && digitNum == Math.max(digitNum ,
			names[1 - firstName].length())) {
			strToCut += "1";
			digitNum++;
		}

		n = DELIMITERS[delimiter].length() +
			names[1 - firstName].length() + digitNum;

		// The name is too long for maxLen. The plain counter value, whose decimal digit count is
		// numLength, is used in place of or after a trimmed part, and null is returned when even
		// that cannot fit.
		if (n > maxLen) {
			int numLength;
			if (num < firstShift + 10 ) {
				numLength = 1;
			} else {
				numLength = ((int) (Math.log(num - firstShift) /
						Math.log(10.0))) + 1;
			}
			remaining = maxLen - n - numLength + digitNum;

			// firstName == secondName can be considered the
			// by-default part allocation scheme for a given UserName
			if (firstName == secondName && remaining <= 0) {
				names[1 - firstName] =
					String.valueOf(num - firstShift);
				remaining = maxLen - (numLength +
					DELIMITERS[delimiter].length());
				if (strToCut.length() > remaining) {
					if (remaining < 0) {
						if (names[1 - firstName]
						.length() + remaining < 0) {
							return null;
						}
						return names[1 - firstName];
					}
					strToCut = strToCut.substring(0,
						remaining);
				}
			} else { // The default allocation scheme does not hold
				// Combine first and second parts of the name
				if (remaining < 0) {
					int len = names[1 - firstName].length() + remaining;
					if (len < 0) {
						return null;
					}
					names[1 - firstName] = names[1 - firstName]
						.substring(0, len);
					strToCut = String.valueOf(num - firstShift);
				} else {
					strToCut = concat(strToCut, remaining) +
						String.valueOf(num - firstShift);
				}
			}
		} else { // no need to cut
			strToCut = concat(strToCut, digitNum);
		}
		if (secondName == firstName) {
			ret = strToCut + DELIMITERS[delimiter];
			ret += names[1 - firstName];
		} else {
			ret = names[1 - firstName] + DELIMITERS[delimiter];
			ret += strToCut;
		}
		s = null;
		names = null;
		return ret;
	}

	/**
	 * Returns the first i characters, repeating str as needed: concat("ab", 5) is "ababa". A null
	 * or empty str gives "".
	 */
	static String concat(String str, int i) {
		String ret = null;

		if (str == null || str.length() == 0) {
			return "";
		}
		if (i > str.length()) {
			ret = str + concat( str, i - str.length());
		} else {
			ret = str.substring(0, i);
		}
		return ret;
	}

	/**
	 * Builds n one-bits starting at bit right - 1, or at bit 0 when right is 0: mask(2, 0) is 3
	 * and mask(1, 3) is 4.
	 */
	private static int mask(int n, int right) {
		return ((1 << n) - 1) << ((right == 0) ? 0 : (right - 1));
	}

}
