package mellano.uams.auth;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 *	The <code>UamsAuthenticationContext</code> interface represents the minimal set of
 *  information needed to track the current state of an authentication negotiation between
 *  two parties.
 */
public abstract interface UamsAuthenticationContext
extends Serializable, UamsSerializable
{
    /**
     *  Authentication completed successfully.
     */
    public	static final int	COMPLETE = 1;

    /**
     *  Authentication requires another turn from the caller.
     */
    public	static final int	CONTINUE_NEEDED = 2;

    /**
     *  Authentication completed unsuccessfully. Status up to authentication scheme.
     */
    public	static final int	FAILURE = 3;

    /**
     *  Authentication completed in identity rejection. Status up to authentication scheme.
     */
    public	static final int	REJECTED = 4;

    /**
     * Gets the current authentication state machine status.
     *
     *  @return an int already composed from the above bit and int definitions.
     *
     */
    public abstract int getStatus();

    /**
     * Gets user status, e.g. password expired, too many unsuccessful attempts etc.
     *
     * @return userStatus
     */
    public abstract long getUserStatus();

    /**
     * Gets the ticket for the current authentication position. If the authentication process
     * has not yielded a ticket yet, or if the ticket has been taken, it should return null.
     * @return	ticket object(cookie)
     */
    public abstract String getTicket();

    /**
     *  Gets outdata to send in next trip to authenticator/server.
     */
    public abstract Object getOutData();
}
