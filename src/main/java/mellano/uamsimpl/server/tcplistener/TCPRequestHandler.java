/*
 * Runs a worker thread that shares one ServerSocket with the other handlers in the pool. In each
 * loop pass, updateStatus marks the handler WAITING and blocks until the dispatcher notifies it.
 * The handler then accepts a connection and notifies the dispatcher, which is waiting on this
 * handler's monitor, so the dispatcher can move on to the next waiting handler. The connection is
 * then served, or dropped if the handler is suspended. The loop ends when updateStatus sees
 * TERMINATE. onRequest reads one serialized String and replies with a timestamp string.
 */
package mellano.uamsimpl.server.tcplistener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

/**
 * <b>The class implements TCP requests handler.</b><br>
 * This class is an individual worker thread for accepting and replying on
 * TCP requests.
 *
 *
 */
public class TCPRequestHandler extends RequestHandler
{

    /**
     * Shared by every handler in the pool. cleanMembers clears it after stopHandler.
     */
    protected ServerSocket          m_socket   = null;

    public TCPRequestHandler( ServerSocket psocket, boolean pis_daemon )
    {
        m_socket = psocket;
        // Must be called before start, because Thread.setDaemon throws IllegalThreadStateException
        // on a live thread.
        setDaemon( pis_daemon );
    }

    final protected void cleanMembers()
    {
        m_socket = null;
    }

    final public void run()
    {
        TRACE( "Started:"+hashCode() );
        while( true )
        {
            Socket sck  = null;
            try
            {
                // Blocks until the dispatcher or stopHandler notifies. It returns false on
                // TERMINATE, which ends the loop.
                if( updateStatus() == false ) break;

                TRACE( "Listening:"+hashCode() );
                // Blocks until a client connects. When stopServer closes the shared socket, this
                // throws, the exception is caught below, and the next pass sees TERMINATE.
                sck = m_socket.accept();

                TRACE( "Serving:"+hashCode() );
                // Unlock dispatcher, to free incoming request.
                synchronized( this ) {
                    // The dispatcher is blocked in wait() on this handler. Without this notify it
                    // would never go on to hand the next connection to another handler.
                    notify();
                }
                // Suspended handlers drop the accepted connection.
                if( m_suspended )
                continue;
                {
                    // Reached only while not suspended. On continue, the finally block still
                    // closes the accepted socket.
                    TRACE( "Respond:"+hashCode() );
                    try
                    {
                        onRequest( sck );
                    }
                    catch( Throwable _ex ) {
                        // Catching Throwable keeps the worker alive after any failure while
                        // serving one request.
                        TRACE( _ex.getMessage() );
                        _ex.printStackTrace();
                    }
                }
                TRACE( "Done:"+hashCode() );
            }
            catch( Exception pex )
            {
                // Catches accept failures, such as a closed socket. The loop then goes back to
                // updateStatus.
                TRACE( pex.getMessage() );
            }
            finally
            {
                if( sck != null )
                {
                    try
                    {
                        // Each accepted connection is closed here once, whether it was served,
                        // dropped or failed.
                        sck.close();
                    }
                    catch( Exception e1 )
                    {
                        TRACE( e1.getMessage() );
                    }
                }
            }
        }
        // Written directly instead of through setStatus, though setStatus would also allow the
        // move from TERMINATE to STOPPED.
        m_status = Server.STOPPED;
        TRACE( "Terminated:"+hashCode() );
    } // END of method run() -------------------------------------------------

    final ServerSocket getSocket()
    {
        return m_socket;
    }

    public void closeSocket() throws IOException
    {
        // Closes the socket shared by the whole pool, so accept fails in every handler, not just
        // this one.
        m_socket.close();
    }

    /**
     * Handles single client request.
     *
     * @param psocket
     */
    // All procedure calls are contained inside try{}catch{} block by his caller.
    protected void onRequest( Socket psocket ) throws Throwable
    {
        InputStream is = psocket.getInputStream();
        OutputStream os = psocket.getOutputStream();
        try
        {

         // The output stream is created first because its constructor writes the stream header at
         // once. The input constructor blocks until it reads the peer's header.
         ObjectOutputStream skos=new ObjectOutputStream(os);
         // Only strings are expected; refuse to resolve any serialized class.
         ObjectInputStream skis=new ObjectInputStream(is)
         {
            protected Class resolveClass( ObjectStreamClass pdesc ) throws IOException
            {
                // Strings are deserialized without class resolution, so they still load. Any other
                // object fails here with InvalidClassException.
                throw new InvalidClassException( pdesc.getName(), "Unexpected class" );
            }

            protected Class resolveProxyClass( String[] pinterfaces ) throws IOException
            {
                throw new InvalidClassException( "Unexpected proxy class" );
            }
         };
         String responseFromClient = null;
         try{
            // Any failure, such as a non-String object or a broken stream, leaves null, which is
            // then printed as "null".
            responseFromClient = (String)skis.readObject();
         }catch(Exception e){}

        System.out.println("The client sent: "+responseFromClient);

        // The reply is sent whether or not a string was read.
        skos.writeObject("Server responce: " + (new Date()));
        }
        finally
        {
           // it's very important to close streams
           os.close();
           // The socket itself is closed again in the finally block of run.
           is.close();
       }
    } // END of method onRequest() --------------------------------------------
}
