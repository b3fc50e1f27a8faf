package mellano.uamsimpl.server.storage.ldap.general;

import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.filter.HashSymbolTable;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * Project specific extensions for the LDAP UAMS implementation. Implement this class to
 * extend the basic ObjectSchemaLink for LDAP repositories. Extend this class and set its 
 * class name in uams.properties as the value for the key : ldap.manager.project
 **/
public interface ProjectExtender {
 	
 	
	/**
	 * returns a set of default instance parameters 
 	 * the insatance manager will use these parameters 
	 * during the login process, before they are overriden
	 * with user specific params. 
	 */ 	
 	public Hashtable defaultUserProperties();

	/**
	 * Returns a default role enumeration
 	 * the instance manager uses the role enumeration retrieved here 
	 * add a user to a group when no groups are retrieved from ldap
	 */
 	public Enumeration defaultUserRoles();

 
 	/**
 	 * Called by the instance manager during the login proccess.. Receiving
	 * as input an array of attributes from the user record in ldap, the function
	 * returns an instance param object consisting of a hashtabe to be used as
	 * user specific instance params. This hashtable is merged with the default hastable
 	 * and override parameters weith the same names
 	 */
	public Hashtable buildUserProperties(String[] attrs);

	/**
	 * Returns an Enumeration of additional object classes that should be added upon
	 * creation of new user records in ldap
	 **/
	public Enumeration buildObjectClassAttrs();
	
	
	/**
	 * Receives hash table with user parameters as they were changed in the 
	 * instance manager. The function should associate these parameters based
	 * on the mapping definitions, with attributes in the user record as 
	 * it was retrieved from ldap. These atributes should now be updated with
	 * new values.
	 **/ 

	public void writeProjectAttrs(UamsUser usr, Attributes attrs) throws UamsVerificationException;

	/**
     * Receives a set of attributes as read from the ldap repository and a reference
	 * to a Uams object, to which parameters from thse attributes may be added.
	 **/ 
	
	public void readProjectAttrs( Attributes attrSet, UamsUser usr) throws NamingException;


    public HashSymbolTable getMapping();
    
    public String[] getSchemaAttrs();
     
}
