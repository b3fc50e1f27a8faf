package mellano.uamsimpl.shared.login;

import mellano.uamscore.io.UamsSerializable;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *	Base class for login reject reasons.
 * Authors can define their rejection reason extending this class.
 */
public abstract class RejectReason 
	implements Serializable, UamsSerializable
{

	//resource ###############
	protected static String RC_PKG = "i18n";
	protected static String RC_SUFFIX = "RC";

	/**
	 *	Get rejection message
	 */
	public abstract String getMessage();
	 
	/**
	 *	Get rejection message for locale
	 */
	public String getMessage(Locale locale)
	{
		return getMessage();	
	}
	 
	public boolean isFatal()
	{
		return true;
	}
	 
	//RESOURCE specific SUPPORT

	/**
	 * get string from resource bundle
	 * @param key resource key
	 * @param dflt default value
	 */ 
	public String getMessage(String key, String dflt, Locale locale)
	{
		String msg = UamsLanguageResource.getString(key, locale);
		// A null lookup result returns the caller's default instead.
		if ( msg == null )
			return dflt;
		else
			return msg;
	}

	/**
	 * Builds the resource name of the derived class and loads it
	 * with ResourceBundle; returns null if the bundle is missing.
	 * A null locale means the default locale.
	 */
	 protected ResourceBundle getResourceBundle(Locale locale)
	 {
	 	// A null locale falls back to the JVM default before the lookup.
	 	if ( locale == null )
			locale = Locale.getDefault();
			
	 	String dname = getResourceClassname(getClass());
	 	try 
    {				
    	return ResourceBundle.getBundle(dname, locale);
    }
    catch( MissingResourceException mre )
    {
			return null;	
    }		
	}
  //END RESOURCE specific SUPPORT
		
	/**
	 *	return subclass resource class name:
	 *	package.Class --> package.<RC_PKG>.Class<RC_SUFFIX>
	 *	@return dname 
	 */
	protected static String getResourceClassname(Class cls)
	{
		String clsname = cls.getName();
		int ldot = clsname.lastIndexOf('.');
		// Inserts RC_PKG before the simple name and appends RC_SUFFIX, e.g. "a.b.Foo" becomes
		// "a.b.i18n.FooRC". For a class with no package, ldot is -1 and the result is
		// "i18n.FooRC".
		return clsname.substring(0, ldot+1)+RC_PKG+'.'
				+clsname.substring(ldot+1)+RC_SUFFIX;
	}
	
//LOCALIZATION - translated reason messages ################################

	/**
	 * get static messages (translated) from derived RejectReasons
	 * If RejectReason has resources, which might be localized
	 * it should implement method [protected static LocalizedResourceEntry []getLocalizedResources()]
	 * describing the resources to be localized.
	 */
	protected static LocalizedResourceEntry[] getLocalizedResources()
	{
		// Static methods are not overridden, so subclasses declare their own method with this
		// signature; ResourceLocalizer finds it by reflection on the named class. Null means
		// nothing to localize.
		return null;
	}

}
