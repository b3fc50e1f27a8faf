package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uams.UamsSystem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;

/**
 * LDAPConnectionProperties.java
 * Various definitions for the connection to the LDAP server
 */
public class LDAPConnectionProperties {

    /* LDAP specific property names */
    /** The LDAP context factory (default com.sun.jndi.ldap.LdapCtxFactory) = java.naming.factory.initial */
    public static final String PN_LDAP_CONTEXT_FACTORY = "ldap.context.factory"; 
    /** The LDAP version. A String (e.g. "3") = java.naming.ldap.version */
    public static final String PN_LDAP_VERSION = "ldap.naming.version";
    /** The LDAP referral strategy. Can be follow|throw|ignore = java.naming.referral */
    public static final String PN_LDAP_REFERRAL = "ldap.naming.referral";
    /** The LDAP provider URL (e.g. ldap://ldap.example:389/). If not set will be constructed
        from the server and port properties. = java.naming.provider.url */
    public static final String PN_LDAP_PROVIDER_URL = "ldap.manager.provider.url";
    /** The LDAP provider Server  = java.naming.provider.url */
    public static final String PN_LDAP_PROVIDER_SERVER = "ldap.manager.provider.server";
    /** The LDAP provider Server port  = java.naming.provider.url */
    public static final String PN_LDAP_PROVIDER_PORT = "ldap.manager.provider.port";
    /** The LDAP security authentication method (e.g. simple) = java.naming.security.authentication */
    public static final String PN_LDAP_SECURITY_AUTHENTICATION = "ldap.manager.security.authentication";
    /** The LDAP base context (e.g. o=example,c=il). It is appended to the provider URL = ldap.base.context */
    public static final String PN_LDAP_BASE_CONTEXT = "ldap.manager.base.context";
    /** The LDAP "manager's" DN = java.naming.security.principal */
    public static final String PN_LDAP_MANAGER_DN = "ldap.manager.dn";
    /** The LDAP "manager's" password = java.naming.security.credentials */
    public static final String PN_LDAP_MANAGER_PASSWORD = "ldap.manager.password";

    /** Default context factory */
    public static final String DEFAULT_LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory"; 
    /** Default LDAP version number */
    public static final String DEFAULT_LDAP_VERSION = "3";
    /** Default LDAP referral property */
    public static final String DEFAULT_LDAP_REFERRAL = "follow";
    /** Default LDAP provider URL */
    public static final String DEFAULT_LDAP_PROVIDER_URL = "ldap://localhost:389/";
    /** Default LDAP provider Server */
    public static final String DEFAULT_LDAP_PROVIDER_SERVER = "localhost";
    /** Default LDAP provider Port */
    public static final String DEFAULT_LDAP_PROVIDER_PORT = "389";
    /** Default LDAP Security Authentication */
    public static final String DEFAULT_LDAP_SECURITY_AUTHENTICATION = "simple";
    /** Default LDAP context. Example. */
    public static final String DEFAULT_LDAP_BASE_CONTEXT = "o=example,c=il";
    /** Default LDAP manager DN */
    public static final String DEFAULT_LDAP_MANAGER_DN = "cn=manager";
    /** Default LDAP manager Password */
    public static final String DEFAULT_LDAP_MANAGER_PASSWORD = "manager";
    /** User Schema link class name */
    public static final String DEFAULT_LDAP_USER_SCHEMA_LINK_CLASS = "mellano.uamsimpl.server.storage.ldap.LDAPUserObjectSchemaLink";
    /** Role Schema link class name */
    public static final String DEFAULT_LDAP_ROLE_SCHEMA_LINK_CLASS = "mellano.uamsimpl.server.storage.ldap.LDAPRoleObjectSchemaLink";
    
    /* Connection properties name expansion: In order to have various ldap connections
     * with different properties it is enough to supply an extension (suffix) to the property names
     * of the ldap connection properties. Each connection property name is queried with the extension
     * and, if not set, without it.
     */
    /** Default property name extension */
    public static String PN_DEF_LDAP_PROP_NAME_EXTENSION="ldap.property.default.extension";
    /** Default value for the above property */
    public static String DEFAULT_DEF_LDAP_PROP_NAME_EXTENSION="";    

    /** Fake property key used to keep the base context value in the connection properties */
    public static final String BASE_CONTEXT = "ldap.base.context";

    /** Caches the connection properties per property name extension, so that all objects
     *  constructed with the same extension share one Properties instance. */
    private static Hashtable connPropTable = new Hashtable();
    /** The connection properties for this object's extension, taken from connPropTable */
    private Properties ldapConnProp = null;

    /** See above. If not set for a specific property, use the general one */
    protected static String defaultNameExtension =  UamsSystem.getProperty(PN_DEF_LDAP_PROP_NAME_EXTENSION, DEFAULT_DEF_LDAP_PROP_NAME_EXTENSION);

    /** Constructor that sets the default properties name expansion (extension) specified several lines above*/
    public LDAPConnectionProperties(){
	// defaultNameExtension is read once, when the class is loaded.
	this(defaultNameExtension);
    }

    /** Each connection properties may appear with a different name(extension). It means that such <cp> object holds a connection properties of a set designed to go with this extension*/
    public LDAPConnectionProperties(String extension){
	Properties connProp = null;
	String connPropKey = null;
	// null, empty and whitespace-padded extensions map to cache keys. null and "" share the key
	// "", and " a" and "a" share "a".
	if (extension==null || extension.length()==0){
	    // neutralize a value of the extension
	    connPropKey = "";
	} else {
	    // just get rid of surrounding whitespace
	    connPropKey = extension.trim();
	}
	// Building under the table lock gives each extension exactly one shared Properties. It is
	// built once, so later changes to UamsSystem properties for that extension are not picked up.
	synchronized (connPropTable){
	    // first look up the existing connProp
	    connProp = (Properties) connPropTable.get(connPropKey);
	    if (connProp==null){
		// create a new one
		connProp = new Properties();
		// Put properties values
		connProp.put(Context.INITIAL_CONTEXT_FACTORY, UamsSystem.getProperty(PN_LDAP_CONTEXT_FACTORY + connPropKey,
								     UamsSystem.getProperty(PN_LDAP_CONTEXT_FACTORY, DEFAULT_LDAP_CONTEXT_FACTORY)));
		// baseContext is not a connection property per se, but it is needed in the downstream processing
		String baseContext;
		// The base context is kept under the fake key ldap.base.context for later processing. It
		// is also appended to the provider URL below.
		connProp.put(BASE_CONTEXT,  baseContext=
			     UamsSystem.getProperty(PN_LDAP_BASE_CONTEXT + connPropKey,
						    UamsSystem.getProperty(PN_LDAP_BASE_CONTEXT, DEFAULT_LDAP_BASE_CONTEXT))
			     );
		connProp.put(Context.PROVIDER_URL, "" +
			     LDAPConnectionProperties.buildProviderURL(connPropKey) + baseContext);
		connProp.put(Context.SECURITY_AUTHENTICATION,
			     UamsSystem.getProperty(PN_LDAP_SECURITY_AUTHENTICATION + connPropKey,
						    UamsSystem.getProperty(PN_LDAP_SECURITY_AUTHENTICATION, DEFAULT_LDAP_SECURITY_AUTHENTICATION)));
		connProp.put("java.naming.ldap.version", 
			     UamsSystem.getProperty(PN_LDAP_VERSION + connPropKey,
						    UamsSystem.getProperty(PN_LDAP_VERSION, DEFAULT_LDAP_VERSION))); 
		connProp.put("java.naming.referral",
			     UamsSystem.getProperty(PN_LDAP_REFERRAL + connPropKey,
						    UamsSystem.getProperty(PN_LDAP_REFERRAL, DEFAULT_LDAP_REFERRAL)));
		connProp.put(Context.SECURITY_PRINCIPAL, UamsSystem.getProperty(PN_LDAP_MANAGER_DN + connPropKey,
										UamsSystem.getProperty(PN_LDAP_MANAGER_DN, DEFAULT_LDAP_MANAGER_DN)));
		connProp.put(Context.SECURITY_CREDENTIALS, UamsSystem.getProperty(PN_LDAP_MANAGER_PASSWORD + connPropKey,
										  UamsSystem.getProperty(PN_LDAP_MANAGER_PASSWORD, DEFAULT_LDAP_MANAGER_PASSWORD)));
		// Register the properties in the table
		connPropTable.put(connPropKey, connProp);
	    }
	}
	ldapConnProp = connProp;
    }

    /* clone object */
    public Properties getLdapConnectionProperties() {
	Properties result=null;
	try{ 
	    // Callers get a copy, so changing it does not alter the Properties shared through
	    // connPropTable.
	    result=(Properties) ldapConnProp.clone();
	} catch (Exception ie){
	    ie.printStackTrace();
	    result=null;
	}
	return result;
    }

    /* Overrides equality */
    public boolean equals(Object o) {
	if (!(o instanceof LDAPConnectionProperties)) {
            return false;
        } else {
	    // Two objects are equal when their property copies hold the same keys with equal values.
	    Hashtable h1 = ((LDAPConnectionProperties) o).getLdapConnectionProperties();
	    Hashtable h =  getLdapConnectionProperties();
	    if (h1.size() != h.size()){
		return false;
	    } else {
		Enumeration e = h1.keys();
		while (e.hasMoreElements()){
		    String key = (String) e.nextElement();
		    if (!( h.get(key).equals(h1.get(key)) )){
			return false;
		    }
		}
	    }
	}
	return true;
    }

    /** Build the Provider URL according to the suffix. Used with the standard LDAP context and suffix=="" */
    protected static String buildProviderURL(String suffix) {
	String provserver = null;
	String provport = null;
	String turl = null;
	// null and empty suffixes are treated alike, so only the general property names apply.
	String ssuffix =(suffix==null || suffix.length()==0) ? "" : suffix;
	String url = UamsSystem.getProperty(PN_LDAP_PROVIDER_URL + ssuffix,
					    UamsSystem.getProperty(PN_LDAP_PROVIDER_URL, ""));
	// An explicit provider URL takes precedence over server and port.
	if (url.equals("")) {
	    provserver = 
		UamsSystem.getProperty(PN_LDAP_PROVIDER_SERVER + ssuffix,
				       UamsSystem.getProperty(PN_LDAP_PROVIDER_SERVER, DEFAULT_LDAP_PROVIDER_SERVER));
	    provport = UamsSystem.getProperty(PN_LDAP_PROVIDER_PORT + ssuffix,
					      UamsSystem.getProperty(PN_LDAP_PROVIDER_PORT, DEFAULT_LDAP_PROVIDER_PORT));
	    url = "ldap://" + provserver + ":" + provport + "/";
	} else {
	    // The trailing slash lets the base context be appended as the URL path.
	    if (!url.endsWith("/")) url = url + "/";
	}
	return url;
    }
    
}// LDAPConnectionProperties
