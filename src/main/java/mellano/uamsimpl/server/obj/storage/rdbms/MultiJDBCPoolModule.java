/*
 * Combines several already-registered connection pools, named in pool.list, into one service that
 * hands out checked JDBC connections. init looks up each pool through the module context, stores
 * them in pools and then builds the service. The inner MultiPool reads the module's pools,
 * roundRobin and current fields on every call rather than copying them, so it sees whatever init
 * or terminate last set. Borrowing tries the pools one after another, or in rotation, and checks
 * each connection with a test query before returning it; release and closeAll are passed on to
 * every non-null member pool.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.utils.ResourcePool;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

public class MultiJDBCPoolModule extends UamsAbstractModule
{
	/* STATIC TOKENS */
	public final static String PN_POOL_LIST = "pool.list";
	public final static String PN_ROUND_ROBIN = "round.robin";
	public final static boolean DEFAULT_ROUND_ROBIN = false;
	public final static String PN_MANDATORY_INIT = "mandatory.init";
	public final static boolean DEFAULT_MANDATORY_INIT = false;
	
	/* MEMBERS */
	protected boolean roundRobin = DEFAULT_ROUND_ROBIN;
	/**
	 * One entry per name in pool.list, in the same order; an entry is null where lookup found
	 * nothing and mandatory.init is off.
	 */
	protected ResourcePool[] pools = null;
	protected UamsService service = null;
	/**
	 * Next pool index for round-robin mode, kept in 0..pools.length-1 and changed only while
	 * holding the module's lock.
	 */
	protected int current = 0;
	
	/**
	 * Introduce module.
	 */
	public UamsModuleDescriptor introduce() {
		return null ;
	}
	
	/**
	 * Implement interface UamsModule.
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException {
		boolean mandatoryInit = properties.getBoolean(PN_MANDATORY_INIT, DEFAULT_MANDATORY_INIT) ;

		String poolList[] = properties.getStringArray(PN_POOL_LIST, null) ;
		if (poolList == null)
			throw new UamsConfigurationException("Not configured " + PN_POOL_LIST);
		
		ArrayList poolsList = new ArrayList();
		ResourcePool pool = null;
		for(int i=0; i<poolList.length; i++)
		{
			pool = (ResourcePool)context.lookup(poolList[i]);
			// A missing pool aborts init only when mandatory.init is true; otherwise null is
			// stored and later skipped by the MultiPool members.
			if(pool==null && mandatoryInit)
				throw new UamsConfigurationException("Pool "+poolList[i]+" was not found");
			poolsList.add(pool);
		}
		
		if(poolsList.isEmpty())
			throw new UamsConfigurationException("No pools were initialized");
		
		pools = new ResourcePool[poolsList.size()];
		pools = (ResourcePool[])poolsList.toArray(pools);
		
		roundRobin = properties.getBoolean(PN_ROUND_ROBIN, DEFAULT_ROUND_ROBIN);
		current = 0;
		
		service = createService(properties);
	}
	
	public void terminate() throws UamsOperationException {
		service = null;
		// MultiPool members read pools.length, so the service must not be used after this point.
		pools = null;
	}
	
	public UamsService getService() { return service; }

	/* FACTORY */
	protected UamsService createService(UamsConfigProperties properties) { 
		Properties prop = new Properties();
		
		// Only testTable is passed on; MultiPool.init falls back to DUAL when it is absent.
		String testTable = properties.getString("testTable",null);
		if(testTable!=null)
			prop.put("testTable",testTable);

		return new MultiPool(prop); 
	}

	/* CUSTOMIZED POOL */
	protected class MultiPool  extends JDBCObjectPool implements UamsService
	{
		private String m_testTable = null;
		/* CONSTRUCTOR */
		protected MultiPool(Properties properties) 
		{ 
			init(properties);
		}

		/* IMPLEMENT ABSTRACT POOL */
		protected Object myGetIndividualResource(int index) throws RemoteException 
		{
			// In round-robin mode the index argument is ignored: each call takes the pool at
			// current and advances it, e.g. with 3 pools and current 2 this uses pools[2] and sets
			// current to 0.
			if(roundRobin)
			{
				int temp;
				// Reading and advancing current together under the module lock keeps concurrent
				// callers from getting the same slot or moving current out of range.
				synchronized(MultiJDBCPoolModule.this)
				{
					temp = current;
					current = (current+1)%pools.length;
				}
				return pools[temp] == null ? null : pools[temp].getIndividualResource();
 			}

			return(pools[index] == null ? null : pools[index].getIndividualResource());
		}

		public Object getIndividualResource() throws RemoteException
		{
			// Makes pools.length attempts: in ordered mode attempt i uses pools[i], and in
			// round-robin mode each attempt takes the next pool in rotation. A RemoteException, a
			// null result or a connection failing validation moves on to the next attempt.
			for(int i=0; i<pools.length; i++)
			{
				Connection resource = null;
				try{
					resource = (Connection)myGetIndividualResource(i);
				}catch(RemoteException e){
					if(i<pools.length)
						continue;
					else
						throw e;
				}
				
				if(resource==null)
					continue;

				if(! validateResource(resource)){
					// The connection's source pool is not recorded, so the release with deactivate
					// true goes to every non-null pool.
					releaseResource(resource,true);
					continue;
				}
				else
					return resource;
			}
			
			throw new RemoteException("Failed to obtain resource.");
		}

		public void releaseResource(Object resource) 
		{
			for(int i=0; i<pools.length; i++)
				if(pools[i]!=null)
					pools[i].releaseResource(resource);
		}
		
		public void releaseResource(Object resource, boolean deactivate) 
		{
			for(int i=0; i<pools.length; i++)
				if(pools[i]!=null)
					pools[i].releaseResource(resource,deactivate);
		}
		
		public synchronized void closeAll()
		{
			for(int i=0; i<pools.length; i++)
				if(pools[i]!=null)
					pools[i].closeAll();
		}

		/**
		 * The member pools are shared with the module and are not closed when this object is finalized,
		 * so ResourcePool's finalize, whose closeAll would close them, is not called.
		 */
		protected void finalize() throws Throwable 
		{
		}

		protected synchronized void checkResources()
		{ }
		
		
		public void init(Properties prop) {			
			m_testTable = prop.getProperty("testTable") == null ? "DUAL" : prop.getProperty("testTable");
		}

		public boolean validateResource(Object resource) {

			boolean res = false;
			Statement stmtPreparedStmt= null;
			ResultSet rs= null;
					
			try 
			{
				try
				{
					stmtPreparedStmt = ((Connection)resource).createStatement();
					// A connection counts as valid only if this query returns a row. Any
					// exception, including one thrown while closing, marks it invalid.
					rs = stmtPreparedStmt.executeQuery("Select count(*) from " + m_testTable);
					if(rs.next()){
						res = true;
					}
				}finally{
					// The result set is closed before its statement.
					if (rs != null) {
						rs.close();
					}
					if (stmtPreparedStmt != null) {
						stmtPreparedStmt.close();
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				System.out.println("Unexpected exception while validating JDBC connection. The resource invalidated. " + e.getMessage());
				res = false;
			}
			return res;
		}
		
		public Object createResource() throws RemoteException {
			return null;
		}
		
		public void expireResource(Object resource) {
		}
		
		protected String getPropVal(Properties props, String key){
			return null;
		}
		
		protected void init(){
			
		}
	}
}
