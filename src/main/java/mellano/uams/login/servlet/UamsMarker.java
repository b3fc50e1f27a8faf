/*
 * Moves the login ticket between requests: it reads the ticket from a request, and sets or removes
 * it through a response.
 */
package mellano.uams.login.servlet;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface UamsMarker {
                
    public static final String PN_MARKER_SERVICE =  "servlet.login.marker.service";
        
    String getTicket(ServletRequest request);
    
    void setTicket(ServletResponse response, String ticketID);
    
    void removeTicket(ServletResponse response, String ticketID);
    
}
