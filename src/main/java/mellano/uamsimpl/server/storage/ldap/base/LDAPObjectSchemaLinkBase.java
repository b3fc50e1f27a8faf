/*
 * Maps directory storage requests onto JNDI DirContext calls (bind, destroySubcontext, lookup,
 * rebind, search, getAttributes, modifyAttributes) and turns naming failures into Uams exceptions.
 * Each operation takes one context from a pool picked by getConnection: lookups, searches and
 * attribute reads use read_pool, while the other operations use write_pool. A generic
 * NamingException releases the context, fetches a fresh one and repeats the call, up to
 * MAX_ATTEMPTS tries. Specific failures such as missing rights map straight to a fixed exception
 * with no retry. init must run before any operation so that the pools are set, and subclasses
 * supply the remaining abstract lookups and object-only overloads.
 */
package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;

import java.rmi.RemoteException;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;

public abstract class LDAPObjectSchemaLinkBase implements LDAPObjectSchemaLink 
{
	protected static final String ROLE_OBJ = "ROLE";
	protected static final String USER_OBJ = "USER";

	/**
	 * Selectors for getConnection: IN_CONNECTION picks read_pool, OUT_CONNECTION picks write_pool.
	 */
	protected static final int IN_CONNECTION = 0;
	protected static final int OUT_CONNECTION = 1;

	/**
	 * Not final and static, so a change here alters the pool used by the no-argument getConnection
	 * for every instance of every subclass.
	 */
	protected static      int DEFAULT_CONNECTION_TYPE = IN_CONNECTION;

	/**
	 * Counts every try, including the first, so one operation can reconnect at most four times
	 * before giving up.
	 */
	private static final int MAX_ATTEMPTS = 5;

	/**
	 * Both pools stay null until one of the init overloads runs.
	 */
	protected LDAPConnectionPool read_pool = null;
	protected LDAPConnectionPool write_pool = null;
	
	/**
	 * Single-pool setup: reads and writes share the same pool, so each operation releases its
	 * context back to that one pool.
	 */
	public void init(LDAPConnectionPool write_pool)
	{
		this.write_pool = write_pool;
		this.read_pool  = write_pool;
	}

	/**
	 * Split setup, letting reads go to a different pool from writes.
	 */
	public void init(LDAPConnectionPool read_pool, LDAPConnectionPool write_pool)
	{
		this.read_pool  = read_pool;
		this.write_pool = write_pool;
	}

	/**
	 * Uses the same retry pattern as the other operations. Take a context, call it, and on a plain
	 * NamingException swap in a fresh context and loop. The finally block ends the method on every
	 * pass that is not a retry. Example: failures on tries 1 and 2 and success on try 3 release
	 * two contexts with the two-argument call, release the third normally, then break.
	 */
	public void addObject(String path, UamsObject value, Attributes attrs) throws UamsException{
		UamsException ception = null;
		boolean doRetry = false;
		DirContext context = null;
		int attempts = 0;
		
		// Taken once before the loop; if this throws, nothing has been acquired yet and the
		// exception goes straight to the caller.
		context = getConnection(OUT_CONNECTION);

		while (attempts < MAX_ATTEMPTS) {
			 attempts ++;
			try {
				doRetry = false;
				// An existing entry at path raises NameAlreadyBoundException, reported as a
				// duplication without retry.
				context.bind(path, value, attrs);
			}
			catch (NoPermissionException exc) {
				ception = new UamsVerificationException("Insufficient access rights");
			}
			catch (NameAlreadyBoundException exc) {
				ception = new UamsDuplicationException("Create failed");
			}
			catch (NamingException e) {
				// On the fifth try this test fails, so the last NamingException becomes an
				// UNKNOWN_ERROR operation exception instead of another reconnect.
				if (attempts < MAX_ATTEMPTS) {
					System.out.println(e.getExplanation());
					write_pool.releaseResource(context, true);
					// doRetry is set before the new connection is requested so that, if
					// getConnection throws, the finally block does nothing and that exception
					// reaches the caller. The context was already released, so it is cleared.
					doRetry = true;
					context=null;
					context = getConnection(OUT_CONNECTION);
				}
				else
					ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			catch (Exception e) {
				// Non-naming failures, such as a runtime exception from a null context, are never
				// retried.
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(), e));
			}
			finally {
				// Runs after success as well as after a caught exception. When no retry is
				// pending, it returns the context to the pool and then either throws the stored
				// exception or breaks out of the loop.
				if (!doRetry) {
					if (context != null)
						write_pool.releaseResource(context);

					if (ception != null)
						throw ception;
					else
						break;
				}
			}
		} //** Retry before failing
	}


	/**
	 * Deletes the entry through the write pool, with the same retry and release rules as
	 * addObject.
	 */
	public void removeObject(String name) throws UamsException{
		boolean doRetry = false;
		UamsException ception = null;
		DirContext context = null;
		int attempts = 0;
		
		context = getConnection(OUT_CONNECTION);
		
		while (attempts < MAX_ATTEMPTS) {
			attempts ++;
			try {
				doRetry = false;
				context.destroySubcontext(name);
			}
			catch (NoPermissionException exc) {
				ception = new UamsVerificationException("Insufficient access rights ");
			}
			catch (NamingException e) {
				if (attempts < MAX_ATTEMPTS) {
					System.out.println(e.getExplanation());
					write_pool.releaseResource(context, true);
					doRetry = true;
					context=null;
					context = getConnection(OUT_CONNECTION);
				}
				else {
					e.printStackTrace();
					ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
					e.printStackTrace();
				}
			}
			catch (Exception e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(), e));
				e.printStackTrace();
			}
			finally {
				if (!doRetry) {
					if (context != null)
						write_pool.releaseResource(context);

					if (ception != null)
						throw ception;
					else
						break;
				}
			}
		} //** Retry before failing
	}


	/**
	 * Reads the bound object through the read pool. The result stays in obj, which is only
	 * returned once the loop has broken without an exception.
	 */
	public Object getObject(String name) throws UamsException {
		boolean doRetry = false;
		UamsException ception = null;
		Object obj = null;
		DirContext context = null;
		int attempts = 0;
		
		context = getConnection(IN_CONNECTION);
		
		while (attempts < MAX_ATTEMPTS) {
			attempts ++;
			try {
				doRetry = false;
				obj = context.lookup(name);
			}
			catch (javax.naming.NoPermissionException exc) {
				ception = new UamsVerificationException("Insufficient access rights");
			}
			catch (javax.naming.NameNotFoundException nfex) {
				// A missing name is reported as not found at once; retrying would not make it
				// appear.
				ception = new UamsNotFoundException(name + " was not found.");
			}
			catch (javax.naming.NamingException e) {
				if (attempts < MAX_ATTEMPTS) {
					System.out.println(e.getExplanation());
					read_pool.releaseResource(context, true);
					doRetry = true;
					context=null;
					context = getConnection(IN_CONNECTION);
				}
				else {
					e.printStackTrace();
					ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
				}
			}
			catch (Exception e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(), e));
			}
			finally {
				if (!doRetry) {
					if (context != null)
						read_pool.releaseResource(context);

					if (ception != null)
						throw ception;
					else
						break;
				}
			}
		} //** Retry before failing
		
		return obj;
	}


	/**
	 * Replaces the binding at name through the write pool. Unlike addObject, an existing entry is
	 * not an error.
	 */
	public void setObject(String name, UamsObject value, Attributes attrs) throws UamsException {
		boolean doRetry = false;
		UamsException ception = null;
		DirContext context = null;
		int attempts = 0;
		
		context = getConnection(OUT_CONNECTION);
		
		while (attempts < MAX_ATTEMPTS) {
			attempts ++;
			try {
				doRetry = false;
				context.rebind(name, value, attrs);
			}
			catch (javax.naming.NameNotFoundException e) {
				// Raised without a message, unlike the not-found cases of getObject and
				// getAttributes, which include the path.
				ception=new UamsNotFoundException();
			}
			catch (NoPermissionException exc) {
				ception = new UamsVerificationException("Insufficient access rights ");
			}
			catch (NamingException e) {
				if (attempts < MAX_ATTEMPTS) {
					System.out.println(e.getExplanation());
					write_pool.releaseResource(context, true);
					doRetry = true;
					context=null;
					context = getConnection(OUT_CONNECTION);
				}
				else {
					e.printStackTrace();
					ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
				}
			}
			catch (Exception e) {
				System.out.println("Update failed: " + e);
				e.printStackTrace();
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(), e));

			}
			finally {
				if (!doRetry) {
					if (context != null)
						write_pool.releaseResource(context);

					if (ception != null)
						throw ception;
					else
						break;
				}
			}
		}
	}

	/**
	 * Runs an LDAP search through the read pool and wraps the raw results for the caller.
	 */
	public UamsEnumeration enumObjects(String base, String filter, SearchControls ctls) throws UamsException {
		boolean doRetry = false;
		UamsException ception = null;
		NamingEnumeration res = null;
		DirContext context = null;
		int attempts = 0;
		
		context = getConnection(IN_CONNECTION);
		
		while (attempts < MAX_ATTEMPTS) {
			attempts ++;
			try {
				 doRetry = false;
				 res = context.search(base, filter, ctls);
			}
			catch (javax.naming.NoPermissionException exc) {
				ception = new UamsVerificationException("Insufficient access rights");
			}
			catch (InvalidSearchFilterException e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			catch (InvalidSearchControlsException e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			catch (NamingException e) {
				if (attempts < MAX_ATTEMPTS) {
					System.out.println(e.getExplanation());
					read_pool.releaseResource(context, true);
					doRetry = true;
					context=null;
					context = getConnection(IN_CONNECTION);
				}
				else {
					// Reached only on the fifth consecutive generic naming failure.
					System.out.println("Connection failure.");
					e.printStackTrace();
					ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
				}
			}
			catch (Exception e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(), e));
			}
			finally {
				if (!doRetry) {
					if (context != null)
						read_pool.releaseResource(context);

					if (ception != null)
						throw ception;
					else
						break;
				}
			}
		}
		
		// Reached only after a successful search, because every failure path throws from the
		// finally block.
		return new LDAPObjectEnumeration(res);
	}


	/**
	 * Reads the chosen attributes of one entry. Under JNDI, a null attrIDs asks for all attributes
	 * and an empty array asks for none.
	 */
	public Attributes getAttributes(String path, String[] attrIDs) throws UamsException {
		Attributes res = null;
		boolean doRetry = false;
		UamsException ception = null;
		DirContext context = null;
		int attempts = 0;
		
		context = getConnection(IN_CONNECTION);
		
		while (attempts < MAX_ATTEMPTS) {
			attempts ++;
			try {
				doRetry = false;
				res = context.getAttributes(path, attrIDs);
			}
			catch (javax.naming.NoPermissionException exc) {
				 ception = new UamsVerificationException("Insufficient access rights");
			}
			catch (javax.naming.NameNotFoundException nfex) {
				ception = new UamsNotFoundException(path + " was not found.");
			}
			catch (NamingException e) {
				if (attempts < MAX_ATTEMPTS) {
					System.out.println(e.getExplanation());
					read_pool.releaseResource(context, true);
					doRetry = true;
					context=null;
					context = getConnection(IN_CONNECTION);
				}
				else {
					e.printStackTrace();
					ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
				}
			}
			catch (Exception e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(), e));
			}
			finally {
				if (!doRetry) {
					if (context != null)
						read_pool.releaseResource(context);

					if (ception != null)
						throw ception;
					else
						break;
				}
			}
		}
		
		return res;
	}


	/**
	 * Applies the modification list to one entry through the write pool.
	 */
	public void modifyAttributes(String path,  ModificationItem[] mods) throws UamsException {
		boolean doRetry = false;
		UamsException ception = null;
		DirContext context = null;
		int attempts = 0;
		
		context = getConnection(OUT_CONNECTION);
		
		while (attempts < MAX_ATTEMPTS) {
			attempts ++;
			try {
				doRetry = false;
				context.modifyAttributes(path, mods);
			}
			catch (javax.naming.NoPermissionException exc) {
		 		ception = new UamsVerificationException("Insufficient access rights");
			}
			catch (javax.naming.NameNotFoundException nfex) {
		 		ception = new UamsNotFoundException(path + " was not found.");
			}
			catch (AttributeInUseException e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			catch (AttributeModificationException e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			catch (InvalidAttributeIdentifierException e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			catch (InvalidAttributesException e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			catch (InvalidAttributeValueException e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			catch (InvalidSearchControlsException e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			catch (InvalidSearchFilterException e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			catch (NoSuchAttributeException e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			catch (SchemaViolationException e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			catch (NamingException e) {
				if (attempts < MAX_ATTEMPTS) {
					System.out.println(e.getExplanation());
					write_pool.releaseResource(context, true);
					doRetry = true;
					context=null;
					context = getConnection(OUT_CONNECTION);
				}
				else {
					e.printStackTrace();
					ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
				}
			}
			catch (Exception e) {
				ception = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(), e));
			} 
			finally {
				if (!doRetry) {
					if (context != null)
						write_pool.releaseResource(context);

					if (ception != null)
						throw ception;
					else
						break;
				}
			}
		}
	}

	/**
	 * Subclasses provide a keyed listing capped at limit entries.
	 */
	abstract public UamsEnumeration enumObjects(String key, long limit) throws UamsException;
	
	/**
	 * With DEFAULT_CONNECTION_TYPE left at IN_CONNECTION, this returns a read-pool context.
	 */
	protected DirContext getConnection() throws UamsOperationException {
		return getConnection(DEFAULT_CONNECTION_TYPE);
	}
	
	/**
	 * Returns a context from the selected pool. A RemoteException from the pool becomes an
	 * operation exception. Any other failure is only printed and yields null. The calling
	 * operation then throws NullPointerException on that null context, which its generic catch
	 * reports as UNKNOWN_ERROR, and finally skips the release.
	 */
	protected DirContext getConnection(int connection_type) throws UamsOperationException {
		LDAPConnectionPool pool = null;
		
		// Any value other than IN_CONNECTION and OUT_CONNECTION is rejected before a pool is
		// touched.
		switch (connection_type) {
			case IN_CONNECTION:
				pool = this.read_pool;
				break;
			case OUT_CONNECTION:
				pool = this.write_pool;
				break;
			default:
				throw new UamsOperationException("Unknown connection pool type: " + connection_type);
		}

		DirContext ctx = null;

		try {
			// A pool resource that is not a DirContext fails this cast with ClassCastException,
			// which also lands in the generic catch and returns null.
			ctx = (DirContext)pool.getIndividualResource();
		}
		catch (RemoteException e) {
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(), e));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ctx;
	}
	
	/**
	 * Object-only form of the three-argument setObject, left to subclasses.
	 */
	abstract public void setObject(UamsObject object) throws UamsException;
	
	/**
	 * Object-only form of the three-argument addObject, left to subclasses.
	 */
	abstract public void addObject(UamsObject object) throws UamsException;
}
