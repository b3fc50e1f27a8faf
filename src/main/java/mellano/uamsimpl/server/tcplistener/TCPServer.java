package mellano.uamsimpl.server.tcplistener;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Implementation of server based on blocking sockets (java.net.*).
 *
 *
 */
public class TCPServer extends Server
{

    /**
     * Create instance of TCPServer class with all default parameters.
     */
    public TCPServer() throws Exception
    { }

    /**
     * Create instance of TCPServer class on provided port number and with
     * default thread pool size.
     *
     * @param pport Number of port to listen on.
     */
    public TCPServer( int pport ) throws Exception
    {
         super( pport );
    }

    /**
     * Create new instance of TCPServer with provided characteristics.
     *
     * @param pport      Number of port to listen on.
     * @param pthreads   Thread pool size.
     * @param pis_daemon Defines threads daemon status.
     */
    public TCPServer( int pport, int pthreads, boolean pis_daemon ) throws Exception
    {
        super( pport, pthreads, pis_daemon );
    }

    /**
     * Starts the request handler pool and the dispatcher thread.
     */
    synchronized public void startServer()  throws Exception
    {
        // A non-null dispatcher marks a started server. stopServer clears it, so the server can be
        // started again.
        if( m_handler_dispatcher != null )
            throw new Exception( "Server is running" );

        // One listening socket is shared by all handlers. A bind failure throws before any thread
        // starts.
        ServerSocket ss = new ServerSocket( m_port );

        TCPRequestHandler[] tcph_pool = new TCPRequestHandler[m_pool_size];
        for( int i = 0; i < m_pool_size; i++ )
        {
            tcph_pool[i] = new TCPRequestHandler( ss, m_is_daemon );
            tcph_pool[i].startHandler();
        }

        m_handler_dispatcher = new HandlerDispatcher( tcph_pool, m_is_daemon );
        m_handler_dispatcher.startDispatcher();
    } // END of method startServer() -----------------------------------------

    /**
     * Stops the dispatcher and request handler threads.
     */
    synchronized public void stopServer()
    {
        if( m_handler_dispatcher != null ) // server is running
        {
            RequestHandler rh[] = m_handler_dispatcher.getPool();
            // The dispatcher is stopped first so that it releases no further handlers during
            // shutdown.
            m_handler_dispatcher.stopDispatcher();

            // Close the shared server socket to unblock handlers in accept()
            try
            {
                // All handlers share this socket, so closing it through the first one unblocks
                // every handler waiting in accept().
                rh[0].closeSocket();
            }
                catch( IOException _ex ) { TRACE( _ex.getMessage() ); }

            for( int i = 0; i < m_pool_size; i++ )
            {
                // Each handler gets TERMINATE and a wake-up. It then gets up to
                // THREAD_TERMINATION_WAIT_TIME milliseconds before being stopped forcibly.
                rh[i].stopHandler();
            }
            rh = null;

            // Clearing the field lets startServer run again.
            m_handler_dispatcher = null;
        }
    } // END of method stopServer() ------------------------------------------

}
