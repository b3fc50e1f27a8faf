package mellano.uamsimpl.shared.ticket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import mellano.uams.ticket.UamsTicketAttribute;

import org.junit.jupiter.api.Test;

/**
 * TicketAttrHelperImpl: an extension ticket read back (as on another server, where it is not
 * cached) gives the attribute values that were written into it.
 */
class TicketAttrHelperImplTest
{
    @Test
    void valuesHoldingTheTicketsSeparatorsAreReadBackWhole() throws Exception
    {
        TicketAttrHelperImpl helper = new TicketAttrHelperImpl();
        TicketAttrHelperImpl.TicketAttributeDataImpl data = new TicketAttrHelperImpl.TicketAttributeDataImpl("ticket");
        UamsTicketAttributeImpl home = new UamsTicketAttributeImpl("home");
        home.add("http://here:8080/a;b=c<d>");
        home.add("APP1");
        data.set(home);
        UamsTicketAttribute read = helper.ticketToData(null, helper.dataToTicket(null, data)).get("home");
        assertEquals(2, read.size());
        assertEquals("http://here:8080/a;b=c<d>", read.get(0));
        assertEquals("APP1", read.get(1));
    }
}
