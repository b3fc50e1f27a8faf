package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.filter.FileFilterParser;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.filter.UamsObjectAccessAdapter;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.UamsInitializable;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * An UAMS objects manager service that uses flat file as a storage. <P>
 * 
 * This implementation stores the objects in a <CODE>Hashtable</CODE> 
 * and writes the content to a flat file from time to time 
 * using <CODE>java.util.Preopetries</CODE>.<P>
 * 
 * The detailed implementation is in inner class named FileObjectStorage.<P>
 * 
 * The configuration properties are:<UL>
 * 		<LI> <B>file.name</B>
 * 		<LI> <B>file.title</B>
 * 		<LI> <B>schema.link.class</B>
 * 		<LI> <B>name.map</B>
 * 		<LI> <B>object.adaptor</B>
 * 		<LI> <B>cache.size</B>
 * 		<LI> <B>file.create.missing</B>
 * </UL>
 * For more information see the description of specific parameters.
 *
 * @see		<CODE>java.io.File</CODE>
 * @see		<CODE>java.util.Properties</CODE>
 * @see		<CODE>java.util.Hashtable</CODE>
 * @see		<CODE>mellano.uamsimpl.server.obj.storage.file.FileObjectSchemaLink</CODE>
 */
public class FileObjectManagerModule extends UamsAbstractModule
{
	/**
	 * The file name parameter. 
	 * Can be with or without a path. <P>
	 * 
	 * If the path is not given then the value of the environment property
	 * <I>mellano.system.home</I> followed by '/' is prepended to the file name.
	 */
	public static final String PN_FILE_NAME = "file.name";
	protected String DEFAULT_FILE_NAME = null;
	
	/** The scheme link class parameter. */
	public static final String PN_OBJECT_SCHEMALINK_CLASS = "schema.link.class";
	protected String DEFAULT_SCHEMALINK_CLASS = "mellano.uamsimpl.server.obj.storage.file.DefaultHashSchemaLink";
	
	/** Create the file if missing. Default = <CODE>false</CODE>. */
	public static final String PN_FILE_CREATE_IF_MISSING = "file.create.missing";
	protected boolean DEFAULT_CREATE_IF_MISSING = false;
	
	/** The flatfile's title parameter. */
	public final static String PN_TITLE = "file.title";
	protected String DEFAULT_TITLE = " UamsObjects general storage";
	
	/**
	 * The name map parameter.
	 */
	public static final String PN_NAMEMAP="name.map";
	protected String DEFAULT_NAMEMAP = null;
	
	/**
	 * The adaptor service parameter.
	 */
	public static final String PN_ADAPTOR_SERVICE="object.adaptor";
	protected String DEFAULT_ADAPTOR = null;
	
	/**
	 * The cache size parameter.
	 */
	public static final String PN_CACHE_SIZE = "cache.size";
	protected int DEFAULT_CACHE_SIZE = 100;
	
	protected SymbolTable m_symTable = null;
	protected FileFilterParser	parser = null;
	protected LRUTable cache = null;
	protected int cacheSize = 0;
	
	protected String m_fileName = null;
	protected String m_title = null;
	protected boolean m_createIfMissing;
	
	protected Object m_secret, m_session;
	protected HashSchemaLink scheme = null;
	protected UamsService service = null;
	
	/** Default constructor. */
	public FileObjectManagerModule()
	{
		// The storage exists from construction on, so getService never returns null. activate and
		// deactivate cast it to FileObjectStorage, so an overriding createService must return that
		// type.
		service = createService();
	}
	
	/**
	 * Returns a descriptor for the object manager module.<BR>
	 * This method is redefined to always return <CODE>null</CODE>.<P>
	 *
	 * @return <CODE>null</CODE>
	 */
	public UamsModuleDescriptor introduce()
	{
		return null;
	}
	
	/**
	 * Initializes this module with injected configuration properties. The properties include:<ul>
	 * <li><b>file.name</b><dd>name of the file that is used as a flatfile storage for objects;
	 * <li><b>file.title</b><dd>title for storage file;
	 * <li><b>cache.size</b><dd>size of cache. Default value is 100;
	 * <li><b>object.adaptor</b><dd>name of the service that adapts objects for the filter parser;
	 * <li><b>schema.link.class</b><dd>an implementation of the hash schema link;
	 * </ul>
	 * 
	 * @param context module management context.
	 * @param properties object configuration properties.
	 * 
	 * @throws UamsOperationException if initialization failed.
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
		throws UamsOperationException
	{
		m_fileName = properties.getString(PN_FILE_NAME, DEFAULT_FILE_NAME);
		// file.name has no default, so init fails with a configuration exception unless it is
		// configured.
		if(m_fileName==null)
			throw new UamsConfigurationException("not configured: "+PN_FILE_NAME);
		
		File f = new File(m_fileName);
		// A bare name such as "objects.dat" has no parent and is resolved under
		// mellano.system.home, e.g. "/opt/home/objects.dat". A name with any directory part,
		// relative or absolute, is used as given.
		if (f.getParent() == null)
		{
			String systemHome = 
				((UamsEnvironmentLoader)context.lookup("system.properties"))
				   .getProperty("mellano.system.home","");
			// When the home property is empty, the bare name stays relative to the working
			// directory.
			m_fileName = 
				(systemHome != null && !"".equals(systemHome))? systemHome + '/' + m_fileName: m_fileName;
		}	
			
		m_title = properties.getString(PN_TITLE, DEFAULT_TITLE);
		m_createIfMissing = properties.getBoolean(PN_FILE_CREATE_IF_MISSING, DEFAULT_CREATE_IF_MISSING);
		String clsName = properties.getString(PN_OBJECT_SCHEMALINK_CLASS, DEFAULT_SCHEMALINK_CLASS);
		if(clsName==null)
			throw new UamsConfigurationException("not configured: "+PN_OBJECT_SCHEMALINK_CLASS);
	
		try
		{
			// The class needs a public no-argument constructor and must implement HashSchemaLink.
			// Any failure here, including a cast error, is reported as UamsOperationException.
			scheme = (HashSchemaLink) Class.forName(clsName).newInstance();
			// The schema link is initialized with this module's properties, so its own keys, such
			// as object.factory, belong in the same configuration.
			if (scheme instanceof UamsInitializable)
				((UamsInitializable)scheme).init(context, properties);
		}
		catch(Exception e)
		{
			String msg = UamsException.getNestedMessage("failed: ", e);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}
		
		m_symTable = new HashSymbolTable(properties.getString(PN_NAMEMAP,DEFAULT_NAMEMAP));
		String adaptorName = properties.getString(PN_ADAPTOR_SERVICE, DEFAULT_ADAPTOR);
		// Without an adaptor, parser stays null and getObjects accepts every object whatever the
		// filter says.
		if (adaptorName!=null)
		{
			UamsObjectAccessAdapter adaptor = 
				(UamsObjectAccessAdapter)context.lookup(adaptorName);
			if (adaptor == null)
				throw new UamsOperationException("not found adaptor: " + adaptorName);
			parser = new FileFilterParser(m_symTable, adaptor);
		}
		
		// Only the size is read here; the LRU table itself is built in activate.
		cacheSize = properties.getInt(PN_CACHE_SIZE, DEFAULT_CACHE_SIZE); 
	}

	/** Loads the stored objects. */
	public void activate() throws UamsOperationException
	{
		super.activate();
		((FileObjectStorage)service).loadData();
		// The cache exists only between activate and deactivate. Storage methods that touch it
		// therefore require an active module.
		cache = new LRUTable(cacheSize);
	}

	/** Clears the objects <CODE>Hashtable</CODE>. */
	public void deactivate() throws UamsOperationException
	{
		// reset clears nothing while isActive() is true, so it is called after super.deactivate.
		super.deactivate();
		((FileObjectStorage)service).reset();
		m_session = null;
		cache = null;
	}
	
	/** The termination staffs. */
	public void terminate()
		throws UamsOperationException
	{
		// Terminating only deactivates; the file is not rewritten here.
		deactivate();
	}
	
	/**
	 * Returns the manager service. UAMS modules support interface is required by the modules agent.
	 *
	 * @return managed service.
	 */
	public UamsService getService()
	{
		return service;
	}
	
	/** Returns the object storage instance. */
	protected UamsService createService()
	{
		return new FileObjectStorage(this);
	}
	
	/* ------------------------------------------------------------------------- *
	 * 					Class FileObjectStorage									 *
	 * ------------------------------------------------------------------------- */

	protected static class FileObjectStorage extends Properties
			implements
			UamsService,
			UamsObjectManager
	{
		/**
		 * Seqence of turns for save transaction. 
		 */
		protected long turnSeq;
		
		/**
		 * The current turn that is allowed to write the object file 
		 * (see also field <CODE>turnSeq</CODE>).
		 */
		protected long currTurn;
		
		/**
		 * sequenceMonitor guards turnSeq. writeMonitor guards currTurn and the file renames in
		 * save.
		 */
		protected Object sequenceMonitor;
		protected Object writeMonitor;

		private final FileObjectManagerModule module;
		
		protected FileObjectStorage(FileObjectManagerModule module)
		{
			this.module = module;

			turnSeq = 0;
			currTurn = 0;
			sequenceMonitor = new Object();
			writeMonitor = new Object();
		}

		/**
		 * Loads the objects from the flatfile.
		 * If <CODE>createIfMissing == true</CODE> and the file does not exits 
		 * it is created.
		 * 
		 * @throws UamsOperationException if an IO exception occurs.
		 */
		protected void loadData() throws UamsOperationException
		{
			try
			{
				if (module.m_createIfMissing)
				{
					File f = new File(module.m_fileName);
					// Only a missing file is created. Without file.create.missing, a missing file
					// makes activation fail with UamsOperationException.
					if(!f.exists())
						f.createNewFile();
				}
				BufferedInputStream bs = new BufferedInputStream(new FileInputStream(module.m_fileName));
				// Loaded entries are added to what the table already holds. deactivate clears it,
				// so a reactivation starts from the file contents.
				try
				{
					super.load(bs);
				}
				finally
				{
					bs.close();
				}
			}
			catch(IOException e)
			{
				String msg = UamsException.getNestedMessage("failed: ", e);
				System.out.println(msg);
				throw new UamsOperationException(msg);
			}
		}
		
		/** Clears the objects <CODE>Hashtable</CODE>. */
		protected void reset()
		{
			// A call while active leaves the table untouched.
			if (module.isActive()) return;
			clear();
		}

		/**
		 * Adds an object to the manager.
		 * 
		 * Object's name must be unique and it must pass its <CODE>verify</CODE> method.
		 * 
		 * @param object UAMS object instance to add.
		 * @param context context requesting operation on this object.
		 * @exception UamsDuplicationException if object with the same name already exists.
		 * @exception UamsVerificationException if object verification failed. 
		 * @exception UamsNotActiveException if the manager is not active at the moment.
		 */
		public void addObject(Object context, UamsObject object)
			throws UamsDuplicationException,
			UamsVerificationException,
			UamsNotActiveException,
			UamsException
		{
			// Verification runs before the duplicate check, so an invalid object is rejected even
			// if its name is taken.
			object.verify();
			String name = object.getName();
			synchronized(this)
			{
				try
				{
					// UamsNotFoundException here means the name is free; any other exception from the
					// schema link propagates.
					module.scheme.getObject(this, name);
					//If no exception then object already exist
					throw new UamsDuplicationException("name = "+name);
				}
				catch (UamsNotFoundException e){}
				
				// The table changes before save. If save fails, the object stays in memory and the
				// cache is not updated.
				module.scheme.setObject(this, object);
			}
			save();
			module.cache.put(name, object);
		}

		/**
		 * Removes an object from the manager.
		 * 
		 * @param objectName name of the object to remove.
		 * @param context context requesting operation on this object.
		 * @exception UamsNotFoundException if no object was found for a given name.
		 * @exception UamsNotActiveException if the manager is not active at the moment.
		 */
		public void removeObject(Object context, String objectName)
			throws UamsNotFoundException,
			UamsNotActiveException,
			UamsException
		{
			// Fetching first makes an unknown name throw UamsNotFoundException before anything
			// changes. The fetched object also supplies the cache key.
			Object o = module.scheme.getObject(this, objectName);
			module.scheme.removeObject(this, objectName);
			save();
			// The stored object must implement Principal. Its getName is the key under which add,
			// get and set cached it.
			objectName = ((Principal)o).getName();
			module.cache.remove(objectName);
		}

		/**
		 * Returns an object with a given name and puts it into the cache. 
		 * 
		 * @param name name of the object.
		 * @param context context requesting operation on this object.
		 * @exception UamsNotFoundException if object was not found. 
		 * @exception UamsNotActiveException if the manager is not active at the moment.
		 */
		public UamsObject getObject(Object context, String name)
			throws
			UamsNotFoundException,
			UamsNotActiveException,
			UamsException
		{
			UamsObject obj = module.scheme.getObject(this, name);
			// The object is cached under its own name, not the name asked for.
			module.cache.put(obj.getName(), obj);
			return obj;
		}
		
		/**
		 * Updates the registered  object. 
		 * 
		 * The object must exist.
		 * 
		 * @param newObject object instance to set.
		 * @param context context requesting operation on this object.
		 * @exception UamsNotFoundException if object was not found. 
		 * @exception UamsVerificationException if object verification failed.  
		 * @exception UamsNotActiveException if the manager is not active at the moment.
		 */
		public void setObject(Object context, UamsObject newObject)
			throws UamsNotFoundException,
			UamsVerificationException,
			UamsNotActiveException,
			UamsException
		{
			newObject.verify();
			String name = newObject.getName();
			// This is the existence check: an unknown name throws before the table changes. It
			// also caches the old object, which is replaced below.
			getObject(context, name);
			newObject.verify();
			module.scheme.setObject(this, newObject);
			save();
			module.cache.put(name, newObject);
		}

		/**
		 * Returns an enumeration of the objects names in the manager 
		 * that match the filter spec.<P>
		 * 
		 * If <CODE>filterSpec</CODE> is <code>null</code> or "" then the names of all the objects 
		 * in the manager are returned and <CODE>max</CODE> is not applied.
		 * 
		 * @param filterSpec filter spec.
		 * @param max allowed number of objects in enumeration (0 = unlimited).
		 * @throws UamsNotActiveException if store is not running.
		 * @throws UamsException if operation failed.
		 */
		public UamsEnumeration getNames(Object context, String filterSpec, long max)
			throws UamsNotActiveException,
			UamsException
		{
			Vector v = new Vector();
			if(filterSpec==null || "".equals(filterSpec))
			{
				// With no filter, names come straight from the schema link, no objects are loaded
				// and max is ignored.
				Enumeration enu = module.scheme.getNames(this,null);
				while(enu.hasMoreElements())
					v.add(enu.nextElement());
			}
			else
			{
				UamsEnumeration enu = getObjects(context, filterSpec, max);
				while(enu.hasMore())
				{
					UamsObject o = (UamsObject)enu.next();
					v.add(o.getName());
				}
			}
			
			return new UamsVectorEnumeration(v);
		}
		
		/**
		 * Returns an enumeration of the objects in the manager 
		 * that match the filter spec.<P>
		 * 
		 * The objects are taken from the cache when present. If no object adaptor
		 * was configured then all the objects are accepted.
		 * 
		 * @param context logical context requesting operation on this object.
		 * @param filterSpec filter specification
		 * @param max allowed number of objects in enumeration (0 = unlimited).
		 * @throws UamsNotActiveException if store is not running.
		 * @throws UamsException if operation failed. 
		 */
		public UamsEnumeration getObjects(Object context, String filterSpec, long max)
			throws UamsNotActiveException,
			UamsException
		{
			// A max of 0 or less means no limit.
			if(max<=0) max = Long.MAX_VALUE;
			Enumeration names = module.scheme.getNames(this, null);
			Vector v = new Vector();
			int counter = 0;
			// Only accepted objects count toward max. The scan stops once max matches are
			// collected, in the schema link's name order.
			while(names.hasMoreElements() && counter<max)
			{
				String name = (String)names.nextElement();
				UamsObject o = null;
				// A cache hit skips loading through the schema link; a miss loads the object and
				// caches it.
				CacheResult result = module.cache.get(name);
				if(result!=null && result.getObject()!=null)
				{
					o = (UamsObject)result.getObject(); 
				}
				else
				{
					o = module.scheme.getObject(this, name);
					module.cache.put(name, o);
				}
				if(module.parser==null || module.parser.convert(filterSpec, o))
				{	
					v.add(o);
					counter++;
				}
			}
			
			return new UamsVectorEnumeration(v);
		}

		/**
		 * Saves the objects into the flatfile using the turn mechanizm.
		 * 
		 * @throws UamsOperationException if an IO exception occurs.
		 */
		protected void save()
			throws UamsOperationException
		{
			long turn = -1;
			try
			{
				synchronized(sequenceMonitor)
				{
					// Each save takes a ticket in call order. Tickets are served strictly in that
					// order, so the last ticket taken writes the file last.
					turn = turnSeq++;
				}
				// The thread hash and the time in the name keep concurrent saves writing separate
				// temp files.
				File f2 = new File(module.m_fileName+".tmp_"+
						(Thread.currentThread()).hashCode()+
						(System.currentTimeMillis()));
				FileOutputStream fos = new FileOutputStream(f2);
				BufferedOutputStream bs = new BufferedOutputStream(fos);
				// The snapshot is written outside writeMonitor, so several saves can serialize at
				// once and queue only for the rename.
				try
				{
					super.store(bs, module.m_title);
					bs.flush();
				}
				catch(IOException e)
				{
					fos.close();
					f2.delete();
					throw e;
				}
				bs.close();
				synchronized(writeMonitor)
				{
					// Wait until every earlier ticket has replaced the file. Interruptions are
					// swallowed and the wait resumes.
					while(turn>currTurn)
						try
						{
							writeMonitor.wait();
						}
						catch(Exception e)
						{
						}
					// Pick the first unused backup number, e.g. "objects.dat.bak0", or ".bak1" if
					// ".bak0" is still present.
					int bakNum = 0;
					File f1 = new File(module.m_fileName);
					File fBak = new File(module.m_fileName+".bak"+bakNum);
					while (fBak.exists())
					{
						bakNum++;
						fBak = new File(module.m_fileName+".bak"+bakNum);
					}
					// The old file is moved aside before the temp file takes its name, because
					// File.renameTo onto an existing file is platform dependent. The backup is
					// deleted only afterwards.
					f1.renameTo(fBak);
					if (!f2.renameTo(f1))
					{
						fBak.renameTo(f1);
						throw new IOException("rename failed: " + f2);
					}
					fBak.delete();
					// Advance the turn and wake all waiters; each rechecks whether its ticket is
					// now current.
					currTurn++;
					writeMonitor.notifyAll();
				}
			}
			catch(IOException e)
			{
				synchronized(writeMonitor)
				{
					// The turn also advances on failure, so later savers are not left waiting.
					currTurn++;
					writeMonitor.notifyAll();
				}
				String msg = UamsException.getNestedMessage("failed: ", e);
				System.out.println(msg);
				throw new UamsOperationException(msg);
			}
		}

	}
}
