/*
 * Given to modules at init, it lets them look up services by key, register and remove listeners,
 * and fire events.
 */
package mellano.uams.module;

import mellano.uams.UamsService;

public interface UamsModuleManagmentContext {
                
    UamsService lookup(String serviceKey);
    
    void addListener(MMEventListener l);
    
    void removeListener(MMEventListener l);
    
    void fireEvent(MMEvent evt);
    
}
