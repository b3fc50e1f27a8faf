/*
 * Spreads client requests over a configured set of ObjectConnections and keeps a per-service list
 * of usable entries. init resolves the connections and a LoadBalancing service from the module
 * context and reads the polling, retry and trace settings. activate runs one poll on the caller's
 * thread and then starts a daemon thread that repeats it. Each poll sends a
 * UamsConfigurationRequest on every connection, groups the returned service names and ids into
 * per-service targets, and merges them into m_targets, which getRemoteTarget and invoke read.
 * invoke asks the balancer for an entry, sends the request on that entry's connection, and retries
 * idempotent requests after errors.
 */
package mellano.uamsimpl.client.comm.impl.lc;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsServiceAccessInfo;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.LoadBalancing;
import mellano.uamsimpl.client.comm.generic.ObjectConnection;
import mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsLcTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsConfigurationRequest;
import mellano.uamsimpl.shared.comm.impl.UamsConfigurationResponse;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UamsLcInvokerModule extends UamsAbstractModule  {

	protected final String MODULE_NAME = "invoker";
        /**
         * Default lookup name for the balancer; it names the LcLoadBalancingModule class in this
         * package, which must be registered in the context under that name.
         */
        public static final String DEFAULT_PN_BALANCER = "mellano.uamsimpl.client.comm.impl.lc.LcLoadBalancingModule";
        public static final String PN_BALANCER = "balancer.class";
        /**
         * Property holding the array of connection names; each name is looked up in the module
         * context, and names that resolve to null are skipped.
         */
        public static final String PN_CONN_NAMES = "invoker.connnames";
	/**
	 * Seconds between polls; init multiplies the value by 1000, so the default 300 becomes a
	 * 300000 ms sleep.
	 */
	public static final String PN_POLL_AWAKE_TIME = "poll.monitor.awake.time";
	public static final int    PN_POLL_AWAKE_DEFAULT_TIME = 300;
	/**
	 * Multiplier on the target size that caps the sends in invoke: with 3 entries and the default
	 * 2, at most 6 sends are made.
	 */
	public static final String PN_MAX_RETRIEVE_COUNT = "max.retrieve.count";
	public static final int    PN_MAX_RETRIEVE_DEFAULT_COUNT = 2;
	public static final String PN_TRACE = "trace";
	public static final boolean PN_TRACE_DEFAULT = false;

	private UamsLcRemoteServiceInvokerImpl m_invoker = null;
	protected LoadBalancing m_balancer;
	protected int pollAwakeTime = 0;
	protected int invPollWaitTime = 0;
	protected int invMaxTry = 0;
	/**
	 * Loop flag of the poll thread; it is volatile so the value cleared in terminate is seen by
	 * run without locking.
	 */
	protected volatile boolean cpm_active = false;
	protected boolean trace = false;
	/**
	 * Maps each service name to its UamsLcRemoteTargetImpl; it is filled lazily by getRemoteTarget
	 * and by each poll.
	 */
	protected Hashtable m_targets; 
	private ConnectionsPollMonitor cpm = null;

	/**
	 * Resolved connections in configuration order; poll queries them in this order, and the
	 * entries of a freshly built target follow the same order.
	 */
	protected ObjectConnection objConnections[] = null;	
	
	public UamsLcInvokerModule() {		
	}

	public void init(UamsModuleManagmentContext context,
	UamsConfigProperties config) throws UamsOperationException
	{
		Tracer.TRACE("In the Invoker init");
		m_invoker = new UamsLcRemoteServiceInvokerImpl();

//   - - - -  LC support - - - - - - - - - - - - - - - - - - - - -
//  for each connection that is the received as parameters is found
//  the connection is stored in a preference list. 

    String connamesList[] = config.getStringArray(PN_CONN_NAMES, new String[0]);
    ArrayList workingList = new ArrayList(connamesList.length);
    ObjectConnection conn = null;
    int connIndx = 0;
    for(int i = 0; i < connamesList.length; i++){
	        conn = 
		(ObjectConnection) context.lookup(connamesList[i]);
		if (conn != null){
			workingList.add(conn);
			Tracer.TRACE("Conn" + connIndx++ + " :" + connamesList[i]);
		}
	}
    // At least one connection must resolve or init fails, so later loops over objConnections run
    // at least once.
    if (workingList.isEmpty()){
	    throw new UamsConfigurationException(
		 "No connection is configured.");
    }

    objConnections = (ObjectConnection[])workingList.
	    toArray(new ObjectConnection[workingList.size()]);


		String balancerName = config.getString(PN_BALANCER,
			DEFAULT_PN_BALANCER);

		if(balancerName == null){
			throw new UamsConfigurationException(
				"No Load Balancer is configured.");
		}

		// The balancer is itself a service found by name in the context, so its module must
		// already be registered when this runs.
		m_balancer = (LoadBalancing) context.lookup(balancerName);

		if (m_balancer == null){
			throw new UamsConfigurationException(
				"No Load Balancer found.");
		}

		// Example: poll.monitor.awake.time=60 gives a 60000 ms sleep between polls.
		pollAwakeTime = config.getInt(PN_POLL_AWAKE_TIME, PN_POLL_AWAKE_DEFAULT_TIME)*1000;
		invMaxTry = config.getInt(PN_MAX_RETRIEVE_COUNT, PN_MAX_RETRIEVE_DEFAULT_COUNT);
		trace = config.getBoolean(PN_TRACE, PN_TRACE_DEFAULT);
		m_targets = new Hashtable();
	}

    public void activate() throws UamsOperationException
    {
	   super.activate();
	   Tracer.TRACE("In the invoker activate");

   	   // The null check makes a second activate do nothing, so only one poll thread is ever
   	   // started.
   	   if (cpm == null){
		cpm = new ConnectionsPollMonitor(this);
		// The first poll runs synchronously, so m_targets already holds the services reported by
		// reachable servers when activate returns.
		cpm.poll();
		// setDaemon must come before start, otherwise Thread throws IllegalThreadStateException;
		// as a daemon the poller does not keep the JVM alive.
		cpm.setDaemon(true);
		// The flag is set before start so that run does not leave its loop immediately.
		cpm_active = true;
		cpm.start();
   	   }
 	   Tracer.TRACE("Finished invoker activate");
    }

	public void terminate(){
	    // The poller is stopped and awaited before the shared state is cleared.
	    cpm_active = false;
	    if (cpm != null){
	        // The interrupt wakes the thread from its sleep so join does not wait a full poll
	        // interval; a poll already under way still finishes first.
	        cpm.interrupt();
	        try{
	            cpm.join();
	        }catch (InterruptedException e){
	            // The interrupt status is restored so the caller can still see it.
	            Thread.currentThread().interrupt();
	        }
	    }
	    m_invoker = null;
	    m_balancer = null;		
 	    m_targets = null;
	    objConnections = null;
	}

	public UamsModuleDescriptor introduce(){
			return null;
	}

	public UamsService getService(){
			return m_invoker;
	}

	private class UamsLcRemoteServiceInvokerImpl 
	implements UamsRemoteServiceInvoker, UamsService {

	UamsLcRemoteServiceInvokerImpl(){
		;
	}

	public UamsRemoteTarget getRemoteTarget(String serviceName)
		throws UamsConfigurationException	{

	// A cached target is returned as it is; its entries are kept current by the poll thread, not
	// here.
	UamsLcRemoteTargetImpl list = (UamsLcRemoteTargetImpl)m_targets.get(serviceName);
	if (list != null){
		if (trace){
			String strMsg = "\nlist is not null; the service " + 
				serviceName + " targ ref " + list;
			cpm.printTarget(list, 
			"getRemoteTarget", strMsg );
		}
		return list;
	}

		// Otherwise a new target is built with one entry, service id -1, for each connection whose
		// status is not CONNECTION_ACTIVE; it is cached only if at least one entry was added.
		list = new UamsLcRemoteTargetImpl(serviceName);
		for (int i = 0; i < objConnections.length; i++){
            if (objConnections[i].getConnectionStatus() !=
                ObjectConnection.CONNECTION_ACTIVE){
			list.add( new UamsLcTargetEntry(objConnections[i], -1));
		}
		}
		if (list.getSize() > 0 ){
			m_targets.put(serviceName, list);
			if (trace){
			String strMsg = "\nlist is null; the service " + 
				serviceName + " targ ref " + list;
			cpm.printTarget(list, 
			"getRemoteTarget", strMsg );
			}
			return list;
		}
		else{
		// Because nothing is cached in this case, a later call for the same name builds the list
		// again.
		throw new UamsConfigurationException(
			"The service "+serviceName+"was not found");
		}
	}

            public UamsGenericResponse invoke(
                UamsGenericRequest request,
                UamsRemoteTarget targ)
			{
			// Stays null only when no send completed; the loop below treats null like an error
			// response.
			UamsGenericResponse response = null;
			String serviceName = ((UamsLcRemoteTargetImpl)targ).getServiceName();
			int index = 0;
			UamsLcTargetEntry serverRef = null;

			// Example: with 2 entries and invMaxTry 2, an idempotent request that fails every time
			// is sent 4 times and the last UamsErrorResponse is returned; a non-idempotent one is
			// sent once.
			do{
			serverRef = null;
			try{
				 serverRef = 
					(UamsLcTargetEntry) 
					m_balancer.getNextServer(targ);
				// The server is told the service id stored in the chosen entry; entries added
				// without a poll answer carry -1.
				request.setServiceIndex(serverRef.getServiceID());
				ObjectConnection serverConnection =
					(ObjectConnection)serverRef.getServerConnRef();
				request.setServiceName(serviceName);
				if(trace){
				DebugLog.log("N/A",getClass().getName(), "invoke()",
					System.currentTimeMillis()+ " service "+
					serviceName + " "+
					((ObjectConnection)serverRef.getServerConnRef()).
					getConnectionName() );
				}

	// A connection object is taken for each send and always handed back in the finally block.
	Object conn = serverConnection.getConnection();
	try{
				serverConnection.sendObject(conn,request);
				response = (UamsGenericResponse)
					serverConnection.receiveObject(conn);
					
	}catch(Exception ex){
		/* Mark a live connection as down and drop its service id;
			the request is retried while the retry limit allows it. */
		long connStatus = serverConnection.getConnectionStatus();
		// Only a connection in the ACTIVE or INIT state is moved to INACTIVE with its entry's id
		// reset to -1, so the balancer prefers other entries on the next try; an already inactive
		// connection is left unchanged.
		if (connStatus == ObjectConnection.CONNECTION_ACTIVE ||
			 connStatus == ObjectConnection.CONNECTION_INIT){
		    serverConnection.
			setConnectionStatus(ObjectConnection.CONNECTION_INACTIVE);
			serverRef.setServiceID(-1);
		}
             	response = 
				new UamsErrorResponse(UamsException.getNestedMessage(ex));
	}finally{
		serverConnection.freeConnection(conn);
	}
		}
		catch(Exception ex){
             // An exception from the balancer or from getConnection ends invoke at once, without a
             // retry.
             return 
				new UamsErrorResponse(UamsException.getNestedMessage(ex));
        	}
            index++;
			if(trace){
			DebugLog.log("N/A",getClass().getName(), "invoke()",
					System.currentTimeMillis() + " count " + index);
			}
			}while ((index < (targ.getSize() * invMaxTry))
				 && (request.isIdempotent(request.getMethodId()))
				 && ((response == null) || (response instanceof UamsErrorResponse)));

			// A real response marks the last used connection ACTIVE again, so a connection marked
			// down returns to use as soon as one call through it succeeds.
			if (response != null  && (!(response instanceof UamsErrorResponse))){
				((ObjectConnection)serverRef.getServerConnRef()).setConnectionStatus(ObjectConnection.CONNECTION_ACTIVE);
			}

        	return response;
		}
	}

	/**
	 * Background poller; being static, it reaches the module's fields through the reference passed
	 * in.
	 */
	private static class ConnectionsPollMonitor extends Thread{
		private final UamsLcInvokerModule module;

		private ConnectionsPollMonitor(UamsLcInvokerModule module){
			this.module = module;
		}
		
		

		public void run() {
		// The loop ends once terminate clears cpm_active; an interrupt during the sleep is
		// swallowed and the flag is checked again.
		while (module.cpm_active){
			poll();

			try{
			Thread.sleep(module.pollAwakeTime);
			}catch (InterruptedException e){
			}
		}
		}

/**
 * Builds a fresh map from the server answers: a connection that returns a configuration adds one
 * entry per reported service, carrying that service's id, and goes to good; a connection that
 * yields null goes to bad.
 */
public void poll() {
		UamsConfigurationRequest ucr = new UamsConfigurationRequest();
		UamsConfigurationResponse uccr = null;
		UamsServiceAccessInfo usai[] = null;
		UamsLcRemoteTargetImpl lcrti = null;
		Hashtable workHash = new Hashtable();
		String name = null;
		int id = -1;
		List bad = new ArrayList(module.objConnections.length);
		List good = new ArrayList(module.objConnections.length);

		for (int i = 0; i < module.objConnections.length; i++){
			uccr = (UamsConfigurationResponse)
			invokeGenericRequest(ucr,module.objConnections[i]);

			if (uccr != null){
			usai = uccr.getAccessInfo();
			for (int j = 0; j < usai.length; j++){
				name = usai[j].getName();
				id = usai[j].getId(); 
				lcrti = 
					(UamsLcRemoteTargetImpl)workHash.get(name);
				if (lcrti == null){
				lcrti = new UamsLcRemoteTargetImpl(name);
				workHash.put(name, lcrti);
				}
				lcrti.add(new UamsLcTargetEntry(module.objConnections[i],id));
			}
			good.add(module.objConnections[i]);
			}else{
				bad.add(module.objConnections[i]);
			}
		}

		// Merging into m_targets happens only after every connection has been queried.
		updateTargets(workHash, bad, good);
	
	}

       	/**
       	 * For an unknown service the new target is stored with an extra id -1 entry for each bad
       	 * connection. For a known service only good connections are compared: an entry missing
       	 * from the answer is removed, a new one is added, and an existing one takes the reported
       	 * id; entries of bad connections stay as they are.
       	 */
       	private void updateTargets(Hashtable workHash, List bad, List good){
		Set entries = workHash.entrySet();
		Iterator iter = entries.iterator();
		Map.Entry e;
		String key = null;
		UamsLcRemoteTargetImpl value = null;
		UamsLcRemoteTargetImpl targ = null;
		ObjectConnection conn = null;
		UamsLcTargetEntry newEntry = null;
			
		UamsLcTargetEntry foundEntry = null;
		while (iter.hasNext()){
			e = (Map.Entry)iter.next();
			key = (String)e.getKey();
			value = (UamsLcRemoteTargetImpl) e.getValue();
			targ = (UamsLcRemoteTargetImpl)module.m_targets.get(key);
			if (targ == null){
				for (int i = 0; i < bad.size(); i++){
					value.add( new UamsLcTargetEntry(bad.get(i),-1));
				}
				// The whole new target goes into the Hashtable, whose own locking covers the put
				// for readers in getRemoteTarget.
				module.m_targets.put(key, value);
			}else{
//   add to targ the good entries from good list if not yet exist in targ.
		//  else change the index;
				for (int i = 0; i < good.size(); i++){
					conn = (ObjectConnection)good.get(i);
					newEntry = (UamsLcTargetEntry)value.getTargetEntry(conn);
					foundEntry = (UamsLcTargetEntry)targ.getTargetEntry(conn);
					if (newEntry == null){
						if (foundEntry != null){ 
//       The connection entry was not found in the returned list targets; this means that the
//       serviceID should be removed from the target.
							synchronized(targ){
								// List changes lock targ, the same monitor the balancer holds in
								// getNextServer, so a pick never sees the list mid-change.
								targ.remove(foundEntry);
							}
						}
					}else{
						if (foundEntry == null){
							synchronized(targ){
								targ.add(newEntry);
							}
						}
						else{
//    the entry is both in value and targ. So update the serviceID entry of targ.
							foundEntry.setServiceID(newEntry.getServiceID());
						}
					}
				}

			}	
			}

			if (module.trace){
			printTargets();
			}

	}

    /**
     * Returns the response, or null for a missing response, a UamsErrorResponse or an exception;
     * the status is set ACTIVE only on a real response.
     */
    private UamsGenericResponse invokeGenericRequest(UamsGenericRequest request,
		ObjectConnection connection) {
        UamsGenericResponse response = null;

		try{
		Object connObj = connection.getConnection();
		try{
			connection.sendObject(connObj,request);
			response = (UamsGenericResponse)
				connection.receiveObject(connObj);
					
			if (response == null || response instanceof UamsErrorResponse){
				response = null;
				connection.setConnectionStatus(ObjectConnection.CONNECTION_INACTIVE);
			}
			else{
			connection.setConnectionStatus(ObjectConnection.CONNECTION_ACTIVE);
			}
		}catch(Exception e){
		// - - - -  problem to connect
		if (connection.getConnectionStatus() == 
			ObjectConnection.CONNECTION_ACTIVE ||
			connection.getConnectionStatus() ==
            ObjectConnection.CONNECTION_INIT){
			// Loss is logged only on the change from ACTIVE or INIT, so a connection that stays
			// down does not log on every poll.
			String strMsg = UamsException.getNestedMessage(
			"UAMS warning: connection lost " + connObj + " " ,e);
			DebugLog.log( "N/A",getClass().getName(), "invoke()", strMsg);	
			connection.setConnectionStatus(ObjectConnection.CONNECTION_INACTIVE);
		}
		// - - - - connection is down
    	}finally{
				connection.freeConnection(connObj);
		}
    	} catch (Exception ex) {
		// Failures of getConnection or freeConnection end up here and are only logged; the
		// connection status is not changed.
		String strMsg =  UamsException.getNestedMessage("get/free connection failure",ex);
		DebugLog.log("N/A", getClass().getName(), "invoke()", " FAILURE : "+strMsg);
    	}

	return response;
    }

	/**
	 * Trace output only: every cached target with its entries, then each connection's name and
	 * status.
	 */
	private void printTargets(){
			Iterator iter = module.m_targets.keySet().iterator();
			String key = "";
			DebugLog.log("N/A", getClass().getName(), "updateTargets()", " targets :");
			while (iter.hasNext()){
				key = (String)iter.next();
				UamsLcRemoteTargetImpl value = (UamsLcRemoteTargetImpl)module.m_targets.get(key);
				String strMsg = "\nservice " + key + "  service ref " + value;
				printTarget(value, "updateTargets()", strMsg);
				}
			DebugLog.log("N/A", getClass().getName(), "updateTargets()", "objConnections");
                        StringBuffer sb = new StringBuffer();         	
			for (int i = 0; i < module.objConnections.length; i++){
				sb.append("\n"+module.objConnections[i].getConnectionName()+" status "+ module.objConnections[i].getConnectionStatus());
			}
			DebugLog.log("N/A", "UamsLcInvokerModule:", "updateTargets()", sb.toString());
	}

	/**
	 * Appends one line per entry giving connection name, connection status and service id, after
	 * the caller's message.
	 */
	private void printTarget(UamsLcRemoteTargetImpl targ, String method, String strMsg){
			UamsGenericTargetEntry ge = null;
            StringBuffer sb = new StringBuffer(strMsg);         	
			for (int i = 0; i < targ.getSize(); i++){
				ge = targ.getTargetEntry(i);
				sb.append("\n       entry "+((ObjectConnection)ge.getServerConnRef()).getConnectionName()+" "+ 
					((ObjectConnection)ge.getServerConnRef()).getConnectionStatus() + " "+ ge.getServiceID());
			}
			strMsg = sb.toString();
			DebugLog.log("N/A", getClass().getName(), method, strMsg);
	}	
 }
}
