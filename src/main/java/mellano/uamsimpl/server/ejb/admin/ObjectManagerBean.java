/*
 * Session bean that carries out the ObjectManager calls by delegating to the UAMS manager obtained
 * from UamsSystem. Each business method takes the caller identity from the session context and
 * opens a UAMS session for it. It then picks the user or role operation by the object's runtime
 * type, or by the type string for listings, and closes the session in a finally block. The
 * container must call setSessionContext before any business method, since each one reads ctx.
 */
package mellano.uamsimpl.server.ejb.admin;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import java.security.Identity;

/**
 * Bean implementation class for Enterprise Bean: ObjectManager
 */
public class ObjectManagerBean  implements javax.ejb.SessionBean
{
	static final long serialVersionUID = -9173764487013621805L;
	static final boolean verbose = true;
	/**
	 * Static, so it is shared by every instance; each constructor assigns it again, and all
	 * lifecycle and business methods use it.
	 */
	static UamsManager uamsManager = null;
	static final int PASSWORD_LENGTH = 6;

	private javax.ejb.SessionContext ctx;

	/**
	 * Construction fails with an operation error when UamsSystem returns no manager, so this
	 * instance never runs with a null manager.
	 */
	public ObjectManagerBean() throws UamsException {
		uamsManager = UamsSystem.getUamsManager();
		if ( uamsManager == null )
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, "Couldn't find uams manager.");
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void ejbActivate() {
		System.out.println("ejbActivate called");
	}
	/**
	 * Closes a session for a null identity; a failure is only printed, and only when verbose is
	 * set, so removal still completes.
	 */
	public void ejbRemove() {
		System.out.println("ejbRemove called");
		try {
			uamsManager.closeUamsSession(null);
		}
		catch (UamsException e) {
			if ( verbose )
				e.printStackTrace();
		}
	}
	public void ejbPassivate() {
		System.out.println("ejbPassivate called");
	}
	public void setSessionContext(javax.ejb.SessionContext ctx) {
		System.out.println("setSessionContext called");
		this.ctx = ctx;
	}
 	public void ejbCreate() {
		System.out.println("ejbCreate called");
		try {
			// Opens a session for a null identity; the returned handle is not kept, and a failure
			// is printed rather than thrown, so creation still succeeds.
			uamsManager.openUamsSession(null);
		}
		catch (UamsException e) {
			if ( verbose )
				e.printStackTrace();
		}
	}


	public void addObject(UamsObject obj) throws UamsDuplicationException, UamsVerificationException, UamsException {
		// This identity is passed to openUamsSession, so the manager acts on behalf of the remote
		// caller for this one call.
		Identity caller = ctx.getCallerIdentity();

		Object session = null;
		try {
			session = uamsManager.openUamsSession(caller);

			// Dispatch is on the runtime class, so any subclass of UamsUser also takes this
			// branch. A null obj fails both tests, and getClass then throws NullPointerException.
			if ( obj instanceof UamsUser ) {
				uamsManager.addUser(session, (UamsUser)obj);
			}
			else if ( obj instanceof UamsRole ) {
				uamsManager.addRole(session, (UamsRole) obj);
			}
			else throw new UamsException("Not supported for class " + obj.getClass().getName());
		}
		finally {
			// Only a handle that was actually opened is closed; if openUamsSession threw, session
			// is still null and that original exception propagates.
			if ( session != null )
				uamsManager.closeUamsSession(session);
		}
	}

	public void removeObject(UamsObject obj) throws UamsNotFoundException, UamsException {
		Identity caller = ctx.getCallerIdentity();

		Object session = null;
		try {
			session = uamsManager.openUamsSession(caller);

			if ( obj instanceof UamsUser ) {
				// Unlike addObject and setObject, the object is passed uncast, as a plain
				// UamsObject.
				uamsManager.removeUser(session, obj);
			}
			else if ( obj instanceof UamsRole ) {
				uamsManager.removeRole(session, obj);
			}
			else throw new UamsException("Not supported for class " + obj.getClass().getName());
		}
		finally {
			uamsManager.closeUamsSession(session);
		}
	}

	public UamsObject getObject(UamsObject obj) throws UamsNotFoundException, UamsException {
		Identity caller = ctx.getCallerIdentity();

		Object session = null;
		try {
			session = uamsManager.openUamsSession(caller);

			if ( obj instanceof UamsUser ) {
				// The return value is computed first, then the finally block closes the session,
				// so the fetched object reaches the caller after its session is closed.
				return uamsManager.getUser(session, obj);
			}
			else if ( obj instanceof UamsRole ) {
				return uamsManager.getRole(session, obj);
			}
			else throw new UamsException("Not supported for class " + obj.getClass().getName());
		}
		finally {
			uamsManager.closeUamsSession(session);
		}
	}

	public void setObject(UamsObject obj) throws UamsNotFoundException, UamsVerificationException, UamsException {
		Identity caller = ctx.getCallerIdentity();

		Object session = null;
		try {
			session = uamsManager.openUamsSession(caller);
			if ( obj instanceof UamsUser )
				uamsManager.setUser(session, (UamsUser)obj);
			else if ( obj instanceof UamsRole )
				uamsManager.setRole(session, (UamsRole)obj);
			else throw new UamsException("Not supported for class " + obj.getClass().getName());
		}
		finally {
			uamsManager.closeUamsSession(session);
		}
	}

	public UamsEnumeration getObjects(String objtype, String filter, long limit) throws UamsException {
		Identity caller = ctx.getCallerIdentity();

		Object session = null;
		try {
			session = uamsManager.openUamsSession(caller);

			// For example, objtype "User" or "USER" selects users. Any other string raises an
			// illegal-argument error, and a null objtype throws NullPointerException here. filter
			// and limit go to the manager unchanged.
			if ( objtype.equalsIgnoreCase(ObjectManager.USER_DIR) )
				return uamsManager.getUsers(session, filter, limit);
			else if ( objtype.equalsIgnoreCase(ObjectManager.ROLE_DIR) )
				return uamsManager.getRoles(session, filter, limit);
			else throw new UamsIllegalArgumentException("Unexpected object type");
		}
		finally {
			uamsManager.closeUamsSession(session);
		}
	}

}
