package mellano.uams;

/**
 * UamsVersion - UAMS version string
 */
public class UamsVersion {
	/**
	 * UAMS_VERSION - should
	 * 1)	 have only two fields, major and minor, separated by a "."
	 * 2) 	 consist solely of two decimal numbers
	 * 3)	 always have the major field number >= 0;
	 * 4)	 always have the minor field number <= 0xFFFF;
	 */
	private static final String UAMS_VERSION = "0.49";

	private static final String UAMS_VERSION_MESSAGE =
		"v" + UAMS_VERSION + "-b265, release build";

	private static final String BUILD_TIME = "15:00, January 23 2006";

	public static final boolean DEBUG_MODE = false;

	/**
	 * The major part goes above bit 16 and the minor part into the low 16 bits, so "0.49" gives
	 * 49. A version without a dot is returned as a plain number.
	 */
	public static final long getVersion() {
		final int dot = UAMS_VERSION.indexOf('.');

		if (dot == -1) {
			return Integer.parseInt(UAMS_VERSION);
		}
		return (Integer.parseInt(UAMS_VERSION.substring(0, dot))<<16) | Integer.parseInt(UAMS_VERSION.substring(dot + 1));
	}

	public static final String getVersionString() {
		return "<< UAMS >> " + UAMS_VERSION_MESSAGE
			+ ", " + "Copyright (c) 1999-2003 Example Corp. All Rights Reserved.";
	}

	public static void main(String[] args) {
		System.out.println("UAMS " + UAMS_VERSION_MESSAGE);
		System.out.println("Build at :: " + BUILD_TIME);

	}
}
