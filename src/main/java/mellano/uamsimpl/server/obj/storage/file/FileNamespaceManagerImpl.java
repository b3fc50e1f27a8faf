/*
 * Keeps UAMS namespace objects in one file under the system home directory, flattening each
 * namespace into string entries. init runs the base module setup, builds a filter parser over the
 * base symbol table, and binds a FileNamespaceStorage to the file. The storage loads the file once
 * when it is built and writes the whole file again after every put or remove. A namespace named K
 * becomes a marker entry K.nsid, an entry K.properties.class holding the property table's class
 * name, and one K.properties.data.<prop> entry per property holding its Java-serialized value in
 * Base16; getObject rebuilds a UamsNamespaceImpl from these entries.
 */
package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsNamespace;
import mellano.uamsimpl.shared.filter.FileFilterParser;
import mellano.uamsimpl.shared.filter.UamsNamespaceAccessAdapter;
import mellano.uamsimpl.shared.obj.impl.UamsNamespaceImpl;
import mellano.uamsimpl.shared.utils.Base16;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FileNamespaceManagerImpl extends FileObjectManager {


	/**
	 * Name of the file storing the namespaces.
	 */
    protected static final String NAMESPACES_STORAGE_FILE = "uams.namespaces";

	/**
	 * Holds the bare file name until init prefixes it with the home directory.
	 */
	protected String fullFileName = NAMESPACES_STORAGE_FILE;

	public void init(UamsModuleManagmentContext mmc, UamsConfigProperties cfg) throws UamsOperationException {
		super.init(mmc, cfg);
		// Must follow super.init, which is where m_symTable is created.
		m_parser = new FileFilterParser(m_symTable, new UamsNamespaceAccessAdapter());

        // Example: a home of "/opt/app" becomes "/opt/app/", giving "/opt/app/uams.namespaces"; an
        // empty home leaves the bare name, resolved against the working directory.
        String home = env.getProperty("mellano.system.home", "");
        if (!home.equals("") && !home.endsWith("/")) home = home + "/";
		fullFileName = home + fullFileName;
		m_objects = new FileNamespaceStorage(this, fullFileName);
		if (m_objects == null) throw new UamsOperationException("Failed to initialize storage.");
	}
	

    /**
     *  A class accessing objects in a file.
     */
    static class FileNamespaceStorage extends FileObjectStorage {

        /** Name of the file with objects' data. */
        protected String m_fileName;

        /**
         *  Creates new storage object and loads it from the file.
         */
        FileNamespaceStorage(FileNamespaceManagerImpl manager, String fileName) {
            m_fileName = fileName;
            // load reports failures instead of throwing, so a missing file gives an empty storage.
            load();
        }

        
        /**
         *  Put an UAMS object into the storage.
         */
        public void putObject(UamsObject obj) throws UamsVerificationException, UamsException {

            String key = obj.getName();
            UamsPropertiesOwner ns = null;
    
            // The cast rejects objects that are not namespaces before any entry is changed.
            try {
                ns = (UamsNamespace) obj;
            } catch (ClassCastException cce) {
                throw new UamsIllegalArgumentException(UamsException.getNestedMessage(
                        "Object " + key + " is not a UamsNamespace.", cce));
            }
    
            // Dropping the old entries first removes properties that the new object no longer has;
            // removeObject also saves the file.
            if (containsObject(key)) {
                removeObject(key);
            }

            // First a flag that we have such an object

            put(key + ".nsid", key);
    
            // Store all properties along with the class names. Properties
            // are stored under a namespace named after the object key name.
    
            String propKey = key + ".properties.data.";
    
            Hashtable props = ns.getProperties();
            String propClass = null;
    
            // A namespace with no property table gets only the .nsid marker, and getObject returns
            // it without properties.
            if (props != null) {
                propClass = props.getClass().getName();
                super.put(key + ".properties.class", propClass);
                Enumeration e = props.keys();
    
                while (e.hasMoreElements()) {
                    try {
                        // Property keys must be Strings; any other key raises ClassCastException,
                        // which is reported as UamsOperationException.
                        Object nextKey = (String) e.nextElement();
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(os);
                        oos.writeObject(props.get(nextKey));
                        oos.close();
                        // Base16 turns the binary serialized bytes into text that can be stored as
                        // an entry value.
                        String propValue = Base16.encode(os.toByteArray());
                        super.put(propKey + nextKey, propValue);
    
                    } catch (Exception e1) {
        				String mes = UamsException.getNestedMessage(e1);
        				System.out.println(mes);
        				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, mes);    
    				}
    
                }
            }

			// Every successful put rewrites the whole file.
			save();
        }

        
        /**
         *  Get an UAMS object from the storage.
         */
        public UamsObject getObject(String key) throws UamsNotFoundException, UamsException {

            if (!containsObject(key)) {
                throw new UamsNotFoundException("Object " + key + " was not found.");
            }

            // The scan below visits every entry of every namespace, so the cost grows with the
            // total size of the storage.
            UamsNamespaceImpl ns = new UamsNamespaceImpl(key);
            Enumeration e = keys();
            String propKey = null;
            UamsProperties props = null;
            // The class named here is the one setObject recorded; newInstance needs it to have an
            // accessible no-argument constructor.
            String propClass = (String) super.get(key + ".properties.class");
 
            if (propClass != null) {
                try {
                    Class cls = Class.forName(propClass);
                    props = (UamsProperties) cls.newInstance();
                } catch (Exception exc) {
                    exc.printStackTrace();
                    throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(exc));
                }

                ns.setProperties(props);
                propKey = key + ".properties.data.";
            }

            // Now read in all properties

            while (e.hasMoreElements()) {
                String nextKey = (String) e.nextElement();

                try {
                    // The prefix ends with a dot, so for "ns1" the prefix "ns1.properties.data."
                    // does not match entries of "ns10".
                    if (props != null && nextKey.startsWith(propKey)) {
                        String value = (String) super.get(nextKey);
                        byte[] buf = Base16.decode(value);
                        ByteArrayInputStream is = new ByteArrayInputStream(buf);
                        ObjectInputStream ois = new ObjectInputStream(is);
                        Object prop = ois.readObject();
                        ois.close();
                        // Stripping the prefix restores the property name:
                        // "ns1.properties.data.color" gives "color".
                        props.put(nextKey.substring(propKey.length()), prop);
                    }

                } catch (Exception e1) {
    				String mes = UamsException.getNestedMessage(e1);
    				System.out.println(mes);
    				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, mes);    
				}
            }

            return ns;
        }


        /**
         *  Remove an UAMS object from the storage.
         */
        void removeObject(String key) throws UamsNotFoundException, UamsException {
            // Unlike putObject's own check, a missing name is an error here.
            if (!containsObject(key)) {
                throw new UamsNotFoundException("Object " + key + " was not found.");
            }
            Enumeration e = keys();
            while (e.hasMoreElements()) {
                String nextKey = (String) e.nextElement();

                // Exact matches and the dotted prefix limit removal to this key's own entries.
                if (nextKey.equals(key + ".nsid") || nextKey.equals(key + ".properties.class")
                        || nextKey.startsWith(key + ".properties.data.")) {
                    remove(nextKey);
				}
            }

			// The removal is made persistent at once.
			save();
        }

        
        /**
         *  Get a names of UAMS objects in the storage fit to the filter.
         */
        Vector getObjectsNames(String filter, long count) {

            // Every .nsid entry yields a name, for example "ns1.nsid" gives "ns1"; getObjects in
            // the base manager then applies the filter and the count.
            Enumeration e = propertyNames();
            Vector names = new Vector();
            String suffix = ".nsid";
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                if (key.endsWith(suffix)) {
                    names.add(key.substring(0, key.length() - suffix.length()));
				}
            }
            return names;
        }


        // Auxiliary Methods

        boolean containsObject(String key) {
            // The .nsid marker alone defines whether a namespace exists.
            return super.get(key + ".nsid") != null;
        }

        /**
         *  Save current storage into the file.
         */
        void save() throws UamsOperationException {

            try {
                // FileOutputStream replaces the file's contents, and the finally block closes the
                // stream even when store fails.
                FileOutputStream fos = new FileOutputStream(m_fileName);
                try {
                    store(fos, "Namespaces Data File");
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e));
            }
        }


        /**
         *  Load storage from the file.
         */
        void load() {

            try {
                // Any exception here, not only a missing file, is printed as this warning and
                // construction goes on.
                FileInputStream fis = new FileInputStream(m_fileName);
                try {
                    load(fis);
                } finally {
                    fis.close();
                }
            } catch (Exception e)  {
                System.out.println("<< UAMS Warning >> File " + m_fileName + " was not found.");
            }
        }
    }

}
