package mellano.uamsimpl.server.tcplistener;

/**
 * Base for pooled servers. Holds the port, pool size and daemon flag, plus a dispatcher that
 * exists only while the server is started.
 */
public abstract class Server
{
    static final boolean  TRACE_ON = true;

    /** Default number of threads in server request handler thread pool. */
    protected static final int  DEFAULT_THREAD_POOL_SIZE = 10;
    /** Default server port number. */
    protected static final int  DEAULT_SERVER_PORT       = -1;
    /**
     * Max time allowed to thread for termination operation. If thread
     * does not terminate itself in this time it is killed without waiting.
     */
    protected static final int  THREAD_TERMINATION_WAIT_TIME = 1000;
    // RequestHandler or Server statuses
    static final int WAITING    = 0;
    /**
     * Status codes shared by handlers and the dispatcher. WAITING is used only by handlers,
     * SUSPENDED only by the dispatcher.
     */
    public static final int     ERROR      = 1,
                                STOPPED    = 2,
                                RUNNING    = 3,
                                TERMINATE  = 4,
                                SUSPENDED  = 5;

    /** The size of the thread pool. */
    protected int                   m_pool_size = DEFAULT_THREAD_POOL_SIZE;
    /** HandlerDispatcher object reference. */
    HandlerDispatcher               m_handler_dispatcher = null;
    protected int                   m_port     = DEAULT_SERVER_PORT;
    protected boolean                m_is_daemon = false;

    public Server() throws Exception
    {
        m_is_daemon = false;
        m_port      = DEAULT_SERVER_PORT;
        m_pool_size = DEFAULT_THREAD_POOL_SIZE;
    }

    public Server( int pport ) throws Exception
    {
        this( pport, DEFAULT_THREAD_POOL_SIZE, false );
    }

    public Server( int pport, int psize, boolean pis_daemon ) throws Exception
    {
        m_is_daemon = pis_daemon;
        // Port 0 passes this check; ServerSocket then binds to any free port.
        if( pport < 0 || pport > 65535 )
            throw new IllegalArgumentException( "Port out of range:"+pport );
        m_port = pport;

        // A pool needs at least one handler. stopServer also reads the first element.
        if( psize < 1 )
            throw new IllegalArgumentException( "Pool size out of range:"+psize );
        m_pool_size = psize;
    }

    public abstract void startServer() throws Exception;

    public abstract void stopServer();

    synchronized public void suspendServer()
    {
        // Only a running dispatcher is suspended, so repeated calls change nothing.
        if( m_handler_dispatcher.getStatus() == RUNNING )
        {
            m_handler_dispatcher.suspendDispatcher();
            RequestHandler[] pool = m_handler_dispatcher.getPool();
            for( int i = 0; i < pool.length; i++ )
            {
                // Suspended handlers still accept connections but drop them unserved.
                pool[i].suspendHandler();
            }
            // Allow current threads to release some operation.
            Thread.yield();
        }
        TRACE( "Suspend..............................................................");
    }

    synchronized public void resumeServer()
    {
        if( m_handler_dispatcher.getStatus() == SUSPENDED )
        {
            RequestHandler[] pool = m_handler_dispatcher.getPool();
            for( int i = 0; i < pool.length; i++ )
            {
                pool[i].resumeHandler();
            }
            m_handler_dispatcher.resumeDispatcher();
            Thread.yield();
        }
        TRACE( "Resume...............................................................");
    }

    /**
     * This procedure used for internal debugging.
     *
     * @param pmsg
     */
    final protected void TRACE( String pmsg )
    {
if( TRACE_ON )
{
        System.err.println( pmsg );
}
    } // END of method TRACE() -----------------------------------------------
}
