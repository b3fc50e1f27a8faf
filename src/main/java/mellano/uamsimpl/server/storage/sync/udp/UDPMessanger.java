/*
 * Sends and receives SyncMessage objects as serialized UDP datagrams. sendMessage stamps the
 * message with this instance's ID, serializes it into one packet and sends it to the send address
 * and port. receiveMessage listens on a multicast socket that has joined the receive group, and
 * skips messages carrying this instance's own ID as well as those SyncMessanger.registerMessage
 * rejects. Both directions retry up to retries times after an exception and then throw an Error.
 */
package mellano.uamsimpl.server.storage.sync.udp;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamscore.io.ClassFilterObjectInputStream;
import mellano.uamsimpl.server.storage.sync.SyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessanger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * the classs provide the access to the message queuette, 
 * used by CAche Coordinator.
 * queueues are supplied by the Coordinator.
 */
public class UDPMessanger
{
	public UDPMessanger(String sHost, int sPort, String rHost, int rPort, int times) throws UamsException
	{
		// Construction time in milliseconds, used to recognise and skip this instance's own
		// packets when they come back through the group.
		messangerID = System.currentTimeMillis();
       
		sendPort =  sPort;
		retries = times;

		// Without a receive host, the receiver uses the send host as its group and listens on the
		// send port.
		if(rHost == null)
		{
			rHost =  sHost;
			rPort = sPort;
		}
		receivePort = rPort;


		try
		{		
			sendAddr = InetAddress.getByName(sHost);
			// Unbound socket on an ephemeral local port; the destination is given with each
			// packet.
			sendSocket = new DatagramSocket(); 
		}
		catch(UnknownHostException e)
		{
			String message = UamsException.getNestedMessage("Unknown Host to send : " + sHost, e);
			System.out.println(message);
			throw new UamsOperationException(message);
		}
		catch(SocketException e)
		{
			String message = UamsException.getNestedMessage("Failed on creating send socket : ", e);
			System.out.println(message);
			throw new UamsOperationException(message);
		}

		try
		{		
			group = InetAddress.getByName(rHost);
			receiveSocket = new MulticastSocket(receivePort);
			receiveSocket.joinGroup(group);
		}
		catch(UnknownHostException e)
		{
			sendSocket.close();
			String message = UamsException.getNestedMessage("Unknown Host of the group : " + rHost, e);
			System.out.println(message);
			throw new UamsOperationException(message);
		}
		catch(IOException e)
		{
			// receiveSocket is still null here if the MulticastSocket constructor itself failed.
			if(receiveSocket != null)
				receiveSocket.close();
			sendSocket.close();
			String message = UamsException.getNestedMessage("Failed initiate Multicast listening: ", e);
			System.out.println(e);
			throw new UamsOperationException(message);
		}
	}
	
	public void finalize()
    {
        try
        {
			receiveSocket.leaveGroup(group);
			receiveSocket.close();
			sendSocket.close();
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
	
	
	public void sendMessage(SyncMessage msg)
	{
		msg.setID(messangerID);
		boolean succeed = true;
		for(int i=1;; ++i)
		{	
			try
			{
				// The message is serialized afresh on each attempt and must fit in a single
				// datagram.
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bOut);
				out.writeObject(msg);

				byte[] buffer = bOut.toByteArray();
				
				
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length, sendAddr, sendPort);
				sendSocket.send(packet);
				out.close();
				bOut.close();
				succeed = true;
			}
			catch(Exception e)
			{
				System.out.println("Retry #" + i + ": failed to send packet : " + e.toString());
				succeed = false;
			}
			

			if(succeed != false)
				break;
			
			// With retries 3, attempts 1, 2 and 3 are made, and the Error follows the third
			// failure.
			if(i >= retries)
			{
				System.out.println("Finally failed to send message");
				throw new Error("Failed to sent message");
			}
		}
	}



	public SyncMessage receiveMessage()
	{
		SyncMessage msg = null;

		// A datagram larger than this 32 KB buffer is truncated to fit and will then fail to
		// deserialize.
		byte receiveBuffer[] = new byte[32*1024];

		boolean succeed = true;
		for(int i=1;;++i)
		{	
			try
			{
				// Own and rejected messages loop back for the next packet without using up a
				// retry; only an exception counts as one.
				while(true)
				{
					DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
					receiveSocket.receive(packet);
					
					if(packet != null)
					{
						// getData returns the whole buffer, but readObject stops at the end of the
						// one serialized object, so leftover bytes from earlier, longer packets
						// are ignored.
						ByteArrayInputStream bIn = new ByteArrayInputStream(packet.getData());
						ObjectInputStream in = new ClassFilterObjectInputStream(bIn);
						msg = (SyncMessage) in.readObject();
						in.close();
						bIn.close();
						succeed = true;
					}
					
					// skip own messages and already registered ones
					if(msg.getID() != messangerID)
						if(SyncMessanger.registerMessage(msg))
							break;
				}
			}
			catch(Exception e)
			{
				System.out.println("Retry #" + i + " : failed receive message: " + e);
				succeed = false;
			}							
			
			if(succeed != false)
				break;

			
			if(i >= retries)
			{
				System.out.println("Finally failed to receive message"); 
				throw new Error("Failed to receive message");
			}
		}

		return(msg);
	}


	public long getID()
	{
		return(messangerID);
	}


    long messangerID;
	
	// informatio for a receiver
	int receivePort;
	InetAddress group;
	MulticastSocket receiveSocket;

	// informatio for a sender
	int retries;
	int sendPort;
	DatagramSocket sendSocket;
	InetAddress sendAddr;
}
