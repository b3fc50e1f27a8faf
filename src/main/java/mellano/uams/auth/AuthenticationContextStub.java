/*
 * Authentication context with fixed results: every getter returns a constant. It holds no
 * negotiation state, so its calls may come in any order.
 */
package mellano.uams.auth;

class AuthenticationContextStub implements UamsAuthenticationContext
{
    /**
     * @see UamsAuthenticationContext#getStatus()
     */
    public int getStatus()
    {
	// 0 is none of the declared status codes COMPLETE, CONTINUE_NEEDED, FAILURE or REJECTED (1 to
	// 4).
	return 0;
    }

    /**
     * @see UamsAuthenticationContext#getUserStatus()
     */
    public long getUserStatus()
    {
	return 0;
    }

    /**
     * @see UamsAuthenticationContext#getTicket()
     */
    public String getTicket()
    {
	// Null means no ticket is available.
	return null;
    }

    /**
     * @see UamsAuthenticationContext#getOutData()
     */
    public Object getOutData()
    {
	return null;
    }

}
