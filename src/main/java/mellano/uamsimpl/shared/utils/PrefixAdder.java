/*
 * Prepends a fixed prefix to strings and tests whether a string begins with it.
 */
package mellano.uamsimpl.shared.utils;

public class PrefixAdder
{
  protected static String prefix = "Tksmau";

  public static String addPrefix(String str)
  {
    return prefix + str;
  }

  public static boolean hasValidPrefix(String str)
  {
    return str.startsWith(prefix);
  }
}
