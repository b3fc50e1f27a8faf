package mellano.uams.auth;

import mellano.uams.UamsCredential;
import mellano.uams.UamsService;

/**
 *	The <code> UAMSAuthenticationService </code> interface defines the methods used to
 *  accomplish the authentication of a principal, by presenting a credential, and
 *  receiving some data from the entity being authenticated.
 *	This is an abstract interface. Only concrete implementations of it can truly be used.
 *	The <code> authenticate </code> method presents credentials to the entity being 
 *	authenticated in the form of a UAMSAuthenticationProcess instance started by a
 *	client.
 *	The process is driven by one side at a time sending data to the other side, until
 *  the process has reached a state of authentication completion, failure, rejection or
 *  continued interchange.
 */
public interface UamsAuthenticationService extends UamsService
{
    //========================================================================================
    //	Constants
    //========================================================================================

    /**
     *  Causes authentication to ignore a current  credential and add a new one.  Really only
     *  useful for modify-credential operations.
     */
   	public 	static final long   SET_CREDENTIALS	= 1;

    /**
     *  Causes authentication to return additional information about a user's profile, if it
     *	is known
     */
   	public 	static final long   GET_PROFILE_INFO	= 2;

	/**
	 *	Allows authentication to reuse current credential, and just set the Identity, as for impersonation.
	 */
	public	static final long	IMPERSONATE			= 4;

	/**
	 *	Asks the authenticator to tell us if the given subject/credential combination are a ticket whose validity
	 *	can be confirmed.
	 */
	public	static final long	TICKET_VERIFY	    = 8;

	/**
	 *  Well-known hashtable entry for passing in a new credential for setting credential.
	 *  Only should be used along with SET_CREDENTIALS.
	 */
	public  static final String NEW_CREDENTIAL_ENTRY_KEY = "new_credential";

	//========================================================================================
	//  Abstract Methods
	//========================================================================================

	/**
	 *  Presents a credential to this entity through an authentication process.
	 *
	 *  @param  iContext    A reference to an authentication process to be used.
	 *  @param  iName       Reference to a user principal object which will be
	 *                      added to an access list if the credential passes.  May
	 *                      represent an anonymous user.
	 *  @param  iCredential Credential to check.
	 *  @param  iMechanism  The type of authentication to be accomplished
	 *                      (e.g. DCE, Kerberos5, DCEVersion2) If this parameter is
	 *                      null, the default mechanism will be used.
	 *  @param  iData       Optional data to send to the service.
	 *
	 *  @return UAMSAuthenticationProcess instance with the authentication result 
	 *		    and (optional) data from service.
	 *
	 */
	public abstract
	UamsAuthenticationContext authenticate (UamsAuthenticationContext   iContext,
                							String                   iName,
                                            UamsCredential              iCredential,
                                            String                   iMechanism,
                                            long                     iMode,
                                            long                     iFlags,
          						            Object                   iData);
}
