package mellano.uamsimpl.shared.utils.resource;

import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 Class for retrieving resources that are internationalized. To retrive a resource call a UamsLanguageResource.getString(key[, locale]),
 where the key (string) is a key for an XML element representing a text and the Locale object holds a determine a language & country from
 which the resource will be retrieved.
 UamsLanguageResource can be initialize by a String array of languages and coutries.
 UamsLanguageResource also receives a default language and country that will be retrived in case a matching locale was not found.
 Moreover an application can prepare its own XML(s) including all locales it supports, and add them the the original UamsLanguageResource XML files.
 */


public class UamsLanguageResource {

	/**
	 * Keys are language plus country concatenated, for example "en" + "US" gives "enUS", plus the
	 * "default" entry. The cache stays null until init runs, and getString returns null until
	 * then.
	 */
	private static Hashtable cache;
	private static final String XML_SUFFIX = ".xml";
	private static final String RES_NAME = "resource/mellano/uams/LanguageResource";
	private static final String MESSAGE_NODE = "message";
	private static final String VALUE_NODE = "value";
	private static final String ID_ATTRIBUTE = "id";
	private static final String DEFAULT = "default";

	private static String defLanguage = null;
	private static String defCountry = null;
	private static String custResName = null;

	/**
		This method must be called in order to initialize values. The method cache resource by initilizing a hash table of all included languages
		and countries.
		@param countries array of countries for which messages can be returned
		@param languages array of languages for which messages can be returned
		@param defCountry the default country for messages to return
		@param defLanguage the default language for messages to return
		@param custResName the resource name of the property file as provided by the customer.
		@exception UamsOperationException If a resource file could not be parsed
	**/
	public static void init(String[] countries, String[] languages, String defCountry, String defLanguage, String custResName) throws UamsOperationException {
		// Calling init again discards every previously loaded table.
		UamsLanguageResource.cache = new Hashtable();
		if (defLanguage == null)
			UamsLanguageResource.defLanguage = "";
		else
			UamsLanguageResource.defLanguage = defLanguage;
		if (defCountry == null)
			UamsLanguageResource.defCountry = "";
		else
			UamsLanguageResource.defCountry = defCountry;
		UamsLanguageResource.custResName = custResName;
		// countries must have at least as many entries as languages. Null entries in both caller
		// arrays are replaced in place by empty strings. When languages is null, countries is
		// never read.
		if (languages != null) {
			for (int i = 0; i < languages.length; i++) {
				if (languages[i] == null)
					languages[i] = "";
				if (countries[i] == null)
					countries[i] = "";
				loadLanguage(languages[i], countries[i]);
			}
		}
		// The default pair is loaded only when it was not already among the listed pairs.
		if (cache.get((UamsLanguageResource.defLanguage + UamsLanguageResource.defCountry)) == null)
			loadLanguage(UamsLanguageResource.defLanguage, UamsLanguageResource.defCountry);
		// The "default" table holds only the unsuffixed base files. getString uses it when a
		// locale was never loaded.
		loadDefault();
	}

	/**
		This method loads a specific language & country pair in to the cache hashtable under [Language+country] key.
		@param language The language
		@param country the country of the language
		@exception UamsOperationException  If a resource file could not be parsed
	**/
        private static void loadLanguage(String language, String country) throws UamsOperationException {

		InputStream fis;
		Hashtable table = new Hashtable();

	       /* Load all defaults */
                fis = getInputStream(UamsLanguageResource.RES_NAME, language, country, true);
                // The customer file is read second, so its entries replace base entries with the
                // same id.
                readXmlToTable(fis, table);

	       /* Load customer defaults */
                fis = getInputStream(UamsLanguageResource.custResName, language, country, false);
                readXmlToTable(fis, table);
	
		// The table is stored even when no file was found. A locale with an empty table then
		// yields null rather than falling back to the default.
		UamsLanguageResource.cache.put(language+country, table);
	}

	/**
		This method loads the default language & country pair in to the cache hashtable under "default" key.
		@exception UamsOperationException  If a resource file could not be parsed
	******/
	private static void loadDefault() throws UamsOperationException {
		InputStream fis;
		Hashtable table = new Hashtable();
		/* Load all defaults */
		fis = getInputStream(UamsLanguageResource.RES_NAME, "", "", true);
		readXmlToTable(fis, table);

	        /* Load customer defaults */
               	fis = getInputStream(UamsLanguageResource.custResName, "", "", false);
       		readXmlToTable(fis, table);
	

		UamsLanguageResource.cache.put(DEFAULT, table);
	}

	/**
		This method opens the resource file best matching the given language & country
		@param baseName The common prefix for the property files
		@param language the language
		@param country the country of the language
		@param warn whether to log a warning when the language file is missing
		@return an InputStream for the requested locale file, or null if none was found
	**/
	private static InputStream getInputStream(String baseName, String language, String country, boolean warn) {
		InputStream fis = null;
		
		// Lookup order is base_lang_country.xml, then base_lang.xml, then base.xml. For example
		// "en"/"US" tries _en_US, then _en, then the plain file.
		if ((country.equals("")) && (language.equals(""))) {
			fis = UamsLanguageResource.class.getClassLoader().getResourceAsStream(baseName + XML_SUFFIX);
			return fis;
		}

		if (country.equals("")) {
			if((fis = UamsLanguageResource.class.getClassLoader().getResourceAsStream(baseName + "_" + language+XML_SUFFIX)) != null){
				return fis;
			} else {
				if(warn){
        				DebugLog.log("N/A", "UamsLanguageResource", "getInputStream", "WARNING!" + " Language Resource "+ baseName + "_" + language+XML_SUFFIX + " was not found.");
				}
        			// A warning is logged only when warn is true, which applies to the built-in
        			// resources and not to customer files.
        			return UamsLanguageResource.class.getClassLoader().getResourceAsStream(baseName + XML_SUFFIX);
			}
		} else {
			if((fis = UamsLanguageResource.class.getClassLoader().getResourceAsStream(baseName + "_" + language + "_"+country + XML_SUFFIX)) != null){
				return fis;
			} else {
				if((fis = UamsLanguageResource.class.getClassLoader().getResourceAsStream(baseName +"_"+language+XML_SUFFIX)) != null){
					return fis;
				} else 
				if(warn){
        				// The message names only the language file, even though the
        				// language-and-country file was tried first.
        				DebugLog.log("N/A", "UamsLanguageResource", "getInputStream", "WARNING!" + " Language Resource "+ baseName + "_" + language+XML_SUFFIX + " was not found.");
				}
        			return UamsLanguageResource.class.getClassLoader().getResourceAsStream(baseName + XML_SUFFIX);
			}
		}
	}
	
	/**
		This method is responsible for the Parsing of the property XML(s) and creating a properties object for each language
		@param fis The input file stream with the properties XML
		@param table Hashtable to load all properties to
		@exception UamsOperationException
		@see javax.xml.parsers
		@see org.xml
		@see org.w3c
	**/
	private static void readXmlToTable(InputStream fis, Hashtable table) throws UamsOperationException {
		 // A missing file contributes nothing and is not an error.
		 if (fis == null) return;
        	try {

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// External entities are disabled, so resource files cannot pull in outside content
			// while being parsed.
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setIgnoringElementContentWhitespace(true);
			DocumentBuilder parser = builderFactory.newDocumentBuilder();
			Document doc = parser.parse(fis);
			NodeList nodeList = doc.getElementsByTagName(MESSAGE_NODE);
			for (int i=0; i<nodeList.getLength(); i++) {
			  Node node = nodeList.item(i);
			NamedNodeMap map = node.getAttributes();
			  Element element = (Element)nodeList.item(i);
			  NodeList nodes = element.getElementsByTagName(VALUE_NODE);
			  // Only the first value element, and only its first child node's text, is stored. A
			  // later message with the same id overwrites an earlier one.
			  Node val = nodes.item(0);
			  NodeList values = val.getChildNodes();
			  table.put(map.getNamedItem(ID_ATTRIBUTE).getNodeValue(), values.item(0) == null ? "" : values.item(0).getNodeValue());
			}
		} catch (SAXException sae) {
			throw new UamsOperationException("UamsLanguageResource: SAX problem during XML parsing  " +  sae.getMessage());
		} catch (IOException ioe) {
			throw new UamsOperationException("UamsLanguageResource: IO problem during XML parsing  " +  ioe.getMessage());
		} catch (ParserConfigurationException pee) {
			throw new UamsOperationException("UamsLanguageResource: Parser configuration problem during XML parsing  " +  pee.getMessage());
		}
	}

	/**
		This method returns a properties element that matches the given locale & key.
		@param key properties file key
		@param loc Locale language & coutry pair
		@return the string element matching key & locale
	**/
	public static String getString(String key, Locale loc) {
		if ((loc == null) || (key == null) || (cache == null)) return null;

		// Matching is exact on language plus country, so "enUS" does not fall back to "en". The
		// default table is used only when the whole locale is absent, not when a single key is
		// missing.
		Hashtable entry = (Hashtable)cache.get(loc.getLanguage()+loc.getCountry());

		if (entry == null) {
			entry = (Hashtable)cache.get(DEFAULT);
		}

       		if (entry == null) return null;

		return (String)entry.get(key);
	}

	/**
		This method returns a properties line according to a key using the default language & country
		@param key properties file keys
		@return the string element matching key
	**/
	public static String getString(String key) {
		// Uses the default pair given to init. Before init has run, the cache is null and this
		// returns null.
		if (cache == null) return null;
		return getString(key, new Locale(defLanguage, defCountry));
	}

}
