/*
 * Extends the RDBMS session storage so that resetting a session's idle time is queued and written
 * later by a background thread in batched SQL updates. resetIdleTime adds a name to a list and a
 * set under the list's lock; the list keeps order and the set rejects names already queued.
 * activate starts a daemon worker that waits until names arrive, takes a snapshot count, removes
 * that many names and sends one batch update per round on a pooled connection. init must run
 * before activate, since it builds the statement and the queue.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Same As  {@link BaseRdbmsSessionStorageModule},
 * but with asynchronous ResetIdle functionality.
 */
public class AsyncBaseRdbmsSessionStorageModule extends BaseRdbmsSessionStorageModule {

    public static final String PN_REFRESH_TIME = "queue.max.timeout";
    /**
     * Also the default in seconds; init multiplies it by 1000, so 15 becomes a 15000 ms wait.
     */
    protected static int DEFAULT_REFRESH_TIME = 15; // in seconds.
    
    protected int refreshTime;

    public static final String PN_RESET_TABLE_SIZE = "queue.max.size";
    /**
     * Queue length at which the worker is woken early instead of waiting for the timeout.
     */
    protected int DEFAULT_RESET_TABLE_SIZE = 30;

    protected int resetTableSize;

    protected String updateIdleTimeStm = null;
    
	/**
	 * Mirror of toResetList for fast duplicate checks; both are changed only while holding the
	 * toResetList lock.
	 */
	protected Set toResetSet = null;
	protected List toResetList = null;

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext context, UamsConfigProperties configProperties) throws UamsOperationException {
		super.init(context, configProperties);

        refreshTime = configProperties.getInt(PN_REFRESH_TIME,DEFAULT_REFRESH_TIME);
        // Converted to milliseconds for Object.wait.
        this.refreshTime *= 1000;

        this.resetTableSize = configProperties.getInt(PN_RESET_TABLE_SIZE,DEFAULT_RESET_TABLE_SIZE);

        // The update sets the idle column to the new time only for the given session id, and only
        // where the stored idle value is still above a floor. Sessions already past that floor are
        // left as they are.
        updateIdleTimeStm = new StringBuffer().append("update ").append(TABLE_NAME).
                                               append(" set ").append(IDLE_COLUMN_NAME).append(" = ?").
                                               append(" where ").append(SID_COLUMN_NAME).append(" = ?").
                                               append(" and ").append(IDLE_COLUMN_NAME).append(" > ?").
                                               toString();
		this.toResetList = new ArrayList();
		this.toResetSet = new HashSet();
	}

	public void activate() throws UamsOperationException {
		super.activate();
		((AsyncSinglePoolSessionStorage)(this.service)).startRun();
	}

	protected UamsService createService() {
	    return new AsyncSinglePoolSessionStorage();
	}

	// overriden SessionStorage
	protected class AsyncSinglePoolSessionStorage extends SinglePoolSessionStorage {

	    public void resetIdleTime(Object secret, String sessionName) throws UamsException {
	        // firstly check this session in the list of the Sesssion which are in the process of reseting
	        
	        // add/update this session in the list of the Sesssion which are in the process of reseting
			synchronized(toResetList) {
			    // A name already queued is not added again, so repeated calls within one interval
			    // give a single update.
			    if (toResetSet.contains(sessionName))
			        return; // already in the list.
			    toResetList.add(sessionName);
			    toResetSet.add(sessionName);
			    // Notifies only on reaching exactly the configured size. Otherwise the worker
			    // wakes on its timeout, for example after 15 s with the defaults.
			    if (toResetList.size() == resetTableSize)
			        toResetList.notify();
			}
			    
	    }

	    protected void startRun() {
			// after this module was initialized
			Thread thr = new Thread(createRunner()); // create a thread for asynchronous reseting a Sessions
			// Daemon thread, so it does not keep the JVM alive.
			thr.setDaemon(true);
			thr.start();
	    }
	    
	    protected Runnable createRunner() {
			return new AsyncUpdateRunner();
	    }
	    
		protected class AsyncUpdateRunner implements Runnable {

			public void run() {
				Connection con;
				boolean autoCommitState;
				PreparedStatement pstmrup = null;
				PreparedStatement pstmctrl = null;
				PreparedStatement pstm = null;
				int sessionSize;
				long cur;
				long sessionFloor;

			    while (isActive()) {

			        // Waits in slices of refreshTime while the queue is empty. After each wake,
			        // whether from notify, timeout or interrupt, it rechecks both isActive and
			        // emptiness.
			        while (isActive() && toResetList.isEmpty()) {
			    		synchronized(toResetList) {
			    			try {
								toResetList.wait(refreshTime);
							} catch (InterruptedException e1) {
							}
			    		}
			        }
			        
			        if (!isActive())
			        	break;
			        
		            con = null;
		            autoCommitState = false;
		            pstmrup = null;
		            pstmctrl = null;
		            pstm = null;
			        try {
			            con = (Connection)pool.getIndividualResource();
			            autoCommitState = con.getAutoCommit();
			            // Auto-commit is forced on so the batch takes effect without an explicit
			            // commit; the old value is restored before the connection goes back to the
			            // pool.
			            con.setAutoCommit(true);
			            pstmrup = con.prepareStatement(updateIdleTimeStm);
			        }
			        catch (Exception e) {
			             DebugLog.log("Session storage reset idle",e);
			             if (con != null) {
			                 try {con.setAutoCommit(autoCommitState);}
			                 catch (Exception e2) {}
			                 pool.releaseResource(con);
			             }
			             // If getting a connection or preparing the statement fails, the queued
			             // names stay and the loop tries again.
			             continue;
			        }
			        
			        // Snapshot of the count; names added afterwards wait for the next round.
			        sessionSize = toResetList.size(); 

			        cur = System.currentTimeMillis(); // current (new) session idle 
			        // The floor is cur minus idleTimeout plus ENSURE_UPDATE. For example, with
			        // idleTimeout 600000 and cur 1000000 the floor is 400000 plus ENSURE_UPDATE,
			        // and only rows whose idle value exceeds it are updated.
			        sessionFloor = cur - idleTimeout + ENSURE_UPDATE; // limit - under this values session would be destroyed 
					
			        String sessionName;
			        try {
				        for (int i=0; (isActive()) && (i < sessionSize); i++) {
				            sessionName = null;
				            // remove session from the list
				            // and from the set of sessions in the process of reseting
				        	synchronized(toResetList) {
				            	// Each name is removed under the lock so resetIdleTime can keep
				            	// queueing while the batch is built; once removed, the name can be
				            	// queued again.
				            	sessionName = (String)toResetList.remove(0);
				            	toResetSet.remove(sessionName);
				            }
				            pstmrup.setLong(1,cur);
				            pstmrup.setString(2,sessionName);
				            pstmrup.setLong(3,sessionFloor);
				            pstmrup.addBatch();
				        }
				        // If the loop stops early because the module is no longer active, the
				        // names already added are still sent.
				        pstmrup.executeBatch();
			        }
				        
			        catch (SQLException e) {
			            // A failed batch is only logged; its names were already removed from the
			            // queue and are not put back.
			            DebugLog.log("Session storage reset idle",e);
			        }
			        finally { 
			            if (pstmrup != null) {
			                try {pstmrup.close();}
			                catch (Exception e) {}
			            }
			            if (pstmctrl != null) {
			                try {pstmctrl.close();}
			                catch (Exception e) {}
			            }
			            if (pstm != null) {
			                try {pstm.close();}
			                catch (Exception e) {}
			            }
			            // Restores the original auto-commit state before returning the connection
			            // to the pool.
			            if (con != null) {
			                try {con.setAutoCommit(autoCommitState);}
			                catch (Exception e) {}
			                pool.releaseResource(con);
			            }
			        }
			    }
			}		
		}
	}
}
