/*
 * Authentication service that ignores every argument and answers each call with a new context
 * stub. That stub's status of 0 matches none of the declared outcome codes.
 */
package mellano.uams.auth;

import mellano.uams.UamsCredential;

/**
 * UamsAuthenticationService stub
 */
class AuthenticationServiceStub implements UamsAuthenticationService
{
    /**
     * @see UamsAuthenticationService#authenticate(UamsAuthenticationContext, String, UamsCredential, String, long, long, Object)
     */
    public UamsAuthenticationContext authenticate(UamsAuthenticationContext	iContext, 
	    				          String			iPrincipal, 
	    				          UamsCredential		iCredential,
	    				          String			iAuthMechanism,
	    				          long				iMode,
	    				          long				iFlags,
	    				          Object			iData)
    {
	// A fresh instance is built per call, so separate results share no state.
	return new AuthenticationContextStub();
    }
}
