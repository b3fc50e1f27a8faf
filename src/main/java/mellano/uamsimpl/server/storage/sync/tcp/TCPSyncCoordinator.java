package mellano.uamsimpl.server.storage.sync.tcp;

import mellano.uams.UamsSystem;

import java.io.IOException;

/**
  * Cache Syncronization Service.
  * Listen at the port, enqueue the incoming messages to the
  * appropriate queearia and send them on. Once message is sent 
  * it is removed from he queueue
  *
  */ 
  
public class TCPSyncCoordinator
{
	public static String UAMS_CASH_COORD_OFFLINE_CLIENT_EXPIRATION = "cache.syncronization.offlineclient.expiration"; //in seconds
	public static int DEFAULT_UAMS_CASH_COORD_OFFLINE_CLIENT_EXPIRATION = 60;

	/**
	 * construct and initialize the coordinator 
	 */
	public TCPSyncCoordinator() throws IOException
	{

		int inPort = UamsSystem.getPropertyInt(CacheSyncTCPMessanger.UAMS_CACH_COORDINATOR_PORT,
											   CacheSyncTCPMessanger.DEFAULT_UAMS_CACH_COORDINATOR_PORT);
		int outPort = UamsSystem.getPropertyInt(CacheSyncTCPMessanger.UAMS_CACH_COORDINATOR_MULTICAST_PORT,
												CacheSyncTCPMessanger.DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_PORT);

        long offlineExpiration = 1000 * UamsSystem.getPropertyInt(UAMS_CASH_COORD_OFFLINE_CLIENT_EXPIRATION,
                                                                  DEFAULT_UAMS_CASH_COORD_OFFLINE_CLIENT_EXPIRATION);
		
		long imHereTimeout = 1000 * UamsSystem.getPropertyInt(CacheSyncTCPMessanger.UAMS_COORD_IMHERE_MSG_INTERVAL,
															  CacheSyncTCPMessanger.DEFAULT_UAMS_COORD_IMHERE_MSG_INTERVAL);
	
		System.out.println("=====================================");
		System.out.println("= Sync Coordinator Server starting  =");
		System.out.println("=   incoming msgs port : " + inPort + "       =");
		System.out.println("=   outgoing msgs port : " + outPort + "       =");
		System.out.println("=====================================");
	    	        									   
		new TCPCoordinator(inPort, outPort, offlineExpiration, imHereTimeout);
	}

	/**
	 * Recieve nd enqueue incoming msgs at one thread and 
	 * distribute one to other clients on the second one.
	 */
	public static void main(String args[])  
	{
		try
		{
			new TCPSyncCoordinator();
		}
		catch(Exception e)
		{
			System.out.println("Coordinator initialization has failed: " + e.toString());
			e.printStackTrace();
		}
	}
}
