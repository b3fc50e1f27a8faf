package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

import java.lang.reflect.Constructor;
import java.util.StringTokenizer;

/** 
 * 
 * <P>
 * The goal of this class is to manage all the client sessions.  It should create, update, and delete client sessions
 * <P>
 * For each new client session the following information should be saved:
 * <UL>
 *     <LI> A unique session identifier
 *     <LI> The identify of the user related to the session
 *     <LI> The user properties
 *     <LI> When the session was created.
 *     <LI> When the session will expire
 *     <LI> When the session access for the last time.
 * </UL>
 * <P>
 * The UamsSessionCtrlServiceImpl holds an instance of PermanentSessionStorage. 
 * <BR>
 * <P>
 * UamsSessionCtrlServiceImpl fetch the system properties 
 *     <BR>
 *     PN_SESSION_PERMANENT_STORAGE_CLASS - this property will contains the class name of the PermanentSessionStorage implementation.
 *     <BR>
 *     PN_SESSION_CLASS - this property will contains the class name of UamsSession implementation.
 * </P>
 * <P>
 *  If those properties don't exist, DEFAULT_SESSION_PERMANENT_STORAGE_CLASS (DEFAULT_SESSION_CLASS) -- will be used.
 * </P>
 * 
 * @see UamsSession
 * @see PermanentSessionStorage
 */


public class UamsSessionCtrlServiceImpl implements UamsSessionCtrlService {

	/** 
	 *   a storage manager class name property name
	 */
	final public static String PN_SESSION_PERMANENT_STORAGE_CLASS = "session.storage.class";
	
	/**
	 * the default storage manager class name
	 */

	public static String DEFAULT_SESSION_PERMANENT_STORAGE_CLASS = "mellano.uamsimpl.server.sessionctrl.storage.RdbmsSessionStorage";	

	/**
	 * a session class name property name
	 */
	final public static String PN_SESSION_CLASS = "session.class";
	
	/**
	 * The class must have a public constructor taking (String, UamsUser), because getConstructor
	 * finds only public constructors.
	 */
	public static String DEFAULT_SESSION_CLASS = "mellano.uamsimpl.server.sessionctrl.DefUamsSessionImpl";
	
	//defines the session constraints
	final public static String PN_SESSION_CONSTRAINTS = "session.constraints";
	
	/**
	 * PermanentSessionStorage instance, which will hold the session
	 */ 
	protected PermanentSessionStorage storage = null;
	

	/**
	 * the UamsSession non default Ctor
	 */
	
	protected Constructor sessionCtor = null;
	
	/**
	 * the list of registered session constraints
	 */
	
	protected UamsSessionConstraint[] registeredConstrs = null;
	
	/**
	 * The Uams Ticket Helper object
	 */
	
	protected UamsTicketHelper ticketHelper = null;
	
	/**
	 * Uams Ticket Helper's key
	 */
	
	Object m_secret = null;
	
	/**
	 * the init flag.
	 * it is 'true' until the ticket helper has been created on first use
	 */
	
	protected boolean initFlag = true;

	/**
	 * default ctor
	 */

	public UamsSessionCtrlServiceImpl() throws UamsException {
		// Everything except the ticket helper is loaded here. Any class that cannot be loaded or
		// instantiated fails construction with UamsOperationException.
		String pName;
		String runClassName;
	    UamsSessionConstraint constraint;
	    int runIdx;
	    Class registeredConstrClass;
	    
	    //fetch system properties
	    //and initiate session storage instance
	    
		pName = PN_SESSION_PERMANENT_STORAGE_CLASS;
		runClassName = UamsSystem.getProperty(pName, DEFAULT_SESSION_PERMANENT_STORAGE_CLASS);
		
		try {
			// This needs a public no-arg constructor. A class that is not a
			// PermanentSessionStorage fails the cast, which is reported the same way.
			this.storage = (PermanentSessionStorage) 
			Class.forName(runClassName).newInstance();
		}
		catch (Exception e) {
			runClassName = UamsException.getNestedMessage("Failed to get storage class.", e);
			System.out.println(runClassName);
			throw(new UamsOperationException(runClassName));
		}
		
		//get the session Ctor
		
		pName = PN_SESSION_CLASS;
		runClassName = UamsSystem.getProperty(pName, DEFAULT_SESSION_CLASS);
		
		try {
			// Errors thrown by classForName are not caught by catch (Exception) and propagate
			// unchanged.
			this.sessionCtor = 
				Class.forName(runClassName).getConstructor((stringClass == null)?(stringClass = classForName("java.lang.String")):stringClass,
						(uamsUserClass == null)?(uamsUserClass = classForName("mellano.uams.UamsUser")):uamsUserClass);
		}
		catch (Exception e) {
			runClassName = UamsException.getNestedMessage("Failed to get session Ctor.", e);
			System.out.println(runClassName);
			throw(new UamsOperationException(runClassName));
		}
			

		//get the constraints class names
		pName = PN_SESSION_CONSTRAINTS;
		// With the empty default there are no tokens, so registeredConstrs stays null. Callers
		// treat null as no constraints.
		runClassName = UamsSystem.getProperty(pName, "");
		
		// Space, tab and comma all separate names. For example "a.B, c.D" yields two class names.
		StringTokenizer st = new StringTokenizer(runClassName, " \t,");
		
		// The array is sized from the token count before iterating. runIdx is then reused as the
		// fill index.
		if ((runIdx = st.countTokens()) > 0) 
			this.registeredConstrs = new UamsSessionConstraint[runIdx];
		
		
		for (runIdx=0 ; st.hasMoreTokens() ; ) {
			runClassName = st.nextToken();
			
			
			// One class that cannot be created aborts the whole constructor; no partial list is
			// kept.
			try {
				registeredConstrClass = Class.forName(runClassName);
				constraint = (UamsSessionConstraint) registeredConstrClass.newInstance();
			}
			catch (Exception e) {
				runClassName = "Failed to create " + runClassName;
				runClassName = UamsException.getNestedMessage(runClassName, e);
				System.out.println(runClassName);
				throw(new UamsOperationException(runClassName));
			}
					 
			this.registeredConstrs[runIdx++] = constraint;
		}
		
		this.initFlag = true;
	}
	
	final protected boolean initRequired() {
		return this.initFlag;
	}
	
	/**
	 * Builds the ticket helper from m_secret on first use.
	 */
	protected void init() {
		if (this.initFlag == false) return;
		
		// The lock is class-wide, so all instances serialize here. The second check stops a thread
		// that waited on the lock from rebuilding the helper.
		synchronized((ownClass == null)?(ownClass = classForName("mellano.uamsimpl.server.sessionctrl.UamsSessionCtrlServiceImpl")):ownClass) {
			if (this.initFlag == false) return;
			// init ticketHelper
			this.ticketHelper = UamsAuthentication.getTicketHelper(this.m_secret);
			this.initFlag = false;
		}
	}
	

	/**
	 * create a new UamsSession instance and return it.
	 *  
	 * @param sessionName The session name, which can be used 
	 *        later using the getSession() method
	 * @param user the user which has created the session
	 * @param params the session parameters
	 * 
	 * @return a UamsSession instance, which represents
	 *         the user's from the specified session name
	 * 
	 * @exception UamsException If failed to create the session
	 */
	public UamsSession openSession(Object context, String sessionName, UamsUser user, UamsPropertiesReader params) 
			throws SessionConstraintViolationException, UamsException {
		if (initRequired()) init();
		UamsSession resSession = null;
		UamsSession existingSession;

		// Keeps constructing until the session's own name is unused, so the name checked comes
		// from getName(), not from sessionName. The loop exits when lookup throws
		// UamsNotFoundException or returns null. Any other exception from getSession propagates.
		for (;;) {			
			try {				
				resSession = (UamsSession) this.sessionCtor.newInstance(new Object[]{sessionName, user});
			}
			catch (Exception e) {				
				// sessionName is reused here to hold the error message.
				sessionName = UamsException.getNestedMessage("Failed to create session", e);
				System.out.println(sessionName);
				throw(new UamsOperationException(sessionName));
			
			}

			try {
				existingSession = getSession(context, resSession.getName());
			}
			catch(UamsNotFoundException nsfe) {
				break;
			}
			
			if (existingSession == null)
				break;
			
		} // for (;;)
		
		
		// A null constraint array counts as zero constraints.
		int runIdx = (this.registeredConstrs == null)?0:this.registeredConstrs.length;
		
		// Constraints run in registration order, each only where isApplicableOn is true. An
		// exception from apply propagates before the session is stored.
		for (int i=0; i<runIdx; i++) 
			if (this.registeredConstrs[i].isApplicableOn(resSession, params)) 
				this.registeredConstrs[i].apply(resSession, params);

		// if the object is valid then add it to the sessions manager TABLE.
		this.storage.addSession(resSession);

		return resSession;
	}

	/**
	 * fetch the session by key from the SessionsManager
	 * 
	 * @param sessionName the session name
	 * @return a UamsSession instance, which represents
	 *         the user's from the specified session name
	 * @exception UamsException if the session is not exsit in the SessionsManager or an error has occured.
	 */
	public UamsSession getSession(Object context, String sessionName) 
			throws UamsException {
		// Every public method triggers the lazy init before touching storage.
		if (initRequired()) init();
		return this.storage.getSession(sessionName);
	}


	/**
	 * set the session session by key from the SessionsManager
	 * 
	 * @param session the session instance
	 * @exception UamsException if the session is not exsit in the SessionsManager or an error has occured.
	 */
	public void setSession(Object context, UamsSession session) 
			throws UamsException {
		
		if (initRequired()) init();
		this.storage.setSession(session);
	}


	/**
	 * close and remove the session from the session manager
	 * using the user's defined key name (as was used in open() method)
	 * 
	 * @param context, The current transaction context
	 * @param sessionName the session name 
	 * @exception UamsException if failed to store the session
	 */
	public void closeSession(Object context, String sessionName) 
			throws UamsException {
		if (initRequired()) init();
		this.storage.removeSession(sessionName);
	}

	

	/**
	 * @return UamsEnumeration - an enumeration of all entries
	 * in the uams sessions table
	 * 
	 * @param context, The current transaction context
	 */
	public UamsEnumeration getSessions(Object context, String uid,  int startIndex)
			throws UamsException {
		if (initRequired()) init();
		return this.storage.getSessions(uid, startIndex);
	}
	
	/*
	 * @see mellano.uams.sessionctrl.UamsSessionCtrlService#resetIdleTime(java.lang.Object, java.lang.String)
	 */
	public void resetIdleTime(Object context, String sessionName)
						throws UamsException
	{
		if (initRequired()) init();
		this.storage.resetIdleTime(sessionName);
	} 

	/*
	 * stores the given session object in the storage
	 */
	public void resetIdleTime(Object context, UamsSession sessionObj)
						throws UamsException {
		// This overload writes the whole session object through setSession rather than resetting
		// by name.
		if (initRequired()) init();
		this.storage.setSession(sessionObj);
	} 

	/**
	 * Counts by draining the enumeration, so the cost grows with the number of sessions. No
	 * sessions gives 0.
	 */
	public int getSessionCount(Object context, String uid)
			throws UamsException {
		if (initRequired()) init();
		int countSessions = 0;

		UamsEnumeration sessions =  this.storage.getSessionByUID(uid);

		while (sessions.hasMore()){
				countSessions++;
				sessions.next();
			};
		
		return countSessions;

	}
	
	/**
	 * Lazily cached Class objects. A race between threads only repeats Class.forName, which
	 * returns the same class.
	 */
	static Class stringClass;
	static Class uamsUserClass;
	static Class ownClass;
	
	/**
	 * Turns the checked ClassNotFoundException into an Error, so the inline ternary expressions
	 * need no try block.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}
