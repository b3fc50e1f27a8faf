/*
 * Servlet-facing login service. It logs in from a request and response, either fresh or continuing
 * a current login context, logs out by ticket through the response, and reads or checks the ticket
 * on a request. The three string constants name keys for a reject message, a fatal-reject flag and
 * a failure message.
 */
package mellano.uams.login.servlet;

import mellano.uams.UamsOperationException;
import mellano.uams.login.UamsLoginContext;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface ServletLoginService {
                
    public static final String REJECT_DESCR_MESSAGE = "RejectErrorMessage";
    
    public static final String IS_FATAL_REJECT = "IsFatal";

    public static final String FAILURE_DESCR_MESSAGE = "FailureErrorMessage";
    
    
    
    UamsLoginContext login(ServletRequest request,
                           ServletResponse response);
    
    UamsLoginContext login(UamsLoginContext currentLoginContext,
                           ServletRequest request,
                           ServletResponse response);
    
    
    boolean logout(ServletResponse response, String ticket);
    
    boolean isValidTicket(ServletRequest request, 
                          ServletResponse response) throws UamsOperationException;
    
    String getTicket(ServletRequest request);
        
}
