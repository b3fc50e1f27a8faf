package mellano.uamsimpl.tools.log.edit;

/**
 * Checks the name of an attribute or an event: the compiler makes Java identifiers of it
 * (ATTR_USER_NAME_ID, a parameter userName), so it must start with a letter and hold only letters,
 * digits and underscores.
 */
public class NameVerifier
{
	/**
	 * @return true when the name can be used
	 */
	public static boolean verify(String name)
	{
		if (name == null || name.length() == 0 || !isAsciiLetter(name.charAt(0)))
			return false;
		for (int i = 1; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (!isAsciiLetter(c) && !(c >= '0' && c <= '9') && c != '_')
				return false;
		}
		return true;
	}

	private static boolean isAsciiLetter(char c)
	{
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}
}
