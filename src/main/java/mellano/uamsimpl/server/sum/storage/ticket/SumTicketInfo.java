/*
 * Holds ticket data with three extra strings: a credential string, an environment and a role. They
 * are serialized after the base fields in a fixed order, which readTicketData repeats exactly. The
 * version is a constant and is never stored in the ticket.
 */
package mellano.uamsimpl.server.sum.storage.ticket;

import mellano.uamsimpl.server.authentication.templates.TicketInfoBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SumTicketInfo extends TicketInfoBase
{
    public static final String VERSION = "SUM SEC 2.0-2.1 VER 0.1";

    /**
     * When the constructor builds the object, these empty defaults and its null checks keep the
     * fields non-null for the trim calls in the getters.
     */
    String credstr = "";
    String environment = "";
    String role = "";

    public SumTicketInfo( String pticket, long pexpiration, String pcredstr, String pevironment, String prole )
    {

        super( pticket, pexpiration );
        if( pcredstr != null ) credstr = pcredstr;
        if( pevironment != null ) environment = pevironment;
        if( prole != null ) role = prole;
    }

    /**
     * Builds an empty object for SumTicketHelperImpl.createTicketInfo, which then fills it through
     * init.
     */
    public SumTicketInfo()
    {

        super();
    }

    /**
     * Returns the base init result, so the helper in this package can call it.
     */
    protected TicketInfoBase init( InputStream pinput ) throws IOException
    {

        return super.init( pinput );
    }

    public String getCredentialString()
    {
        return credstr.trim();
    }

    public String getVersion()
    {
        // Always the class constant, whatever the ticket held.
        return VERSION;
    }

    public String getEnvironment()
    {
        return environment.trim();
    }

    public String getRole()
    {
        return role.trim();
    }

    protected void writeTicketData( OutputStream poutput ) throws IOException
    {

        super.writeTicketData( poutput );
        // The write order credential, environment, role must match the read order in
        // readTicketData. Otherwise the fields come back swapped.
        writeString( poutput, credstr );
        writeString( poutput, environment );
        writeString( poutput, role );
    }

    protected void readTicketData( InputStream pinput ) throws IOException
    {

        super.readTicketData( pinput );
        credstr = readString( pinput );
        environment = readString( pinput );
        role = readString( pinput );
    }
}
