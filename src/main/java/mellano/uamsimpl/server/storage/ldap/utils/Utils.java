/*
 * Static helpers that read "name=value" command-line arguments. getParameterString returns the
 * trimmed text after the first argument that starts with the name plus "=". The int, long and
 * boolean variants call it with a null default and convert the result, falling back to their own
 * default whenever that fails. Each helper prints the value it settled on.
 */
package mellano.uamsimpl.server.storage.ldap.utils;

// This class provides simple methods for getting values of command line parameters

public class Utils
{
  public static String getParameterString(String[] args, String pname, String defaultStr)
  {
     String parameter;
     int paramLen;
     String result = defaultStr;

     // For pname "port" and args {"port= 8080 "}, the prefix is "port=" and the result is "8080".
     parameter = pname + "=";
     paramLen = parameter.length();
     if(args.length > 0)
     {
        for(int i = 0; i < args.length; i++)
        {
           if(args[i].startsWith(parameter))
           {
              try
              {
                 // break keeps the first matching argument; later duplicates are ignored.
                 result = args[i].substring(paramLen).trim();
                 break;
              }
              catch (Exception e)
              {
                 System.out.println("Value of \"" + pname + "\" is set to " + defaultStr);
              }
           }
        }
     }
     // The typed getters pass a null default, so this print is suppressed for them and they print
     // their parsed value instead.
     if (defaultStr != null) {
       System.out.println(pname + " = " + result);
     }
     return(result);
  }

  public static int getParameterInt(String[] args, String pname, int defaultInt)
  {
     int result = defaultInt;

     try
     {
        // If the parameter is absent, getParameterString returns null and trim throws
        // NullPointerException, which is caught and leaves the default; a value such as "abc"
        // fails the same way through NumberFormatException.
        result = Integer.parseInt(getParameterString(args, pname, null).trim());
     }
     catch (Exception e) { };

     System.out.println(pname + " = " + result);
     return(result);
  }

  public static long getParameterLong(String[] args, String pname, long defaultLong)
  {
     long result = defaultLong;

     try
     {
        result = Long.parseLong(getParameterString(args, pname, null).trim());
     }
     catch (Exception e) { };

     System.out.println(pname + " = " + result);
     return(result);
  }
  
  public static boolean getParameterBoolean(String[] args, String pname, boolean defaultBool)
  {
     boolean result = defaultBool;

     try
     {
        // Any present value other than a case-insensitive "true" gives false rather than the
        // default; only a missing parameter keeps defaultBool.
        result = getParameterString(args, pname, null).equalsIgnoreCase("true");
     }
     catch (Exception e) { };

     System.out.println(pname + " = " + result);
     return(result);
  }

}
