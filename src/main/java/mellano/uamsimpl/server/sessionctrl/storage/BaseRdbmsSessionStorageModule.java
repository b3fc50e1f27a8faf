/*
 * Stores user sessions in one relational table through a JDBC connection pool and offers add,
 * update, delete, lookup, listing and idle-reset operations as a session storage service. init
 * must run before the service is used: it looks up the pool and the session factory by their
 * configured names, reads the factory's idle timeout, builds the filter symbol table and composes
 * every SQL string from the table and column name fields. The inner service class reads these
 * outer fields on each call, borrows a connection for each operation and returns it in a finally
 * block. Scalar session data goes into ordinary columns, while the whole session object is written
 * to and read from a value column through UamsRdbmsHelper. Reads rebuild sessions through the
 * session factory.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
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
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsimpl.server.sessionctrl.UamsSessionFactory;
import mellano.uamsimpl.server.sessionctrl.UpdateableIdleSessionSpec;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.rdbms.UamsRdbmsHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
  * This class is the prototype for an rdbms storage module.
  * Provided facilities required for storage that is implemented primarily
  * via JDBC
  */

public class BaseRdbmsSessionStorageModule extends UamsAbstractModule
{
	/**
	 * Configuration keys read by init: the names of the pool and the session factory, which are
	 * looked up in the management context, an optional override of the table name, and an integer
	 * passed to UamsRdbmsHelper.updateObject when the session object is written.
	 */
	public static final String PN_JDBC_POOL = "jdbc.pool";
	public static final String PN_SESSION_FACTORY_SERVICE = "session.factory";
	public static final String PN_SESSIONS_TABLE_NAME = "sessions.table.name";
	public static final String PN_SERDATA_TYPE = "serdata.type";
	
	protected long idleTimeout = -1; // idle timeout of the session factory, used when resetting idle time
	
	/**
	 * margin in milliseconds subtracted from the idle timeout when
	 * resetting session idle time; only sessions whose last activity
	 * lies within (idle timeout - margin) are updated.
	 */
	protected final static long ENSURE_UPDATE = 1000;
	
	/**
	 * Names used to compose every statement in init; of these only TABLE_NAME can be replaced from
	 * configuration. The column names are also used in DEFAULT_TRANSLATION_TABLE, which is
	 * initialised after them and so sees these values.
	 */
	protected String 
		        	TABLE_NAME 					= "UAMS_SESSION",
						SID_COLUMN_NAME 		= "UAMS_SID",
						UID_COLUMN_NAME			= "UAMS_UID",
						IDLE_COLUMN_NAME 		= "IDLE",
						EXPIRATION_COLUMN_NAME 	= "EXPIRATION",
						CLIENT_HOST_COLUMN_NAME = "CLIENT_HOST",
						ACCESS_HOST_COLUMN_NAME = "ACCESS_HOST",
						VALUE_COLUMN_NAME		= "SESSION_OBJ";
	
	/**
	 * translation table parameter name
	 * entries hold alias, column name and type
	 * separated by :-sign
	 */
	public static final String PN_TRANSLATION_TABLE		= "translation.table";
	/**
	 * default translation table entries for fields in this purpose
	 * is not neccesary to make aliases for internal field names,
	 * but this way we can make the UamsSessions properties public.
	 */
	protected String DEFAULT_TRANSLATION_TABLE =
		"sid"        		+":"	+ SID_COLUMN_NAME 			+":string;"+
		"uid"        		+":"	+ UID_COLUMN_NAME			+":string;"+
		"idle" 			+":"	+ IDLE_COLUMN_NAME 		+":long;"+
		"expiration"  		+":"	+ EXPIRATION_COLUMN_NAME	+":long;"+
		"clientHost"  		+":"	+ CLIENT_HOST_COLUMN_NAME	+":string;"+
		"accessHost"  		+":"	+ ACCESS_HOST_COLUMN_NAME	+":string";


	/**
	 * SQL strings composed once in init and null before it; getObjectsStm and getNamesStm carry no
	 * where clause, so getObject and createPreparedStmt can append one.
	 */
	protected String addStm 		= null,
						  updateStm 		= null,
						  deleteStm 		= null,
						  resetIdleStm 	= null,
						  getNamesStm   	= null,
						  getObjectsStm 	= null;

	protected JDBCObjectPool				pool			=null;
	protected UamsSessionFactory	sessionFactory	=null;
	
	/**
	 * createService runs during construction, before any subclass field initialisers and before
	 * init, so an override must not rely on either. The returned service reads pool and the
	 * statement strings only when its methods are called.
	 */
	protected UamsService 	service = createService();

	/**
	 * Built in init from the translation table; createPreparedStmt gives it to SQLFilterParser so
	 * that filters can use aliases instead of column names.
	 */
	protected SymbolTable 	symTable = null;
		
	/**
	 * Read in init with default 0 and passed unchanged to UamsRdbmsHelper.updateObject whenever
	 * the session object column is written.
	 */
	protected int m_serdata_type = -1;  

	// *************************************************************************
	// UamsModule API
	// *************************************************************************
	
	public UamsModuleDescriptor introduce() {
		return null;
	}

	/**
	 * Both the pool and the session factory are required. A missing name raises
	 * UamsConfigurationException and a name the context cannot resolve raises
	 * UamsOperationException; either stops init, leaving the statement strings null.
	 */
	public void init(UamsModuleManagmentContext managmentContext, UamsConfigProperties cfgProperties) throws UamsOperationException {
		String jdbcPoolName=cfgProperties.getString(PN_JDBC_POOL, null);
		
		if (jdbcPoolName==null) {
			throw new UamsConfigurationException("not configured: "+PN_JDBC_POOL);
		}
			// The lookup result is cast without a check, so a name bound to another kind of object
			// fails with ClassCastException rather than a Uams exception.
			pool = (JDBCObjectPool) managmentContext.lookup(jdbcPoolName);
		
		if (pool==null) {
			throw new UamsOperationException("jdbc pool not found: "+jdbcPoolName);
		}
			
		String sessionFactoryName = cfgProperties.getString(PN_SESSION_FACTORY_SERVICE, null);
		if (sessionFactoryName==null) {
			throw new UamsConfigurationException("not configured: "+PN_SESSION_FACTORY_SERVICE);
		}
		sessionFactory = (UamsSessionFactory) managmentContext.lookup(sessionFactoryName);
		if (sessionFactory== null) {
			throw new UamsOperationException("session factory not found: "+sessionFactoryName);
		}
		
		// Read once here, so later changes to the factory's timeout are not seen;
		// runResetIdlePrepStatement uses it to compute the idle cutoff.
		idleTimeout = sessionFactory.getIdleTimeout();
		
		// Without a configured value the default is used; entries are alias:column:type joined by
		// semicolons, as in sid:UAMS_SID:string.
		String translationTable = cfgProperties.getString(PN_TRANSLATION_TABLE, DEFAULT_TRANSLATION_TABLE);
		
		symTable = new HashSymbolTable(translationTable);

		// TABLE_NAME must be set before the statements below are composed. The insert names no
		// columns, so its six parameters and two nulls land in the table's columns by position,
		// and the table must list sid, uid, idle, expiration, client host and access host first.
		TABLE_NAME	=cfgProperties.getString(PN_SESSIONS_TABLE_NAME, TABLE_NAME);
			
		// initialize statements
		//
		addStm = new StringBuffer("insert into ")
						.append(TABLE_NAME)
						.append(" values ( ?, ?, ?, ?, ?, ?, null, null)")
						.toString();
					
		// Parameter order here (uid, idle, expiration, client host, access host, then sid in the
		// where clause) must match the binding in runUpdatePrepStatement.
		updateStm = new StringBuffer("update ")
						.append(TABLE_NAME)
						.append(" set ")
						.append(UID_COLUMN_NAME)
						.append("=?, ")
						.append(IDLE_COLUMN_NAME)
						.append("=?, ")
						.append(EXPIRATION_COLUMN_NAME)
						.append("=?, ")
						.append(CLIENT_HOST_COLUMN_NAME)
						.append("=?, ")
						.append(ACCESS_HOST_COLUMN_NAME)
						.append("=? ")
						.append(" where ")
						.append(SID_COLUMN_NAME)
						.append("=?")
						.toString();

		deleteStm = new StringBuffer("delete from ")
						.append(TABLE_NAME)
						.append(" where ")
						.append(SID_COLUMN_NAME)
						.append(" = ?")
						.toString();

		// The extra IDLE > ? condition leaves rows whose stored last-activity time is already
		// older than the cutoff untouched; the caller treats zero updated rows as not found.
		resetIdleStm = new StringBuffer("update ")
						.append(TABLE_NAME)
						.append(" set ")
						.append(IDLE_COLUMN_NAME)
						.append(" = ?")
						.append(" where ")
						.append(SID_COLUMN_NAME)
						.append(" = ?")
						.append(" and ")
						.append(IDLE_COLUMN_NAME)
						.append(" > ?")
						.toString();
					
		// The value column comes first and IDLE second because retrieveFromResSet reads them by
		// positions 1 and 2.
		getObjectsStm = new StringBuffer("select ")
						.append(VALUE_COLUMN_NAME)
						.append(", ")
						.append(IDLE_COLUMN_NAME)
						.append(" from ")
						.append(TABLE_NAME)
						.toString();
					
		// Only the sid column is selected; getNames reads it as column 1.
		getNamesStm = new StringBuffer()
						.append("select ")
						.append(SID_COLUMN_NAME)
						.append(" from ")
						.append(TABLE_NAME)
						.toString();
		
		m_serdata_type = cfgProperties.getInt(PN_SERDATA_TYPE, 0); 
	}
	/**
	 * Only drops references. After this getService returns null, and calls on a service already
	 * handed out fail with UamsOperationException because no pool is left.
	 */
	public void terminate() throws UamsOperationException {
		pool=null;
		sessionFactory=null;
		service=null;
	}

	// *************************************************************************
	// UamsService API
	// *************************************************************************
	
	public UamsService getService() {
		return service;
	}

	// *************************************************************************
	// UamsModule API
	// *************************************************************************
	
	/**
	 * creates the exported storage service; override to provide
	 * a different one
	 */
	 protected UamsService createService() {
		 return new SinglePoolSessionStorage();
	 }
	

	 
	  
	/**
	 * This class performs basic uams session storage operations
	 * during operations it uses the configured ConnectionPool.
	 */
	protected class SinglePoolSessionStorage implements UamsSessionStorageService{

		// *************************************************************************
		/**
		 * storage service functionality
		 */  
		public void addObject(Object sessionID, UamsObject object) throws UamsDuplicationException, UamsVerificationException, UamsNotActiveException, UamsException 
		{
			// Inserts the session row and then writes the serialized session into the value column
			// in one transaction, so a failure in either step rolls back both. The sessionID
			// argument is not used; the row key is the session's own name.
			java.sql.Connection conn = null;
			PreparedStatement stm = null;
			UamsSession uSession = (UamsSession)object;
			boolean oldAcmt = false;
			try {

				conn = (java.sql.Connection) pool.getIndividualResource();
				oldAcmt = conn.getAutoCommit();
				// Auto-commit is switched off so that the insert and the value write commit
				// together; the previous setting is restored in finally before the connection goes
				// back to the pool.
				conn.setAutoCommit(false);

				stm = conn.prepareStatement(addStm);
				this.runAddPreparedStatement(stm, uSession);
				UamsRdbmsHelper.updateObject(
					conn, TABLE_NAME, SID_COLUMN_NAME, uSession.getName(),	VALUE_COLUMN_NAME, uSession, m_serdata_type );
			conn.commit();

			} catch(java.sql.SQLException e) {
				try {
					if (conn!=null) conn.rollback();
				} catch(java.sql.SQLException e2) {
					DebugLog.log("N/A","Failed to rollback : "+e2.toString());
				}
				String msg =UamsException.getNestedMessage(null,e);
				// A driver error code equal to the pool's duplicate-key code, as when a row with
				// this session name already exists, becomes UamsDuplicationException; any other
				// SQL error becomes a JDBC_ERROR operation exception.
				if (e.getErrorCode()== pool.getKeyDuplicationCode())
					throw new UamsDuplicationException(msg);
				else	
					throw new UamsOperationException(UamsOperationException.JDBC_ERROR,msg);
			} catch(Exception e) {
				DebugLog.log("N/A",e);
				try {
					if (conn!=null) conn.rollback();
				} catch(java.sql.SQLException e2) {
					DebugLog.log("N/A","Failed to rollback : "+e2.toString());
				}
				// Uams exceptions, including ones raised by the value write, keep their type after
				// the rollback; anything else is wrapped.
				if (e instanceof UamsException) {
					throw (UamsException)e;
				}
				else // default
					throw new UamsOperationException(UamsOperationException.JDBC_ERROR,UamsException.getNestedMessage(e));
			} finally {
				// stm is null when getting or preparing the connection failed; the resulting
				// NullPointerException is swallowed by the empty catch.
				try { stm.close();} catch(Exception e){}
				if (conn!=null) {
					try { conn.setAutoCommit(oldAcmt);} catch(Exception e){}
					pool.releaseResource(conn);
				}
			}
		}
		// *************************************************************************
		/**
		 * run actual insert
		 */
		protected void runAddPreparedStatement(PreparedStatement stm,UamsSession uSession) throws java.sql.SQLException, UamsOperationException 
		{
			stm.setString(1,uSession.getName());					//UAMS_SID	
			stm.setString(2,uSession.getUserName());			//UAMS_UID			
			// IDLE holds the current time minus the session's idle time, a timestamp that
			// resetIdleTime later overwrites with the current time: with now at 10,000 ms and
			// getIdleTime() returning 3,000 the column gets 7,000.
			stm.setLong(3,System.currentTimeMillis()-uSession.getIdleTime());								//IDLE
			stm.setLong(4,uSession.getExpiration());			//EXPIRATION
			// Both host properties are cast to String, so a property of another type fails here
			// with ClassCastException.
			stm.setString(5,(String)uSession.getProperty("clientHost"));
			stm.setString(6,(String)uSession.getProperty("accessHost"));

			stm.executeUpdate();
		}

		// *************************************************************************
		public void removeObject(Object sessionID, String objectID) throws UamsNotFoundException, UamsNotActiveException, UamsException 
		{
			java.sql.Connection conn = null;
			PreparedStatement stm = null;
			boolean oldAcmt = false;
			// conErr starts true and is cleared on success or on a not-found result, so it reaches
			// the two-argument releaseResource as true only when some other exception escaped.
			boolean conErr		 = true;
			try {

				conn = (java.sql.Connection) pool.getIndividualResource();
				oldAcmt = conn.getAutoCommit();
				// The single delete needs no transaction, so auto-commit is forced on and restored
				// in finally.
				conn.setAutoCommit(true);

				stm = conn.prepareStatement(deleteStm);
				this.runRemovePreparedStatement(stm,objectID);
				
			conErr		 = false;
			} catch(UamsNotFoundException e) {
				conErr		 = false;
				throw e;
			} catch(Exception e) {
				DebugLog.log("N/A",e);
				throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(e));					
			} finally {
				try { if (stm!= null) stm.close();} catch(Exception e){}
				if (conn!=null) {
					try { conn.setAutoCommit(oldAcmt);} catch(Exception e){}
					pool.releaseResource(conn, conErr);
				}
			}
		}
		// *************************************************************************
		/**
		 * Run remove statement
		 */
		protected void runRemovePreparedStatement(PreparedStatement stm, String objectID) throws java.sql.SQLException, UamsNotFoundException, UamsOperationException 
		{
			stm.setString(1,objectID);
			int updated = stm.executeUpdate();
			// Zero deleted rows means no row had that sid; this becomes UamsNotFoundException
			// instead of a silent success.
			if (updated==0) {
				throw new UamsNotFoundException("Session "+objectID+" was not found");
			}
		}
		// *************************************************************************
		public UamsObject getObject(Object sessionID, String objectID) throws UamsNotFoundException, UamsNotActiveException, UamsException 
		{
		  Connection conn			=null;
		  PreparedStatement stm	=null;
		  ResultSet rs=null;
			UamsSession uSession	=null;
			// conError is passed to releaseResource and stays true only when the query or the
			// rebuilding of the session threw.
			boolean conError=true;

			// Composed on each call by appending a sid condition to getObjectsStm, which keeps the
			// value-then-IDLE column order that retrieveFromResSet needs.
			String query = new StringBuffer(getObjectsStm)
									.append(" where ")
									.append(SID_COLUMN_NAME)
									.append(" = ? ")
									.toString();
			
		  try {
			conn = (java.sql.Connection) pool.getIndividualResource();
		  stm = conn.prepareStatement(query);
		  stm.setString(1,objectID);
			rs = stm.executeQuery();
			// should be only 1 returned ;-)
			if (rs.next()) {
				// Only the first row is read; any further rows with the same sid are ignored.
				uSession = retrieveFromResSet(rs); 			
				conError=false;
			} else  {
				conError=false;
				throw new UamsNotFoundException("Session " + objectID + " was not found.");
			}

		  } catch(UamsNotFoundException e) {
		  		throw e;
		  } catch(Exception e) {
		  		// Other failures, including ones from retrieveFromResSet, are wrapped with only
		  		// the exception's toString text.
		  		throw new UamsOperationException(e.toString());
		  } finally {
			try {if (rs!=null) rs.close(); if (stm!=null) stm.close();}catch(Exception e){}
	 		if (conn!=null) pool.releaseResource(conn, conError);
		  }

			return uSession;
		}

		// *************************************************************************
		protected UamsSession retrieveFromResSet(ResultSet rs) throws UamsOperationException 
		{
			// Column 1 is deserialized through UamsRdbmsHelper.getObject and column 2 supplies the
			// stored IDLE value. Both go into an UpdateableIdleSessionSpec, and the result of the
			// factory's createInstance is returned rather than the deserialized object. A failed
			// cast of column 1 is not an SQLException and passes through unwrapped.
			UamsSession uSession 		= null;
			long idleTime						=-1,
					 expiration					=-1;
			try {

				uSession 	= (UamsSession)UamsRdbmsHelper.getObject(rs,1);
				idleTime	=rs.getLong(2);
			} catch(java.sql.SQLException e) {
				DebugLog.log("N/A",e);
				throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(e));
			}
			UpdateableIdleSessionSpec uStSpec = new UpdateableIdleSessionSpec(uSession, idleTime);
			
			return sessionFactory.createInstance(uStSpec);
		}
		// *************************************************************************
		public void setObject(Object sessionID, UamsObject object) throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException 
		{
			java.sql.Connection conn = null;
			PreparedStatement stm = null;
			// Updates the scalar columns and rewrites the serialized session in one transaction
			// keyed by the session's name; sessionID is not used.
			UamsSession uSession = (UamsSession)object;
			boolean oldAcmt = false;
			try {

				conn = (java.sql.Connection) pool.getIndividualResource();
				oldAcmt = conn.getAutoCommit();
				conn.setAutoCommit(false);

				stm = conn.prepareStatement(updateStm);
				this.runUpdatePrepStatement(stm, uSession);
				UamsRdbmsHelper.updateObject( conn,
						TABLE_NAME, SID_COLUMN_NAME, uSession.getName(), VALUE_COLUMN_NAME, uSession , m_serdata_type);
			conn.commit();

			} catch(UamsNotFoundException e) {
					// A not-found result is rethrown without the rollback used for other failures;
					// by then the zero-row update has changed nothing and the value write has not
					// run.
					throw e;
			} catch(Exception e) {
				DebugLog.log("N/A","Failed to set session : "+e);
				try {
					if (conn!=null) conn.rollback();
				} catch(java.sql.SQLException e2) {
					DebugLog.log("N/A","Failed to rollback : "+e2);
				}
				throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(e));
			}
			finally {
				try { if (stm!= null) stm.close();}catch(Exception e){}
				if (conn!=null) {
					try {conn.setAutoCommit(oldAcmt);}catch(Exception e){}
					pool.releaseResource(conn);
				}
			}
		
		}
		// *************************************************************************
			/**
			 * Fills and runs the update statement with parameters in order:
			 * [uid,idletime,exp,clientHost,accessHost,sid]
			 */
		protected void runUpdatePrepStatement(PreparedStatement stm, UamsSession uSession) throws UamsNotFoundException, UamsOperationException 
		{
			// Any failure while binding or executing becomes UamsOperationException, so
			// UamsNotFoundException comes only from the row-count check below.
			int count=0;
			try {
				stm.setString(1,uSession.getUserName());
				// Same last-activity derivation as the insert: the current time minus
				// getIdleTime().
				stm.setLong(2,System.currentTimeMillis()-uSession.getIdleTime());
				stm.setLong(3,uSession.getExpiration());
				stm.setString(4,(String)uSession.getProperty("clientHost"));
				stm.setString(5,(String)uSession.getProperty("accessHost"));
				stm.setString(6,uSession.getName());
			count = stm.executeUpdate();
			} catch(Exception e) {
				DebugLog.log("N/A",e);
				throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage("Failed to update session : ",e));
			}
			if (count==0){
				throw new UamsNotFoundException("Session "+uSession.getName()+" was not found");
			}
		}


		// *************************************************************************
		/**
		 * Returns new PreparedStatement with base statement and according to filter.
		 * uses SQLFilterParser instance with default SymbolTable.
		 * @param conn Connection on which to create statment
		 * @param baseStmString - base statement. can be "select [...]", without "where"
		 * @param filter - filter to use
		 */
		protected java.sql.PreparedStatement createPreparedStmt(Connection conn, String baseStmString, String filter) 
				throws SQLException, UamsIllegalArgumentException 
		{

			// SQLFilterParser fills paramList with one value per placeholder of the where clause,
			// in order; they are bound below at positions i+1.
			ArrayList paramList = new ArrayList();
			java.sql.PreparedStatement retVal=null;
			String actualStmString= baseStmString;
			String whereString = null;

			// Get SQL statement & elements from filter
			if (filter!=null && !filter.trim().equals(""))
			{
				// A null or blank filter leaves the base statement unchanged. Otherwise the filter
				// is translated through symTable; if the parser returns null, the statement also
				// stays unfiltered and no parameters are bound.
				whereString =  new SQLFilterParser(symTable).convertToPreparedStmt(filter, paramList);
				
				if (whereString!=null)
					actualStmString = new StringBuffer(actualStmString)
																.append(" where ")
																.append(whereString)
																.toString();
			}

			// create statement
			retVal = conn.prepareStatement(actualStmString);

			if (whereString!=null) {
				Object[] params = paramList.toArray();
				// put parameters in order
				for(int i=0;i<params.length; i++)
				{	
					// Each value is bound with the setter for its wrapper type. A Character is
					// bound as its numeric code through setInt, and values of any other type are
					// not bound.
					if (params[i] instanceof String)
						retVal.setString(i+1,(String)params[i]);
					else if (params[i] instanceof Integer)
						retVal.setInt(i+1,((Integer)params[i]).intValue());
					else if (params[i] instanceof Short)
						retVal.setShort(i+1,((Short)params[i]).shortValue());
					else if (params[i] instanceof Long)
						retVal.setLong(i+1,((Long)params[i]).longValue());
					else if (params[i] instanceof Boolean)
						retVal.setBoolean(i+1,((Boolean)params[i]).booleanValue());
					else if (params[i] instanceof Double)
						retVal.setDouble(i+1,((Double)params[i]).doubleValue());
					else if (params[i] instanceof Float)
						retVal.setFloat(i+1,((Float)params[i]).floatValue());
					else if (params[i] instanceof Byte)
						retVal.setByte(i+1,((Byte)params[i]).byteValue());
					else if (params[i] instanceof Character)
						retVal.setInt(i+1,((Character)params[i]).charValue());
				}

			}
			return retVal;
		}
		// *************************************************************************
		public UamsEnumeration getObjects(Object sessionID, String filter, long max) throws UamsNotActiveException, UamsException 
		{
			// A max of zero or less means no limit.
			if (max<=0)
				max = Long.MAX_VALUE;
			
			java.sql.Connection conn = null;
			PreparedStatement stm = null;
			ResultSet rs=null;
			java.util.Vector queryRS 	= new Vector();

			try {
				conn = (java.sql.Connection) pool.getIndividualResource();
				stm = createPreparedStmt(conn, getObjectsStm, filter);
				
				rs = stm.executeQuery();
				int counter=0;
				// rs.next() is evaluated before the counter check: with max 2 and five rows the
				// loop adds rows 1 and 2, advances to row 3, finds 2 < 2 false and stops without
				// reading it.
				while (rs.next() && counter++ < max ) {
					try {
						queryRS.addElement( 
						retrieveFromResSet( rs ) ) ;
					} catch(Exception e) {
						// A row that cannot be rebuilt is printed to standard output and skipped,
						// so the result can hold fewer elements than matching rows, and skipped
						// rows still count toward max.
						System.out.println(UamsException.getNestedMessage("----------------\nNon-lethal failure to retrieve single object:: ",e));											
					e.printStackTrace();
						System.out.println("----continuing----");
					}
				}

			} catch(Exception e) {
					DebugLog.log("N/A",e);
					throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage("Failed to get sessions : ",e));
			}
			finally {
				try { 
					if (rs != null)
						rs.close();
					if (stm != null )
						stm.close();
				} catch(Exception e){}
				
				if (conn!=null) 
					pool.releaseResource(conn);
			}

			// All rows are collected before the connection is released, so the returned
			// enumeration does not depend on the result set.
			return new UamsSerializableEnumeration( queryRS.elements() );
		}

		// *************************************************************************
		public UamsEnumeration getNames(Object sessionID, String filter, long max)	throws UamsNotActiveException, UamsException 
		{
			// Same filter, limit and loop behaviour as getObjects, but only sid strings are
			// collected and no row is skipped: a failure reading any row aborts the whole call.
			if (max<=0)
				max = Long.MAX_VALUE;
			
			java.sql.Connection conn = null;
			PreparedStatement stm = null;
			ResultSet rs=null;
			java.util.Vector queryRS 	= new Vector();

			try {
				conn = (java.sql.Connection) pool.getIndividualResource();
				stm = createPreparedStmt(conn, getNamesStm, filter);
				
				rs = stm.executeQuery();
				int counter=0;
				while (rs.next() && counter++ < max ) {

					queryRS.addElement(rs.getString(1));
				}

			} catch(Exception e) {
				DebugLog.log("N/A",e);
				throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage("Failed to get sessions names : ",e));
			}
			finally {
				try { 
					if (rs != null)
						rs.close();
					if (stm != null )
						stm.close();
				} catch(Exception e){}
				
				if (conn!=null) 
					pool.releaseResource(conn);
			}
			return new UamsVectorEnumeration(queryRS);
		}

		public void resetIdleTime(Object sessionID, String objectID) throws UamsException 
		{
			// Runs one auto-committed update that sets IDLE to the current time for the named
			// session, but only if that session has not already passed the idle cutoff; sessionID
			// is not used.
			java.sql.Connection conn = null;
			PreparedStatement stm = null;
			boolean oldAcmt = false;
			try {

				conn = (java.sql.Connection) pool.getIndividualResource();
				oldAcmt = conn.getAutoCommit();
				conn.setAutoCommit(true);

				stm = conn.prepareStatement(resetIdleStm);
				this.runResetIdlePrepStatement(stm, objectID);

			}catch(UamsException e) {
				// UamsNotFoundException from the row-count check, like any other Uams exception,
				// passes through unchanged.
				throw e;
			} catch(Exception e) {
				DebugLog.log("N/A",e);
				throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage("Failed to reset idle : ",e));
			}
			finally {
				try { if (stm!= null) stm.close();}catch(Exception e){}
				if (conn!=null) {
					try {conn.setAutoCommit(oldAcmt);}catch(Exception e){}
					pool.releaseResource(conn);
				}
			}
		}
		
		protected void runResetIdlePrepStatement(PreparedStatement stm, String objectID) 	throws UamsNotFoundException, UamsOperationException 
		{
			int count = 0;
			try {
				// only sessions that have not gone idle (less the ENSURE_UPDATE margin) are updated
				long nowMs = System.currentTimeMillis(); 
				stm.setLong(1, nowMs);
				stm.setString(2, objectID);
				// The cutoff is now minus idleTimeout plus ENSURE_UPDATE. With idleTimeout 60,000
				// and now 100,000 the cutoff is 41,000, so a session last active at 45,000 gets
				// IDLE 100,000, while one at 40,000 is left as it is.
				stm.setLong(3, nowMs-idleTimeout+ ENSURE_UPDATE);
				
				count =stm.executeUpdate();
			} catch(Exception e) {
				DebugLog.log("N/A",e);
				throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage("Failed to update session : ",e));
			}
			// Zero rows covers both an unknown sid and a session past the cutoff; both are
			// reported as not found.
			if (count==0){
				throw new UamsNotFoundException("Session "+objectID+" was not found");
			}
		}
	}
}
