/*
 * Separates event producers from the target log service. reportEvent only queues each event by
 * severity in a LogList and returns. run, on a separate thread, takes the highest-priority queued
 * event and forwards it to m_logService. The default constructor calls init, which loads the
 * target class named by the log.dispatcher.class system property, or the default class, and starts
 * a daemon consumer thread; subclasses may override init. m_list and m_logService are shared by
 * the producer and consumer threads, and toRun controls the loop.
 */
package mellano.uamsimpl.server.log.dispatcher;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogService;

public class DispatcherLogService implements Runnable, UamsLogService {

    protected LogList m_list;
    protected UamsLogService m_logService;
    protected boolean toRun = true;

    public static final String PN_WRITER_LOGSERVICE_CLASS="log.dispatcher.class";
    public static final String DEFAULT_WRITER_LOGSERVICE_CLASS="mellano.uamsimpl.server.log.multi.MultiLogService";
    

    public DispatcherLogService(){
        init();
    }

    protected void init() {
        m_list = new LogList();
        Thread consumer=null;
        try {
            // newInstance needs an accessible no-argument constructor. Any failure, including a
            // class that is not a UamsLogService, becomes an Error, so construction never
            // completes without a target.
            m_logService = (UamsLogService)Class.forName(UamsSystem.getProperty(PN_WRITER_LOGSERVICE_CLASS,DEFAULT_WRITER_LOGSERVICE_CLASS)).newInstance();
            consumer =  new Thread(this);
            consumer.setDaemon(true);
            consumer.start();
        }
        catch (Exception e) {
            String msg = UamsException.getNestedMessage("Producer: Couldn't not instantiate writer log service",e);
            System.out.println(msg);
            throw new Error(msg);
        }
    }

    public void reportEvent(UamsLogEvent ev) {
        try {
            // The queue is chosen from the severity that the event's source declares for this
            // event ID.
            m_list.insert(ev,ev.getSource().getEventInfo(ev.getEventID()).severity);
        }
        catch (WrongTypeException e){
            System.out.println("Exception monitor: "+e);
        }
    }

    public void run(){
        while(toRun) {
        try {
            // Blocks until an event is queued, so the loop does not spin on an empty list.
            UamsLogEvent ev = m_list.getService();
            m_logService.reportEvent(ev);
        }
        catch(UamsOperationException e) {
            System.out.println("Consumer: report event failure: "+e);
            e.printStackTrace();
        }
        catch(UamsIllegalArgumentException e) {
            System.out.println("Consumer: illegal argument: "+e);
            e.printStackTrace();
        } catch (EmptyListException e) {
            // should never happen!!!!!!!!
            System.out.println("Consumer: empty list exception");
            e.printStackTrace();
        }
        catch(Throwable t) {
            System.out.println("Unexpected failure: "+t);
            t.printStackTrace();
        }
        }
    }
}
