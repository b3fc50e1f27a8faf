/*
 * Wraps CacheSyncUDPMessanger to trace traffic. Every sent and received message is printed to the
 * console and to one of two files named with the construction time in milliseconds. finalize
 * flushes and closes both files.
 */
package mellano.uamsimpl.server.storage.sync.udp;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.storage.sync.SyncMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * the classs provide the access to the message queuette, 
 * used by CAche Coordinator.
 * queueues are supplied by the Coordinator.
 */
 
public class Test_MessangerUdp extends CacheSyncUDPMessanger
{

	String hostName="";
	PrintStream sendLog;
	PrintStream recLog;

	public Test_MessangerUdp() throws UamsException
	{
		// Sockets and any retransmission threads are created here, before the log files are
		// opened.
		super();

		try
		{	
			// One shared timestamp pairs the send and receive logs of a single instance.
			String timeStamp = new Long(System.currentTimeMillis()).toString();
			String sendLogName = "d:\\syncSendLog_" + timeStamp;
			String receiveLogName = "d:\\syncReceiveLog_" + timeStamp;
			sendLog = new PrintStream(new BufferedOutputStream(new FileOutputStream(new File(sendLogName))));
			// Output is buffered, so entries may reach the files only when the buffer fills or
			// finalize flushes it.
			recLog =  new PrintStream(new BufferedOutputStream(new FileOutputStream(new File(receiveLogName))));
		}
		catch(Exception e)
		{
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}
	
	public void finalize()
    {
		sendLog.flush();
        sendLog.close();
		recLog.flush();
		recLog.close();
		
		try
		{
			super.finalize();
		}
		catch(Throwable e)
		{
		}
	}

	public void sendMessage(SyncMessage msg)
	{
		// Logged only after the send or queueing returns, so a message whose send throws is never
		// logged.
		super.sendMessage(msg);
		System.out.println("Messanger: " + udpMessanger.getID() + msg + " 0-sender");
		sendLog.println("Messanger: " + udpMessanger.getID() + msg + " 0-sender");  
	}



	public SyncMessage receiveMessage()
	{
		SyncMessage msg = super.receiveMessage();
		System.out.println("Messanger: " + udpMessanger.getID() + msg + " 1-receiver " + hostName);
		recLog.println("Messanger: " + udpMessanger.getID() + msg + " 1-receiver " + hostName);
		return(msg);
	}
}
