/*
 * Defines the status flags and login bookkeeping that an account exposes. Each constant is a
 * distinct single bit of one long, so flags combine with OR: ACCOUNT_LOCKED | ACCOUNT_EXPIRED is
 * 0x6. setFlags and clearFlags add and remove bits, and getFlags tests them. In UamsUserImpl,
 * getUpdatedFlags and flagsToLong refresh the time-based bits first.
 */
package mellano.uams;

public interface UamsUserInfo {
	static long ACCOUNT_DISABLED = 0x0000000000000001L;
	static long ACCOUNT_LOCKED = 0x0000000000000002L;
	static long ACCOUNT_EXPIRED = 0x0000000000000004L;
	static long ACCOUNT_EXPIRING = 0x0000000000000008L;
	static long ACCOUNT_NEVER_EXPIRED = 0x0000000000000010L;
	static long USER_NOT_VERIFIED = 0x0000000000000020L;

	static long ACCOUNT_ACTIVE = 0x0000000000000100L;
	static long CREDENTIAL_EXPIRED = 0x0000000000000200L;
	static long CREDENTIAL_EXPIRING = 0x0000000000000400L;
	static long CREDENTIAL_RESET = 0x0000000000000800L; // Credential was reset

	static long ACCOUNT_INEFFECTIVE = 0x0000000000010000L;
	static long ACCOUNT_SYSTEM_DISABLED = 0x0000000000020000L;

	long getLoginDate(boolean success);
	int getBadLoginCount();
	void setBadLoginCount(int n);
	void setLoginDate(boolean successful);
	void setLoginDate(boolean successful, long date);
	long getExpiration();
	void setExpiration(long newExpirationTime);

	public void setFlags(long flag);
	void clearFlags(long flag);
	boolean getFlags(long flag);
	boolean getUpdatedFlags(long flag);
	long flagsToLong();
}
