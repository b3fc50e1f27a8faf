/*
 * Wires a session-control service to a storage service, a session factory and an optional
 * constraints service, each looked up by name during init. The service object is created when the
 * module is constructed, but its methods read the module's fields at call time, so init must run
 * before any session call. openSession builds a BaseSessionSpec, lets the factory create the
 * session, runs the constraints if they are configured and then adds the session to storage. The
 * other operations pass straight through to storage with the caller's context. terminate clears
 * all four references.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.sessionctrl.UamsSessionStorageService;

public class UamsSessionCtrlModule extends UamsAbstractModule {

	public final static String PN_SESSION_PERMANENT_STORAGE_SERVICE = "storage.service.name";
	/**
	 * Null by default, so unless this static is assigned before init, a missing
	 * storage.service.name property makes init throw a configuration exception.
	 */
	public static String DEFAULT_SESSION_PERMANENT_STORAGE_SERVICE = null;
	
	public final static String PN_SESSION_FACTORY_SERVICE = "session.factory.service";
	public static String DEFAULT_SESSION_FACTORY_SERVICE = null;
	
	// session Constraints
	public final static String PN_SESSION_CONSTRAINTS_SERVICE = "session.constraints.service";
	
	protected UamsSessionFactory sessionFactory = null;
	protected UamsSessionStorageService storage = null;
	protected SessionConstraintsService constrService = null;
	
	/**
	 * Created by a field initializer while the module is being constructed, so an override of
	 * createService runs before a subclass's own field initializers.
	 */
	protected UamsService          service = createService();
	
	/*
	 * @see mellano.uams.module.UamsModule#introduce()
	 */
	@Override
	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	/*
	 * @see mellano.uams.module.UamsModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	@Override
	public void init(UamsModuleManagmentContext context, UamsConfigProperties configProperties) throws UamsOperationException {
		String moduleName = null;
		
		// The storage and the factory are required and looked up in that order; a missing name
		// throws UamsConfigurationException, and a name the context cannot resolve throws
		// UamsOperationException.
		moduleName = configProperties.getString(PN_SESSION_PERMANENT_STORAGE_SERVICE, DEFAULT_SESSION_PERMANENT_STORAGE_SERVICE);
		if (moduleName == null)
			throw new UamsConfigurationException("not configured: "+PN_SESSION_PERMANENT_STORAGE_SERVICE);
		
		// The looked-up service is cast directly, so a service of another type fails here with a
		// ClassCastException rather than the not-found error.
		this.storage = (UamsSessionStorageService)context.lookup(moduleName);
		if (this.storage == null)
			throw new UamsOperationException("session storage service not found: "+moduleName);
		
		moduleName = configProperties.getString(PN_SESSION_FACTORY_SERVICE, DEFAULT_SESSION_FACTORY_SERVICE);
		if (moduleName == null)
			throw new UamsConfigurationException("not configured: "+PN_SESSION_FACTORY_SERVICE);
		
		this.sessionFactory = (UamsSessionFactory)context.lookup(moduleName);
		if (this.sessionFactory == null)
			throw new UamsOperationException("session factory service not found: "+moduleName);
		
		// it's allowed that constraints service is not configured
		//  => constraints are NOT enforced
		//  => session has some default expiration timeout 
		//     and default idle timeout
		moduleName = configProperties.getString(PN_SESSION_CONSTRAINTS_SERVICE, null);
		
		// With no constraints name, constrService stays null and openSession skips the constraint
		// step.
		if (moduleName != null)
		{
			this.constrService = (SessionConstraintsService)context.lookup(moduleName);
			if (this.constrService == null)
				throw new UamsOperationException("constraints service not found: "+moduleName);
		}
	}

	/*
	 * @see mellano.uams.module.UamsModule#terminate()
	 */
	@Override
	public void terminate() throws UamsOperationException {
		// After this, getService returns null and any previously handed-out service object has no
		// storage or factory left to use.
		this.storage = null;
		this.service = null;
		this.sessionFactory = null;
		this.constrService = null;
	}

	/*
	 * @see mellano.uams.module.UamsModule#getService()
	 */
	@Override
	public UamsService getService() {
		return this.service;
	}

	protected UamsService createService() {
		return new SessionCtrlService();
	}

	
	protected class SessionCtrlService implements UamsSessionCtrlService {

		/*
		 * @see mellano.uams.sessionctrl.UamsSessionCtrlService#openSession(java.lang.Object, java.lang.String, mellano.uams.UamsUser, mellano.uams.UamsPropertiesReader)
		 */
		public UamsSession openSession(Object context, String sessionName, UamsUser user, UamsPropertiesReader params)
								  throws UamsException
		{
			// The session name and user go into a BaseSessionSpec, which is the spec type the
			// factory module builds fresh sessions from.
			BaseSessionSpec spec = new BaseSessionSpec(sessionName, user);
			UamsSession session = null;
			
			session = sessionFactory.createInstance(spec);
			
			// Constraints run on the new session before it is stored, so storage receives the
			// constrained session.
			if (constrService != null)
				constrService.runOn(session, params);
			
			storage.addObject(context, session);
			
			return session;
		}

		/*
		 * @see mellano.uams.sessionctrl.UamsSessionCtrlService#getSession(java.lang.Object, java.lang.String)
		 */
		public UamsSession getSession(Object context, String sessionName)
								   throws UamsException
		{
			// Whatever storage holds under this name is cast to UamsSession.
			return (UamsSession)storage.getObject(context, sessionName);
		}

		/*
		 * @see mellano.uams.sessionctrl.UamsSessionCtrlService#setSession(java.lang.Object, mellano.uams.sessionctrl.UamsSession)
		 */
		public void setSession(Object context, UamsSession session)
								   throws UamsException
		{
			storage.setObject(context, session);
		}

		/*
		 * @see mellano.uams.sessionctrl.UamsSessionCtrlService#closeSession(java.lang.Object, java.lang.String)
		 */
		public void closeSession(Object context, String sessionName)
								  throws UamsException
		{
			storage.removeObject(context, sessionName);
		}
		
		/*
		 * @see mellano.uams.sessionctrl.UamsSessionCtrlService#getSessions(java.lang.Object, java.lang.String, int)
		 */
		public UamsEnumeration getSessions(Object context, String statement, int bufferSize)
									throws UamsException
		{
			// The statement and buffer size are passed to storage unchanged; their meaning is
			// defined by the storage service.
			return storage.getNames(context, statement, bufferSize);
		}
		
		/*
		 * @see mellano.uams.sessionctrl.UamsSessionCtrlService#resetIdleTime(java.lang.Object, java.lang.String)
		 */
		public void resetIdleTime(Object context, String sessionName)
							throws UamsException
		{
			storage.resetIdleTime(context, sessionName);
		}	
		

	}
}
