package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uamsimpl.shared.utils.ResourcePool;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LDAPConnectionPool extends ResourcePool {

	private Properties connectProps = null;

	/**
	 *	init - initialize the pool.
	 *	@param p The connection params 
	 */
	protected void init(Properties p) {
		// The given object is kept as is. createResource passes this same instance to every new
		// InitialDirContext.
		connectProps = p;
		super.init(p);
		if (connectProps == null) {
			System.out.println("Failed to set properties for LDAP connection");
		}
	}
	
	
	/**
	 *	Validate the resource. This is the LDAP specific implementation
	 *	@param resource The resource to validate
	 *	@return true if valid, false otherwise. Should the connection fail,
	 *	we invalidate it.<br>
	 *	The test is simple - do a lookup for a non-existing key.
	 *	@see mellano.uamsimpl.shared.utils.ResourcePool
	 */
	protected boolean validateResource(Object resource) {
		boolean valid = false;
		try {
			DirContext ctx = (DirContext)resource;
			try {
				// Looks up a name that should not exist. NameNotFoundException shows that the
				// server answered, and only that outcome marks the connection valid. A successful
				// lookup or any other error leaves it invalid. The name is a valid RDN: a server
				// answers a bare "ValidityCheck" with invalidDNSyntax, not noSuchObject.
				ctx.lookup("cn=ValidityCheck");
			} catch (NameNotFoundException e) {
				// This is what we expected
				valid = true;
			} catch (Exception e) {
				System.out.println(e.getMessage());
				System.out.println(e);
			}
		} catch (Throwable th) {
			System.out.println("Unexpected exception while validating LDAP connection. Resource invalidated.");
		}

		return valid;
	}

	/**
	 *	Create a new resource.
	 *	@return The created resource. We throw only RemoteExceptions.
	 *	@exception RemoteException Thrown if a connection cannot be made.
	 */
	protected Object createResource() throws RemoteException {
			Object o = null;
			try {
				// Any failure is reduced to a RemoteException carrying a fixed message. The
				// original cause is only printed.
				o = new InitialDirContext(connectProps);
			} catch (Throwable th) {
				String msg = "Failed to create a LDAP connection.";
				System.out.println(msg);
				th.printStackTrace();
				throw new RemoteException(msg);
			}

		return o;

	}
	
	/**
	 *	Expire a resource.
	 *	@param resource The resource to expire (close)
	 */
	protected void expireResource(Object resource) {
			try {
				DirContext dirCtx = (DirContext)resource;
				// Close errors are printed and swallowed, so expiring a connection never throws.
				dirCtx.close();
				dirCtx = null;
			} catch (Throwable th) {
				System.out.println("Failed to close a LDAP connection." +
					" Ignoring...");
				th.printStackTrace();
			}
	}

	
	/**
	 *	Finalize the object
	 */
	protected void finalize() throws Throwable {
		super.finalize();
	}

}
