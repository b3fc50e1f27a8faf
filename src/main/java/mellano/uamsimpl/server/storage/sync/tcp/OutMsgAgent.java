/*
 * Serves the outgoing side of one sync client connection. handle reads the client's
 * ServerUpSyncMessage and uses its ID to find or create that client's message queue in the shared
 * table. It then loops forever, sending queued entries oldest first, or an IMHereSyncMessage
 * whenever the queue stays empty for imHereTimeout milliseconds. Code that adds to a queue is
 * expected to notify on that Vector so the wait ends early.
 */
package mellano.uamsimpl.server.storage.sync.tcp;

import mellano.uams.UamsException;
import mellano.uamscore.io.ClassFilterObjectInputStream;
import mellano.uamsimpl.server.storage.sync.IMHereSyncMessage;
import mellano.uamsimpl.server.storage.sync.ServerUpSyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

class OutMsgAgent extends MsgAgent
{
    /**
     * Milliseconds to wait on an empty queue before sending a keep-alive; as with Object.wait,
     * zero means wait until notified.
     */
    long imHereTimeout;
	
	
	OutMsgAgent( int port, Hashtable table, long to ) throws IOException
	{
		super( port, table );
		imHereTimeout = to;
	}
	

	protected void handle(Socket client)
	{
		ObjectOutputStream out = null;
		boolean get = false;
		long messangerID = -1;
		
		SyncMessage msg = null;
		try
		{
			ObjectInputStream in = new ClassFilterObjectInputStream(client.getInputStream());
			// The first object on this socket must be a ServerUpSyncMessage; anything else fails
			// the cast and ends the handler with an Error.
			msg = (ServerUpSyncMessage ) in.readObject();
		}
		catch(Exception e)
		{
			String message = UamsException.getNestedMessage("Failed to get notification on OUT-channel: ", e);
			System.out.println(message);
			throw new Error(message);
		}
		
			

		// identify client
		messangerID = msg.getID();
		Long handleID = new Long(messangerID);
		Vector messages = null;
		
		synchronized(h)
		{
			// Reusing an existing queue means a client that reconnects with the same ID receives
			// the entries queued while it was away.
			if(h.containsKey(handleID))
				messages = (Vector) h.get(handleID);
			else
			{
				messages = new Vector();
				h.put(handleID, messages);
			}
		}

		
		try
		{
			out = new ObjectOutputStream(client.getOutputStream());	
		}
		catch(Exception e)
		{
			String message = UamsException.getNestedMessage("OUT Agent " + messangerID + " :: ", e);
			System.out.println(message);
			throw new Error(message);
		}

		// main loop
		while(true)
		{
			get = false;
			synchronized(messages)
			{
				int size = messages.size();
				if(size == 0)
					try
					{	
						// Returns on notify or when the timeout passes; if the queue is still
						// empty then, get stays false and a keep-alive is sent instead.
						messages.wait(imHereTimeout);
					}
					catch(Exception e)
					{
						get = true;			
					}
				else
					get = true;

			}
			
			SyncMessage outMsg = null;
			if(get)
			{
				MessageEntry entry = (MessageEntry)messages.elementAt(0);
				outMsg = entry.msg;
				messages.removeElementAt(0);
			}
			else
				outMsg = new IMHereSyncMessage();

			try
			{
				out.writeObject(outMsg);
				out.flush();
			}
			catch(Exception e)
			{
				String message = UamsException.getNestedMessage("OUT Agent " + messangerID + "failed on write :: ", e);
				System.out.println(message);
				try { out.close(); } catch(IOException ioe) {}
				try { client.close(); } catch(IOException ioe) {}
				throw new Error(message);
			}
		}
	}
}
