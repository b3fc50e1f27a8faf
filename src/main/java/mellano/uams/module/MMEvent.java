/*
 * Event sent to module listeners, with a source object, a numeric ID and a text form.
 */
package mellano.uams.module;

public interface MMEvent {
    
    Object getSource();
    
    String toString();

    int getId();
}
