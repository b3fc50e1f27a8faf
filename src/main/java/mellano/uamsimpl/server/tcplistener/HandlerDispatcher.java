package mellano.uamsimpl.server.tcplistener;

/**
 *  This class functions as "internal connection pooler".<br>
 *
 *  It cycles trough the connection handlers pool and gives poll threads depend
 *  on the handlers current status.<br>
 *
 *
 */
public class HandlerDispatcher extends Thread
{

    protected RequestHandler[]      m_pool     = null;
    protected int                   m_status   = Server.STOPPED;

    public HandlerDispatcher( RequestHandler[] ppool, boolean pis_daemon )
    {

        // The array is shared, not copied. Server reads it back through getPool() to stop and
        // suspend the same handlers.
        m_pool = ppool;
        setDaemon( pis_daemon );
    }

    /**
     * Initiate dispatcher thread startup.<br>
     * Dispatcher status should be "Server.STOPPED".
     *
     */
    public void startDispatcher()
    {

        start();
        Thread.yield(); // Give it time to start.
    }

    /**
     * Force dispatcher thread to stop.
     *
     */
    public void stopDispatcher()
    {

        // Set the flag to shutdown and wake the dispatcher if it is suspended.
        try
        {
            synchronized( this )
            {
                // Set directly. TERMINATE is sticky because setStatus ignores any later change.
                // notify() wakes run() if it is parked in wait() while suspended.
                m_status = Server.TERMINATE;
                notify();
            }
            // Make thread to shutdown or kill it.
            // 1 sec. should be enough.
            join( Server.THREAD_TERMINATION_WAIT_TIME );
        }
            catch( InterruptedException _ex ) { }

        // Make sure it is terminated.
        if( isAlive() ) stop();
    }

    public synchronized void suspendDispatcher()
    {
        setStatus( Server.SUSPENDED );      // Set the flag to suspend.
    }

    public synchronized void resumeDispatcher()
    {
        setStatus( Server.RUNNING );
        notify();
    }

    public void run()
    {
        setStatus( Server.RUNNING );
        TRACE( "Request dispatcher thread is started." );

        int i = 0;
        while( true )
        {
            try
            {
                // Wraps the index, so the loop cycles through the pool round-robin for as long as
                // it runs.
                if( i >= m_pool.length ) i = 0;
                if( getStatus() == Server.TERMINATE ) break;
                if( getStatus() == Server.SUSPENDED )
                {
                    synchronized( this )
                    {
                        TRACE( "Dispatcher:Waiting." );
                        // Woken by resumeDispatcher or stopDispatcher. A TERMINATE status is seen
                        // on the next pass of the loop.
                        while( getStatus() == Server.SUSPENDED ) wait();     // Wait until resumed or stopped.
                        TRACE( "Dispatcher:Continue." );
                    }
                }
                // Only a handler parked in updateStatus (WAITING) is released. Busy handlers are
                // skipped.
                if( m_pool[i].getStatus() == Server.WAITING )
                {
                    synchronized( m_pool[i] )
                    {
                        TRACE( "Dispatcher: notify new listener" );
                        m_pool[i].notify();
                        TRACE( "Dispatcher: wait for listener notification" );
                        // The handler notifies once accept() returns, so at most one handler sits
                        // in accept() at a time.
                        m_pool[i].wait();         // Wait until it will be notified.
                        TRACE( "Lookup new listener" );
                    }
                }
            }
            catch( InterruptedException _ex ) { }
            // Also advances after an interrupt, so one handler cannot stall the cycle.
            i++;
        }
        TRACE( "Request dispatcher thread is terminated." );
        setStatus( Server.STOPPED );
    }

    /**
     * @return Pool of RequestHandler objects.
     */
    final protected RequestHandler[] getPool()
    {
        return m_pool;
    } // END of method getPool() ---------------------------------------------

    /**
     * Get the dispatcher thread current status. Status can be one of the
     * following:<br>
     *   STOPPED:    Dispatcher thread is not running.<br>
     *   RUNNING:    Dispatcher cycles through the handlers pool.<br>
     *   TERMINATE:  Dispatcher is requested to stop.<br>
     *   SUSPENDED:  Dispatcher waits until resumed.
     *
     * @return int Value of the m_status member.
     */
    final public int getStatus()
    {
        return m_status;
    } // END of method getStatus() -------------------------------------------

    /**
     * Set the status member. The status is cannot be changed if it is
     * equal to Server.TERMINATE.
     *
     * @param pstatus New value of the status member.
     */
    final protected synchronized void setStatus( int pstatus )
    {
        // TERMINATE is final here: once set, no later status replaces it.
        if( m_status != Server.TERMINATE ) m_status = pstatus;
    } // END of method setStatus() -------------------------------------------

    /**
     * This procedure used for internal debugging.
     *
     * @param pmsg
     */
    protected final void TRACE( String pmsg )
    {
if( Server.TRACE_ON )
{
        System.err.println( pmsg );
}
    } // END of method TRACE() -----------------------------------------------
}
