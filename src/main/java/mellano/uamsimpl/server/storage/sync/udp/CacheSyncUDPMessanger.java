/*
 * Implements SyncMessanger over UDP by delegating to a UDPMessanger built from the
 * cache.syncronization properties. With a retransmission count of 1, sendMessage sends at once on
 * the caller's thread. With a higher count, sendMessage only queues the message in toBeSent, and a
 * pool of threads running run takes each message and sends it that many times, pausing between
 * copies. receiveMessage passes straight through to the UDPMessanger.
 */
package mellano.uamsimpl.server.storage.sync.udp;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.storage.sync.SyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessanger;

import java.util.Vector;

/**
 * the classs provide the access to the message queuette, 
 * used by CAche Coordinator.
 * queueues are supplied by the Coordinator.
 */
public class CacheSyncUDPMessanger extends SyncMessanger implements Runnable
{
	public static String UAMS_CACH_COORDINATOR_PORT = "cache.syncronization.messanger.send.port";
	public static int DEFAULT_UAMS_CACH_COORDINATOR_PORT = 7777;

	public static String UAMS_CACH_COORDINATOR_ADDR = "cache.syncronization.messanger.send.url";
	public static String DEFAULT_UAMS_CACH_COORDINATOR_ADDR = "localhost";

	public static String UAMS_CACH_COORDINATOR_MULTICAST_PORT = "cache.syncronization.messanger.receive.port";
	public static int DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_PORT = 7778;

	public static String UAMS_CACH_COORDINATOR_MULTICAST_ADDR = "cache.syncronization.messanger.receive.url";
	public static String DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_ADDR = "localhost";

	
	public static String UAMS_CACH_SYNC_RETRIES = "cache.syncronization.messanger.retries";
	public static int DEFAULT_UAMS_CACH_SYNC_RETRIES = 3;

	public static String UAMS_CACH_SYNC_RETRANSMITS_NUMBER = "cache.syncronization.messanger.retransmit.times";
	public static int DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_NUMBER = 1;

	public static String UAMS_CACH_SYNC_RETRANSMITS_DELAY = "cache.syncronization.messanger.retransmit.delay";
	public static int DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_DELAY = 1;

	public static String UAMS_CACH_SYNC_RETRANSMITS_POOL = "cache.syncronization.messanger.retransmit.pool";
	public static int DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_POOL = 1;

	int retransmission;
	long delay;

	/**
	 * Queue length above which run halves the pause between copies, so a backlog drains faster.
	 */
	private static int MAX_QUEUE_LEN = 10;
	
	public CacheSyncUDPMessanger() throws UamsException
	{
		int sPort = UamsSystem.getPropertyInt(UAMS_CACH_COORDINATOR_PORT,
											  DEFAULT_UAMS_CACH_COORDINATOR_PORT);
		
		String sAddr = UamsSystem.getProperty(UAMS_CACH_COORDINATOR_ADDR,
											  DEFAULT_UAMS_CACH_COORDINATOR_ADDR);
		
		int rPort = UamsSystem.getPropertyInt(UAMS_CACH_COORDINATOR_MULTICAST_PORT,
											  DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_PORT);
		
		String rAddr = UamsSystem.getProperty(UAMS_CACH_COORDINATOR_MULTICAST_ADDR,
											  DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_ADDR);

		int retries = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRIES,
												  DEFAULT_UAMS_CACH_SYNC_RETRIES);		

		// Number of copies sent for each message; only a value above 1 creates the queue and the
		// sending threads.
		retransmission = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRANSMITS_NUMBER,
												  DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_NUMBER);		

		// Pause between copies in milliseconds, as passed to Thread.sleep, and also the ceiling
		// for the adaptive pause in run.
		delay = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRANSMITS_DELAY,
												  DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_DELAY);		

		// Number of sending threads to start, one by default.
		int pool = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRANSMITS_POOL,
												  DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_POOL);		
		
		try
		{		
			udpMessanger = new UDPMessanger(sAddr, sPort, rAddr, rPort, retries);
		}
		catch(Exception e)
		{
			String message = UamsException.getNestedMessage("Failed initiate UDPMessanger ", e);
			System.out.println(message);
			throw new UamsOperationException(message);
		}

		// create retransmission pool
		if(retransmission > 1)
		{
			toBeSent = new Vector();
			// Counts down from pool to zero and starts one thread per step.
			for(int i=pool; i != 0; --i)
				(new Thread(this)).start();
		}
	}

	public void sendMessage(SyncMessage msg)
	{
		if(retransmission == 1)
			udpMessanger.sendMessage(msg);
		else
		{
			synchronized(toBeSent)
			{
				toBeSent.addElement(msg);
				// Wakes one waiting pool thread to take the new message.
				toBeSent.notify();
			}
		}
	}

	public void run()
	{
		int size;
		// Adaptive pause, with delay 8 as an example. Two backlogs above MAX_QUEUE_LEN halve t
		// from 8 to 4 and then to 2. After that, short queues double it to 4, and then 4*2 = 8 >=
		// 8 sets it back to 8.
		long t = delay;
		SyncMessage msg = null;
		
		while(true)
		{
			// get packet
			synchronized(toBeSent)
			{
				// Read before waiting, so a thread that had to wait for a message sees a size of
				// zero here.
				size = toBeSent.size();
				while(toBeSent.size() == 0)
					try
					{
						toBeSent.wait();
					}
					catch(Exception e)
					{
					}


				msg = (SyncMessage) toBeSent.elementAt(0);
				toBeSent.removeElementAt(0);
			}
			
			// calculate next value
			if(size > MAX_QUEUE_LEN)
				t = t / 2;
			else if(t*2 >= delay)
				t = delay;
			else
				t = t*2; 
			

			// re-transmit packet
			for(int i=0; i < retransmission; ++i)				
			{
				// Each copy goes through UDPMessanger.sendMessage, which has its own retries and
				// throws an Error once they are used up, ending this thread.
				udpMessanger.sendMessage(msg);
				try
				{
					Thread.sleep(t);
				}
				catch(InterruptedException e)
				{
				}
			}
		}
			
	}


	public SyncMessage receiveMessage()
	{
		return(udpMessanger.receiveMessage());
	}
	

	UDPMessanger udpMessanger;
	Vector toBeSent = null;
}
