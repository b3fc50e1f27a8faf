/*
 * Builds a data manager service that sends each object operation to an object manager chosen by
 * the object's type. init() reads the factory service name and a list of "type : service" entries,
 * and looks each service up in the context. activate() then puts each manager into an array slot
 * given by the factory's numeric id for its type. The inner MyDataManager, returned by
 * getService(), passes creation and type queries to the factory and every storage call to
 * manager[type], so init and activate must both run before storage calls work. terminate() drops
 * all of these references.
 */
package mellano.uamsimpl.server.obj.manager;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.util.Vector;

public class UamsDataManagerImpl extends UamsAbstractModule {

	/**
	 * Created at the end of init(); it is null before that and after terminate(), and getService()
	 * then returns that null.
	 */
	private MyDataManager dataManager = null;
	private static boolean isInstance = false;
	
	public UamsDataManagerImpl()throws UamsSecurityException {
		isInstance = true;
	}
	
	public UamsModuleDescriptor introduce() {
		return null;
	}


	public UamsService getService()
	{
		return dataManager;
	}
	
	public void terminate() throws UamsOperationException
	{
		// With the factory and arrays cleared, the module needs a fresh init() and activate()
		// before it can be used again.
		manager = null;
		m_objectFactory = null;	
		obj_types = null;
		m_managers= null;
		dataManager = null;
	}
	
	/**
	 * Property listing the object managers.
	 * Each entry has the format
	 * <p><code>[object type] : [object manager service name]</code></p>
	 */
	public static final String PN_OBJECT_MANAGERS =
	  "object.manager.services";

	public static final String PN_OBJECT_FACTORY_SERVICE =
	  "object.factory.service";
	  
	protected UamsObjectFactory   m_objectFactory   = null;
	/**
	 * obj_types[n] and m_managers[n] are parallel arrays in configuration order, filled by init()
	 * and read by activate().
	 */
	protected String[]            obj_types         = null;
	protected UamsObjectManager[] m_managers        = null;
	/**
	 * Indexed by factory type id and sized by getTypeCount(); slots for types with no configured
	 * manager stay null, and a later entry for the same type overwrites an earlier one.
	 */
	protected UamsObjectManager[] manager 			= null;
	
	
 	public void init(UamsModuleManagmentContext context, UamsConfigProperties props)throws UamsOperationException
	{
		// obtain component references etc.
		m_objectFactory = (UamsObjectFactory)
	   		context.lookup(props.getString(PN_OBJECT_FACTORY_SERVICE, null));

		if (m_objectFactory == null)
	  		throw new UamsConfigurationException("Failed to obtain object factory service.");

		// A missing property gives zero-length arrays, so no manager is mapped and any storage
		// call that gets past activeCheck fails with "not defined".
		String[] components = props.getStringArray(PN_OBJECT_MANAGERS, null);

		obj_types = new String[components == null ? 0 : components.length];
		m_managers = new UamsObjectManager[components == null ? 0 : components.length];

		for (int n=0; components != null && n<components.length; n++) {
			// Splits at the first colon: "user : userStore" gives idx 5, type "user" and service
			// name "userStore" after trimming; an entry with no colon is rejected.
			int idx = components[n].indexOf(":");

	  		if (idx == -1 || idx >= components[n].length())
	      		throw new UamsConfigurationException(
	              	"Invalid object manager configuration: " + components[n]);

			String type = components[n].substring(0, idx).trim();
			String mngr = components[n].substring(idx+1, components[n].length()).trim();
			// Each manager is looked up here, so an unknown service name makes init fail rather
			// than a later call.
			UamsObjectManager  objMngr = (UamsObjectManager)context.lookup(mngr);
	  		if (objMngr == null)
	      		throw new UamsConfigurationException(
	              "Failed to obtain manager for object " + type);
			
			obj_types[n] = type;
			m_managers[n] = objMngr;		
		}
		
		dataManager = new MyDataManager();
	}

	
	public void activate() throws UamsOperationException
	{
		try {
	  		// The factory's type count sets the array size, so any id the factory hands out
	  		// indexes it directly; a factory error is rethrown as an operation exception carrying
	  		// the nested message.
	  		manager = new UamsObjectManager[m_objectFactory.getTypeCount()];
		}
		catch (UamsException re) {
	  		throw new UamsOperationException(UamsException.getNestedMessage(re));
		}
		// map each configured manager to the type id known by the object factory
		for (int n=0; n<obj_types.length; n++) {
	  		try {
	  			// If the factory knows three types and only "user" is configured, with id 1,
	  			// manager becomes [null, userStore, null]; a type the factory does not declare
	  			// aborts activation as a configuration error.
	  			manager[m_objectFactory.getTypeId(obj_types[n])] = m_managers[n];
	  		}
	  		catch (UamsException ue) {
	  			throw new UamsConfigurationException(
	      			UamsException.getNestedMessage(
	  					"Object type " + obj_types[n] + " is not declared.", ue));
			}
		}
		// Reached only after the whole table is built, so an exception above leaves
		// super.activate() uncalled.
		super.activate();
	}

	
	
	/**
	 * Reads the outer module's fields at each call rather than copying them, so it always uses the
	 * current factory and manager table.
	 */
	private class MyDataManager implements UamsDataManager {

		/**
		 * The newObject overloads and the type queries forward straight to the factory and need
		 * neither the activity check nor an object manager.
		 */
		public UamsObject newObject(Object handle, String name, int type)
		   throws UamsIllegalArgumentException, UamsException {
	  		return m_objectFactory.newObject(handle, name, type);
		}

		public UamsObject newObject(Object handle, String name, UamsObjectSpec spec, int type)
		   throws UamsIllegalArgumentException, UamsException {
	  		return m_objectFactory.newObject(handle, name, spec, type);
		}

		public UamsObject newObject(Object handle, String name, int type, UamsObjectView view)
		   throws UamsIllegalArgumentException, UamsException {
	  		return m_objectFactory.newObject(handle, name, type, view);
		}

		public UamsObject newObject(
	  		Object handle, String name, UamsObjectSpec spec, int type, UamsObjectView view)
	     	throws UamsIllegalArgumentException, UamsException {
	  		return m_objectFactory.newObject(handle, name, spec, type, view);
		}

		public int getTypeCount() throws UamsException {
	  		return m_objectFactory.getTypeCount();
		}

		public int getTypeId(String name)
		   throws UamsNotFoundException, UamsException {
	  		return m_objectFactory.getTypeId(name);
		}

		public void addObject(Object handle, UamsObject object, int type)
		   throws UamsDuplicationException, UamsVerificationException, UamsNotActiveException, UamsException {

      		// Every storage method runs activeCheck() first and then the null-slot test; type must
      		// be a factory id in 0..getTypeCount()-1, or the array access itself throws.
      		activeCheck();
      
      		if (manager[type] == null)
	  			throw new UamsOperationException(
	      		"Object manager for type " + type + " is not defined.");

	  		// A view is verified and then applied with set() to a new object of this type, built
	  		// with the view's spec when it has one; what set() returns is stored, not the view.
	  		if (object instanceof UamsObjectView) {
				UamsObjectView vobj = (UamsObjectView)object;
				vobj.verify();
				UamsObjectSpec spec = vobj.getSpec();
				object =
	    		vobj.set(spec != null?
		 		newObject(handle, object.getName(), spec, type):
		 			newObject(handle, object.getName(), type));
	  		}
			manager[type].addObject(handle, object);
		}

		public void removeObject(Object handle, String name, int type)
		   throws UamsNotFoundException, UamsNotActiveException, UamsException {
      		activeCheck();
      
      		if (manager[type] == null)
	  			throw new UamsOperationException(
	      		"Object manager for type " + type + " is not defined.");
			manager[type].removeObject(handle, name);
		}

		public UamsObject getObject(Object handle, String name, int type, UamsObjectView view)
		   throws UamsNotFoundException, UamsNotActiveException, UamsException {
      		
      		activeCheck();
      
      		if (manager[type] == null)
	  			throw new UamsOperationException(
	      		"Object manager for type " + type + " is not defined.");
			// With a view, the stored object is passed through view.get() before it is returned.
			return view != null?
		 		view.get(manager[type].getObject(handle, name)):
		 		manager[type].getObject(handle, name);
		}

		public UamsObject getObject(Object handle, String name, int type)
		   throws UamsNotFoundException, UamsNotActiveException, UamsException {
	  		return getObject(handle, name, type, null);
		}

		public void setObject(Object handle, UamsObject object, int type)
		   throws UamsNotFoundException, UamsVerificationException,
		      UamsNotActiveException, UamsException {
      		activeCheck();
      
      		if (manager[type] == null)
	  			throw new UamsOperationException(
	      		"Object manager for type " + type + " is not defined.");

	  		// Unlike addObject, a view here is applied to the object currently stored under the
	  		// same name, so set() works on the stored state rather than on a fresh object.
	  		if (object instanceof UamsObjectView) {
				UamsObjectView vobj = (UamsObjectView)object;
				vobj.verify();
				object =
	     			vobj.set(manager[type].getObject(handle, object.getName()));
	  		}

			manager[type].setObject(handle, object);
		}


		public UamsEnumeration getObjects(Object handle, String name, long filter, int type, UamsObjectView view)
		   throws UamsNotActiveException, UamsException {
      		activeCheck();
      
      		if (manager[type] == null)
	  			throw new UamsOperationException(
	      		"Object manager for type " + type + " is not defined.");
			// Without a view, the manager's enumeration is returned unchanged.
			UamsEnumeration en = manager[type].getObjects(handle, name, filter);
			if (view == null)
		 		return en;
			// With a view, the enumeration is read to the end into a Vector; each element gets its
			// own clone of the view, so the results do not share one view instance.
			Vector vec = new Vector();
			while (en.hasMore()) {
		  		UamsObjectView copy= null;
		  		try {
		      		copy = (UamsObjectView)view.clone();
		  		}
		  		catch (CloneNotSupportedException cne) {}
		  		vec.add(copy.get((UamsObject)en.next()));
			}
			return new UamsVectorEnumeration(vec);
		}

		public UamsEnumeration getObjects(Object handle, String name, long filter, int type)
		   throws UamsNotActiveException, UamsException {
	  		return getObjects(handle, name, filter, type, null);
		}

		public UamsEnumeration getNames(Object handle, String name, long filter, int type)
		   throws UamsNotActiveException, UamsException {
      		activeCheck();
      
      		if (manager[type] == null)
	  			throw new UamsOperationException(
	      		"Object manager for type " + type + " is not defined.");
			return manager[type].getNames(handle, name, filter);
		}
	}

}
