/*
 * Starts the coordinator. The constructor creates one table of per-client queues, shares it
 * between an IN agent and an OUT agent on daemon threads, and then starts a non-daemon thread
 * running run. Every DEFAULT_SLEEP_TIME milliseconds, run drops each queue whose oldest entry is
 * older than clientOfflineExpiration.
 */
package mellano.uamsimpl.server.storage.sync.tcp;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TCPCoordinator implements Runnable
{
	Hashtable allServers = null;
	long clientOfflineExpiration;
	
	public TCPCoordinator(int inPort, int outPort, long offlineExp, long imHereTimeout) throws IOException
	{
		allServers = new Hashtable();
		clientOfflineExpiration = offlineExp; 
		
		//start IN messanger:	
		InMsgAgent inMsgAgent = new InMsgAgent(inPort, allServers);
		Thread inAgentThread = new Thread(inMsgAgent);
		inAgentThread.setDaemon(true);
		inAgentThread.start();
		
		//start OUT messanger:	
		OutMsgAgent outMsgAgent = new OutMsgAgent(outPort, allServers, imHereTimeout);
		Thread outAgentThread = new Thread(outMsgAgent);
		outAgentThread.setDaemon(true);
		outAgentThread.start();

		new Thread(this).start();
	}
	
	public void run()
	{
		Enumeration lists = null;
		Enumeration keys = null;

		MessageEntry msg = null;
		Vector list = null;

		while(true)
		{
			long current = System.currentTimeMillis();		
			synchronized(allServers)
			{
			lists = allServers.elements();
			keys = allServers.keys();
			
			while(lists.hasMoreElements())
			{
				Object key = keys.nextElement();
				list = (Vector) lists.nextElement();
				if( !list.isEmpty() )
				{
					msg = (MessageEntry) list.elementAt(0);
					// With a 60000 ms expiration, a queue whose first entry was created 90 s ago
					// is removed, so a client that stays offline stops collecting messages.
					if(current - msg.creationTime > clientOfflineExpiration )
						allServers.remove(key);
				}
			}
			}
			
			try
			{
				Thread.sleep(DEFAULT_SLEEP_TIME);
			}
			catch(Exception e)
			{
			}
		}
	}

	long DEFAULT_SLEEP_TIME = 60000;
	 
}
