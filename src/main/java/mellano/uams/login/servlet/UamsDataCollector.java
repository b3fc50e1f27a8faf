/*
 * Builds login input data from a servlet request and response, either from scratch or with the
 * current login context, and may throw UamsOperationException instead of returning data. The
 * constant holds the key string for the interactive data collector service.
 */
package mellano.uams.login.servlet;

import mellano.uams.UamsOperationException;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface UamsDataCollector {
                
    public static final String PN_DATACOLLECTOR_SERVICE =  "servlet.login.datacollector.interactive.service";
    
    
    UamsLoginInputData collectLoginData(ServletRequest request,
                                        ServletResponse response) throws UamsOperationException;
    
    
    UamsLoginInputData collectLoginData(UamsLoginContext currentLoginContext,
                                        ServletRequest request,
                                        ServletResponse response) throws UamsOperationException;
    
}
