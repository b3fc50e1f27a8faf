package mellano.uamsimpl.server.storage.ldap.uamsobj;

import mellano.uams.UamsObject;
import mellano.uamsimpl.server.storage.ldap.base.LDAPObjectSchemaLink;
import mellano.uamsimpl.server.storage.ldap.base.LDAPObjectSchemaLinkBase;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
 * Base object schema for UAMS object storage.
 * 
 */

public abstract class LDAPDefObjectSchemaLink
        extends LDAPObjectSchemaLinkBase implements LDAPObjectSchemaLink {
    /**
     * The attribute name under which the name of the UAMS object is stored in
     * the LDAP server directory
     */
    protected static final String LDAP_SCHEMA_ENTRY_KEY = "cn";

    protected static final String LDAP_SCHEMA_USERID_KEY = "uid";

    private static final String LDAP_SCHEMA_OBJECT_CLASSES[] = { "javaContainer",
            "javaObject", "javaSerializedObject", "uamsUser", "top" };

    protected static final String OBJECTCLASS = "objectclass";

    /**
     * Initialize the set of attributes according to the requests of the user object
     * schema.
     * 
     * @param obj
     *          the uams object to store
     * @return the list of attributes required to store for the object
     */
    protected Attributes initLDAPObjectAttributes(UamsObject obj) {
        Attribute attr = null;
        // Passing true makes attribute IDs case-insensitive, matching LDAP attribute names.
        Attributes attrs = new BasicAttributes(true);

        // Initialize the list of object classes as defined in the LDAP Server
        // Schema for UAMS Objects
        attr = new BasicAttribute(OBJECTCLASS);
        for (int i = 0; i < LDAP_SCHEMA_OBJECT_CLASSES.length; i++) {
            attr.add(LDAP_SCHEMA_OBJECT_CLASSES[i]);
        }
        attrs.put(attr);

        // Add the object name to the list of attributes to be stored
        String objectName = obj.getName();
        // The name goes into both uid and cn. cn is the attribute buildObjRdn uses to address the
        // entry.
        attrs.put(LDAP_SCHEMA_USERID_KEY, objectName);
        attrs.put(LDAP_SCHEMA_ENTRY_KEY, objectName);

        return attrs;
    }

    /**
     * Build Rdn string for the LDAP Server access.
     * 
     * @param objectId
     *          the ID of the object
     * @return the object rdn, or an empty string if no ID is given
     */
    protected String buildObjRdn(String objectId) {
        String rdn = "";

        // A null or empty ID gives "", so callers address the repository base itself. For example,
        // "bob" gives "cn=bob".
        if (objectId != null && !objectId.equals("")) {
            rdn = LDAP_SCHEMA_ENTRY_KEY + '=' + objectId;
        }

        return rdn;
    }
}
