package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.filter.FileFilterParser;
import mellano.uamsimpl.shared.filter.UamsRoleAccessAdapter;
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

/**
 * An UAMS roles manager service that uses flat file as a storage. <P>
 * 
 * This implementation stores the roles in a <CODE>Hashtable</CODE> 
 * and writes the content to a flat file from time to time 
 * using <CODE>java.util.Preopetries</CODE>.<P>
 * 
 * Role properties are stored as serialized, base16 encoded values.
 * 
 * @see	<CODE>java.io.File</CODE>
 * @see	<CODE>java.util.Properties</CODE>
 * @see	<CODE>java.util.Hashtable</CODE>
 */
public class FileRoleManagerImpl
	extends FileObjectManager
{
	/**
	 * init prefixes this fixed file name with mellano.system.home.
	 */
	protected static final String ROLES_STORAGE_FILE = "uams.roles";
	protected String fullFileName = ROLES_STORAGE_FILE;
	
	/**
	 * Initializes the manager: sets the role filter parser and creates the
	 * roles storage in the file under <I>mellano.system.home</I>.
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
		throws UamsOperationException
	{
		super.init(context, properties);
		m_parser = new FileFilterParser(m_symTable, new UamsRoleAccessAdapter());
		String home = env.getProperty("mellano.system.home","") ;
		// A slash is added only when missing, e.g. home "/opt/uams" gives "/opt/uams/uams.roles".
		// An empty home leaves the name relative.
		if (!home.equals("") && !home.endsWith("/")) home+="/";
		fullFileName = home + fullFileName;
		// Constructing the storage loads the file at once.
		m_objects = new FileRoleStorage(this, fullFileName);
		
		if (m_objects == null) 
			throw new UamsOperationException("Failed to initialize storage.");         
	}

	/* ------------------------------------------------------------------------- *
	 * 				class FileRoleStorage										 *
	 * ------------------------------------------------------------------------- */

	static class FileRoleStorage extends FileObjectStorage
	{
		protected String m_fileName;

		private final FileRoleManagerImpl manager;

		FileRoleStorage(FileRoleManagerImpl manager, String fileName)
		{
			this.manager = manager;
	       	m_fileName = fileName;
	       	load();
		}

		/**
	     * Persists a role into a storage.
	     * 
	     * @param object role to be persisted.
	     * @throws UamsVerificationException if role verification failed.
	     * @throws UamsException on general problems. 
	     */
		public void putObject(UamsObject object)
			throws UamsVerificationException, UamsException
		{
			String roleName = object.getName(); 
			UamsRole role = null;
			try
			{
				role = (UamsRole)object;
			}
			catch(ClassCastException e)
			{
				throw new UamsIllegalArgumentException(
					UamsException.getNestedMessage("Object "+roleName+" is not a UamsRole.", 
						e)
					);
			}

			// A role owns keys NAME.rid (its existence marker), NAME.roles.N for sub-roles from 0,
			// NAME.properties.class, and NAME.properties.role.KEY per property. Old keys are
			// removed first so dropped sub-roles or properties do not linger.
			if (containsObject(roleName))
				removeObject(roleName); 
	
			put(roleName+".rid", roleName); 
			
			Enumeration roleNamesEnum=role.getRoles();
			int count=0;
	        while (roleNamesEnum.hasMoreElements()) 
	        {
	        	super.put(
	        		roleName+".roles."+count, 
	        		roleNamesEnum.nextElement()
	        	);
	        	count++;
	        }

			String k=roleName+".properties.role.";
			Hashtable props=role.getProperties();
			if (props!=null)
			{
				String cName = props.getClass().getName();
	        	super.put(roleName+".properties.class", cName);
			
				Enumeration e=props.keys();
				while (e.hasMoreElements())
				{
					try
					{
						// Property keys must be Strings. Each value is serialized and
						// Base16-encoded, and any failure aborts with UamsOperationException after
						// earlier keys were already put.
						String name=(String)e.nextElement();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(bos);
						oos.writeObject(props.get(name));
						oos.close();
						byte[] blob = bos.toByteArray();
						String val = Base16.encode(blob);
						super.put(k+name,val);
					}
					catch(Exception err)
					{
						String msg = UamsException.getNestedMessage(err);
						System.out.println(msg);
						throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, msg);
					}
				}   
			}
			
			save();

			return;
		}

		/**
	     * Retrieves a role given its name.
	     * @param objectName name of the role. 
	     * @throws UamsNotFoundException if the role is not registered.
	     * @throws UamsException on internal errors.
	     * @return the required role instance.
	     */
		public UamsObject getObject(String objectName) 
			throws UamsNotFoundException, UamsException
		{
			if (!containsObject(objectName))
			{
				throw new UamsNotFoundException(
					"Object "+objectName+" was not found.");
			}

	        UamsRoleImpl role = new UamsRoleImpl(objectName);
	        Enumeration e = this.keys();
	        UamsProperties superRoleProps=null;
	        String keyBase=null;
	        // Without a properties.class key, the role is returned without properties.
	        String className = (String)super.get(objectName+".properties.class");
	        if(className!=null)
	        {
	        	try
	        	{
	        		// The class needs a public no-argument constructor and must be a
	        		// UamsProperties. If it cannot be created, UamsOperationException is thrown.
	        		superRoleProps=(UamsProperties)Class.forName(className).newInstance();
	        	}
				catch(Exception e1)
				{
					e1.printStackTrace();
					throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e1));
				}
				

				role.setProperties(superRoleProps);
				keyBase = objectName+".properties.role.";
	        }

	        // One pass over every key collects both sub-roles and properties, so the cost grows
	        // with the whole table.
	        while (e.hasMoreElements()) 
	        {
	            String key=(String)e.nextElement();
            	// Sub-roles are added in the table's enumeration order, not by their stored index.
            	if (key.startsWith(objectName+".roles.")) 
                	role.addRole((String)super.get(key));
            	try
				{
            		if(superRoleProps!=null && key.startsWith(keyBase))
            		{
            			String value=(String)super.get(key);
            			byte[] decoded = Base16.decode(value);
						ByteArrayInputStream bis = new ByteArrayInputStream(decoded);
						ObjectInputStream ois = new ObjectInputStream(bis);
						Object obj = ois.readObject();
						ois.close();
						// The NAME.properties.role. prefix is stripped before the key goes back
						// into the properties.
						key=key.substring(keyBase.length());
						superRoleProps.put(key,obj);
            		}
				}
				catch(Exception err)
				{
					String msg = UamsException.getNestedMessage(err);
					System.out.println(msg);
					throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, msg);
				}
	        }                            
	        return role;
		}

		/**
	     * Removes a role from the store given its name.
	     * 
	     * @param roleName name of the role to remove
	     * @throws UamsNotFoundException on failure.
	     * @throws UamsException on general problems. 
	     */
		void removeObject(String roleName)
			throws UamsNotFoundException, UamsException
		{
			if (!containsObject(roleName))
			{
				throw new UamsNotFoundException(
					"Object "+roleName+" was not found.");
			}

	        Enumeration enum0 = this.keys();
	        while (enum0.hasMoreElements()) 
	        {
	            String key=(String)enum0.nextElement();
	            // The role's own keys are removed, then the file is rewritten.
	            if (isRoleKey(roleName, key)) 
                	remove(key);
	        } 
	        save();
		}

	    private static boolean isRoleKey(String roleName, String key)
	    {
	        if (key.equals(roleName+".rid") || key.equals(roleName+".properties.class")
	            || key.startsWith(roleName+".properties.role."))
	            return true;
	        String p = roleName+".roles.";
	        if (!key.startsWith(p) || key.length() == p.length())
	            return false;
	        for (int i = p.length(); i < key.length(); i++)
	            if (!Character.isDigit(key.charAt(i)))
	                return false;
	        return true;
	    }

	    Vector getObjectsNames(String objectFilter, long max)
	    {
	        Enumeration e=propertyNames();
	        Vector v=new Vector();
	        final String KEY_SUFFIX = ".rid";
	        while (e.hasMoreElements())
	        {
	        	String s = (String)e.nextElement();
	        	// Only .rid keys identify roles; filter and max are not applied here.
	        	if (s.endsWith(KEY_SUFFIX))
	        		v.add(s.substring(0, s.length() - KEY_SUFFIX.length()));
	        }
	        
	        return v;
	    }	//	getObjectsNames

	    boolean containsObject(String name)
	    {
	        // The .rid key alone decides whether a role exists.
	        return super.get(name+".rid") != null;
	    }

	    void save() throws UamsOperationException
	    {
	        try
	        {
	            // The whole table is written directly over the file. A failure is thrown to the caller.
	            FileOutputStream out = new FileOutputStream(m_fileName);
	            try
	            {
	                store(out, "Roles Data File");
	            }
	            finally
	            {
	                out.close();
	            }
	        } 
	        catch(Exception e)
	        {
	            throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e));
	        }
	    }

	    void load()
	    {
	        try
	        {
	            // A missing or unreadable file leaves the storage empty and only prints a warning.
	            FileInputStream in = new FileInputStream(m_fileName);
	            try
	            {
	                load(in);
	            }
	            finally
	            {
	                in.close();
	            }
	        } 
	        catch(Exception e)
	        {
				System.out.println("<< UAMS Warning >> File "+m_fileName+ " was not found.");
	        }
	    }

	}	//	static class FileRoleStorage
}
