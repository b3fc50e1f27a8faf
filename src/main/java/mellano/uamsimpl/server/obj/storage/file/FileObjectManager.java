/*
 * Abstract base for a file-backed UAMS storage module. init fetches the environment loader from
 * the management context, builds a symbol table from the configured name map, and creates the
 * inner service. m_objects and m_parser are not set here, so a subclass init must set both after
 * calling super.init. getService returns MyObjectManager, which traces each call, checks that the
 * module is active, and then adds, removes, reads, replaces or lists objects in m_objects, holding
 * that object's monitor for most operations.
 */
package mellano.uamsimpl.server.obj.storage.file;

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
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.util.Vector;

/**
 * This is a base class for configurable file storage of UAMS objects.
 * 
 */
abstract class FileObjectManager extends UamsAbstractModule {
	
	/**
	 * Name of the configuration property pointing to a name translation table.
	 */
	protected static final String PN_TRANSLATION_TABLE = "file.manager.namemap";

	/**
	 * Default name of the name translation table.
	 */
	protected static final String DEFAULT_TRANSLATION_TABLE = null;
	
	/**
	 * A storage of all objects. 
	 */
	protected FileObjectStorage m_objects = null;

	/**
	 * A symbol table for filter parser.
	 */
	protected SymbolTable m_symTable = null;
	
	/**
	 * Filter parser.
	 */
	protected FileFilterParser m_parser = null;
	
	/**
	 * A service instance for accessing objects.
	 */
	protected UamsService manager = null;

	/**
	 * An environment loader.
	 */
	protected UamsEnvironmentLoader env = null;

	//implementation of the UamsAbstractModule class---------------------------------------

	/* (non-Javadoc)
	 * @see mellano.uams.module.UamsAbstractModule#introduce()
	 */
	public UamsModuleDescriptor introduce() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties conf) throws UamsOperationException {

		// The context entry "system.properties" must be a UamsEnvironmentLoader, or the cast
		// fails.
		env = (UamsEnvironmentLoader) ctx.lookup("system.properties");
		// When the name map property is absent, the null default is passed to the symbol table.
		m_symTable = new HashSymbolTable(conf.getString(PN_TRANSLATION_TABLE, DEFAULT_TRANSLATION_TABLE));
		// Creating the service here means a subclass has it as soon as super.init returns.
		manager = new MyObjectManager();
	}

	/* (non-Javadoc)
	 * @see mellano.uams.module.UamsAbstractModule#terminate()
	 */
	public void terminate() throws UamsOperationException {
		m_symTable = null;
		m_parser = null;
		manager = null;
		env = null;
	}

	/* (non-Javadoc)
	 * @see mellano.uams.module.UamsAbstractModule#getService()
	 */
	public UamsService getService() {
		// Returns null before init and after terminate.
		return manager;
	}

	//my methods----------------------------------------------------------------

	/**
	 * A class implementing the UamsObjectManager interface.
	 */
	protected class MyObjectManager implements UamsObjectManager {
		
		/*
		 * (non-Javadoc)
		 * @see mellano.uams.storage.UamsObjectManager#addObject(java.lang.Object, mellano.uams.UamsObject)
		 */
		public void addObject(Object caller, UamsObject object) throws UamsDuplicationException, 
				UamsVerificationException, UamsNotActiveException, UamsException {

			Tracer.TRACE(this, "addObject", object);
			// The active check and verification run before locking, so an invalid object is
			// rejected without touching the storage.
			FileObjectManager.super.activeCheck();
			object.verify();
			
			// Doing the existence check and the put under one lock stops two callers from both
			// adding the same name.
			synchronized (m_objects) {
			
				if (m_objects.containsObject(object.getName())) {
					throw new UamsDuplicationException("Object "+ object.getName() + " alredy exists.");
				}
				m_objects.putObject(object);
				
			}
		}


		/* (non-Javadoc)
		 * @see mellano.uams.storage.UamsObjectManager#removeObject(java.lang.Object, java.lang.String)
		 */
		public void removeObject(Object caller, String name) throws UamsNotFoundException, UamsNotActiveException, UamsException {
			Tracer.TRACE(this, "removeObject", name);
			FileObjectManager.super.activeCheck();
			
			synchronized (m_objects) {
			
				// The check and the removal share the lock, so the object cannot disappear between
				// them.
				if ( !m_objects.containsObject(name) ) {
					throw new UamsNotFoundException("Object "+ name + " was not found.");
				}
				m_objects.removeObject(name);

			}
		}


		/* (non-Javadoc)
		 * @see mellano.uams.storage.UamsObjectManager#getObject(java.lang.Object, java.lang.String)
		 */
		public UamsObject getObject(Object caller, String name) throws UamsNotFoundException, UamsNotActiveException, UamsException {
			Tracer.TRACE(this, "getObject", name);
			FileObjectManager.super.activeCheck();

			synchronized (m_objects) {

				UamsObject result = null;
				// The namespace storage throws UamsNotFoundException itself; this branch handles a
				// storage that returns null instead.
				if ((result = m_objects.getObject(name)) == null) {
					throw new UamsNotFoundException("Object "+ name + " was not found.");
				}
				return result;

			}
		}


		/* (non-Javadoc)
		 * @see mellano.uams.storage.UamsObjectManager#setObject(java.lang.Object, mellano.uams.UamsObject)
		 */
		public void setObject(Object caller, UamsObject object) throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException {
			Tracer.TRACE(this, "setObject", object);
			FileObjectManager.super.activeCheck();
			object.verify();

			synchronized (m_objects) {

				String name = object.getName();
				// Replacing requires an existing object; putObject then replaces all of its stored
				// entries.
				if ( !m_objects.containsObject(name) ) {
					throw new UamsNotFoundException("Object "+ name + " was not found.");
				}
				m_objects.putObject(object);

			}
		}


		/* (non-Javadoc)
		 * @see mellano.uams.storage.UamsObjectManager#getObjects(java.lang.Object, java.lang.String, long)
		 */
		public UamsEnumeration getObjects(Object caller, String filter, long count) throws UamsNotActiveException, UamsException {
			Tracer.TRACE(this, "getObjects", filter);
			FileObjectManager.super.activeCheck();

			// count limits the number of matches, not the number of names scanned. Example: count
			// 2, names [a, b, c], a fails the filter, so b and c are returned.
			Vector answer = new Vector();
			synchronized (m_objects) {
			Vector names = m_objects.getObjectsNames(filter, count);

			int i = 0;
			// A count of zero or less returns an empty enumeration.
			while (i<count && ! names.isEmpty()) {
				String n = (String) names.firstElement();
				UamsObject o = m_objects.getObject(n);
				if (m_parser.convert(filter, o)) {
					answer.addElement(o);
					i++;
				}
				// The head name is dropped whether or not it matched, so the loop always moves
				// forward.
				names.removeElementAt(0);
			}
			}

			return new UamsVectorEnumeration(answer);			
		}


		/* (non-Javadoc)
		 * @see mellano.uams.storage.UamsObjectManager#getNames(java.lang.Object, java.lang.String, long)
		 */
		public UamsEnumeration getNames(Object caller, String filter, long count) throws UamsNotActiveException, UamsException {
			Tracer.TRACE(this, "getNames", filter);
			FileObjectManager.super.activeCheck();
			// The storage's names are returned as they are, without loading objects or applying
			// the parser as getObjects does.
			return new UamsVectorEnumeration(m_objects.getObjectsNames(filter, count));
		}

		
	}

}
