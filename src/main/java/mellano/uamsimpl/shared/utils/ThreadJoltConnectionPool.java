package mellano.uamsimpl.shared.utils;

import bea.jolt.JoltSession;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * The Jolt session - implementation that  encapsulate usage of Jolt session in the context
 * of thred call. 
 * Steps:
 * 1. Created thread
 * 2. Start it and wait for its execution for at most m_actionTime milliseconds
 * 3. If the thread interrupts the caller with a result in time - it is ok,
 *    otherwaise validation fails / an exception is raised that the connection couldn't be created
 *
 * Notes. The funcntionality is a generic one
 */

public class ThreadJoltConnectionPool extends JoltConnectionPool {
    
    
	  // URL of the Tuxedo.
    public static final String URL = "joltUrl"; 
    public static final String USER = "joltUser";       
    public static final String PASSWORD = "joltPwd";       

    /**
     * Read into idle by init(); a non-numeric value throws NumberFormatException there.
     */
    public static final String IDLE = "idleTimeout";
	
    private String joltUrl;
    private String joltUser;
    private String joltPwd;
	
    private int idle = 0;
	
	
    /**
     * Reads the Jolt connection properties and initializes the pool.
     */
    public void init(Properties properties) {
    	TRACE("init", "");
        // A missing url, user or password is only traced and left null. TRACE in this class does
        // nothing.
        joltUrl = properties.getProperty(URL);
        if(joltUrl == null) {
            TRACE("init", "Failed to get property "+URL);
        }
        joltUser = properties.getProperty(USER);
        if(joltUser == null) {
            TRACE("init", "Failed to get property "+USER);
        }
        joltPwd = properties.getProperty(PASSWORD);
        if(joltPwd == null) {
            TRACE("init", "Failed to get property "+PASSWORD);
        }
        String strIdle = properties.getProperty(IDLE);
        if(strIdle != null) {
            idle = Integer.parseInt(strIdle);
        }
        	
        
    	// Runs after the fields above are set.
    	super.init(properties);
    }
    
    
    /**
     * Starts a checking thread and sleeps for up to m_actionTime milliseconds. The only early exit
     * is an interrupt after which thr reports valid. Either way the result is whatever thr reports
     * at the end.
     */
    public boolean validateResource(Object res) {
    	
    	 ValidateJoltSessionThread thr = new ValidateJoltSessionThread( Thread.currentThread(),res );
    	 thr.start();
    	
    	 long strtTime=System.currentTimeMillis();
    	 
    	  while(true) {
              try {
                  long now = System.currentTimeMillis();
                  // Remaining budget: with m_actionTime 5000 and 1200 ms gone, it sleeps 3800.
                  long timetowait = m_actionTime - (now - strtTime);
                  if(timetowait >= 0) {
                      Thread.currentThread().sleep(timetowait);
                  }
              } catch(InterruptedException intEx) {
            	// interrupted by call from other thread
                if( thr.isValid() )
                         break;
              } catch(Throwable err) { //Runtime  
                err.printStackTrace();
              }
       
             //check time (long breaks session
             if((System.currentTimeMillis()-strtTime) >= m_actionTime){
                break;
             }
         }
    	 
    	 return thr.isValid();
    }

    
    /**
     * Uses the same timed wait as validateResource(). The session is read only when this thread is
     * interrupted, and a non-null session ends the wait at once. An interrupt with no session yet
     * sleeps out the remaining time.
     */
    public Object createResource() throws RemoteException {
    	JoltSession session=null;
        
        CreateJoltSessionThread thr = new CreateJoltSessionThread(joltUrl, joltUser, joltPwd, Thread.currentThread() );
        thr.start();
        
        long strtTime=System.currentTimeMillis();
   	    long timetowait;  	
  
   	    while(true) {
             try {
                  long curTime = System.currentTimeMillis();
                  timetowait = m_actionTime - (curTime - strtTime);
                  if(timetowait >= 0) {
                      Thread.currentThread().sleep(timetowait);
                  }
           		
              } catch(InterruptedException intEx) {
            	// interrupted by call from other thread
                session=thr.getJoltSession();
				if( session != null)
						break;
              } catch(Throwable err) { //Runtime  
                err.printStackTrace();
              }
       
             //check time (long breaks session
             if((System.currentTimeMillis()-strtTime) >= m_actionTime){
                break;
             }
         }
        
        // Nothing was delivered within m_actionTime milliseconds.
        if (session ==null) {
        	
        	throw new RemoteException("Failed to create new Jolt session: creation time over "+m_actionTime+" milliseconds");
        }
    	
		return session;
    }
    
    public void expireResource(Object obj) {
		
    	// The thread is started and not awaited; this returns without waiting for it.
    	ExpireJoltSessionThread thr = new ExpireJoltSessionThread( Thread.currentThread(), obj );
    	
    	thr.start();
		
    	return;
    }
    
	
    /**
     * Does nothing, so the TRACE calls above produce no output.
     */
    protected void TRACE(String method, Object param){}

	
    public static void main(String[] args) throws RemoteException {
        
        
    	JoltConnectionPool pool = new JoltConnectionPool();
        Properties p = new Properties();
        // Only the URL is taken from the command line; user and password stay unset.
        p.put(URL, args[0]);
		
        pool.init(p);
        Object obj = pool.createResource();
        
        if( ((JoltSession) obj).isAlive() )
        	 System.out.println("Alive");
        else 
        	 System.out.println("Dead");	
        	
        System.out.println("Res created");
		
        // wait for 2 sec
        synchronized( Thread.currentThread() ) {
        	// wait() needs the thread object's monitor, which the block above holds. It pauses for
        	// 2 seconds.
        	try { Thread.currentThread().wait(2000); }
        	catch(InterruptedException e){ }
        }
 		
		System.out.println("Stop waiting.");
        
        pool.expireResource(obj);
	

       System.out.println("OK");       
   }
	
}
