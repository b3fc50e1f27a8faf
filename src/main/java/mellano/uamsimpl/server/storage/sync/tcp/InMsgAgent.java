package mellano.uamsimpl.server.storage.sync.tcp;

import mellano.uams.UamsException;
import mellano.uamscore.io.ClassFilterObjectInputStream;
import mellano.uamsimpl.server.storage.sync.IMHereSyncMessage;
import mellano.uamsimpl.server.storage.sync.ServerUpSyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a Message agent, reseiving incoming messages from incoming Socket.
 * It gets incoming connection from other host, reads a "SERVER UP" message from it
 * and create a Vector for that servers id, which is used for passing other hosts
 * messages to it.
 */
class InMsgAgent extends MsgAgent {
/**
 * construct an agent.
 *
 * @param port int - port to listen on
 * @throws IOException - when failed to listen on that port.
 */
InMsgAgent(int port, Hashtable h) throws IOException  {
  super(port, h);
}

/**
 * handle - reads an incoming "Server up" message. Gets or creates the Vector for that servers
 * id. Thereafter places each received message into the Vectors of all other servers.
 *
 * @param Socket s
 * @throws Error - if failed to read the "Server up" message.
 */
protected void handle(Socket s) {
  long serverId = -1;
  Vector fromThisServer = null;
  ObjectInputStream oos = null;

  try {
      oos = new ClassFilterObjectInputStream(s.getInputStream());
      SyncMessage msg = (ServerUpSyncMessage)oos.readObject();
      serverId = msg.getID();
  }
  catch (Exception ex) {
      String trace = UamsException.getNestedMessage("Failed to get notification on IN-channel: ", ex);
      System.out.println(trace);
      throw new Error(trace);
  }

  Long serverIdKey = new Long(serverId);
  synchronized(h) {
      if (h.containsKey(serverIdKey)) {
          fromThisServer = (Vector)h.get(serverIdKey);
      }
      else {
          fromThisServer = new Vector();
          h.put(serverIdKey, fromThisServer);
      }
  }

  while (true) {
      SyncMessage incoming;
      
      try {
          incoming = (SyncMessage)oos.readObject();
      }
      catch(Exception e) {
          System.out.println("Failed to get incoming message : " + e.toString());
          e.printStackTrace();
          try { oos.close(); } catch (IOException ce) { }
          try { s.close(); } catch (IOException ce) { }
          break;
      }

      if (incoming instanceof IMHereSyncMessage) {
          continue;
      }

      boolean first = false;
      for (Enumeration vs = h.elements(); vs.hasMoreElements(); ) {
          Vector toServer = (Vector)vs.nextElement();
          if (!(!first && (toServer == fromThisServer))) {
              synchronized(toServer) {
                  toServer.addElement(new MessageEntry(incoming));
                  toServer.notify();
              }
          }
          else {
              first = true;
          }
      }
      incoming = null;
      
  }
}
}
