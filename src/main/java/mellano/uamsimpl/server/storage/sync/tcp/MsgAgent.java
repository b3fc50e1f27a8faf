package mellano.uamsimpl.server.storage.sync.tcp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * This is a base Message agent, accepting incoming Socket connections on a port
 * and passing each of them to handle.
 */
abstract class MsgAgent implements Runnable {
  protected ServerSocket srvs = null;
  protected Hashtable h = null;

  abstract protected void handle(Socket socket);

/**
 * construct an agent.
 *
 * @param port int - port to listen on
 * @throws IOException - when failed to listen on that port.
 */
  MsgAgent(int port, Hashtable h) throws IOException {
      this.h = h;
      srvs = new ServerSocket(port);
  }

/**
 * run - create a new agent to be ready for any incoming connection, and proceed to 
 * read messages from that connection. It is VERY important that upon each accepted connection
 * we are to look for new connection from any other peer. If some of the peers is down,
 *we won't know which one, nad it will be better not to lose connections.
 */
  public void run() {
      Socket s = null;
      try {
          s = srvs.accept();
      }
      catch (Exception e) {
          if (!srvs.isClosed())
              new Thread(this).start();
          return;
      }

      new Thread(this).start();

      handle(s);
  }

}
