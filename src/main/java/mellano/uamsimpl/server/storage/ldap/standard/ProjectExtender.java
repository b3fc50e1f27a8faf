package mellano.uamsimpl.server.storage.ldap.standard;

import java.util.Enumeration;
import java.util.Hashtable;

/**
* interface the class must implement to extend the standard
*/

public interface ProjectExtender {

    /**
    * defaultUserRoles
    * get default user roles
    * @return Enumeration
    */
    public Enumeration defaultUserRoles ();

    /**
    * buildUserProperties
    * add the list of user properties associated with the names
    *
    * @param names String[]
    * @return Hashtable 
    */
    public Hashtable buildUserProperties (String[] names);

    /**
    * defaultUserProperties
    * get default user properties
    * @return Hashtable
    */
    public Hashtable defaultUserProperties ();

}
