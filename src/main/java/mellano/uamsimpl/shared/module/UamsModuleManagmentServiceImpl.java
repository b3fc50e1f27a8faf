package mellano.uamsimpl.shared.module;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsModuleManagment;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsServiceAccessInfo;
import mellano.uams.module.MMEvent;
import mellano.uams.module.MMEventListener;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.UamsConfigProperitesImpl;
import mellano.uamsimpl.shared.utils.graph.DepthFirstSearch;
import mellano.uamsimpl.shared.utils.graph.GraphNode;
import mellano.uamsimpl.shared.utils.graph.GraphNodeImpl;
import mellano.uamsimpl.shared.utils.graph.TopologicalSort;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * <P>
 * UamsModule Managment Service implementation.
 * </P>
 */
public final class UamsModuleManagmentServiceImpl implements UamsModuleManagment {

	/**
	 * Set only after baseInit succeeds, so a constructor that fails leaves the flag false and
	 * another instance may be tried.
	 */
	private static boolean isInstance = false;

	/**
	 * Indices into BASE_MODULE_CLASS and baseModules. Each base module's init sees only itself and
	 * the modules before it, so the order is load-bearing.
	 */
	private static final int ENV_BASE_MODULE = 0;

	private static final int LOG_BASE_MODULE = 1;

	private static final int SYSCRED_BASE_MODULE = 2;

	private static final int VERIFY_BASE_MODULE = 3;

	private static final int UAMS_PROPERTIES_MODULE = 4;

	private static final int MODULE_CONFIG_BASE_MODULE = 5;

	/**
	 * Must equal the length of BASE_MODULE_CLASS.
	 */
	private static final int BASE_MODULE_SIZE = 6;

	/**
	 * The order must match the index constants above. The logger reads "system.environment" and
	 * the verifier reads the logger by name, so those modules must come earlier.
	 */
	private static final String[] BASE_MODULE_CLASS = new String[] { UamsSysEnvironmentLoaderModule.class.getName(),
			UamsPrimaryLoggerModule.class.getName(), UamsSystemCredentialHandlerModule.class.getName(),
			UamsPrimaryVerificationModule.class.getName(), UamsPropertiesLoaderModule.class.getName(),
			UamsMContextLoaderModule.class.getName() };

	private UamsModule[] baseModules = null;

	private UamsPrimaryLogger logger = null;

	private UamsSystemCredentialHandler syscred = null;

	private UamsEnvironmentLoader env = null;

	private UamsModuleContext[] mcontext = null;

	/**
	 * Module name to UamsModuleContext, holding only modules that instantiated. It is rebuilt on
	 * every start.
	 */
	private Hashtable internalModules = null;

	/**
	 * Indexed by the Integer values in externalModules.
	 */
	private UamsModule[] publicServices = null;

	protected boolean isStarted = false;

	/**
	 * Bind name to index in publicServices. It is null before start and after stop, and
	 * getServiceIndex treats null as "not started".
	 */
	private Hashtable externalModules = null;

	private UamsModuleManagmentContext context;

	/**
	 * <P>
	 * Creates non-initialized instance.
	 * </P>
	 * 
	 * @throws UamsSecurityException
	 *             if instance already exists.
	 */
	public UamsModuleManagmentServiceImpl() throws UamsSecurityException {
		if (isInstance)
			throw new UamsSecurityException("Module managment instance already exists.");
		baseInit();
		isInstance = true;
	}

	/**
	 * <P>
	 * Starts the UAMS Module Management.
	 * </P>
	 * 
	 * @param key
	 *            a system credential.
	 * @throws UamsSecurityException
	 *             if a security problem occurs.
	 * @throws UamsOperationException
	 *             if operation failed.
	 */
	public void start(UamsCredential key) throws UamsSecurityException, UamsOperationException {
		// The credential is checked before the started test, so a repeated start with a bad
		// credential still throws.
		if (syscred.checkSystemCredential(key) != UamsCredential.CHECKED)
			throw new UamsSecurityException("Illegal UAMS system credential.");
		// A second start on a running manager does nothing.
		if (isStarted)
			return;
		// Reloads properties and module configuration on every start, so a stop/start picks up
		// changes. It sits outside the try, so its exception is not rewrapped.
		refreshConfig();
		// Order matters: loadConfig fills mcontext for the later steps, instantiate sets the
		// modules that init and activate use, and services become reachable only in makePublic.
		// isStarted is set only if every step succeeds.
		try {
			loadConfig();
			verify();
			instantiate();
			introduce();
			init();
			activate();
			makePublic();
			isStarted = true;
		} catch (Exception ex) {
			// The failure is printed to standard output and rethrown as UamsOperationException, so
			// callers lose the original exception type.
			String errorString = UamsException.getNestedMessage("Failed to start UAMS Module Management: ", ex);
			System.out.println(errorString);
			throw new UamsOperationException(errorString);

		}
	}

	/**
	 * <P>
	 * Stops the UAMS Module Management.
	 * </P>
	 * 
	 * @param key
	 *            a system credential.
	 * @throws UamsSecurityException
	 *             if a security violation is detected.
	 * @throws UamsOperationException
	 *             if invalid operation.
	 */
	public void stop(UamsCredential key) throws UamsSecurityException, UamsOperationException {
		if (syscred.checkSystemCredential(key) != UamsCredential.CHECKED)
			throw new UamsSecurityException("Illegal UAMS system credential.");
		// Clears the configurations held by the config loader. A failure here is ignored so that
		// terminate still runs.
		try {
			((UamsMContextLoader) this.baseModules[UamsModuleManagmentServiceImpl.MODULE_CONFIG_BASE_MODULE]
					.getService()).setModuleConfigurations(null);
		} catch (UamsOperationException e) {
			// Ignore.
		}
		terminate();
		isStarted = false;
	}

	/**
	 * <P>
	 * Get a public service. This service must be registered as public service by the module
	 * manager.
	 * </P>
	 * @param access
	 *            a principal credential for access verification.
	 * @param serviceName
	 *            the bind name (public name) of the required public service.
	 * @return a UamsService object.
	 * @throws UamsNotFoundException
	 *             if service with the given name was not found.
	 * @throws UamsSecurityException
	 *             if the given credential is not valid.
	 */
	public UamsService getService(Object access, String serviceName) throws UamsNotFoundException,
			UamsSecurityException {
		int index = getServiceIndex(access, serviceName);
		return publicServices[index].getService();
	}

	/**
	 * <P>
	 * Get a public service. This service must be registered as public service by the module
	 * manager. An access index is retrieved from
	 * {@link UamsModuleManagment#getServiceIndex(Object,String)}
	 * </P>
	 * @param access
	 *            a principal credential for access verification.
	 * @param serviceIndex
	 *            the public name index of the required public service.
	 * @return a UamsService object.
	 * @throws UamsNotFoundException
	 *             if service with the given name was not found.
	 * @throws UamsSecurityException
	 *             if the given credential is not valid.
	 */
	public UamsService getService(Object access, int serviceIndex) throws UamsNotFoundException,
			UamsSecurityException {
		// Indices are assigned in makePublic and can change after a restart with different
		// configuration.
		if ((serviceIndex < 0) || (serviceIndex >= publicServices.length))
			throw new UamsNotFoundException();
		return publicServices[serviceIndex].getService();
	}

	/**
	 * <P>
	 * Get a public service index. This service must be registered as public service by the module
	 * manager. An index can be used with
	 * {@link UamsModuleManagment#getService(Object, int)} to fast service acquire.
	 * </P>
	 * @param access
	 *            a principal credential for access verification.
	 * @param serviceName
	 *            the bind name (public name) of the required service.
	 * @return an integer index of the service.
	 * @throws UamsNotFoundException
	 *             if service with the given name was not found.
	 * @throws UamsSecurityException
	 *             if the given credential is not valid.
	 */
	public int getServiceIndex(Object access, String serviceName) throws UamsNotFoundException, UamsSecurityException {
		return getServiceIndex(serviceName);
	}

	/**
	 * <P>
	 * Publish all public services.
	 * </P>
	 * 
	 * @param access
	 *            a client credential.
	 * @return the services access info.
	 * @throws UamsSecurityException
	 *             if the given credential is not valid.
	 */
	public UamsServiceAccessInfo[] publishServices(Object access) throws UamsSecurityException {
		UamsServiceAccessInfo[] info = null;
		// Builds the snapshot under the instance lock. Hashtable iteration order is unspecified,
		// so the order of the result is arbitrary.
		synchronized (this) {
			info = new UamsServiceAccessInfo[externalModules.size()];
			Iterator it = externalModules.entrySet().iterator();
			int i = 0;
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				// Several bind names may carry the same index when one module has more than one
				// bind name.
				info[i] = new UamsServiceAccessInfo((String) entry.getKey(), ((Integer) entry.getValue()).intValue());
				i++;
			}
		}
		return info;
	}

	/**
	 * <P>
	 * Activates all public modules.
	 * </P>
	 * 
	 * @param key
	 *            a system credential.
	 * @throws UamsSecurityException
	 *             if security exception occurs.
	 * @throws UamsOperationException
	 *             if invalid operation is requested.
	 */
	public void activate(UamsCredential key) throws UamsSecurityException, UamsOperationException {
		if (syscred.checkSystemCredential(key) != UamsCredential.CHECKED)
			throw new UamsSecurityException("Illegal UAMS system credential.");
		for (int i = 0; i < publicServices.length; i++) {
			publicServices[i].activate();
		}
	}

	/**
	 * <P>
	 * Deactivates all public modules.
	 * </P>
	 * 
	 * @param key
	 *            a system credential.
	 * @throws UamsSecurityException
	 *             if security exception occurs.
	 * @throws UamsOperationException
	 *             if invalid operation is requested.
	 */
	public void deactivate(UamsCredential key) throws UamsSecurityException, UamsOperationException {
		if (syscred.checkSystemCredential(key) != UamsCredential.CHECKED)
			throw new UamsSecurityException("Illegal UAMS system credential.");
		for (int i = 0; i < publicServices.length; i++) {
			publicServices[i].deactivate();
		}
	}

	/**
	 * <P>
	 * Activate given external service.
	 * </P>
	 * 
	 * @param key
	 *            a system credential.
	 * @param extName
	 *            an external name of the service.
	 * @throws UamsSecurityException
	 *             if security exception occurs.
	 * @throws UamsNotFoundException
	 *             if service was not found.
	 * @throws UamsOperationException
	 *             if invalid operation is requested.
	 */
	public void activateService(UamsCredential key, String extName) throws UamsSecurityException, UamsNotFoundException,
			UamsOperationException {
		if (syscred.checkSystemCredential(key) != UamsCredential.CHECKED)
			throw new UamsSecurityException("Illegal UAMS system credential.");
		// Throws UamsNotFoundException if the manager is not started or the name is unknown.
		int index = getServiceIndex(extName);
		publicServices[index].activate();
	}

	/**
	 * <P>
	 * Deactivate given external service.
	 * </P>
	 * 
	 * @param key
	 *            a system credential.
	 * @param extName
	 *            an external name of the service.
	 * @throws UamsSecurityException
	 *             if security exception occurs.
	 * @throws UamsNotFoundException
	 *             if service was not found.
	 * @throws UamsOperationException
	 *             if invalid operation is requested.
	 */
	public void deactivateService(UamsCredential key, String extName) throws UamsSecurityException,
			UamsNotFoundException, UamsOperationException {
		if (syscred.checkSystemCredential(key) != UamsCredential.CHECKED)
			throw new UamsSecurityException("Illegal UAMS system credential.");
		int index = getServiceIndex(extName);
		publicServices[index].deactivate();
	}

	/**
	 * <P>
	 * Activate given external service.
	 * </P>
	 * 
	 * @param key
	 *            a system credential.
	 * @param infoIndex
	 *            an external name index of the service.
	 * @throws UamsSecurityException
	 *             if security exception occurs.
	 * @throws UamsNotFoundException
	 *             if service was not found.
	 * @throws UamsOperationException
	 *             if invalid operation is requested.
	 */
	public void activateService(UamsCredential key, int infoIndex) throws UamsSecurityException, UamsNotFoundException,
			UamsOperationException {
		if (syscred.checkSystemCredential(key) != UamsCredential.CHECKED)
			throw new UamsSecurityException("Illegal UAMS system credential.");
		if ((infoIndex < 0) || (infoIndex >= publicServices.length))
			throw new UamsNotFoundException();
		publicServices[infoIndex].activate();
	}

	/**
	 * <P>
	 * Deactivate given external service.
	 * </P>
	 * 
	 * @param key
	 *            a system credential.
	 * @param infoIndex
	 *            an external name index of the service.
	 * @throws UamsSecurityException
	 *             if security exception occurs.
	 * @throws UamsNotFoundException
	 *             if service was not found.
	 * @throws UamsOperationException
	 *             if invalid operation is requested.
	 */
	public void deactivateService(UamsCredential key, int infoIndex) throws UamsSecurityException,
			UamsNotFoundException, UamsOperationException {
		if (syscred.checkSystemCredential(key) != UamsCredential.CHECKED)
			throw new UamsSecurityException("Illegal UAMS system credential.");
		if ((infoIndex < 0) || (infoIndex >= publicServices.length))
			throw new UamsNotFoundException();
		publicServices[infoIndex].deactivate();
	}

	/**
	 * <P>
	 * Gets system properties - an API for UAMS Module Managment usage.
	 * </P>
	 * 
	 * @param name
	 *            a property name.
	 * @param defval
	 *            a default value.
	 * @return a property string value.
	 */
	public String getProperty(String name, String defval) {
		// env is replaced on each refreshConfig, so this reads the most recently loaded values.
		return this.env.getProperty(name, defval);
	}

	/**
	 * <P>
	 * Gets system properties - an API for UAMS Module Managment usage.
	 * </P>
	 * 
	 * @param name
	 *            a property name.
	 * @param defval
	 *            a default value.
	 * @return a property integer value.
	 */
	public int getPropertyInt(String name, int defval) {
		return this.env.getPropertyInt(name, defval);
	}

	/**
	 * <P>
	 * Gets system properties - an API for UAMS Module Managment usage.
	 * </P>
	 * 
	 * @param name
	 *            a property name.
	 * @param defval
	 *            a default value.
	 * @return a property boolean value.
	 */
	public boolean getPropertyBoolean(String name, boolean defval) {
		return this.env.getPropertyBoolean(name, defval);
	}

	/*
	 * Loads enabled module contexts and orders them by their dependencies
	 */
	private void loadConfig() throws UamsException {
		// Getting module contexts
		Vector configs = ((UamsMContextLoader) this.baseModules[UamsModuleManagmentServiceImpl.MODULE_CONFIG_BASE_MODULE]
				.getService()).getModuleCofigurations();
		// Only contexts whose startup is exactly "enabled" are kept. A dependency on any other
		// context is then logged as undefined.
		Vector enabledConfigs = new Vector();
		for (int i = 0; i < configs.size(); i++) {
			UamsModuleContext mc = (UamsModuleContext) configs.elementAt(i);
			if (mc.getStartup().equals("enabled"))
				enabledConfigs.add(mc);
		}
		// Building module intialization graph.
		Hashtable table = new Hashtable();
		GraphNode[] graph = new GraphNode[enabledConfigs.size()];
		{
			for (int i = 0; i < graph.length; i++) {
				UamsModuleContext ctx = (UamsModuleContext) enabledConfigs.elementAt(i);
				String name = ctx.getName();
				this.logger.log(name, "Module context found.");
				GraphNode node = new GraphNodeImpl(name, ctx);
				graph[i] = node;
				// With duplicate names the later context replaces the earlier one in the table, so
				// dependencies resolve to the last one while both stay in the graph.
				table.put(name, node);
			}
			for (int i = 0; i < graph.length; i++) {
				UamsModuleContext ctx = (UamsModuleContext) graph[i].getObject();
				Vector deps = ctx.getDependencies();
				for (int j = 0; j < deps.size(); j++) {
					String nextName = (String) deps.elementAt(j);
					GraphNode nextRef = (GraphNode) table.get(nextName);
					// An unknown dependency is logged but does not stop the start.
					if (nextRef == null)
						this.logger.log(ctx.getName(), new StringBuffer().append("Module has reference to undefined module ").append(nextName).toString());
					else
						graph[i].addChild(nextRef);
				}
			}
		}
		// Perform depth first search
		try {
			// Any exception from the search is printed and rethrown as UamsOperationException.
			DepthFirstSearch.performDFS(graph, null);
		} catch (Exception ex) {
			String errorString = UamsException.getNestedMessage(null, ex);
			System.out.println(errorString);
			throw new UamsOperationException(errorString);
		}
		// mcontext takes the order the sort leaves in graph. instantiate, init and activate walk
		// it front to back; terminate walks it back to front.
		TopologicalSort.sort(graph);
		this.mcontext = new UamsModuleContext[graph.length];
		for (int i = 0; i < this.mcontext.length; i++)
			this.mcontext[i] = (UamsModuleContext) graph[i].getObject();
	}

	// Verifies modules in the module contexts before actual module loading
	private void verify() throws UamsException {
		// The first class that fails verification aborts the start, whether its module is
		// mandatory or not.
		UamsPrimaryVerification verifier = (UamsPrimaryVerification) this.baseModules[UamsModuleManagmentServiceImpl.VERIFY_BASE_MODULE]
				.getService();
		for (int i = 0; i < this.mcontext.length; i++) {
			verifier.verify(this.mcontext[i].getClassName());
		}
	}

	// Module instantiation
	private void instantiate() throws Exception {
		this.internalModules = new Hashtable();
		for (int i = 0; i < this.mcontext.length; i++) {
			UamsModuleContext ctx = this.mcontext[i];
			try {
				// Each module class needs an accessible no-argument constructor.
				UamsModule module = (UamsModule) Class.forName(ctx.getClassName()).newInstance();
				ctx.setModule(module);
				// The id is the position in mcontext, so ids have gaps where a module failed to
				// instantiate.
				ctx.setModuleId(i);
				this.internalModules.put(ctx.getName(), ctx);
				this.logger.log(ctx.getName(), "Module instantiated.");
			} catch (Exception ex) {
				// Only type "mandatory" aborts the start. Any other type is logged and skipped.
				if (ctx.getType().equals("mandatory")) {
					this.logger.log(ctx.getName(), new StringBuffer().append("Failed to instantiate: \n").append(ex.getMessage()).toString());
					this.logger.log(ctx.getName(), "Aborting...");
					throw ex;
				} else {
					this.logger.log(ctx.getName(), new StringBuffer().append("Failed to instantiate: \n").append(ex.getMessage()).toString());
					this.logger.log(ctx.getName(), "Ignoring...");
				}
			}
		}
	}

	private void introduce() {
	}

	// Module initialization
	private void init() throws UamsException {
		for (int i = 0; i < this.mcontext.length; i++) {
			UamsModuleContext ctx = this.mcontext[i];
			UamsModule module = ctx.getModule();
			if (module == null)
				continue;
			// The name is set before init so that the module's own log lines carry its context
			// name.
			module.setName(ctx.getName());
			try {
				// All modules share one management context, but each gets a wrapper over its own
				// properties.
				module.init(this.context, new UamsConfigProperitesImpl(ctx.getProperties()));
				this.logger.log(module.getName(), "Module initiated.");
			} catch (UamsException ex) {
				if (ctx.getType().equals("mandatory")) {
					this.logger.log(ctx.getName(), new StringBuffer().append("Failed to init: \n").append(ex.getMessage()).toString());
					this.logger.log(ctx.getName(), "Aborting...");
					throw ex;
				} else {
					this.logger.log(ctx.getName(), new StringBuffer().append("Failed to init: \n").append(ex.getMessage()).toString());
					this.logger.log(ctx.getName(), "Ignoring...");
				}
			}
		}
	}

	// Module activation
	private void activate() throws UamsException {
		// Activates in the same order as init.
		for (int i = 0; i < this.mcontext.length; i++) {
			UamsModuleContext ctx = this.mcontext[i];
			UamsModule module = ctx.getModule();
			if (module == null)
				continue;
			try {
				module.activate();
				this.logger.log(module.getName(), "Module activated.");
			} catch (UamsException ex) {
				if (ctx.getType().equals("mandatory")) {
					this.logger.log(ctx.getName(), new StringBuffer().append("Failed to activate: \n").append(ex.getMessage()).toString());
					this.logger.log(ctx.getName(), "Aborting...");
					throw ex;
				} else {
					this.logger.log(ctx.getName(), new StringBuffer().append("Failed to activate: \n").append(ex.getMessage()).toString());
					this.logger.log(ctx.getName(), "Ignoring...");
				}
			}
		}
	}

	private void terminate() throws UamsOperationException {
		for (int i = this.mcontext.length - 1; i >= 0; i--) {
			UamsModule module = this.mcontext[i].getModule();
			if (module == null)
				continue;
			try {
				module.deactivate();
				module.terminate();
				this.logger.log(module.getName(), "Module terminated.");
			} catch (UamsOperationException e) {
				this.logger.log(module.getName(), new StringBuffer().append("Failed to terminate: \n").append(e.getMessage()).toString());
				this.logger.log(module.getName(), "Ignoring...");
			}
		}
		// Nulling externalModules makes later lookups report "not started".
		this.internalModules = null;
		this.externalModules = null;
		this.publicServices = null;
	}

	private void makePublic() throws UamsConfigurationException {
		Vector pubs = new Vector();
		this.externalModules = new Hashtable();
		for (int i = 0; i < this.mcontext.length; i++) {
			UamsModuleContext ctx = this.mcontext[i];
			// Only access exactly "public" is published. The position in pubs becomes the public
			// index.
			if (ctx.getAccess().equals("public") && ctx.getModule() != null)
				pubs.add(ctx);
		}
		this.publicServices = new UamsModule[pubs.size()];
		for (int i = 0; i < this.publicServices.length; i++) {
			UamsModuleContext ctx = (UamsModuleContext) pubs.elementAt(i);
			Vector bnames = ctx.getBindNames();
			this.publicServices[i] = ctx.getModule();
			loop: for (int j = 0; j < bnames.size(); j++) {
				// Bind names are trimmed, and blank ones are skipped.
				String bname = ((String) bnames.elementAt(j)).trim();
				if (bname.equals(""))
					continue loop;
				// A bind name repeated across modules, or within one module's list, aborts the
				// start. For example, if A and B both bind "X", a UamsConfigurationException is
				// thrown.
				if (this.externalModules.containsKey(bname))
					throw new UamsConfigurationException(new StringBuffer().append("Duplicate bind name ").append(bname).append(" for module ").append(this.publicServices[i].getName()).toString());
				this.externalModules.put(bname, new Integer(i));
				this.logger.log(ctx.getName(), new StringBuffer().append("Module published with bind name ").append(bname).toString());
			}
		}
	}

	private int getServiceIndex(String serviceName) throws UamsNotFoundException {
		if (this.externalModules == null)
			throw new UamsNotFoundException("UAMS Module Management was not started.");
		Integer val = null;
		if ((val = (Integer) this.externalModules.get(serviceName)) != null)
			return val.intValue();
		throw new UamsNotFoundException(new StringBuffer().append("Service ").append(serviceName).append(" was not found.").toString());
	}

	/*
	 * Perform base initilization.
	 */
	private void baseInit() {
		this.baseModules = new UamsModule[UamsModuleManagmentServiceImpl.BASE_MODULE_SIZE];
		try {
			// Accumulates base modules by name, so module i's init sees modules 0..i.
			UamsProperties props = new UamsProperties();
			for (int i = 0; i < UamsModuleManagmentServiceImpl.BASE_MODULE_SIZE; i++) {
				this.baseModules[i] = (UamsModule) Class.forName(UamsModuleManagmentServiceImpl.BASE_MODULE_CLASS[i]).newInstance();
				props.put(this.baseModules[i].getName(), this.baseModules[i]);
				// Base modules get a null management context because they start before it exists.
				this.baseModules[i].init(null, new UamsConfigProperitesImpl(props));
				this.baseModules[i].activate();
			}
			// logger and syscred are taken only after all base modules are active.
			this.logger = (UamsPrimaryLogger) this.baseModules[UamsModuleManagmentServiceImpl.LOG_BASE_MODULE].getService();
			this.syscred = (UamsSystemCredentialHandler) this.baseModules[UamsModuleManagmentServiceImpl.SYSCRED_BASE_MODULE].getService();
			this.context = new DefaultUamsModuleManagmentContext();
			// env comes from the properties module at index 4, not from the environment module at
			// index 0.
			this.env = (UamsEnvironmentLoader) this.baseModules[UamsModuleManagmentServiceImpl.UAMS_PROPERTIES_MODULE]
					.getService();
		} catch (Exception e) {
			// Any failure becomes an InternalError, so the constructor cannot complete and
			// isInstance stays false.
			throw new InternalError(UamsException.getNestedMessage("Failed to initialize Module Managment Service: \n\t",
					e));
		}
	}

	private void refreshConfig() throws UamsOperationException {
		try {
			// Rebuilds the name map with all six base modules for the restarted ones to read.
			UamsProperties props = new UamsProperties();
			for (int i = 0; i < UamsModuleManagmentServiceImpl.BASE_MODULE_SIZE; i++) {
				props.put(this.baseModules[i].getName(), this.baseModules[i]);
			}
			// Only the properties module and the configuration module are restarted. The other
			// base modules keep their state.
			this.baseModules[UamsModuleManagmentServiceImpl.UAMS_PROPERTIES_MODULE].terminate();
			this.baseModules[UamsModuleManagmentServiceImpl.UAMS_PROPERTIES_MODULE].init(null,
					new UamsConfigProperitesImpl(props));
			this.baseModules[UamsModuleManagmentServiceImpl.UAMS_PROPERTIES_MODULE].activate();
			props.put(this.baseModules[UamsModuleManagmentServiceImpl.UAMS_PROPERTIES_MODULE].getName(),
					this.baseModules[UamsModuleManagmentServiceImpl.UAMS_PROPERTIES_MODULE]);
			this.env = (UamsEnvironmentLoader) this.baseModules[UamsModuleManagmentServiceImpl.UAMS_PROPERTIES_MODULE]
					.getService();
			// The configuration module restarts after the properties module, so its init sees the
			// properties module already reactivated.
			this.baseModules[UamsModuleManagmentServiceImpl.MODULE_CONFIG_BASE_MODULE].terminate();
			this.baseModules[UamsModuleManagmentServiceImpl.MODULE_CONFIG_BASE_MODULE].init(null,
					new UamsConfigProperitesImpl(props));
			this.baseModules[UamsModuleManagmentServiceImpl.MODULE_CONFIG_BASE_MODULE].activate();
		} catch (Exception ex) {
			throw new UamsOperationException(UamsException.getNestedMessage("Failed to refresh UAMS configuration: \n\t",
					ex));
		}
	}

	protected class DefaultUamsModuleManagmentContext implements UamsModuleManagmentContext {

		private Vector listeners = new Vector();

		/**
		 * Internal modules are searched first. Both reserved names then map to the environment
		 * base module, and any other name yields null.
		 */
		public UamsService lookup(String name) {
			if (name == null)
				return null;
			// During init every instantiated module is already registered, so a module can look up
			// a later one that is not yet initialized.
			UamsModuleContext ctx = (UamsModuleContext) UamsModuleManagmentServiceImpl.this.internalModules.get(name);
			if (ctx != null)
				return ctx.getModule().getService();
			if (name.equals("system.properties")
					|| (name.equals("system.environment")))
				return UamsModuleManagmentServiceImpl.this.baseModules[UamsModuleManagmentServiceImpl.ENV_BASE_MODULE]
						.getService();
			return null;
		}

		/**
		 * Duplicates are allowed; removeListener removes only the first occurrence.
		 */
		public void addListener(MMEventListener l) {
			this.listeners.add(l);
		}

		public void removeListener(MMEventListener l) {
			this.listeners.removeElement(l);
		}

		public void fireEvent(MMEvent evt) {
			// Listeners are called synchronously in registration order. An exception from one
			// listener stops delivery to the rest.
			for (Enumeration en = this.listeners.elements(); en.hasMoreElements(); ((MMEventListener) en.nextElement()).dispatchMMEvent(evt))
				;
		}
	}

	/**
	 * Starts the manager, then prints the name of the context stored under "module.config.manager"
	 * in the "MCManager" service.
	 */
	public static void main(String[] args) throws Exception {
		UamsModuleManagmentServiceImpl mm = new UamsModuleManagmentServiceImpl();
		mm.start(new UamsPasswordCredential("SYSTEM_PASSWORD_PLACEHOLDER"));
		UamsObjectManager mcMgr = (UamsObjectManager) mm.getService(null, "MCManager");
		UamsModuleContext ctx = (UamsModuleContext) mcMgr.getObject(null, "module.config.manager");
		System.out.println(ctx.getName());
	}

}
