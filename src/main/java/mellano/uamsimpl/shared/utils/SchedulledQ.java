package mellano.uamsimpl.shared.utils;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * SchedulledQ :
 * Multi-threaded queue. Producer/Consumer can be plugged in at
 * run-time, no special registry is required.
 * Messages without scheduling are put at the head of the queue, scheduled
 * messages are ordered by their scheduled time.
 * Works for implicit (push(Object)) and explicit (push(Object,int,long,long))
 * message parameters (see below).
 *
 * Functionality:
 *
 * ============================================================================
 * 1. Producer is able to schedule a job in the future + repeat it some times.
 *    All scheduling is done without any additional timers, on the
 *    consumer threads themselves.
 *
 * Params:
 *    msgResend   : how many times message should be resend
 *    msgDealy    : the time period between two resends of the message
 *    schedulledTime: specific scheduling time (in the future) if = -1 msg is scheduled
 *                    for immidiate execution
 *    msg         : refernce to message itself.
 *
 * 2. If no messages - consumer threads wait until a message is pushed.
 * ============================================================================
 *
 */

public class SchedulledQ {
        // Config and runtime
    public static final short DEFAULT_REENTRIES = 1;
    public static final long  DEFAULT_DELAY     = 0;

    /**
     * Defaults used by push(Object) for the number of deliveries and the delay in milliseconds
     * between them.
     */
    protected int   defReentr;
    protected long  defDelay;

    // miscellaneous, curr version is with vector
    protected Vector queueVec = null;
    /**
     * Consumers blocked in pop() with no due entry to wait for. It is also the monitor that put()
     * notifies to wake one of them.
     */
    protected Vector freeThreadsV = null;
    /**
     * Consumers in a timed wait for a scheduled entry. It is also the monitor that put() notifies
     * when no free consumer exists.
     */
    protected Vector waitingThreadsV = null;


    /* Creates a new instance of SchedulledQ */
    public SchedulledQ() {
         this(DEFAULT_REENTRIES, DEFAULT_DELAY);
    }

    /**
     * msgResent and msgDelay become the defaults for push(Object).
     */
    public SchedulledQ(int msgResent, long  msgDelay ) {
          // miscellaneous
         freeThreadsV     = new Vector(10);
         waitingThreadsV  = new Vector(10);
         // Starts with room for 100 entries and grows by 20.
         queueVec         = new Vector(100,20);

         this.defReentr=msgResent;
         this.defDelay=msgDelay;

    }


    /* UTL implementation with syncronised queue */
    public  void push(Object data) {
        /* last 2 parameters := default valies */
        push(data,defReentr,defDelay);
    }

    public  void push(Object data, int msgResent, long msgDealy) {
        // A schedule of -1 marks the entry as due at once.
        push(data,msgResent,msgDealy,-1); /* data to push, no scheduling - imidiate execution */
    }

    public  void push(Object data, int msgResent, long msgDealy, long schedullesTime) {
        put(new TableEntry(data, msgResent, msgDealy, schedullesTime));
    }


    /**
     * Kept order: entries with schedule -1 come first, then scheduled ones by ascending time.
     * Immediate entries go to index 0, so among them the latest pushed is popped first.
     */
    protected  void put(TableEntry ntry) {
        String threadNm=Thread.currentThread().getName();

        if( ntry.schedule == -1/* no scheduling */ ){

            // Inserted at the head, ahead of every scheduled entry.
            queueVec.insertElementAt(ntry,0);

            //Notify
            if( freeThreadsV.size() > 0) {
                // Emidiatly notify the 1st
                synchronized( freeThreadsV ) { freeThreadsV.notify(); }
            }
            else {
                // Noifying only que waiting for the data to appear.
                synchronized( waitingThreadsV ) { waitingThreadsV.notify(); }
            }

            // Returning here skips the sorted insertion below.
            return;
        }

        // Otherwaise traversing the existing table in order to sort it
        synchronized(queueVec) {

            int siz = queueVec.size();
            boolean notInsterted=true;
            while(siz != 0){

               // Walks back from the tail to the last entry due strictly earlier and inserts right
               // after it. Example: with schedules [-1, 100, 300] a new 200 passes 300 at index 2,
               // finds 100 at index 1 and goes in at 2, giving [-1, 100, 200, 300]. An entry with
               // an equal time lands before the existing ones.
               if( ((TableEntry)queueVec.elementAt( siz-1)).schedule < ntry.schedule)
                  {  queueVec.insertElementAt(ntry,siz); // retruns void !
                     notInsterted=false;
                     break;
                  }
              siz--;
            }

           // With no earlier entry, or an empty queue, the new entry goes to the head.
           if(notInsterted)   queueVec.insertElementAt(ntry,0); //retruns void!
        }

        // Notify also in case of the delayd messages if there is any free thread
        if( freeThreadsV.size() > 0) {
            synchronized( freeThreadsV ) { freeThreadsV.notify(); }
        }
        else {
            // Otherwise one consumer in a timed wait is woken to look at the queue again.
            synchronized( waitingThreadsV ) { waitingThreadsV.notify(); }
        }

    }

    /**
     * Blocks until the head entry is due, then removes it and returns its data. An entry with
     * reentries above 1 is put back with one delivery less, due delay milliseconds from now. The
     * selection runs holding this object's monitor, and waiting on the two vectors does not
     * release it, so only one consumer is in the loop at a time.
     */
    public  Object pop() {
        Thread thrToWait=Thread.currentThread();
        String threadNm=thrToWait.getName();

        TableEntry ntry=null;

        synchronized(this) {

        // curWaiting counts consumers already in a timed wait, and this thread times its wait by
        // the entry at that index. Example: with 2 waiting and 3 queued it waits for element 2.
        // With no such entry it parks as a free consumer.
        TABLE_CHECK:
           while(true){
            // Verify if not 1st guy will be free
            final int curWaiting=waitingThreadsV.size();

            // check in vector
            if (queueVec.size()<=curWaiting) {

                // ok no timed out messages adding to free waiting
                freeThreadsV.addElement(thrToWait);
                synchronized( freeThreadsV ) {
                    // Woken by put(). An interrupt is ignored and the loop starts over.
                    try{ if (queueVec.size()<=curWaiting) freeThreadsV.wait(); }
                    catch( InterruptedException ie) {}
                    freeThreadsV.removeElement(thrToWait);
                }
                continue TABLE_CHECK;
            }
            else{

                // Taking form ther vector item to wait and check the current value
                long timeToWait =
                    ((TableEntry)queueVec.elementAt(curWaiting)).schedule-System.currentTimeMillis();

                //staring waitng
                if (timeToWait>0) {
                    //add to scheduled processing threads
                    waitingThreadsV.addElement(thrToWait);
                    // Sleeps at most until the entry is due; a notify from put() ends the wait
                    // early.
                    synchronized( waitingThreadsV ) {
                        try{
                           // now we can be notified by put()
                           waitingThreadsV.wait( timeToWait );

                        }
                        catch( InterruptedException ie) {}

                    }
                    waitingThreadsV.removeElement(thrToWait);
                 }
               }

                //Remove first one and return
                ntry = (TableEntry)queueVec.elementAt(0);

                // Only the head is taken, and only once its time has passed; otherwise the loop
                // repeats. A schedule of -1 is always past.
                if(ntry.isTimedOut()) {
                    queueVec.removeElementAt( 0);
                    break TABLE_CHECK;
                   }
            }


        } //syncompleted



        //re-write and restore should be done in the separate trasaction
        if (ntry.reentries >1) {

            // reentries counts the deliveries still to make, so 3 returns the same data three
            // times. The delay is measured from the pop: popped at 1000 with delay 500, the entry
            // is due at 1500. It is put back before the data is returned, outside the monitor.
            ntry.reentries--; /* decreasing reentries */
            ntry.schedule=System.currentTimeMillis() + ntry.delay; /* scheduling now */

            // returnig to the queue with proper order and schedulling
            put(ntry);

        } //removed for ever

        // gives the data back
        return ntry.data;
    }

    /**
     * Counts queued entries only. An entry between its removal and its requeue in pop() is not
     * seen.
     */
    public final boolean isEmpty() {
        return queueVec.isEmpty();
    }

    /**
     * One queued message: remaining deliveries, the delay between them and the due time, all in
     * milliseconds of System.currentTimeMillis(). A schedule of -1 means due at once.
     */
    class TableEntry {
        int   reentries;
        long  delay;
        long  schedule = -1;
        Object data;

        TableEntry(Object data) {
            // One delivery, delay -1, schedule -1.
            this(data,1/*one reentrie*/,-1/*no delay*/);
        }

        TableEntry(Object data, int reentries, long delay) {
            this.data     = data;
            this.reentries= reentries;
            this.delay = delay;
        }

        TableEntry(Object data, int reentries, long delay, long schedule) {
            this.data     = data;
            this.reentries= reentries;
            this.delay    = delay;
            this.schedule = schedule;
        }


        // true when the scheduled time has already passed
        final boolean isTimedOut() {
            // Strictly earlier than now, so -1 is always timed out.
            return (schedule < System.currentTimeMillis());
        }

        public String toString() {
            StringBuffer bf = new StringBuffer("MSG: ");
            // data must not be null here.
            bf.append(data.toString()).append(" ");
            bf.append(" reent: ").append(reentries);
            bf.append(" delay: ").append(delay);
            bf.append(" chedul :").append(schedule);

            return bf.toString();
        }
    }

    //
    // TEST
    //
    static public void main(java.lang.String[] args) throws java.lang.Exception {

        String strUsage="main prodSleep prodLife<secs> consSleep consNum msgResent msgFelay";
        final long TIME_TOWAIT = 60 * 1000;
        String STAT_FILE = "SchedulledQ.stat", DATA_FILE = "SchedulledQ.dat";

        // All six arguments are required. Times are in milliseconds, except prodLife, which is
        // given in seconds.
        if ( args == null || args.length < 6 ) {
           System.out.println("Format: "+strUsage);
           System.exit(0);
        }


        int nProdSleep = Integer.parseInt(args[0]);
        // Seconds to milliseconds: 30 becomes 30000.
        int nProdLife = Integer.parseInt(args[1]) * 1000; /* milisec */

        int nConSleep = Integer.parseInt(args[2]);
        int nConsNum = Integer.parseInt(args[3]);

        int nMsgReent = Integer.parseInt(args[4]);
        int nMsgDelay = Integer.parseInt(args[5]);

        // Result vectro Tsble for msg-id, vector for [Msg][Time_1][T2][T3]...
       Hashtable htMsgTimeTable = new Hashtable();

       SchedulledQ schQ = new SchedulledQ( nMsgReent, nMsgDelay);

       // consumers
       for( int i = 0; i < nConsNum; ++i) {
              Thread thr =
                  new Thread( new Consumer( schQ, nConSleep, htMsgTimeTable) );
              // Daemon consumers loop forever in pop(). They do not keep the JVM alive, and
              // System.exit below ends them anyway.
              thr.setDaemon(true);
              thr.start();
        }

        // producer
        int nMsg = 0;
        // The producer runs until this thread has slept for nProdLife milliseconds.
        Stopper forstoppr = new Stopper(nProdLife);
        forstoppr.start();

        while ( !forstoppr.isExpired() ) {
           // Each message id maps to a list of times. The first is the time it was produced, and
           // each consumer delivery appends one more.
           ++nMsg;
           String strMsg = Integer.toString(nMsg);
           System.out.println("Producing: "+strMsg);
           // create reentries entry
           Vector vecRent = new Vector();

           // add to the cycle ===>TIME HERE!!!
            vecRent.addElement(new Long(System.currentTimeMillis() ));
           // add vector to the Hash
           htMsgTimeTable.put(strMsg, vecRent);
           schQ.push(strMsg);

           try { Thread.sleep(nProdSleep); }
           catch(Exception e) { }
        }


        System.out.println("Waiting "+(TIME_TOWAIT/1000)+" sec. to collect all msgs..");
        // waiting some time
        try {
            Thread.sleep( TIME_TOWAIT );
        } catch( Exception e ) { }

        // results
       System.out.println("Now it's empty: "+schQ.isEmpty());

       PrintWriter prWriter = new PrintWriter(new FileOutputStream(DATA_FILE));
       // reults
       PrintWriter statWriter = new PrintWriter(new FileOutputStream(STAT_FILE));
       // Hashtable order is unspecified, so rows are not in message order. The data file gets each
       // message's raw times, and the stat file gets the gaps between successive ones.
       Enumeration enu = htMsgTimeTable.elements();
       long tTimeStrt = 0, tVect = 0;
       while ( enu.hasMoreElements() ) {
         Vector vecTime = (Vector)enu.nextElement();

         int nTmStmps = vecTime.size();

         // print all times
         for( int i = 0; i < nTmStmps; ++i ) {
            prWriter.print( ((Long)vecTime.elementAt(i)).toString()+"\t" );
         }
         prWriter.println("");


         // print diffs
         tTimeStrt =  ((Long)vecTime.elementAt(0)).longValue();

         // Example: times [1000, 1200, 1700] print the gaps 200 and 500.
         for( int i = 1; i < nTmStmps; ++i ) {
            tVect=((Long)vecTime.elementAt(i)).longValue();
            statWriter.print(""+(tVect-tTimeStrt)+"\t");
            System.out.print("\t"+(tVect-tTimeStrt)+"\t");
            tTimeStrt=tVect;
         }
         statWriter.println("");
         System.out.println("");
        }

        prWriter.close();
        statWriter.close();

        System.exit(0); //terminate even if there are daemon threads still running
    }

    private static class Consumer implements Runnable {

            long timeToSleep;
            SchedulledQ sourceQ = null;
            Hashtable buff ;

            public Consumer(SchedulledQ sourcreQ, long timeToSleep, Hashtable buff) {
                this.timeToSleep  = timeToSleep;
                this.sourceQ=sourcreQ;
                this.buff = buff;
            }

            public void run() {
                    String currTrhNm = Thread.currentThread().getName();
                    // Consumer  has pop operation only
                    while(true)
                    {
                          Object msg=sourceQ.pop();
                          // The message must be a key the producer put in buff; otherwise vTms is
                          // null.
                          Vector vTms = (Vector)buff.get(msg);
                          System.out.println(currTrhNm+" :: MGS: "+msg);
                          vTms.addElement(new Long(System.currentTimeMillis()));
                          try { Thread.sleep( timeToSleep); }
                          catch(Exception e) { }
                   }
              }
      }

      private static class Stopper extends Thread {

            long delay = 0;

            Stopper(long delay) {
                this.delay = delay;
            }

            public void run() {
                try {
                     Thread.sleep(delay);
                } catch( Exception e ) { }
            }

            /**
             * True once run() has returned, and also before start(), since the thread is not alive
             * then.
             */
            public final boolean isExpired(){
               return !(this.isAlive());
            }
         }
}
