package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.credentials.DigestCredential;
import mellano.uamsimpl.shared.utils.Base16;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  * User (de)composition class. This object is responsible for breaking down a {@link mellano.uams.UamsUser} object
  * into a hash table entries, as well as changing hash table entries back to a {@link mellano.uams.UamsUser} object
  * for the {@link FileHashStorage} class.
  */

public class FileUserSchemaLink extends FileObjectSchemaLink
{
    public static final String PN_USE_PLAIN_CRED = "use.plain.cred";
    public static final boolean DEFAULT_USE_PLAIN_CRED = false;

    public static final String USER_CLASS_NAME = "mellano.uams.UamsUser";

    protected boolean usePlainCred = DEFAULT_USE_PLAIN_CRED;

    public FileUserSchemaLink()
    {
    }

    /**
      * Initializes the schema-link for later use.
      *
      * @param mgmtContext The UAMS Module Management context. The context provides access to various interfaces and
      * properties that can be used by the module.
      * @param properties Module specific properties. These properties can be used by the module to change its
      * behavior.
      * @throws UamsOperationException Thrown if the module encounters a problem during its initialization period.
      */

    public void init(UamsModuleManagmentContext mgmtContext, UamsConfigProperties properties) throws UamsOperationException
    {
        super.init(mgmtContext, properties);
        usePlainCred = properties.getBoolean(PN_USE_PLAIN_CRED, DEFAULT_USE_PLAIN_CRED);
    }

    /**
      * Retrieves an object from the hash table, returning a new instance of the appropriate UamsObject
      * instance.
      *
      * @param entries The hash table containing the objects.
      * @param name The name of the object to retrieve.
      * @throws UamsNotFoundException Thrown if the object was not found.
      * @throws UamsException Thrown if the module encounters a problem retrieving the object.
      */

    public UamsObject getObject(Hashtable entries, String name) throws UamsNotFoundException, UamsException
    {
        if ( !containsObject(entries, name) )
            throw new UamsNotFoundException("UamsUser " + name + " was not found.");

        try {
            String pattern = null;
            String data = null;
            UamsProperties obj = null;

            UamsUser user = (UamsUser)factory.newObject(session, name, getType(USER_CLASS_NAME));

            user.setLoginDate(true, Long.parseLong((String)entries.get(name+".last_login")));
            user.setLoginDate(false, Long.parseLong((String)entries.get(name+".last_bad_login")));
            user.setBadLoginCount(Integer.parseInt((String)entries.get(name+".bad_login_count")));

            String str = (String)entries.get(name+".effective");
            if (str != null)
                user.setEffectiveDate(Long.parseLong(str));

            user.setExpiration(Long.parseLong((String)entries.get(name+".expiration")));
            user.setFlags(Long.parseLong((String)entries.get(name+".status")));

            String className = (String)entries.get(name+".credential.class");
            if ( usePlainCred && className.trim().equals("mellano.uams.UamsPasswordCredential") )
            {
                String passwd = (String)entries.get(name+".mellano.uams.UamsPasswordCredential.password");
                long expire = Long.parseLong((String)entries.get(name+".mellano.uams.UamsPasswordCredential.expiration"));

                if ( passwd != null )
                    user.setCredentials(new UamsPasswordCredential(passwd, expire));
            }
            else if ( usePlainCred && className.equals("mellano.uamsimpl.shared.credentials.DigestCredential") )
            {
                String digest = (String)entries.get(name+".mellano.uamsimpl.shared.credentials.DigestCredential.digest");
                int salt = Integer.parseInt((String)entries.get(name+".mellano.uamsimpl.shared.credentials.DigestCredential.salt"));
                long expire = Long.parseLong((String)entries.get(name+".mellano.uamsimpl.shared.credentials.DigestCredential.expiration"));

                if ( digest != null )
                    user.setCredentials(new DigestCredential(Base16.decode(digest), expire, salt));
            }
            else
            {
                try {
                    data = (String)entries.get(name+".credential.data");
                    byte[] temp = null;
                    if (useBase64)
                        temp = NonRFCBase64.decode(data);
                    else
                        temp = Base16.decode(data);
                    ByteArrayInputStream bais = new ByteArrayInputStream(temp);
                    ObjectInputStream oi = new ObjectInputStream(bais);
                    UamsCredential impl = (UamsCredential)oi.readObject();
                    oi.close();

                    if (impl != null)
                        user.setCredentials(impl);
                }
                catch (Exception exception) {
                    String message = UamsException.getNestedMessage(exception);
                    System.out.println(message);
                    throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, message);
                }
            }

            className = (String)entries.get(name+".properties.class");
            if (className != null)
            {
                obj = (UamsProperties)Class.forName(className).newInstance();
                user.setProperties(obj);
                pattern = name+".properties.data.";
            }

            String entry_name;
            Enumeration keys = entries.keys();
            while (keys.hasMoreElements())
            {
                entry_name = (String)keys.nextElement();
                if (entry_name.startsWith(name+".roles."))
                    user.addRole((String)entries.get(entry_name));

                try {
                    if ( (obj != null) && (entry_name.startsWith(pattern)) )
                        obj.put(entry_name.substring(pattern.length()), readProperty((String)entries.get(entry_name)));
                }
                catch (Exception exception) {
                    String message = UamsException.getNestedMessage(exception);
                    System.out.println(message);
                    throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, message);
                }
            }

            return user;
        }
        catch (UamsException exception) {
            throw exception;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(exception));
        }
    }


    /**
      * Sets an object within a hash table, decomposing the provided UamsObject instance into
      * hash table entities.
      *
      * @param entries The hash table in which to save the object.
      * @param obj The object to be saved.
      * @throws UamsException Thrown if the module encounters a problem saving the object.
      */

    public void setObject(Hashtable entries, UamsObject obj) throws UamsOperationException
    {
        String name = obj.getName();

        UamsUser user = null;

        try {
            user = (UamsUser)obj;
        }
        catch (ClassCastException exception) { // not what we expected...
            throw new UamsOperationException( UamsException.getNestedMessage("Object " + name + " is not a UamsUser.", exception) );
        }

        try {
            if (containsObject(entries, name))
                removeObject(entries, name);
        }
        catch (UamsNotFoundException exception) {
        }

        entries.put(name+".uid", name);
        entries.put(name+".last_login", Long.toString(user.getLoginDate(true)));
        entries.put(name+".last_bad_login", Long.toString(user.getLoginDate(false)));
        entries.put(name+".bad_login_count", Integer.toString(user.getBadLoginCount()));
        entries.put(name+".status", Long.toString(user.flagsToLong()));
        entries.put(name+".effective", Long.toString(user.getEffectiveDate()));
        entries.put(name+".expiration", Long.toString(user.getExpiration()));

        Enumeration enumeration = user.getRoles();
        int i = 0;
        while (enumeration.hasMoreElements()) {
            entries.put(name+".roles."+i, enumeration.nextElement());
            i++;
        }

        UamsCredential impl = user.getCredentials();
        String className = impl.getClass().getName();
        entries.put(name+".credential.class", className);

        if (usePlainCred && (impl instanceof UamsPasswordCredential))
        {
            UamsPasswordCredential passwd = (UamsPasswordCredential)impl;
            entries.put(name+".mellano.uams.UamsPasswordCredential.password", passwd.getPassword());
            entries.put(name+".mellano.uams.UamsPasswordCredential.expiration", Long.toString(passwd.getExpiration()));
        }
        else if (usePlainCred && (impl instanceof DigestCredential))
        {
            DigestCredential digest = (DigestCredential)impl;
            entries.put(name+".mellano.uamsimpl.shared.credentials.DigestCredential.digest", Base16.encode(digest.getHashedPassword()));
            entries.put(name+".mellano.uamsimpl.shared.credentials.DigestCredential.salt", Integer.toString(digest.getSalt()));
            entries.put(name+".mellano.uamsimpl.shared.credentials.DigestCredential.expiration", Long.toString(digest.getExpiration()));
        }
        else
        {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oo = new ObjectOutputStream(baos);
                oo.writeObject(impl);
                oo.close();

                byte[] temp = baos.toByteArray();
                String data = null;
                if (useBase64)
                    data = NonRFCBase64.encode(temp);
                else
                    data = Base16.encode(temp);
                entries.put(name+".credential.data", data);
            }
            catch (Exception exception) {
                String message = UamsException.getNestedMessage(exception);
                System.out.println(message);
                throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, message);
            }
        }

        Hashtable props = user.getProperties();
        if (props != null)
        {
            className = props.getClass().getName();
            entries.put(name+".properties.class", className);

            Enumeration keys = props.keys();
            while (keys.hasMoreElements())
            {
                try {
                    String key = (String)keys.nextElement();
                    entries.put(name+".properties.data.".concat(key), writeProperty(props.get(key)));
                }
                catch (Exception exception) {
                    String message = UamsException.getNestedMessage(exception);
                    System.out.println(message);
                    throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, message);
                }
            }
        }
    }

    /**
      * Removes an object from the hash table.
      *
      * @param entries The hash table from which to remove the object.
      * @param name The name of the object to remove.
      * @throws UamsException Thrown if the module encounters a problem removing the object.
      */

    public void removeObject(Hashtable entries, String name) throws UamsOperationException, UamsNotFoundException
    {
        if ( !containsObject(entries, name) )
            throw new UamsNotFoundException("User " + name + " was not found.");

        String entry_name;
        Enumeration enumeration = entries.keys();
        while (enumeration.hasMoreElements()) {
            entry_name = (String)enumeration.nextElement();
            if (entry_name.startsWith(name+".") && !belongsToLongerName(entries, name, entry_name))
                entries.remove(entry_name);
        }
    }

    /**
      * Retrieves the names of all user objects from the hash table.
      *
      * @param entries The hash table in which to find the object names.
      * @param pattern The search pattern; ignored, all user names are returned.
      * @returns An enumeration containing String objects; which are the names of various objects.
      * @throws UamsException Thrown if the module encounters a problem retrieving the names.
      */

    public Enumeration getNames(Hashtable entries, String pattern) throws UamsOperationException
    {
        Enumeration keys = entries.keys();
        Vector list = new Vector();
        String suffix = ".uid";

        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            if (key.endsWith(suffix))
                list.add(key.substring(0, key.length()-suffix.length()));
        }

        return list.elements();
    }

    private boolean belongsToLongerName(Hashtable entries, String name, String entry_name)
    {
        int idx = entry_name.indexOf('.', name.length() + 1);
        while (idx >= 0) {
            if (containsObject(entries, entry_name.substring(0, idx)))
                return true;
            idx = entry_name.indexOf('.', idx + 1);
        }
        return false;
    }

    boolean containsObject(Hashtable entries, String name)
    {
        return (entries.get(name+".uid") != null);
    }
}
