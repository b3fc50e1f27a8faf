/*
 * Listener that receives module events through dispatchMMEvent and extends the standard
 * EventListener marker.
 */
package mellano.uams.module;

import java.util.EventListener;

public interface MMEventListener extends EventListener {
    
    void dispatchMMEvent(MMEvent event);
}
