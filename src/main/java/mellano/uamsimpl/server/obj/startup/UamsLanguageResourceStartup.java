/*
 * Reads the supported languages, the default language and a custom resource location from the
 * callback configuration, then passes them to UamsLanguageResource.init. Both the language entries
 * and the default use the form language:country, and the country part is optional.
 */
package mellano.uamsimpl.server.obj.startup;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;

import java.util.StringTokenizer;

/**
 * Initialize UamsLanguageResource.
 */
public class UamsLanguageResourceStartup implements UamsStartupCallback
{
   // Properties names
   private static final String PN_LANGUAGES             = "languages.list";
   private static final String PN_DEFAULT_LANGUAGE      = "default.language";
   private static final String PN_CUSTOM_XML_LOCATION   = "custom.lang.resourse";
   private static final String DELIMITER                = ":";
   /**
    * Used when custom.lang.resourse is not configured.
    */
   private static final String CUST_RES_NAME = "resource/mellano/uams/LanguageResourceCustomized";

   // Members
   private static String defLanguage = null;
   private static String defCountry = null;
   private static String custResName = null;

   /**
    * Constructor
    */
   public UamsLanguageResourceStartup()
   {
   }

   /**
    * @see mellano.uamsimpl.server.obj.startup.UamsStartupCallback#onStartup(mellano.uams.UamsProperties, mellano.uams.module.UamsConfigProperties)
    */
   public void onStartup(UamsProperties props, UamsConfigProperties config)
      throws UamsOperationException, UamsSecurityException
   {
      custResName = config.getString(PN_CUSTOM_XML_LOCATION, CUST_RES_NAME);
      
      String[] languageList = config.getStringArray(PN_LANGUAGES,null);
      String[] langs = null;
      String[] countries = null;
      // With no languages configured, langs and countries stay null and are passed to init as
      // null.
      if (languageList != null && languageList.length != 0)
      {
         langs = new String[languageList.length];
         countries = new String[languageList.length];
         for (int i=0;i<languageList.length;++i)
         {
            StringTokenizer strTok = new StringTokenizer(languageList[i],DELIMITER);
            // 'fr:CA' gives the language 'fr' and the country 'CA', and 'de' leaves countries[i]
            // null; an empty entry, or one made only of colons, makes nextToken throw
            // NoSuchElementException.
            langs[i] = strTok.nextToken().trim();
            if (strTok.hasMoreElements())
            {
               countries[i] = strTok.nextToken().trim();
            }
         }
      }
      String def = config.getString(PN_DEFAULT_LANGUAGE,null);

      if (def != null)
      {
         StringTokenizer strTok = new StringTokenizer(def,DELIMITER);
         defLanguage = strTok.nextToken().trim();
         if (strTok.hasMoreTokens())
         {
            defCountry = strTok.nextToken().trim();
         }
      }

      // Countries come before languages in this call; the two arrays are matched by index.
      UamsLanguageResource.init(countries,langs,defCountry,defLanguage,custResName);
   }

}
