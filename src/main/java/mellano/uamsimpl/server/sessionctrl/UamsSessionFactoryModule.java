/*
 * Reads the expiration and idle timeouts, given in seconds, and converts them to milliseconds for
 * a session factory that stamps them onto new sessions. init must run first, because until then
 * both timeouts stay at -1. From a BaseSessionSpec the factory builds a session from the user and
 * takes its creation and last-touch times from the clock. From an UpdateableIdleSessionSpec it
 * starts from an existing session, keeps its expiration and replaces only its last-touch time.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;

import java.util.Enumeration;
import java.util.Vector;

public class UamsSessionFactoryModule extends UamsAbstractModule {
	
	public final static String PN_EXPIRATION = "session.expiration.timeout";
	/**
	 * Default of 7200 seconds, which is two hours.
	 */
	protected int DEFAULT_EXPIRATION = 2 * 60 * 60;
	
	public final static String PN_IDLE = "session.idle.timeout";
	/**
	 * Default of 900 seconds, which is 15 minutes, or 900,000 ms after init.
	 */
	protected int DEFAULT_IDLE = 15 * 60;

	protected long          idleTimeout = -1;
	protected long          expirationTimeout = -1;
	/**
	 * Built during construction by the field initializer, before init has set the timeouts; the
	 * factory reads them at call time.
	 */
	protected UamsService   service = createService();
	
	// secret key
	protected Object m_secret = null;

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
	public void init(UamsModuleManagmentContext context, UamsConfigProperties configProperties)
					throws UamsOperationException {
		// Seconds are converted to milliseconds: 7200 becomes 7,200,000. The product is computed
		// as long, so values above 2,147,483 seconds do not overflow.
		this.expirationTimeout = 1000L * configProperties.getInt(PN_EXPIRATION, DEFAULT_EXPIRATION);
		this.idleTimeout = 1000L * configProperties.getInt(PN_IDLE, DEFAULT_IDLE);
	}

	/*
	 * @see mellano.uams.module.UamsModule#terminate()
	 */
	@Override
	public void terminate() throws UamsOperationException {
		this.service = null;
	}

	/*
	 * @see mellano.uams.module.UamsModule#activate()
	 */
	@Override
	public void activate() throws UamsOperationException {
		super.activate();
	}
	
	/*
	 * @see mellano.uams.module.UamsModule#deactivate()
	 */
	@Override
	public void deactivate() throws UamsOperationException {
		super.deactivate();
	}
	
	/*
	 * @see mellano.uams.module.UamsModule#getService()
	 */
	@Override
	public UamsService getService() {
		return this.service;
	}

	protected UamsSessionFactory createService() {
		return new SessionFactory();
	}
	
	/**
	 * Default uams session factory, creating UamsSessFactorySession instances.
	 */ 
	protected class SessionFactory implements UamsSessionFactory {

		/*
		 * @see mellano.uams.sessionctrl.UamsSessionFactory#getExpirationTimout()
		 */
		public long getExpirationTimout() {
			return expirationTimeout;
		}
		
		/*
		 * @see mellano.uams.sessionctrl.UamsSessionFactory#getIdleTimeout()
		 */
		public long getIdleTimeout() {
			return idleTimeout;
		}
		
		protected boolean isSupportedSpec(UamsSessionSpec spec) {
			if ((spec instanceof BaseSessionSpec) || (spec instanceof UpdateableIdleSessionSpec)) {
				return true;
			}
			return false;
		}

		/*
		 * @see mellano.uams.sessionctrl.UamsSessionFactory#createInstance(mellano.uams.sessionctrl.UamsSessionSpec)
		 */
		public UamsSession createInstance(UamsSessionSpec spec)
						 throws UamsOperationException {
			
			UamsSessFactorySession session = null;
			BaseSessionSpec spec1 = null;
			
			// A fresh session: created at time t, it expires at t + 7,200,000 ms with the
			// defaults, and its last-touch time starts equal to its creation time.
			if (spec instanceof BaseSessionSpec) {
			    session = new UamsSessFactorySession();
				spec1 = (BaseSessionSpec)spec;
				UamsUser user = spec1.getOwner();
				session.sessionName = spec1.getSessionName();
				session.userName = user.getName();
				session.creationTime = System.currentTimeMillis();
				session.lastTouchTime = session.creationTime;
				session.expirationTime = session.creationTime + expirationTimeout;
				session.idleTimeout = idleTimeout;
				
				UamsProperties prop = user.getProperties();
				// A user without properties gets an empty property set, so the session's
				// properties are never null here.
				session.setProperties((prop == null)?(new UamsProperties()):prop);
				
				session.roles = new Vector();
				
				// The user's roles are copied into a new Vector, so later role changes on the user
				// do not reach this session.
				Enumeration roles = user.getRoles();
				while (roles.hasMoreElements()) {
					session.roles.add(roles.nextElement());
				}

				return session;
			}// endif spec1 instanceof BaseSessionSpec
			
			if (!(spec instanceof UpdateableIdleSessionSpec)) {
				if (!isSupportedSpec(spec)) {
					throw new UamsOperationException("Unsupported spec class: "+spec.getClass().getName());
				}
				return null;
			}// endif !(spec instanceof UpdateableIdleSessionSpec)
			
			UpdateableIdleSessionSpec spec2 = (UpdateableIdleSessionSpec)spec;
			UamsSession template = spec2.getTemplateSession();
			
			// A template of the factory's own session class is reused as the same object, so the
			// last-touch update below changes the caller's template in place.
			if (template instanceof UamsSessFactorySession) {
				session = (UamsSessFactorySession)template;
			}
			else {
				// build own instance from the given template properties
				session = new UamsSessFactorySession();
				
				session.sessionName = template.getName();
				session.userName = template.getUserName();
				
				UamsProperties prop = template.getProperties();
				session.setProperties((prop == null)?(new UamsProperties()):prop);
				
				session.expirationTime = template.getExpiration();
				// The creation time is recovered by reversing the expiration rule: for a template
				// expiring at E, creation becomes E - 7,200,000 with the default timeout. This
				// matches the real creation time only if the timeout has not changed since.
				session.creationTime = session.expirationTime - expirationTimeout;
				session.idleTimeout = idleTimeout;
				
				session.roles = new Vector();
				
				Enumeration roles = template.getRoles();
				while (roles.hasMoreElements()) {
					session.roles.add(roles.nextElement());
				}
				
			}// else 
			
			// In both branches only the last-touch time comes from the spec; the expiration is
			// left as it was.
			session.lastTouchTime = spec2.getLastTouchTime();
			
			return session;
		}// function createInstance()
	} // class SessionFactory
}
