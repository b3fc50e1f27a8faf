package mellano.uamsimpl.tools.log.edit;

import java.util.Locale;
import java.util.TreeSet;

/**
 * The locales a message of an event can be written for, named as in the resource bundle file
 * names (de, de_AT).
 */
public class LocaleProvider
{
	/**
	 * @return the names of the plain language and language_country locales of this JVM, sorted
	 */
	public static Object[] listKeys()
	{
		TreeSet names = new TreeSet();
		Locale[] locales = Locale.getAvailableLocales();
		for (int i = 0; i < locales.length; i++)
		{
			if (locales[i].getLanguage().length() > 0 && locales[i].getVariant().length() == 0
				&& locales[i].getScript().length() == 0)
				names.add(locales[i].toString());
		}
		return names.toArray();
	}

	/**
	 * @return language and country (empty when the name has none) of a name from listKeys
	 */
	public static String[] keyValues(String key)
	{
		int i = key.indexOf('_');
		if (i < 0)
			return new String[] {key, ""};
		return new String[] {key.substring(0, i), key.substring(i + 1)};
	}

	/**
	 * @return the locale name used as the suffix of the bundle file, such as de_AT
	 */
	public static String getLocaleName(String lang, String country)
	{
		return new Locale(lang, country).toString();
	}
}
