package mellano.uamsimpl.server.tcplistener;

import java.io.IOException;

/**
 * Base class for the request handler threads of the server pool.
 *
 */
public abstract class RequestHandler extends Thread
{

    /**
     * Read by the dispatcher from its own thread. Changes go through setStatus under this
     * handler's monitor.
     */
    protected int      m_status    = Server.STOPPED;
    /**
     * Set and cleared without locking. The subclass checks it after each accept().
     */
    protected boolean  m_suspended = false;

    /**
     * Initiate thread startup.<br>
     * Request handler status should be "Server.STOPPED".
     *
     */
    public void startHandler()
    {
        start();
        Thread.yield(); // Give it time to start.
    }

    /**
     * Force request handler to stop.
     *
     */
    public void stopHandler()
    {
        try
        {
            synchronized( this )
            {
                m_status = Server.TERMINATE;
                notify();
            }
            // Make thread to shutdown or kill it.
            // 1 sec. should be enough.
            join( Server.THREAD_TERMINATION_WAIT_TIME );
        }
            catch( InterruptedException _ex ) { }

        // Make sure request handler has been terminated.
        if( isAlive() )
        {
            stop();
            TRACE( "Thread "+hashCode()+" is stopped") ;
        }
        // Runs only after the thread has finished or been stopped.
        cleanMembers();
    }

    /**
     * Clean up object structure (set to null, construction defaults, etc).
     *
     */
    abstract protected void cleanMembers();

    /**
     * Closes server socket to interrupt client requests.
     *
     *
     */
    abstract void closeSocket() throws IOException;

    /**
     * Suspend handler execution.
     *
     */
    final public void suspendHandler()
    {
        m_suspended = true;
    }

    /**
     * Resume handler execution.
     *
     */
    final public void resumeHandler()
    {
        m_suspended = false;
    }

    /**
     * The thread logic. Should be synchronized around getStatus()/setStatus().
     *
     */
    abstract public void run();

    /**
     * Get the handler thread current status. Status can be one of the
     * following:<br>
     *   WAITING:    Means accepting request at the moment.<br>
     *   ERROR:      Request handler is passed to control monitor thread for
     *               shutdown.<br>
     *   STOPPED:    Request handler thread is stopping (inlisting, closing
     *               request etc).<br>
     *   RUNNING:    Request handler is serving a request.<br>
     *   TERMINATE:  Request handler is requested to stop.
     *
     * @return int Current status.
     */
    final int getStatus()
    {
        return m_status;
    } // END of method getStatus() -------------------------------------------

    /**
     * Set the status member. The status is cannot be changed if it is
     * equal to Server.TERMINATE, except to Server.STOPPED.
     *
     * @param pstatus New value of the status member.
     */
    final synchronized void setStatus( int pstatus )
    {
        // After TERMINATE only STOPPED is accepted, so a stopping handler cannot fall back to
        // WAITING or RUNNING.
        if( m_status != Server.TERMINATE || pstatus == Server.STOPPED )
            m_status = pstatus;
    } // END of method setStatus() -------------------------------------------

    /**
     * This procedure used for internal debugging.
     *
     * @param pmsg
     */
    final protected void TRACE( String pmsg )
    {
        // Prints regardless of Server.TRACE_ON.
        System.err.println( pmsg );
    } // END of method TRACE() -----------------------------------------------

    /**
     * Set the thread status to Server.WAITING, and put it on wait().
     *
     * @return false if the handler is requested to terminate.
     */
    final protected boolean updateStatus() throws InterruptedException
    {
        // The dispatcher locks this same monitor before notify(). Because the status is set and
        // wait() entered while the lock is held, the dispatcher cannot notify between those two
        // steps and lose the wake-up.
        synchronized( this )
        {
            if( m_status == Server.TERMINATE )
            {
                return false;
            }
            setStatus( Server.WAITING );
            wait();

            // The wake-up came either from the dispatcher (go on to accept) or from stopHandler
            // (exit).
            if( m_status == Server.TERMINATE )
            {
                return false;
            }
            setStatus( Server.RUNNING );
        } // end synchronized( this )
        return true;
    } // END of method updateStatus() ----------------------------------------
}
