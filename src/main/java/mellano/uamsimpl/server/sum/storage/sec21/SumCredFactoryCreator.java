/*
 * Supplies one process-wide credential factory, whose class name comes from a UAMS system property
 * and defaults to the password factory.
 */
package mellano.uamsimpl.server.sum.storage.sec21;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;

public class SumCredFactoryCreator {

    public final static String PN_SUM_CRED_FACTORY = "sum.credential.factory";

    public final static String DEFAULT_SUM_CRED_FACTROY = "mellano.uamsimpl.server.sum.storage.sec21.PswdSumCredFactory";

    public static SumCredentialFactory getSumCredentialFactory() throws UamsException {

    	//implementetion of this method making the assumption that there is ONLY
    	// ONE credential factory used for ALL users
    	if(factory == null) {
    		// Created by reflection on first use and cached in the static field. Any failure to
    		// load, instantiate or cast the class is wrapped as an operation exception and nothing
    		// is cached, so a later call tries again.
    		String factroyClassName = UamsSystem.
    			getProperty(PN_SUM_CRED_FACTORY,
    				    DEFAULT_SUM_CRED_FACTROY);
    		try {
    			factory = (SumCredentialFactory)Class.forName(factroyClassName).newInstance();
    		} catch(Exception e) {
    			throw new UamsOperationException(UamsException.
    					getNestedMessage("Failed to initilaze SUM credential factory class " + factroyClassName,
    							e));
    		}
    	}

    	return factory;
    }

    private static SumCredentialFactory factory = null; 
}
