/*
 * Holds ChangeListeners in its listenerList field and notifies them through fireStateChanged.
 */
package mellano.uamsimpl.tools.log.edit;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ChangeListenerList extends EventListenerList
{
	protected static String FLAG = "change event";
	EventListenerList listenerList = new EventListenerList();

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}
		
	public void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        // Entries come in class/listener pairs, so i steps by two from the last pair. With two
        // listeners, i is 2 then 0, notifying the later-added one first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ChangeListener.class) {
                ((ChangeListener)listeners[i+1]).stateChanged(new ChangeEvent(FLAG));
            }
        }
    }
}
