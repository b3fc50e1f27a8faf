/*
 * Stores sessions in a database table and gives each storage operation its own pool of prepared
 * statements. init first lets the base module set up. It then builds five pools, with connection
 * settings from getPropsForType and SQL that is either inherited (insert, update) or assembled
 * here from the inherited table and column names (delete, idle reset, select). The inner
 * MultiPoolSessionStorage, returned by createService, borrows a statement from the matching pool
 * for each call and hands it back in a finally block. Storage calls therefore need init to have
 * run and terminate not yet to have cleared the pools.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.utils.PreparedStatementsPool;
import mellano.uamsimpl.shared.utils.rdbms.UamsRdbmsHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public  class RdbmsSessionStorageModule extends BaseRdbmsSessionStorageModule  {

  /**
   * Suffixes appended to size property names in getPropsForType, so each pool can have its own
   * limits; for example connection.pool.resource.limit.get sizes only the select pool.
   */
  protected static String ADD_POOL_EXT = ".add";
  protected static String GET_POOL_EXT = ".get";
  protected static String SET_POOL_EXT = ".set";
  protected static String DEL_POOL_EXT = ".del";
  protected static String RESET_POOL_EXT = ".idle";

  //pools
  protected PreparedStatementsPool addStmPool = null;
  /**
   * Each pool holds statements for one SQL text, and a borrowed statement is released back to the
   * same pool it came from.
   */
  protected PreparedStatementsPool getStmPool = null;
  protected PreparedStatementsPool updateStmPool = null;
  protected PreparedStatementsPool resetIdlePool = null;
  protected PreparedStatementsPool deleteStmPool = null;


  public void init(UamsModuleManagmentContext UamsMmCtx, UamsConfigProperties props 
           ) throws UamsOperationException {

       // The base init runs first; the insert and update texts, table name and column names used
       // below are inherited from the base module.
       super.init(UamsMmCtx, props);

       //--------- create add-statements pool
       Properties add_props = getPropsForType(props, ADD_POOL_EXT );
       // Every pool reads its SQL from the statement property; the insert and update texts are
       // used as inherited, while the other three are built here.
       add_props.put("statement", addStm);
       addStmPool = new PreparedStatementsPool();
       addStmPool.init(add_props);  

       //--------- create set-statements pool
       Properties set_props = getPropsForType(props, SET_POOL_EXT);
       set_props.put("statement", updateStm);
       updateStmPool = new PreparedStatementsPool();
       updateStmPool.init(set_props);      

       //--------- create delete-statements pool
       String deleteStm = new StringBuffer()
          .append("delete from ")
          .append(TABLE_NAME)
          .append(" where ")
          .append(SID_COLUMN_NAME)
          .append(" = ?").toString();

       // The delete takes one parameter, the session id.
       Properties del_props = getPropsForType(props, DEL_POOL_EXT );
       del_props.put("statement",deleteStm);
       deleteStmPool = new PreparedStatementsPool();
       deleteStmPool.init(del_props);         


       //--------- create reset-idle-statements pool
       String reset_idle_stat = new StringBuffer()
           .append("update ")
           .append(TABLE_NAME)
           .append(" set ")
           .append(IDLE_COLUMN_NAME).append(" = ? ") //idle
           .append(" where ")
           .append(SID_COLUMN_NAME).append(" = ?").toString();

        // Parameter 1 is the new idle value and parameter 2 the session id; resetIdleTime binds
        // them in that order.
        Properties reset_props = getPropsForType(props, RESET_POOL_EXT );
        reset_props.put("statement", reset_idle_stat );
        resetIdlePool = new PreparedStatementsPool();
        resetIdlePool.init(reset_props);

        ///////////////////////////////////
        //--------- create get-statements pool
        String get_stat = new StringBuffer()
           .append("select ")
           .append(VALUE_COLUMN_NAME)
           .append(',')
           .append(IDLE_COLUMN_NAME)
           .append(" from ")
           .append(TABLE_NAME)
           .append(" where ")
           .append(SID_COLUMN_NAME).append(" = ?")  //where
           .toString();

        // Rows from this select, value column first and idle column second, are handed to
        // retrieveFromResSet in getObject.
        Properties get_props = getPropsForType(props, GET_POOL_EXT );
        get_props.put("statement", get_stat );
        getStmPool = new PreparedStatementsPool();
        getStmPool.init(get_props);

  }

  public void terminate() throws UamsOperationException{
       // The base module is terminated before the pools here are closed, and each pool reference
       // is cleared after its closeAll.
       super.terminate();
       addStmPool.closeAll();
       addStmPool = null;
       getStmPool.closeAll();
       getStmPool = null;
       updateStmPool.closeAll();
       updateStmPool = null;
       resetIdlePool.closeAll();
       resetIdlePool = null;
       deleteStmPool.closeAll();
       deleteStmPool = null;

  }


 /**
  * Called by the base module to obtain the storage service; this override swaps in the multi-pool
  * variant.
  */
 protected UamsService createService(){
       return new MultiPoolSessionStorage();
 }
//////////////////////////////////////////
protected Properties getPropsForType(UamsConfigProperties props, 
                                        String type){  
      // Builds a fresh Properties for one pool: url, user and password default to empty strings,
      // while optional settings are copied only when configured, so the pool's own defaults apply
      // otherwise.
      Properties add_props = new Properties();

      add_props.put("url",
           props.getString("url",""));

      add_props.put("user",
           props.getString("user",""));

      add_props.put("password",
           props.getString("password",""));

      //------pass ora trace files options
      String tmp = props.getString(
             "ora.trace", null);
      if( tmp != null ) {
         add_props.put(
             "ora.trace", tmp);
      }
      
      // Every pool is given the session table name under testTable.
      add_props.put("testTable", TABLE_NAME);

      //take some connection pool parameters
      tmp = props.getString("connection.pool.wait.time", null);
      if( tmp != null )
           add_props.put("connection.pool.wait.time", tmp) ;

      tmp = props.getString("connection.pool.idle.time", null);
      if( tmp != null )
           add_props.put("connection.pool.idle.time", tmp) ;

      tmp = props.getString("connection.pool.cleaner.sleep.time", null);
      if( tmp != null )
           add_props.put("connection.pool.cleaner.sleep.time", tmp) ;

      tmp = props.getString("connection.pool.track.resource", null);
      if( tmp != null )
           add_props.put("connection.pool.track.resource", tmp) ;

      //take size-related properties
       if( type == null ) type = "";
       // A pool-specific value wins over the shared one: for type .add the lookup tries
       // connection.pool.resource.limit.add, then connection.pool.resource.limit, and the result
       // is stored under the unsuffixed key the pool reads. A null type becomes empty, so both
       // lookups use the shared key.
       tmp = props.getString("connection.pool.resource.limit"+type,
                props.getString("connection.pool.resource.limit",null));
       if( tmp != null )
         add_props.put("connection.pool.resource.limit", tmp) ;

       tmp = props.getString("connection.pool.granted.free"+type,
                    props.getString("connection.pool.granted.free",null));
       if( tmp != null )
         add_props.put("connection.pool.granted.free", tmp) ;

      return add_props;
 }

    /**
     * Storage service whose methods each borrow a statement from the pool for their operation
     * instead of sharing one pool.
     */
    protected class MultiPoolSessionStorage 
         extends BaseRdbmsSessionStorageModule.SinglePoolSessionStorage {


  // --  ctor
  protected MultiPoolSessionStorage(){
     super();
  }


   /** secret from outer. objects from outer  */
  public void addObject(Object secret, UamsObject obj)
      throws
        UamsDuplicationException,
        UamsVerificationException,
        UamsNotActiveException,
        UamsException {

      PreparedStatement ps = null;
      UamsSession s = (UamsSession)obj;

      try{
          // The serialized session write that follows reuses the connection of this borrowed
          // statement through ps.getConnection().
          ps = (PreparedStatement)addStmPool.getIndividualResource();
          runAddPreparedStatement(ps, s);
          // the insert leaves the session object column empty; it is written here
          UamsRdbmsHelper.updateObject(ps.getConnection(), TABLE_NAME, SID_COLUMN_NAME, s.getName(),
                  VALUE_COLUMN_NAME, s, m_serdata_type);
      } catch(Exception e){
          // Every failure, including a duplicate id, reaches the caller as a
          // UamsOperationException with UNKNOWN_ERROR and the original message.
          System.err.println("addObject:"+e);
          e.printStackTrace();
          throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,e.getMessage());
      } finally {
         // Releasing in finally returns the statement even when the insert or the object write
         // failed.
         if(ps != null) addStmPool.releaseResource(ps);
      }
   }


    /** secret from outer. names from outer */
  public void removeObject(Object secret, String name)
     throws
        UamsNotFoundException,
        UamsNotActiveException,
        UamsException {


     PreparedStatement ps = null;
     try{
       ps = (PreparedStatement)deleteStmPool.getIndividualResource();
       ps.setString(1,name);
       // The affected row count is not checked, so removing an id that has no row ends normally
       // rather than with UamsNotFoundException.
       ps.executeUpdate();
     }   catch(Exception e){
          System.err.println("removeObject:"+e);
          e.printStackTrace();
          throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,e.getMessage());
     } finally {
         if(ps != null) deleteStmPool.releaseResource(ps);
     }

  }


      /** secret from outer. names from outer */
  public UamsObject getObject(Object secret, String name)
       throws
        UamsNotFoundException,
        UamsNotActiveException,
        UamsException{

     PreparedStatement ps = null; ResultSet rs = null;
     try {
         ps = (PreparedStatement)getStmPool.getIndividualResource();
         ps.setString(1, name);

         rs = ps.executeQuery();
         // Only the first matching row is used; no row means the id is unknown.
         if( rs.next() ){
             return retrieveFromResSet( rs );
         }
         throw new UamsNotFoundException();
     } catch(UamsNotFoundException e) {
            throw e;
     } catch(Exception e) {
            System.err.println("getObject:"+e);
            e.printStackTrace();
            throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,e.getMessage());
     } finally {
       // The result set is closed before the statement goes back to its pool; close failures are
       // ignored so they cannot replace the result or exception above.
       try{
         if (rs != null ){
              rs.close();
         }
       } catch(Exception ee) {
       }

       if(ps != null) getStmPool.releaseResource(ps);
     }
   }


  public void setObject(Object secret, UamsObject obj)
          throws
        UamsNotFoundException,
        UamsVerificationException,
        UamsNotActiveException,
        UamsException {

     PreparedStatement ps = null;
     UamsSession s = (UamsSession)obj;
     try {
          ps = (PreparedStatement)updateStmPool.getIndividualResource();
          // The column update and the object write run on the one connection behind the borrowed
          // update statement.
          runUpdatePrepStatement(ps, s);
          UamsRdbmsHelper.updateObject(ps.getConnection(), TABLE_NAME, SID_COLUMN_NAME, s.getName(),
                  VALUE_COLUMN_NAME, s, m_serdata_type);
     }   catch(UamsNotFoundException e){
          throw e;
     }   catch(Exception e){
          System.err.println("setObject: "+e);
          e.printStackTrace();
          throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, e.getMessage());
     }    finally {
       if( ps != null )   updateStmPool.releaseResource(ps);
     }
  }


   public void resetIdleTime(Object secret, String sessId)
          throws UamsException {

      PreparedStatement ps = null;
      try{
           ps = (PreparedStatement)resetIdlePool.getIndividualResource();
           // The idle column receives System.currentTimeMillis at the moment of the call.
           ps.setLong(1,System.currentTimeMillis() );
           ps.setString( 2,sessId);

           ps.executeUpdate();
      }   catch(Exception e){
           System.err.println("resetIdle:"+e);
           e.printStackTrace();
           throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,e.getMessage());
      }  finally {
          if(ps != null) resetIdlePool.releaseResource(ps);
     }
  }

} //endof: class 'MultiPoolSessionStorage'
}
