/*
 * Three-level priority queue of log events, shared by producer and consumer threads. insert maps a
 * severity to HIGH, MIDLE or LOW, appends to that list and wakes one waiting reader. getService
 * blocks until a list is non-empty, then takes from the highest non-empty level. Within one level
 * the most recently inserted event comes out first.
 */
package mellano.uamsimpl.server.log.dispatcher;

import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;

import java.util.ArrayList;

public  class LogList {

    public static final int HIGH = 2;
    public static final int MIDLE = 1;
    public static final int LOW = 0;

    final static int COUNT_LISTS=3;

    private Object modify = new Object();
    ArrayList lists[] = new ArrayList[COUNT_LISTS];
    Class type;
    boolean check;

    public LogList(){
        for(int i=0;i<COUNT_LISTS;i++){
            lists[i] = new ArrayList();
        }
    }

    public synchronized boolean isEmpty() {
        return getIndex() == -1;
    }

    /**
     * Scans from HIGH down to LOW and returns the first non-empty index, or -1 when all three
     * lists are empty.
     */
    protected int getIndex() {
        for(int i = COUNT_LISTS - 1; i >= 0; i--) {
            if (!lists[i].isEmpty()) return i;
        }
        return -1;
    }

    public int size(int severity) {
        // The severity is offset by one, so size(1) reads the LOW list and size(3) the HIGH list;
        // values outside 1 to 3 throw ArrayIndexOutOfBoundsException.
        return lists[severity -1].size();
    }

    // maps an event severity to the list it is queued in
    protected int setPriority(int severity) {
        // For example, a warning goes to MIDLE (1), and any severity not listed here falls to LOW
        // (0).
        switch(severity) {
        case UamsLogEventBundle.S_UAMS_ERROR:
        case UamsLogEventBundle.S_UAMS_ALERT:
        case UamsLogEventBundle.S_AUDIT_CRITICAL:
        case UamsLogEventBundle.S_AUDIT_HIGH:
        case UamsLogEventBundle.S_UAMS_DEBUG:
            return HIGH;
        case UamsLogEventBundle.S_UAMS_WARNING:
        case UamsLogEventBundle.S_AUDIT_MEDIUM:
            return MIDLE;
        default:
            return LOW;
        }
    }

    private int getPriority(Element element) { return element.m_priority; }

    public void insert(UamsLogEvent ev,int severity)throws WrongTypeException{
         insertElement(ev,severity);
    }

    private void insertElement(UamsLogEvent ev,int severity) throws WrongTypeException{
        int priority = setPriority(severity);
        Element element = new Element();
        element.m_event = ev;
        // The element keeps the raw severity; only the list index uses the mapped priority.
        element.m_priority = severity;
        synchronized (lists) {
            lists[priority].add(element);
            // insert and getService lock the same lists array, and notify wakes one thread waiting
            // in getService.
            lists.notify();
        }
    }

    public UamsLogEvent getService()throws EmptyListException {
        synchronized (lists) {
        int index = getIndex();
        // wait releases the lock so insert can add. The loop checks again after every wake-up, and
        // an interrupt is ignored.
        if(index == -1) do {
            try {
                lists.wait();
            } catch(InterruptedException e) { }
        } while((index = getIndex()) <= -1);
            // Takes the last element, so within a level the newest event is served first.
            Element element = ((Element)lists[index].get(lists[index].size() - 1));
            lists[index].remove(lists[index].size() - 1);
            return element.m_event;
    }
    }
    public class Element {
        UamsLogEvent m_event;
        int m_priority;
    }
}
