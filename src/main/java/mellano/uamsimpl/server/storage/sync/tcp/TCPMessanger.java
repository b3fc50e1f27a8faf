/*
 * Connects a client to the TCP sync coordinator over two sockets: messages go out on the send
 * socket, and the coordinator pushes messages back on the receive socket. resetConnection opens
 * both sockets, wraps the send side in an object stream and announces the client on both channels
 * with the same ID. The input stream is built lazily by the first receiveMessage after each reset.
 * The ID is the construction time in milliseconds and stays the same across resets.
 */
package mellano.uamsimpl.server.storage.sync.tcp;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamscore.io.ClassFilterObjectInputStream;
import mellano.uamsimpl.server.storage.sync.ServerUpSyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessanger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * the classs provide the access to the message queuette, 
 * used by CAche Coordinator.
 * queueues are supplied by the Coordinator.
 */
public class TCPMessanger
{


	public TCPMessanger(String host, int outPort, int inPort) throws UamsException
	{
		// Kept across resetConnection, so the OUT agent maps a reconnected client back to its
		// existing queue.
		messangerID = System.currentTimeMillis();

		sendPort = outPort;
		receivePort = inPort;
		hostName = new String(host);
		resetConnection();
	}

	public void resetConnection() throws UamsException
	{
		//release the previous channels
		closeSockets();
		
		//new output channel
		try
		{
			sendSocket = new Socket(hostName, sendPort);
		}
		catch(Exception e)
		{
			throw new UamsOperationException(UamsException.getNestedMessage("Can not connect to " + hostName + ":" + sendPort + " : ", e));
		}

		//new input channel
		try
		{
			receiveSocket = new Socket(hostName, receivePort);
		}
		catch(Exception e)
		{
			// Closes the send socket that is already open, so a failed reset leaves no half-open
			// connection behind.
			closeSockets();
			throw new UamsOperationException(UamsException.getNestedMessage("Can not connect to " + hostName + ":" + receivePort + " : ", e));	
		}

		try
		{
			//object stream for the output channel
			outMsgStream = new ObjectOutputStream(sendSocket.getOutputStream());	
		}
		catch(Exception e)
		{
			closeSockets();
			throw new UamsOperationException(UamsException.getNestedMessage("Can not create output object stream: ", e));
		}

		try
		{
			// Must run after outMsgStream exists, because it sends through sendMessage.
			notifyCoordinator();
		}
		catch(Exception e)
		{
			String message = UamsException.getNestedMessage("Failed to notify Coordinator: ", e);
			System.out.println(message);
			closeSockets();
			throw new UamsOperationException(message);
		}

		// Cleared so the next receiveMessage builds a fresh input stream on the new receive
		// socket.
		inMsgStream = null;
	}

	private void closeSockets()
	{
		try { if(sendSocket != null) sendSocket.close(); } catch(IOException e) {}
		try { if(receiveSocket != null) receiveSocket.close(); } catch(IOException e) {}
	}
	
	public void finalize()
    {
        try
        {
			receiveSocket.close();
			if(inMsgStream != null)
				inMsgStream.close();
			sendSocket.close();
			if(outMsgStream != null)
				outMsgStream.close();
        }
        catch(Exception e)
        {
            System.out.println("Failed to finalize " + getClass().getName());
        }

        try
        {
            super.finalize();
        }
        catch( Throwable e )
        {
            System.out.println("Failed to finalize " + getClass().getName());
        }
    }

	public void sendMessage(SyncMessage msg) throws IOException
	{
		msg.setID(messangerID);
		try
		{
			synchronized(outMsgStream)
			{
				outMsgStream.writeObject(msg);
				outMsgStream.flush();
			}
		}
		catch(Exception e)
		{
			throw new IOException(UamsException.getNestedMessage( "Failed to write Msg Object: ", e));
		}
	}

	public SyncMessage receiveMessage() throws IOException
	{
		SyncMessage msg = null;

		// Checked again under the lock, so concurrent first callers build only one input stream.
		if(inMsgStream == null)
			synchronized(this)
			{
				if(inMsgStream == null)
					try
					{
					inMsgStream = new ClassFilterObjectInputStream(receiveSocket.getInputStream());
					}
					catch(Exception e)
					{
						throw new IOException(UamsException.getNestedMessage("Failed create input object stream: ", e));
					}
			}

		while(true)
		{ 
			try
			{
				msg = (SyncMessage) inMsgStream.readObject();
				// Keeps reading until SyncMessanger.registerMessage accepts a message and drops
				// the ones it rejects; any read or cast failure ends the call with an IOException.
				if(SyncMessanger.registerMessage(msg))
					break;
				
			}
			catch(Exception e)
			{
				throw new IOException(UamsException.getNestedMessage("Failed to read input msg : ", e));
			}
		}

		return(msg);
	}


	protected void notifyCoordinator() throws IOException
	{
		ServerUpSyncMessage msg = new ServerUpSyncMessage();
		// Sending first stamps msg with messangerID through sendMessage, so the copy written next
		// on the receive socket carries the ID the OUT agent reads to pick this client's queue.
		sendMessage(msg);

		// The coordinator reads the first object on this connection, which is how it learns which
		// client the receive channel belongs to.
		ObjectOutputStream inStream = new ObjectOutputStream(receiveSocket.getOutputStream());	
		
		
		try
		{
			inStream.writeObject(msg);
			inStream.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new IOException(UamsException.getNestedMessage("Failed send sign on input channel : ", e));
		}
	}

	public long getID()
	{
		return(messangerID);
	}



	
    long messangerID;

	String hostName;
	
	int sendPort;
	ObjectOutputStream outMsgStream = null;
	Socket receiveSocket = null;

	
	int receivePort;
	ObjectInputStream inMsgStream = null;
	Socket sendSocket = null;
}
