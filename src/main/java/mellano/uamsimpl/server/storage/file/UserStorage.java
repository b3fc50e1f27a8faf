package mellano.uamsimpl.server.storage.file;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uamsimpl.shared.utils.Base16;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 *	A simple property based storage.
 */
class UserStorage extends Properties {

	/** the properties file we are using */
	protected String m_fileName;
	
	/**
	 *	The ctor
	 */
    UserStorage(String fileName) {
		// When the system home is set, it is used as a directory prefix and gets a trailing slash
		// if it lacks one. For example, "/opt/home" plus "users.properties" gives
		// "/opt/home/users.properties". When it is unset or empty, the file name is used as given.
		String systemHome = System.getProperty("mellano.system.home","");
		if (!systemHome.equals("")) {
			if (!systemHome.endsWith("/")) {
				systemHome = systemHome + "/";
			}
		}
		m_fileName = systemHome+fileName;
		// A missing or unreadable file is only printed, so the storage then starts empty.
		load();
    }

	/**
	 *	Add (or modify) a user. This also saves the storage to the file
	 *	and fails if the file cannot be written
	 */
	public void putUser(UamsUser user) throws UamsOperationException {
		ByteArrayOutputStream bao = null;
		ObjectOutputStream xos = null;
		/* remove any data belonging to this user */
		removeUser(user.getName());
		// The earlier removeUser call clears stale keys first. If a user drops from three roles to
		// two, ".roles.2" would otherwise stay and come back on the next getUser.
		String root = user.getName();
		/* update the user's data */
		put(root+".uid", root);
		put(root+".last_login", Long.toString(user.getLoginDate(true)));
		put(root+".last_bad_login", Long.toString(user.getLoginDate(false)));
		put(root+".bad_login_count", Integer.toString(user.getBadLoginCount()));
		put(root+".status", Long.toString(user.flagsToLong()));
		put(root+".expiration", Long.toString(user.getExpiration()));
		/* update role information */
		Enumeration e = user.getRoles();
		// Roles are numbered from 0 in enumeration order. getUser takes every key with the
		// ".roles." prefix, so it ignores the numbers.
		int counter = 0;
		while (e.hasMoreElements()) {
			super.put(root+".roles."+counter, (String)e.nextElement());
			counter++;
		}
		
		/* update credential information */
		UamsCredential creds = user.getCredentials();
		String credClassName = creds.getClass().getName();
		super.put(root+".credential.class", credClassName);
		try {
			bao = new ByteArrayOutputStream();
			xos = new ObjectOutputStream(bao);
			xos.writeObject(creds);
			xos.close();
			// Base16 keeps the serialized bytes as plain text inside the properties file.
			String data = Base16.encode(bao.toByteArray());
			super.put(root+".credential.data", data);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new UamsOperationException(
				-1,
				ex.getMessage()
			);
		}

		/* update additional properties */
		String prefix = root+".properties.";
		Hashtable t = user.getProperties();
		if (t!=null) {
			// getUser creates this class reflectively and casts it to UamsProperties. The table
			// from getProperties must therefore be such a class with a public no-argument
			// constructor.
			String className = t.getClass().getName();
			super.put(root+".properties.class", className);
			e = t.keys();
			while (e.hasMoreElements()) {
				try {
					// A failure here leaves the keys already put in memory but skips save, so the
					// file keeps its previous content.
					String key = (String)e.nextElement();
					bao = new ByteArrayOutputStream();
					xos = new ObjectOutputStream(bao);
					xos.writeObject(t.get(key));
					xos.close();
					String data = Base16.encode(bao.toByteArray());
					super.put(root+".properties.data."+key, data);
				} catch (Exception ex) {
					UamsOperationException ee = 
						new UamsOperationException(
							-1,
							UamsException.
								getNestedMessage(ex.getMessage(),ex)
						);
					System.out.println("put failed: "+ee);
					ex.printStackTrace();
					throw ee;					
				}
			}
		}
		/* save the user */
		try {
			writeFile();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new UamsOperationException(
				-1,
				ex.getMessage()
			);
		}
	}


	/**
	 *	Get a user
	 *	@param userName The user's name (String)
	 *	@return The UamsUser object, or null if it is not found or cannot be read
	 */
	public UamsUser getUser(String userName) throws UamsOperationException {

		try {
            UamsUserImpl uui = new UamsUserImpl(userName);
            UamsCredential creds = null;
            long exp = 0;
            long logind = 0;
            long badLogind = 0;
            int count = 0;
            long status = 0;
            String data = null;
            UamsProperties props = null;
            String uid = null;
			String propertyRoot = null;
			int offset = 0;

			/* first attempt to extract and test possible credentials range */
			String propClassName = null;

            // A user counts as present only when both the uid and credential.class keys exist.
            // Otherwise null is returned.
            if (
                ((uid = (String)super.get(userName+".uid")) != null) &&
                ((propClassName = (String)super.get(userName+".credential.class")) != null)
            ) {

				/* first get all user data */
                logind = Long.parseLong((String)this.get(userName+".last_login"));
                // These parses throw on a missing or malformed value. The outer catch turns that
                // into a null return, not an exception.
                badLogind = Long.parseLong((String)this.get(userName+".last_bad_login"));
				count = Integer.parseInt((String)this.get(userName+".bad_login_count"));
				uui.setLoginDate(true, logind);
				uui.setLoginDate(false, badLogind);
				uui.setBadLoginCount(count);
				exp = Long.parseLong((String)this.get(userName+".expiration"));
				uui.setExpiration(exp);
				status = Long.parseLong((String)this.get(userName+".status"));
				uui.setFlags(status);

                try {
                    data = super.getProperty(userName+".credential.data");
					/* get the credentials. */
					UamsCredential uc = null;
					// The UamsOperationException thrown below is caught again by the outer catch,
					// so the caller gets null.
					byte[] storageData = Base16.decode(data);
					ByteArrayInputStream bin = new ByteArrayInputStream(storageData);
					ObjectInputStream xos = new ObjectInputStream(bin);
					uc = (UamsCredential)xos.readObject();
					xos.close();
					if (uc != null) {
						uui.setCredentials(uc);
					}
                } catch (Exception ex) {
					UamsOperationException ee = 
						new UamsOperationException(
							-1,
							UamsException.
								getNestedMessage(ex.getMessage(),ex)
						);
					System.out.println("get failed: "+ee);
					ex.printStackTrace();
					throw ee;					
                }
				
				/* get additional properties */
				propClassName = (String)super.get(userName+".properties.class");
				if (propClassName != null) {
					props = (UamsProperties)Class.forName(propClassName).newInstance();
					uui.setProperties(props);
					propertyRoot = userName+".properties.data.";
					offset = propertyRoot.length();
				}
				
				/* last - get all roles and properties associated with this user  */
				Enumeration keys = this.keys();
				// One pass over all keys collects both roles and properties. Roles arrive in hash
				// order, not in their stored numbering.
				while (keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					if (key.startsWith(userName+".roles.")) {
						data = (String)super.get(key);
						uui.addRole(new UamsPrincipalImpl(data));
					}
					try {
						if (props != null) {
							// propertyRoot is set whenever props is non-null, so this startsWith
							// never sees null.
							if (key.startsWith(propertyRoot)) {
								data = (String)super.get(key);
								byte[] userData = Base16.decode(data);
								ByteArrayInputStream bin = new ByteArrayInputStream(userData);
								ObjectInputStream xos = new ObjectInputStream(bin);
								Object value = xos.readObject();
								xos.close();
								// offset strips the prefix. For user "bob",
								// "bob.properties.data.phone" has a prefix of length 20, so the
								// key stored is "phone".
								props.put(key.substring(offset), value);
							}
						}
					} catch (Exception ex) {
						UamsOperationException ee = 
							new UamsOperationException(
								-1,
								UamsException.
									getNestedMessage(ex.getMessage(),ex)
							);
						System.out.println("get failed: "+ee);
						ex.printStackTrace();
						throw ee;					
					}
				}

				/* All Done */
			    return uui;

			} else {
                return null;
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     *  remove a user from the storage
     */
    boolean removeUser(String user) {
        if (!containsUser(user)) {
            return false;
        }
        /* now remove all elements belonging to this user */
        Enumeration e = keys();
        while (e.hasMoreElements()) {
            String s = (String)e.nextElement();
            // The trailing dot keeps "bob" from removing keys of "bobby", and the keys of a
            // longer user name such as "bob.lee" stay.
            if (s.startsWith(user+".") && !ofLongerName(user, s)) {
                remove(s);
            }
        }
        // Each removal rewrites the whole file, and putUser saves again afterwards.
        save();
		return true;
    }

    /**
     *  true when the key belongs to a defined user whose name starts with name and a dot
     */
    private boolean ofLongerName(String name, String key) {
        for (int i = key.indexOf('.', name.length() + 1); i > 0; i = key.indexOf('.', i + 1)) {
            if (containsUser(key.substring(0, i))) {
                return true;
            }
        }
        return false;
    }

    /**
     *  test if the user is defined
     */
    boolean containsUser(String user) {
        // The uid key serves as the marker that a user exists.
        return (super.get(user+".uid") != null);
    }

	/**
	 *	Save the property list.
	 */
	void save() {
		// store writes every entry of this table, replacing the file. Write errors are only
		// printed.
		try {
			writeFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *	Write the property list to the file.
	 */
	private void writeFile() throws Exception {
		try (FileOutputStream out = new FileOutputStream(m_fileName)) {
			store(out, "User Information File");
		}
	}

	/**
	 *	Load or re-load the storage
	 */
	void load() {
		try (FileInputStream in = new FileInputStream(m_fileName)) {
			load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
