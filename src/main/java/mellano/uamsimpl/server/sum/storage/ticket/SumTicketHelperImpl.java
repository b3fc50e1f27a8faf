/*
 * Gives ticket lookups for the "S" ticket kind through a single shared instance. Raw ticket bytes
 * are turned into a SumTicketInfo by createTicketInfo. getSumTicketInfo takes the base class
 * lookup and casts its result. Each of the four string getters calls getSumTicketInfo and reads
 * one field, returning null when no info is found.
 */
package mellano.uamsimpl.server.sum.storage.ticket;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.authentication.templates.TicketHelperBase;
import mellano.uamsimpl.server.authentication.templates.TicketInfoBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class SumTicketHelperImpl extends TicketHelperBase implements SumTicketHelper
{

    /**
     * Set by the constructor and read without a lock by the first check in getInstance. It is
     * volatile so that check sees a fully built instance.
     */
    private static volatile SumTicketHelperImpl helper = null;

    public SumTicketHelperImpl() throws UamsException
    {

        // Any second construction is refused, whether direct or through getInstance, so the first
        // instance stays the only one.
        if( helper != null )
            throw new UamsOperationException( "There is already instance of SumTicketHelperImpl class. Use getInstance() method instead." );
        // Stores the type id "S" in the inherited field for tickets handled by this helper.
        m_ticketTypeId = "S";
        helper = this;
    }

    static public SumTicketHelperImpl getInstance()
    {

        // The unlocked check skips synchronization once the instance exists. The check repeated
        // inside the lock stops two threads from both constructing.
        if( helper == null )
        {
            synchronized( SumTicketHelperImpl.class ) {

                // If construction throws, the exception is dropped and the current value of helper
                // is returned.
                if( helper == null ) try
                {
                    helper = new SumTicketHelperImpl();
                }
                    catch( UamsException e ) {}

            }
        }

        return helper;
    }

    protected TicketInfoBase createTicketInfo( byte[] pdata )
    {

        try
        {
            // Parses the bytes with a fresh SumTicketInfo, which reads the base fields followed by
            // the credential, environment and role strings. An IOException, for example from
            // truncated data, gives null.
            return new SumTicketInfo().init( new ByteArrayInputStream( pdata ) );
        }
            catch( IOException _ex )
            {
                return null;
            }
    }

    public TicketInfoBase getTicketInfo( Object pcontext, String pticket )
    {
        return super.getTicketInfo( pcontext, pticket );
    }

    public SumTicketInfo getSumTicketInfo( Object pcontext, String pticket )
    {
        // The cast relies on the base returning an info built by createTicketInfo. A null result
        // passes through the cast unchanged.
        return ( SumTicketInfo )super.getTicketInfo( pcontext, pticket );
    }

    public String getCredentialString( Object pcontext, String pticket )  throws UamsException
    {
        SumTicketInfo info = getSumTicketInfo( pcontext, pticket );
        // A ticket with no info yields null instead of an exception. The other getters handle this
        // case the same way.
        return ( info == null ) ? null : info.getCredentialString();
    }

    public String getVersion( Object pcontext, String pticket ) throws UamsException
    {
        SumTicketInfo info = getSumTicketInfo( pcontext, pticket );
        return ( info == null ) ? null : info.getVersion();
    }

    public String getEnvironment( Object pcontext, String pticket ) throws UamsException
    {
        SumTicketInfo info = getSumTicketInfo( pcontext, pticket );
        return ( info == null ) ? null : info.getEnvironment();
    }

    public String getRole( Object pcontext, String pticket ) throws UamsException
    {
        SumTicketInfo info = getSumTicketInfo( pcontext, pticket );
        return ( info == null ) ? null : info.getRole();
    }
}
