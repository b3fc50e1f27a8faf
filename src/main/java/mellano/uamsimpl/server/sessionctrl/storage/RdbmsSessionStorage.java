/*
 * Session storage in a relational database. The constructor builds five prepared-statement pools:
 * add, get by session id, get by user id, update by session id, and delete. Each gets properties
 * from updateForType with its own suffix, plus the SQL to prepare. Every operation borrows a
 * statement from its pool, runs it through a helper and hands it back in a finally block. Any
 * failure is printed to stderr and rethrown as UamsOperationException with UNKNOWN_ERROR. Both
 * lookups share getSessionByAnyKey, which binds the single key parameter and collects the value
 * column of every matching row.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.utils.PreparedStatementsPool;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;
import mellano.uamsimpl.shared.utils.rdbms.UamsRdbmsHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

public class RdbmsSessionStorage extends BaseRdbmsSessionStorage
{
	// STATIC INITIALIZATIONS 
	protected static String ADD_POOL_EXT = ".add";
	/**
	 * Each suffix is passed to updateForType so that each pool gets its own properties.
	 */
	protected static String GETSID_POOL_EXT = ".getsid";
	protected static String GETUID_POOL_EXT = ".getuid";
	protected static String SET_POOL_EXT = ".set";
	protected static String DEL_POOL_EXT = ".del";


	protected PreparedStatementsPool addStmPool = null;
	protected PreparedStatementsPool getStmPool = null;
	protected PreparedStatementsPool getByUidStmPool = null;
	protected PreparedStatementsPool updateStmBySidPool = null;
	protected PreparedStatementsPool deleteStmPool = null;
	
	/**
	 * Both select statements have exactly one placeholder, which getSessionByAnyKey fills at index
	 * 1; a change here must keep that shape.
	 */
	protected static String getStm = "select "+VALUE_COLUMN_NAME+" from "+TABLE_NAME+" where "+SID_COLUMN_NAME+" = ?";
	protected static String getByUidStm = "select "+VALUE_COLUMN_NAME+" from "+TABLE_NAME+" where "+UID_COLUMN_NAME+" = ?";
	
	
	/**
	 * Creates the session storage and its prepared statement pools.
	 */
	public RdbmsSessionStorage() throws UamsException
	{
		super();
		
		Properties pr = null;
		
		// The "statement" entry added after this sets the SQL the pool prepares; addStm,
		// updateBySidStm and deleteStm are used as the base class defines them.
		pr = updateForType(getInitProperties(), ADD_POOL_EXT);
		pr.put("statement", addStm);
		this.addStmPool = new PreparedStatementsPool();
		this.addStmPool.init(pr);
		
		pr = updateForType(getInitProperties(), GETSID_POOL_EXT);
		pr.put("statement", getStm);
		this.getStmPool = new PreparedStatementsPool();
		this.getStmPool.init(pr);
		
		pr = updateForType(getInitProperties(), GETUID_POOL_EXT);
		pr.put("statement", getByUidStm);
		this.getByUidStmPool = new PreparedStatementsPool();
		this.getByUidStmPool.init(pr);
		
		pr = updateForType(getInitProperties(), SET_POOL_EXT);
		pr.put("statement", updateBySidStm);
		this.updateStmBySidPool = new PreparedStatementsPool();
		this.updateStmBySidPool.init(pr);
		
		pr = updateForType(getInitProperties(), DEL_POOL_EXT);
		pr.put("statement", deleteStm);
		this.deleteStmPool = new PreparedStatementsPool();
		this.deleteStmPool.init(pr);
	}
	
	

	/**
	 * Adds a session to storage.
	 * 
	 * @param sess
	 * @throws UamsException
	 */
	public void addSession(UamsSession sess) throws UamsException
	{
		PreparedStatement st = null;
		try
		{
			// st stays null if borrowing throws, and finally then releases nothing.
			st = (PreparedStatement)this.addStmPool.getIndividualResource();
			execAddPreparedStm(st, sess);
		}
		catch (Exception ex)
		{
			System.err.println("addSession:"+ex);
			ex.printStackTrace();
			// Only the message survives; the exception's type and cause are not kept, so callers
			// see UNKNOWN_ERROR for every failure.
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, ex.getMessage());
		}
        finally
        {
            if (st != null)
            {
				this.addStmPool.releaseResource(st);
            }
        }
	}

	/**
	 * Updates the session in the session storage.
	 * 
	 * @param sess
	 * @throws UamsException
	 */
	public void setSession(UamsSession sess) throws UamsException
	{
		PreparedStatement st = null;
		try
		{
			st = (PreparedStatement)this.updateStmBySidPool.getIndividualResource();
			
			execSetPreparedStm(st, sess);
		} 
		catch (Exception ex)
		{
			System.err.println("setSession:"+ex);
			ex.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, ex.getMessage());
		}
        finally
        {
            if (st != null)
            {
				this.updateStmBySidPool.releaseResource(st);
            }
        }
	}
	
	/**
	 * Removes the identified sessions from the session storage.
	 * 
	 * @param sessionId
	 * @throws UamsException
	 */
	public void removeSession(String sessionId) throws UamsException
	{
		PreparedStatement st = null;
		try
		{
			st = (PreparedStatement)this.deleteStmPool.getIndividualResource();
			
			execRemPreparedStm(st, sessionId);
		}
		catch (Exception ex)
		{
			System.err.println("removeSession:"+ex);
			ex.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, ex.getMessage());
		}
        finally
        {
            if (st != null)
            {
				this.deleteStmPool.releaseResource(st);
            }
        }
	}
	
	/**
	 * Fetches the session which this id identifies. If no such session
	 * exists, UamsNotFoundException is thrown.
	 *
	 * @param sessionId
	 * @return UamsSession
	 * @throws UamsException
	 */
	public UamsSession getSession(String sessionId) throws UamsException
	{
		// Lookup errors reach the caller as UamsOperationException; only a query that returns no
		// rows gives UamsNotFoundException.
		Vector v = getSessionByAnyKey(getStmPool, sessionId);
		
		if (v.size() == 0)
		{
			throw new UamsNotFoundException("Not found session: "+sessionId);
		}

		// If several rows match one id, the first row the result set returns wins; a stored value
		// that is not a UamsSession fails here with ClassCastException.
		return (UamsSession)(v.elementAt(0));
	}
	
	/**
	 * Searches the session storage for the specified UID.
	 * 
	 * @param uid
	 * @return UamsEnumeration
	 * @throws UamsException
	 */
	public UamsEnumeration getSessionByUID(String uid) throws UamsException
	{
		// A user id with no sessions yields an empty enumeration, not an exception.
		return new UamsSerializableEnumeration(getSessionByAnyKey(getByUidStmPool, uid).elements());
	}
	

	
	//// 	HELPER METHODS
	
	protected Vector getSessionByAnyKey(PreparedStatementsPool psp, String key) throws UamsException
	{
		PreparedStatement st = null;
		ResultSet res = null;
		UamsSession sess = null;
		Vector v = new Vector();
		
		try
		{
			// Borrowed from the pool passed in, so one helper serves the session-id and user-id
			// queries alike.
			st = (PreparedStatement)psp.getIndividualResource();
			st.setString(1, key);
			res = st.executeQuery();
			while (res.next())
			{
				// Each row's value column is turned back into an object by UamsRdbmsHelper; the
				// cast to UamsSession is left to the callers.
				v.addElement(UamsRdbmsHelper.getObject(res, VALUE_COLUMN_NAME));
			}
			
			return v;
		}
		catch (Exception ex)
		{
			System.err.println("getSessionByAnyKey: key = "+key+"\nFailure: "+ex);
			ex.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, ex.getMessage());
		}
        finally
        {
            if (res != null)
            {
                // A failure to close is ignored so that the statement is still returned to the
                // pool below.
                try { res.close(); } catch (Exception ex) { }
            }
			if (st != null)
			{
				// The statement goes back to its pool, not closed, and only after its result set
				// has been closed.
				psp.releaseResource(st);
			}
        }
	}
}
