/*
 * Keeps user accounts in one flat key/value file, each user stored as a set of keys that begin
 * with the user's name followed by a dot. init resolves the file path from the system home, loads
 * the file into a FileUserStorage table and looks up a ticket helper before creating the inner
 * service object. FileUserStorage turns users into keys and back: scalar fields as decimal
 * strings, roles as numbered entries, and the credential and each property value as
 * Java-serialized bytes in Base16 text. Each put or remove rewrites the whole file.
 * MyObjectManager resolves a name that may be a ticket and reads from the shared storage while
 * holding its lock.
 */
package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsProperties;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.filter.FileFilterParser;
import mellano.uamsimpl.shared.filter.UamsUserAccessAdapter;
import mellano.uamsimpl.shared.utils.Base16;
import mellano.uamsimpl.shared.utils.Tracer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <CODE>FileUserManagerImpl</CODE> class is a user manager that keeps
 * the users in a properties file.
 *
 * @see mellano.uams.UamsUser
 * @see FileUserStorage
 */
public class FileUserManagerImpl extends FileObjectManager {

    // Data elements
    protected static final String USERS_STORAGE_FILE = "uams.users";

    /**
     * Configuration key whose value is the name looked up in the module context to find the ticket
     * helper; init fails if that lookup yields null.
     */
    public static final String PN_TICKET_HELPER = "file.manager.ticket.helper";
    //
    // ---------------------------------------------------------------------
    //
    protected UamsTicketHelper m_ticketHelper = null;
    /**
     * Passed unchanged as the first argument to every ticket-helper call made in getObject.
     */
    protected Object m_secret = null;
    /**
     * Holds only the bare file name until init prefixes the home directory to it.
     */
    protected String fullFileName = USERS_STORAGE_FILE;
    //
    // ---------------------------------------------------------------------
    //


    //
    // ---------------------------------------------------------------------
    //

    ///////////////////////////////////////// LIFECYCLE METHOD /////////////////////////////////////////

    /**
     * Initialization function to perform all the initializations.
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties prop) throws UamsOperationException {

        // Initializing the "Object Managment" Administrative layer.
        super.init(context, prop);

        //
        // Init filter parser.
        //
        m_parser = new FileFilterParser(m_symTable, new UamsUserAccessAdapter());

        //
        // Init storage file.
        //
        String home = env.getProperty("mellano.system.home", "");
        // Adds a trailing slash only to a non-empty home, e.g. "/opt/uams" becomes "/opt/uams/"
        // and the file "/opt/uams/uams.users"; an empty home leaves the bare name, which resolves
        // against the working directory.
        if (!home.equals("") && !home.endsWith("/"))
            home += "/";
        fullFileName = home + fullFileName;
        // Constructing the storage reads the file at once, so entries stored earlier are available
        // as soon as init returns.
        m_objects = new FileUserStorage(this, fullFileName);
        if (m_objects == null)
            throw new UamsOperationException("Failed to initialize storage.");
        //
        // Getting Ticket helper interface.
        //
        m_ticketHelper = (UamsTicketHelper) context.lookup(prop.getString(PN_TICKET_HELPER, null));
        // The ticket helper is required before the service exists, because getObject consults it
        // on every lookup.
        if (m_ticketHelper == null) {
            throw new UamsOperationException("Failed to initialize ticket helper.");
        }
        //
        // Initializing the manager.
        //
        manager = new MyObjectManager();
    }

    /**
     * Table of string keys per user: name.uid marks that the user exists; last_login,
     * last_bad_login, bad_login_count, status and expiration hold numbers; roles.N,
     * credential.class/data and properties.class/data.KEY hold the rest.
     */
    static class FileUserStorage extends FileObjectStorage {

        protected String m_fileName = null;

        ////////////////////////////////////// CONSTRUCTOR /////////////////////////////////////////
        /**
         * Creates the storage backed by the given file and loads its contents.
         *
         * @param owner    the owning manager.
         * @param fileName file name.
         */
        FileUserStorage(FileUserManagerImpl owner, String fileName) {
            m_fileName = fileName;
            // A missing or unreadable file does not stop construction; load only prints a warning.
            load();
        }

        /**
         * Replaces any stored user of the same name and then writes the file, so after a
         * successful call the disk matches the table.
         */
        public void putObject(UamsObject obj) throws UamsVerificationException, UamsException {
            String name = obj.getName();

            UamsUser user = null;
            try {
                user = (UamsUser) obj;
            } catch (ClassCastException e) {
                throw new UamsIllegalArgumentException(
                        UamsException.getNestedMessage("Object " + name + " is not a UamsUser.", e));
            }
            //
            // verify first
            //
            user.verify();
            //
            // Check if user with this UID already exists.
            // If so - remove it.
            //
            Object attributes = null;
            // removeObject saves the file itself, so the old entries are already gone on disk
            // before the new ones are written.
            if (containsObject(user.getName())) {
                removeObject(user.getName());
            }
            //
            // Save a new object.
            //
            put(name + ".uid", name);
            put(name + ".last_login", Long.toString(user.getLoginDate(true)));
            put(name + ".last_bad_login", Long.toString(user.getLoginDate(false)));
            put(name + ".bad_login_count", Integer.toString(user.getBadLoginCount()));
            // The flags are packed into one long by flagsToLong; getObject restores them with
            // setFlags from the same key.
            put(name + ".status", Long.toString(user.flagsToLong()));
            put(name + ".expiration", Long.toString(user.getExpiration()));
            //
            // Save all the roles.
            //
            int i = 0;
            // Roles are numbered from 0 in enumeration order, e.g. two roles give name.roles.0 and
            // name.roles.1.
            Enumeration enumeration = user.getRoles();
            while (enumeration.hasMoreElements()) {
                super.put(name + ".roles." + i, enumeration.nextElement());
                i++;
            }
            //
            // Save credential.
            //
            UamsCredential cred = user.getCredentials();
            String classname = cred.getClass().getName();
            super.put(name + ".credential.class", classname);
            try {
                // The credential is stored as Java serialization bytes turned into Base16 text so
                // they fit in a string value; getObject reverses this with Base16.decode and
                // ObjectInputStream.
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                ObjectOutputStream os = new ObjectOutputStream(bs);
                os.writeObject(cred);
                os.close();
                String ser = Base16.encode(bs.toByteArray());
                super.put(name + ".credential.data", ser);
            } catch (Exception e) {
                String tmp = UamsException.getNestedMessage(e);
                System.out.println(tmp);
                throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, tmp);
            }
            //
            // Save properties.
            //
            Hashtable properties = user.getProperties();
            // The properties class name is stored so getObject can create an instance of the same
            // class before refilling it.
            if (properties != null) {
                classname = properties.getClass().getName();
                super.put(name + ".properties.class", classname);
                enumeration = properties.keys();
                while (enumeration.hasMoreElements()) {
                    try {
                        String key = (String) enumeration.nextElement();
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        ObjectOutputStream os = new ObjectOutputStream(bs);
                        os.writeObject(properties.get(key));
                        os.close();
                        String ser = Base16.encode(bs.toByteArray());
                        // Each property value is serialized on its own under
                        // name.properties.data.KEY, so the KEY part is what getObject strips back
                        // off.
                        super.put(name + ".properties.data." + key, ser);
                    } catch (Exception e) {
                        String tmp = UamsException.getNestedMessage(e);
                        System.out.println(tmp);
                        throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, tmp);
                    }
                }
            }

            save();
        }

        /**
         * Rebuilds a user from its keys; any failure, including a missing numeric key that makes
         * parseLong get null, ends as UamsOperationException through the outer catch.
         */
        public UamsObject getObject(String name) throws UamsNotFoundException, UamsException {
            if (!containsObject(name)) {
                throw new UamsNotFoundException(
                        "UamsUser " + name + " was not found.");
            }
            try {
                //
                // UID
                //
                UamsUserImpl user = new UamsUserImpl(name);
                user.setLoginDate(true,
                        Long.parseLong((String) get(name + ".last_login")));
                user.setLoginDate(false,
                        Long.parseLong((String) get(name + ".last_bad_login")));
                user.setBadLoginCount(
                        Integer.parseInt((String) get(name + ".bad_login_count")));
                user.setExpiration(
                        Long.parseLong((String) get(name + ".expiration")));
                user.setFlags(
                        Long.parseLong((String) get(name + ".status")));
                //
                // Get credential.
                //
                UamsProperties properties = null;
                String propprefix = null;
                try {
                    // Reads credential.data only; the stored credential.class entry is not
                    // consulted, because deserialization restores the concrete class by itself.
                    byte[] y = Base16.decode(super.getProperty(name + ".credential.data"));
                    ByteArrayInputStream bs = new ByteArrayInputStream(y);
                    ObjectInputStream is = new ObjectInputStream(bs);
                    UamsCredential cred = (UamsCredential) is.readObject();
                    is.close();
                    if (cred != null)
                        user.setCredentials(cred);
                } catch (Exception e) {
                    String tmp = UamsException.getNestedMessage(e);
                    System.out.println(tmp);
                    throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, tmp);
                }
                //
                // Creating properties object.
                //
                String classname = (String) super.get(name + ".properties.class");
                // Without a stored class name no properties object is set, and property keys are
                // skipped because propprefix stays null.
                if (classname != null) {

                    // The stored class must have a no-argument constructor and be a
                    // UamsProperties, otherwise reflection or the cast fails into the outer catch.
                    properties = (UamsProperties) Class.forName(classname).newInstance();
                    user.setProperties(properties);
                    propprefix = name + ".properties.data.";
                }
                //
                // Selecting all roles and properties.
                //
                Enumeration enumeration = keys();
                // Scans every key in the table, not only this user's, testing each one against the
                // role and property prefixes.
                while (enumeration.hasMoreElements()) {
                    String key = (String) enumeration.nextElement();
                    //
                    // Role.
                    //
                    if (key.startsWith(name + ".roles.")) {
                        user.addRole(
                                new UamsPrincipalImpl((String) super.get(key))
                        );
                    }
                    //
                    // Property.
                    //
                    try {
                        // The null test comes first, so startsWith is never called with a null
                        // prefix.
                        if ((properties != null) && key.startsWith(propprefix)) {
                            byte[] y = Base16.decode((String) super.get(key));
                            ByteArrayInputStream bs = new ByteArrayInputStream(y);
                            ObjectInputStream is = new ObjectInputStream(bs);
                            Object value = is.readObject();
                            is.close();
                            properties.put(key.substring(propprefix.length()), value);
                        }
                    } catch (Exception e) {
                        String tmp = UamsException.getNestedMessage(e);
                        System.out.println(tmp);
                        throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, tmp);
                    }
                }

                return user;

            } catch (Exception e) {
                String tmp = UamsException.getNestedMessage(e);
                System.out.println(tmp);
                throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, tmp);
            }
        }

        //
        // ---------------------------------------------------------------------
        //
        void removeObject(String name) throws UamsNotFoundException, UamsException {
            if (!containsObject(name)) {
                throw new UamsNotFoundException("User " + name + " was not found.");
            }
            Enumeration enumeration = keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                // A key such as "bob.roles.0" matches the "bob." prefix and no longer prefix of it
                // is a stored user, so it is removed.
                if (key.startsWith(name + ".") && !belongsToLongerName(name, key)) {
                    super.remove(key);
                }
            }
            save();
        }

        private boolean belongsToLongerName(String name, String key) {
            // Starts at the first dot past the one right after name and tests each longer dotted
            // prefix; e.g. name "bob", key "bob.x.uid" checks "bob.x", which is a user if
            // "bob.x.uid" exists, so the key is kept.
            for (int i = key.indexOf('.', name.length() + 1); i > 0; i = key.indexOf('.', i + 1)) {
                if (containsObject(key.substring(0, i))) {
                    return true;
                }
            }
            return false;
        }

        //
        // ---------------------------------------------------------------------
        //
        Vector getObjectsNames(String filter, long count) {
            // Derives each name by cutting the ".uid" suffix, e.g. "alice.uid" gives "alice";
            // filter and count do not narrow the result.
            Enumeration enumeration = propertyNames();
            String pattern = ".uid";
            Vector v = new Vector();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                if (key.endsWith(pattern)) {
                    v.add(key.substring(0, key.length() - pattern.length()));
                }
            }
            return v;
        }

        //
        // ---------------------------------------------------------------------
        //
        boolean containsObject(String name) {
            // A user counts as stored exactly when its name.uid key has a value; the other keys
            // alone do not make it present.
            return super.get(name + ".uid") != null;
        }

        void save() throws UamsOperationException {
            // Rewrites the whole table to the file under the header comment "User Data File";
            // try-with-resources closes the stream even on failure.
            try (FileOutputStream out = new FileOutputStream(m_fileName)) {
                store(out, "User Data File");
            } catch (Exception e) {
                throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage("Failed to save file " + m_fileName, e));
            }
        }

        void load() {
            try (FileInputStream in = new FileInputStream(m_fileName)) {
                load(in);
            } catch (Exception e) {
                // Any failure while opening or reading is reported with this same not-found
                // message and is not rethrown, so the constructor always completes.
                System.out.println("<< UAMS Warning >> File " + m_fileName + " was not found.");
            }
        }
    }

    //
    // ---------------------------------------------------------------------
    //
    private class MyObjectManager extends FileObjectManager.MyObjectManager implements UamsService {

        private MyObjectManager() {
            super();
        }

        /**
         * Returns the object that corresponds to a given name.
         * The name may also be a ticket, which is resolved to its principal name.
         *
         * @param caller ticket supplied by the caller.
         * @param name name of the object to retrieve.
         * @return UamsObject that corresponds to the given name.
         * @throws UamsNotFoundException to indicate the fact that the object with the given name
         *                               does not exist.
         * @throws UamsNotActiveException to indicate that the object associated with this interface
         *                               is not in an active state.
         * @throws UamsException         to indicate an internal system error.
         */
        public UamsObject getObject(Object caller, String name) throws UamsNotFoundException,
                UamsNotActiveException, UamsException {
            Tracer.TRACE(this, "getObject", name);

            // Calls the enclosing manager's activeCheck, not the inner class's, so lookups fail
            // once the manager is inactive.
            FileUserManagerImpl.super.activeCheck();
            // Locking on the storage object serializes this read with any other code that locks
            // the same table.
            synchronized (m_objects) {
                UamsObject ret = null;
                // A ticket is first turned into its principal name through the helper, so callers
                // can pass either a plain user name or a ticket.
                if ((ret = m_objects.getObject(m_ticketHelper.isTicket(m_secret, name) ?
                        m_ticketHelper.getPrincipalName(m_secret, name) : name)) != null) {
                    return ret;
                } else {
                    throw new UamsNotFoundException(
                            "Object " + name + " was not found.");
                }
            }
        }

    }

}
