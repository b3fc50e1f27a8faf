package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <CODE>FileRoleSchemaLink</CODE> class maps role objects to and from
 * the keys of a file based table.
 *
 * @see mellano.uams.UamsRole
 */
public class FileRoleSchemaLink extends FileObjectSchemaLink {
    //
    // ---------------------------------------------------------------------
    //
    //
    public static final String ROLE_CLASS_NAME = "mellano.uams.UamsRole";
    //
    // ---------------------------------------------------------------------
    //
    /**
     * Creates a role object from the entries of a given table.
     *
     * @param entries   table holding the stored objects.
     * @param name      the name of the role to retrieve.
     * @return the specified role. U should cast it to UamsRole object.
     * @throws UamsNotFoundException this exception is thrown
     *                               if a role with the specified <CODE>name</CODE>
     *                               was not found.
     * @throws UamsException         this exception is thrown on a fatal system failure.
     */
    public UamsObject getObject(
            Hashtable entries, String name) throws UamsNotFoundException, UamsException {
        if (!containsObject(entries, name)) {
            throw new UamsNotFoundException(
                    "Object " + name + " was not found."
            );
        }

        UamsRole role = (UamsRole) factory.newObject(session, name, getType(ROLE_CLASS_NAME));

        Enumeration enumeration = entries.keys();
        UamsProperties properties = null;
        String propprefix = null;
        //
        // Creating properties object.
        //
        String classname = (String) entries.get(name + ".properties.class");
        if (classname != null) {
            try {
                properties = (UamsProperties) Class.forName(classname).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e));
            }

            role.setProperties(properties);
            propprefix = name + ".properties.role.";
        } else {
            role.setProperties(new UamsProperties());
        }

        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            if (key.startsWith(name + ".roles."))
                role.addRole((String) entries.get(key));

            try {
                if ((properties != null) && key.startsWith(propprefix))
                    properties.put(key.substring(propprefix.length()),
                            readProperty((String) entries.get(key))
                    );
            } catch (Exception e) {
                String tmp = UamsException.getNestedMessage(e);
                System.out.println(tmp);
                throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, tmp);
            }
        }

        return role;
    }

    //
    // ---------------------------------------------------------------------
    //
    /**
     * Adds a given role to a table, replacing any role stored under the same name.
     *
     * @param entries table holding the stored objects.
     * @param obj     reference to the role object to add.
     * @throws UamsOperationException this exception is thrown if the object is not
     *                                a role or its properties cannot be written.
     */
    public void setObject(Hashtable entries, UamsObject obj) throws UamsOperationException {
        String name = obj.getName();

        UamsRole role = null;
        try {
            role = (UamsRole) obj;
        } catch (ClassCastException e) {
            throw new UamsOperationException(
                    UamsException.getNestedMessage("Object " + name + " is not a UamsRole.", e));
        }
        //
        // Check if role with this RID already exists.
        // If so - remove it.
        //
        try {
            if (containsObject(entries, name)) {
                removeObject(entries, name);
            }
        } catch (UamsNotFoundException e) {
        }
        //
        // Save a new object.
        //
        entries.put(name + ".rid", name);
        Enumeration enumeration = role.getRoles();
        int i = 0;
        while (enumeration.hasMoreElements()) {
            entries.put(name + ".roles." + i, enumeration.nextElement());
            i++;
        }
        //
        // Saving properties.
        //
        String propprefix = name + ".properties.role.";
        Hashtable properties = role.getProperties();
        if (properties != null) {
            String classname = properties.getClass().getName();
            entries.put(name + ".properties.class", classname);
            enumeration = properties.keys();
            while (enumeration.hasMoreElements()) {
                try {
                    String key = (String) enumeration.nextElement();
                    entries.put(propprefix + key,
                            writeProperty(properties.get(key)));
                } catch (Exception e) {
                    String tmp = UamsException.getNestedMessage(e);
                    System.out.println(tmp);
                    throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, tmp);
                }
            }
        }
    }

    //
    // ---------------------------------------------------------------------
    //
    /**
     * Removes a role from the table.
     *
     * @param entries table holding the stored objects.
     * @param rid  name one rid to remove.
     */
    public void removeObject(Hashtable entries, String rid) throws UamsOperationException, UamsNotFoundException {
        if (!containsObject(entries, rid))
            throw new UamsNotFoundException("Role " + rid + " was not found.");

        Enumeration enumeration = entries.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            if (key.equals(rid + ".rid") || key.equals(rid + ".properties.class")
                    || key.startsWith(rid + ".roles.") || key.startsWith(rid + ".properties.role.")) {
                entries.remove(key);
            }
        }
    }

    //
    // ---------------------------------------------------------------------
    //
    /**
     * Enumerates RIDs of all roles in a given table.
     * (All the returned objects are guaranteed to be of the <CODE>String</CODE> type)
     *
     * @param entries      table holding the stored objects.
     * @param filter       filter describing the requested objects (not applied).
     * @return the enumeration of all roles names.
     * @throws UamsOperationException to indicate an internal system error.
     */
    public Enumeration getNames(Hashtable entries, String filter) throws UamsOperationException {
        String pattern = ".rid";
        Enumeration enumeration = entries.keys();
        Vector v = new Vector();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            if (key.endsWith(pattern)) {
                v.add(key.substring(0, key.length() - pattern.length()));
            }
        }

        return v.elements();
    }

    //
    // ---------------------------------------------------------------------
    //
    boolean containsObject(Hashtable entries, String rid) {
        return entries.get(rid + ".rid") != null;
    }
}
