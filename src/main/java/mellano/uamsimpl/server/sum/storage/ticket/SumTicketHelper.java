/*
 * Adds four lookups to the ticket helper contract, each taking a context object and a ticket
 * string: the credential string, version, environment and role.
 */
package mellano.uamsimpl.server.sum.storage.ticket;

import mellano.uams.UamsException;
import mellano.uams.auth.UamsTicketHelper;

public interface SumTicketHelper extends UamsTicketHelper
{

    String getCredentialString( Object pcontext, String pticket ) throws UamsException;

    String getVersion( Object pcontext, String pticket ) throws UamsException;

    String getEnvironment( Object pcontext, String pticket ) throws UamsException;

    String getRole( Object pcontext, String pticket ) throws UamsException;

}
