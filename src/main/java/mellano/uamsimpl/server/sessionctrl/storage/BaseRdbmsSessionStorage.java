/*
 * Stores serialized sessions in one database table, one row per session id, with user id, idle
 * time and expiration also kept in their own columns for searching. The SQL texts are built once
 * in static initializers from TABLE_FIELDS. Each operation takes a connection from a
 * JDBCConnectionPool, binds parameters in the column order those texts fix, and releases the
 * connection in finally. Lookups by sid or uid and filtered searches read the object column back
 * through UamsRdbmsHelper. Free-form filters are first translated to SQL by SQLFilterParser using
 * the name map.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.PermanentSessionStorage;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;
import mellano.uamsimpl.shared.utils.rdbms.UamsRdbmsHelper;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class BaseRdbmsSessionStorage implements PermanentSessionStorage {
	protected static final String PN_SESSION_STORAGE_DRIVER=
				"session.storage.rdbms.driver";
	protected static final String PN_SESSION_STORAGE_URL=
				"session.storage.rdbms.url";
	protected static final String PN_SESSION_STORAGE_USER=
				"session.storage.rdbms.user";
	protected static final String PN_SESSION_STORAGE_PASSWORD=
				"session.storage.rdbms.password";

	public static String PN_TRANSLATION_TABLE = "session.storage.rdbms.namemap";
	/**
	 * Entries are separated by ';', each given as filter name, column and type; they are read into
	 * the HashSymbolTable that drives filter translation.
	 */
	protected static String DEFAULT_TRANSLATION_TABLE =
			"sid:UAMS_SID:string;"  + "uid:UAMS_UID:string;" +
															"idle:IDLE:long;" + "expiration:EXPR:long";
	/**
	 * Upper bound on the number of sessions returned for one user id.
	 */
	protected static int MAX_USER_SESS_NUM=1000;
	protected static String TABLE_NAME="UAMS_SESSION";
	protected static String SID_COLUMN_NAME="UAMS_SID";
	protected static String UID_COLUMN_NAME="UAMS_UID";
	protected static String IDLE_COLUMN_NAME="IDLE";
	protected static String EPRIRATION_COLUMN_NAME="EXPR";
	protected static String VALUE_COLUMN_NAME="SESSION_OBJ";
	/**
	 * This column order fixes the parameter positions used by the insert and update binders. The
	 * static blocks below read this array, so it must stay declared above them.
	 */
	protected static String[] TABLE_FIELDS={SID_COLUMN_NAME,UID_COLUMN_NAME,
											IDLE_COLUMN_NAME,EPRIRATION_COLUMN_NAME,VALUE_COLUMN_NAME};
	protected static String addStm=null;
	static {
		// Produces "insert into UAMS_SESSION(UAMS_SID,UAMS_UID,IDLE,EXPR,SESSION_OBJ) values
		// (?,?,?,?,?)": one placeholder per field, with the last one written without a trailing
		// comma.
		StringBuffer stm=new StringBuffer().append("insert into ").append(TABLE_NAME);
		stm.append('(');
		int len=TABLE_FIELDS.length-1;
		for(int i=0;i<len;i++)
			stm.append(TABLE_FIELDS[i]).append(',');
		stm.append(TABLE_FIELDS[len]).append(") values (");
		for(int i=0;i<len;i++)
			stm.append("?,");
		stm.append("?)");
		addStm=stm.toString();
	}

	protected static String updateStm=null;
	protected static String updateBySidStm=null;
	static {
		StringBuffer stm=new StringBuffer().append("update ").
															append(TABLE_NAME).append(" set ");
		int len=TABLE_FIELDS.length-1;
		// Starts at 1 to keep the sid out of the set list, giving "update UAMS_SESSION set
		// UAMS_UID = ?,IDLE = ?,EXPR = ?,SESSION_OBJ = ? where ".
		for(int i=1;i<len;i++)
			stm.append(TABLE_FIELDS[i]).append(" = ?,");
		stm.append(TABLE_FIELDS[len]).append(" = ? where ");
		updateStm=stm.toString();
		// The sid becomes parameter 5, after the four set values.
		updateBySidStm=updateStm+SID_COLUMN_NAME+" = ?";
	}

	/**
	 * Produces "delete from UAMS_SESSION where UAMS_SID = ?".
	 */
	protected static String deleteStm=new StringBuffer().
			append("delete from ").append(TABLE_NAME).append(" where ").
													append(SID_COLUMN_NAME).append(" = ?").toString();;

	/**
	 * Set up by the constructor; every operation borrows and releases connections from this pool.
	 */
	protected JDBCConnectionPool connectionsPool=null;
	protected SQLFilterParser sqlFilterParser=null;
	protected SymbolTable symTable = null;

	/**
	 * Produces the prefix "select SESSION_OBJ from UAMS_SESSION where "; callers append the
	 * condition.
	 */
	protected static String arbitrarySearchStm=new StringBuffer().
	  append("select ").append(VALUE_COLUMN_NAME).append(" from ").append(TABLE_NAME).
																												append(" where ").toString();

	protected static String POOL_PROPS_EXT=".session";
	public BaseRdbmsSessionStorage() throws UamsException {
		try {
			// Loads the JDBC driver class named by the property; any failure is rethrown as a
			// UamsException.
			Class.forName(UamsSystem.getProperty(PN_SESSION_STORAGE_DRIVER,""));
		} catch (Exception ex) {
			System.err.println("RdbmsSessionStorage: "+ex);
			throw new UamsException(ex.toString());
		}
		String table = UamsSystem.getProperty(PN_TRANSLATION_TABLE,
																				DEFAULT_TRANSLATION_TABLE);
		symTable = new HashSymbolTable(table);
		sqlFilterParser=new SQLFilterParser(symTable);
		connectionsPool=new JDBCConnectionPool();
		Properties props =getInitProperties();
		// The pool gets url, user, password and a test table, plus optional limits from
		// updateForType.
		connectionsPool.init(props);
	}

	protected Object m_secret = null;

	protected Properties getInitProperties() {
		Properties props = new Properties();
		props.put("url", UamsSystem.getProperty(PN_SESSION_STORAGE_URL, ""));
		props.put("user", UamsSystem.getProperty(
				PN_SESSION_STORAGE_USER, ""));
		String password = UamsSystem.getProperty(PN_SESSION_STORAGE_PASSWORD, "");
		props.put("password", password);
		props.put("testTable", TABLE_NAME);
		return updateForType(props, null);
	}

	protected Properties updateForType(Properties props,String type) {
		// With type null the suffix is ".session", so "connection.pool.resource.limit.session" is
		// read. Type "X" gives ".sessionX", with no separator. Only keys that are set are copied,
		// under their unsuffixed names.
		String ext=POOL_PROPS_EXT+(type==null ? "" : type);
		String limStr=UamsSystem.getProperty(
																	"connection.pool.resource.limit"+ext,null);
		if(limStr!=null)
			props.put("connection.pool.resource.limit",limStr);

		String freeStr=UamsSystem.getProperty(
															"connection.pool.granted.free"+ext,null);
		if(freeStr!=null)
			props.put("connection.pool.granted.free",freeStr);
		return props;
	}

	/**
	 * Binds in addStm's order: sid, user, idle, expiration, then the session object at position 5.
	 */
	protected void execAddPreparedStm(PreparedStatement stm,UamsSession session) throws Exception{
		stm.setString(1,session.getName());
		stm.setString(2,session.getUserName());
		stm.setLong(3,session.getIdleTime());
		stm.setLong(4,session.getExpiration());
		UamsRdbmsHelper.setObject(stm,5,session);
		stm.executeUpdate();
	}

	public void addSession(UamsSession session) throws UamsException {
		Connection conn=null;
		PreparedStatement stm=null;
		try{
			conn=(Connection)connectionsPool.getIndividualResource();
			stm=conn.prepareStatement(addStm);
			execAddPreparedStm(stm,session);
		}catch(Exception e){
			System.err.println("addSession:"+e);
			e.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,e.getMessage());
		} finally{
			// stm is null if taking the connection or preparing the statement failed; the empty
			// catch absorbs that, and the connection is still released.
			try{stm.close();}catch(Exception e){}
			if(conn!=null)
				connectionsPool.releaseResource(conn);
		}
	}

	public UamsSession getSession(String sid) throws UamsException {
		// Asks for at most one row; no row means UamsNotFoundException.
		UamsEnumeration enumer=getSessionsByColumn(SID_COLUMN_NAME,sid,1);
		if(enumer.hasMore())
			return (UamsSession)enumer.next();
		throw new UamsNotFoundException("Not found session: "+sid);
	}

	public UamsEnumeration getSessionByUID(String uid) throws UamsException {
		return getSessionsByColumn(UID_COLUMN_NAME,uid,MAX_USER_SESS_NUM);
	}

	private UamsEnumeration getSessionsByColumn(String column,String value,int maxCount) throws UamsException {
		Connection conn=null;
		PreparedStatement stm=null;
		ResultSet rs=null;
		Vector vec=null;
		try{
			conn=(Connection)connectionsPool.getIndividualResource();
			// The column name is concatenated into the SQL, while the value is bound as a
			// parameter.
			stm=conn.prepareStatement(arbitrarySearchStm+column+" = ?");
			stm.setString(1,value);
			rs=stm.executeQuery();
			vec=new Vector();
			int count=0;
			// Collects at most maxCount deserialized objects; a maxCount of 0 or less yields an
			// empty enumeration.
			while(rs.next() && count<maxCount){
				vec.addElement(UamsRdbmsHelper.getObject(rs,1));
				count++;
			}
		}catch(Exception e){
			// Any failure, including deserialization in getObject, becomes a JDBC_ERROR, so vec is
			// always non-null at the return.
			throw new UamsOperationException(UamsOperationException.JDBC_ERROR,
																	UamsException.getNestedMessage(e));
		} finally{
			if(stm!=null){
				try{stm.close();}catch(Exception e){}
			}
			if(rs!=null){
				try{rs.close();}catch(Exception e){}
			}
			if(conn!=null)
				connectionsPool.releaseResource(conn);
		}
		return new UamsSerializableEnumeration(vec.elements());
	}

	/**
	 * Positions 1–4 fill the set list and 5 the sid in the where clause; zero updated rows means
	 * no row has that sid.
	 */
	protected void execSetPreparedStm(PreparedStatement stm,UamsSession session) throws Exception{
		stm.setString(1,session.getUserName());
		stm.setLong(2,session.getIdleTime());
		stm.setLong(3,session.getExpiration());
		UamsRdbmsHelper.setObject(stm,4,session);
		stm.setString(5,session.getName());
		int count=stm.executeUpdate();
		if(count==0)
			throw new UamsNotFoundException("Session "+session.getName()+" was not found");
	}

	public void setSession(UamsSession session) throws UamsException {
		Connection conn=null;
		PreparedStatement stm=null;
		try{
			conn=(Connection)connectionsPool.getIndividualResource();
			stm=conn.prepareStatement(updateBySidStm);
			execSetPreparedStm(stm,session);
		}catch(UamsNotFoundException unf){
			throw unf;  // Has already a proper message
		} catch(Exception e){
			System.err.println("setSession: "+e);
			e.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,e.getMessage());
		} finally{
			try{stm.close();}catch(Exception e){}
			if(conn!=null)
				connectionsPool.releaseResource(conn);
		}
	}

	public boolean setSession(UamsSession session,String condition) throws UamsException {
		// The condition text goes in verbatim: "idle > 5000" gives "...where UAMS_SID = ? AND
		// (idle > 5000)". Binding matches execSetPreparedStm, but zero updated rows returns false
		// instead of throwing.
		String stmBase=updateBySidStm+" AND ("+condition+')';
		Connection conn=null;
		PreparedStatement stm=null;
		int count=0;
		boolean result=false;
		try{
			conn=(Connection)connectionsPool.getIndividualResource();
			stm=conn.prepareStatement(stmBase);
			stm.setString(1,session.getUserName());
			stm.setLong(2,session.getIdleTime());
			stm.setLong(3,session.getExpiration());
			UamsRdbmsHelper.setObject(stm,4,session);
			stm.setString(5,session.getName());
			count=stm.executeUpdate();
			// true as soon as any row matched both the sid and the condition.
			if(count>0)
				result=true;
		}catch(Exception e){
			System.err.println("setSession("+condition+"): "+e);
			e.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,e.getMessage());
		} finally{
			try{stm.close();}catch(Exception e){}
			if(conn!=null)
				connectionsPool.releaseResource(conn);
		}
		return result;
	}

	public void removeSession(UamsSession session) throws UamsException {
		removeSession(session.getName());
	}

	protected void execRemPreparedStm(PreparedStatement stm,String sid) throws Exception{
		stm.setString(1,sid);
		// The update count is ignored, so removing an unknown sid succeeds quietly.
		stm.executeUpdate();
	}

	public void removeSession(String sid) throws UamsException {
		Connection conn=null;
		PreparedStatement stm=null;
		int count=0;
		try{
			conn=(Connection)connectionsPool.getIndividualResource();
			stm=conn.prepareStatement(deleteStm);
			execRemPreparedStm(stm,sid);
		}catch(Exception e){
			System.err.println("removeSession:"+e);
			e.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,e.getMessage());
		} finally{
			try{stm.close();}catch(Exception e){}
			if(conn!=null)
				connectionsPool.releaseResource(conn);
		}
	}

	public void resetIdleTime(String sid) throws UamsException {
		// Read and write are separate calls, each taking its own pooled connection.
		UamsSession session=getSession(sid);
		session.resetIdleTime();
		setSession(session);
	}

	public void resetIdleTime(UamsSession session) throws UamsException {
		session.resetIdleTime();
		setSession(session);
	}

	public UamsEnumeration getSessions(String filter,int maxCount) throws UamsException {
		Connection conn=null;
		// The filter is wrapped in parentheses, converted to SQL through the symbol table, and
		// appended to the select prefix. Since the converted text is part of the SQL itself, a
		// plain Statement with no parameters runs it.
		String fltCond=sqlFilterParser.convert("( "+filter+" )");
		String stmString=arbitrarySearchStm+fltCond;
		Statement stm=null;
		ResultSet rs=null;
		UamsSession ses=null;
		Vector vec=null;
		try{
			conn=(Connection)connectionsPool.getIndividualResource();
			stm=conn.createStatement();
			rs=stm.executeQuery(stmString);
			vec=new Vector();
			int count=0;
			// Same maxCount cap as getSessionsByColumn.
			while(rs.next() && count<maxCount){
				vec.addElement(UamsRdbmsHelper.getObject(rs,1));
				count++;
			}
		}catch(Exception e){
			throw new UamsOperationException(UamsOperationException.JDBC_ERROR,
																	UamsException.getNestedMessage(e));
		} finally{
			if(stm!=null){
				try{stm.close();}catch(Exception e){}
			}
			if(rs!=null){
				try{rs.close();}catch(Exception e){}
			}
			if(conn!=null)
				connectionsPool.releaseResource(conn);
		}
		return new UamsSerializableEnumeration(vec.elements());
	}

	/**
	 * Uses Java object serialization; the stream is closed before toByteArray so all written bytes
	 * are flushed, and any failure becomes an Error.
	 */
	protected byte[] toByteArray(Serializable ser){
		byte[] arr=null;
		ByteArrayOutputStream out=null;
		ObjectOutputStream os=null;
		try{
			out=new ByteArrayOutputStream();
			os=new ObjectOutputStream(out);
			os.writeObject(ser);
			os.close();
			arr=out.toByteArray();
		}catch(Exception e){
			System.out.println("toByteArray: totally unexpected: "+e);
			e.printStackTrace();
			throw new Error(e.toString());
		}
		return arr;
	}
}
