package mellano.uamsimpl.server.obj.storage.hashtable;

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
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This is a module implementation that could serve as a template for 
 * implementing modules. Clients that require function storage of objects would probably
 * use this class to enable storage of UamsObjects of any kind.
 * 
 */
public class HashtableStorageModule extends UamsAbstractModule
{
	/**
	 * Keyed by object name. Created fresh in init, so a second init discards everything stored
	 * before. Set to null in terminate. Hashtable rejects null keys, so an object whose getName()
	 * is null fails with NullPointerException in add and set.
	 */
	protected Hashtable hash;

	protected SymbolTable m_symTable = null;
    protected FileFilterParser parser = null;
    protected UamsObjectAccessAdapter adapter = null;

    protected UamsService service = null;

    /**
     * The name of the object adaptor service. The service is a implementation of an
     * interface between this module and objects being managed by this module. Object adaptor
     * objects are used to support search parsing.
     */
    public static final String PN_ADAPTOR_SERVICE = "object.adaptor";
    /**
     * Null unless a subclass assigns it before init. With no configured value, no adaptor is
     * looked up and parser stays null.
     */
    protected String DEFAULT_ADAPTOR = null;
    
    /**
     * The name of the file that contains mapping between object properties and virtual
     * properties used by the search parser. The file is used by the filter parser to convert
     * the virtual names used in the search filter language to real object fields.
     */
    public static final String PN_NAMEMAP = "name.map";
    /**
     * Null unless a subclass assigns it before init. It is passed as the name-map default to
     * HashSymbolTable.
     */
    protected String DEFAULT_NAMEMAP = null;

	/**
	 * the default constructor for HashtableStorageModule
	 */
	public HashtableStorageModule()
	{
		super();
	}

	/**
	 * This methos is called by the module manager in order to initialize the module. The init method
	 * takes two arguments. ctx is the interface to the UAMS server and can be used to lookup various
	 * services. The properties argument is the configuration properties that are associated with the 
	 * module.
	 * 
	 * In this implementation we initialize the filter parser if such is requested by configuration properties.
	 * <p>
	 * We also instantiate the storage implementation we use for the module.
	 * 
	 * @param ctx
	 * @param properties
	 * @throws UamsOperationException
	 */
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties properties)
		throws UamsOperationException
	{
        // initialize the filter parser
        m_symTable = new HashSymbolTable( 
            properties.getString( PN_NAMEMAP, DEFAULT_NAMEMAP ) );
        String adaptorName = null;
        adaptorName = properties.getString(PN_ADAPTOR_SERVICE,DEFAULT_ADAPTOR);
        // The adaptor is optional, but once it is named it must resolve. A missing service fails
        // init instead of leaving search half configured.
        if( adaptorName != null )
        {
            adapter = (UamsObjectAccessAdapter)ctx.lookup( adaptorName );
            if( adapter == null )
            {
                throw new UamsOperationException( "Object adaptor " + adaptorName + " was not found" );
            }
            // The parser exists only when an adaptor does. Without it, any non-null filter is
            // rejected at search time.
            parser = new FileFilterParser( m_symTable, adapter);
        }

		hash = new Hashtable();
		// The service reads the enclosing module's hash on every call, so it always sees the hash
		// from the latest init.
		service = createService();		
	}

	/**
	 * This method is called by the module manager when the module is being started
	 * This returns a module descriptor that defines the activation sequencing of the module
	 * 
	 */
	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	/**
	 * This method is called when the module is being terminated
	 */
	public void terminate() throws UamsOperationException
	{
		// Stored objects are dropped here. Service calls afterwards depend on their isActive()
		// check failing before hash is touched.
		hash = null;
	}
	
	/**
	 * This method creates the service that implements the set of interfaces that are 
	 * managed by this module.
	 */
	protected UamsService createService()
	{
		// Subclasses override this to publish a different service. It is called once per init.
		return new HashtableStorageService();
	}
	
	/**
	 * This method is called by the module manager in order to resolve the module's service.
	 * The service could be any implementation of an interface published by the server.
	 */
	public UamsService getService()
	{
		return service;
	}

	// **********************************************************************
	// this is the HashtableStorageService implementation
	
	/**
	 * This class implements the "UamsObjectManager" service.
	 * 
	 * 
	 */
	public class HashtableStorageService implements UamsObjectManager
	{
		/**
		 * Instances are bound to the enclosing module and share its hash, so they are created only
		 * through createService.
		 */
		protected HashtableStorageService()
		{
		}

		/**
		 * This method is used to add a new object to the storage. Objects are
		 * stored by their name.
		 * 
		 * @param caller
		 * @param object
		 * @throws UamsDuplicationException
		 * @throws UamsVerificationException
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public void addObject(Object caller, UamsObject object)
			throws UamsDuplicationException,
				UamsVerificationException,
				UamsNotActiveException,
				UamsException
		{
			// The activity check comes first, so an inactive module throws UamsNotActiveException
			// whatever the arguments are.
			if (!isActive())
			{
				throw new UamsNotActiveException();
			}
			
			String name = object.getName();

			// Names are unique: a second object with an existing name is rejected, never merged.
			if (hash.containsKey(name))
			{
				throw new UamsDuplicationException("Object " + name + " already exists in the storage");
			}

			hash.put(name, object);
		}

		/**
		 * Remove an object from the store.
		 * 
		 * @param caller
		 * @param name
		 * @throws UamsNotFoundException
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public void removeObject(Object caller, String name)
			throws UamsNotFoundException,
				UamsNotActiveException,
				UamsException
		{
			if (!isActive())
			{
				throw new UamsNotActiveException();
			}

			// Removing an absent name is an error, not a no-op.
			if (!hash.containsKey(name))
			{
				throw new UamsNotFoundException("Object " + name + " was not found.");
			}

			hash.remove(name);
		}

		/**
		 * Get an object from store. The object is requested by name.
		 * 
		 * @param caller
		 * @param name
		 * @return the stored object
		 * @throws UamsNotFoundException
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public UamsObject getObject(Object caller, String name)
			throws UamsNotFoundException,
				UamsNotActiveException,
				UamsException
		{
			if (!isActive())
			{
				throw new UamsNotActiveException();
			}

			// Hashtable.get(null) throws NullPointerException. This maps a null name to not-found
			// instead.
			if (name == null)
			{
				throw new UamsNotFoundException("Object " + name + " was not found.");
			}

			UamsObject obj = (UamsObject) hash.get(name);

			if (obj == null)
			{
				throw new UamsNotFoundException("Object " + name + " was not found.");
			}

			return obj;
		}

		/**
		 * Update a store object. The object is saved back to the store.
		 * 
		 * @param caller
		 * @param object
		 * @throws UamsNotFoundException, thrown if the object is not found. 
		 * @throws UamsVerificationException
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public void setObject(Object caller,UamsObject object)
			throws UamsNotFoundException,
				UamsVerificationException,
				UamsNotActiveException,
				UamsException
		{
			if (!isActive())
			{
				throw new UamsNotActiveException();
			}
			
			String name = object.getName();

			// Only replaces an existing entry. Use addObject to create one.
			if (!hash.containsKey(name))
			{
				throw new UamsNotFoundException("Object " + name + " was not found.");
			}

			hash.put(name, object);
		}

		/**
		 * Enumerate over the store objects and retrieve those matching the filter to the client.
		 * 
		 * @param caller
		 * @param filter
		 * @param limit
		 * @return the matching objects
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public UamsEnumeration getObjects(Object caller, String filter, long limit)
			throws UamsNotActiveException,
				UamsException
		{
			if (!isActive())
			{
				throw new UamsNotActiveException();
			}

				// A limit of zero or less means no limit.
				if( limit <= 0)
				limit = Long.MAX_VALUE;

			Iterator it = hash.entrySet().iterator();
			int count;
			Vector results = new Vector();
			// count advances for every entry examined, not every match, so limit caps the scan.
			// For example, with limit 10 and a filter matching every other object, at most 5 are
			// returned. Hashtable order is unspecified, so which entries fall inside the limit is
			// arbitrary.
			for( count=0; it.hasNext() && count < limit; count++)
			{
				UamsObject obj = (UamsObject)((Map.Entry)it.next()).getValue();
                if( filter == null )
                {
                    results.add( obj );
                }
                else
                {
                    // Checked per entry, so a filtered search on an empty store returns an empty
                    // result instead of a configuration error.
                    if( parser == null )
                    {
                        throw new UamsConfigurationException(
                            "No object adaptor was configured to handle object search filters." );
                    }
                    if( parser.convert( filter, obj ) )
                    {
					    results.add( obj );
                    }
                }
			}

			return new UamsSerializableEnumeration(results.elements());
		}

		/**
		 * Enumerate over the store object names and retrieve them to the client on a 
		 * enum stream.
		 * 
		 * @param caller
		 * @param filter
		 * @param limit
		 * @return the matching object names
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public UamsEnumeration getNames(Object caller, String filter, long limit)
			throws UamsNotActiveException,
				UamsException
		{
			if (!isActive())
			{
				throw new UamsNotActiveException();
			}

			if( limit <= 0)
				limit = Long.MAX_VALUE;

			Iterator it = hash.entrySet().iterator();
			int count;
			Vector results = new Vector();
			// Same limit rule as getObjects: entries scanned are counted, not names returned.
			for( count=0; it.hasNext() && count < limit; count++)
			{
				UamsObject obj = (UamsObject)((Map.Entry)it.next()).getValue();
                if( filter == null )
                {
                    results.add( obj.getName() );
                }
                else
                {
                    if( parser == null )
                    {
                        throw new UamsConfigurationException(
                            "No object adaptor was configured to handle object search filters." );
                    }
                    if( parser.convert( filter, obj ) )
                    {
					    results.add( obj.getName() );
                    }
                }
			}

			return new UamsVectorEnumeration(results);
		}
	}
}
