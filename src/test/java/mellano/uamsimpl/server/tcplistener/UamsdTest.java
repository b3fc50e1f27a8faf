/*
 * Starts the Uamsd daemon as a separate process on a free port, sends it one serialized request
 * string over a fresh socket, and checks both the reply prefix and the daemon's console echo.
 * Teardown sends an empty console line and waits for the stop message before ending the process.
 */
package mellano.uamsimpl.server.tcplistener;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import mellano.uams.ServerProcess;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The TCP daemon Uamsd answers each request string; Enter on its console stops it.
 */
class UamsdTest
{
  static int s_port;
  static ServerProcess s_daemon;

  @BeforeAll
  static void start() throws Exception
  {
    s_port = ServerProcess.freePort();
    s_daemon = new ServerProcess(null, new String[0], Uamsd.class.getName(), new String[] { "" + s_port, "2" });
    s_daemon.await("Server started on port " + s_port, 0, 20000);
  }

  @AfterAll
  static void stop() throws Exception
  {
    // An empty line is the Enter that stops the daemon.
    s_daemon.send("");
    s_daemon.await("Server stoped", 0, 20000);
    s_daemon.stop();
  }

  static String request(String request) throws Exception
  {
    Socket s = new Socket("127.0.0.1", s_port);
    try
    {
      // The request is written and flushed before the ObjectInputStream is created. That
      // constructor blocks until it reads the daemon's stream header, so the daemon must first
      // have received the request.
      ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
      out.writeObject(request);
      out.flush();
      return (String) new ObjectInputStream(s.getInputStream()).readObject();
    }
    finally
    {
      s.close();
    }
  }

  @Test
  void answersARequestString() throws Exception
  {
    assertTrue(request("hello").startsWith("Server responce: "));
    s_daemon.await("The client sent: hello", 0, 5000);
  }
}
