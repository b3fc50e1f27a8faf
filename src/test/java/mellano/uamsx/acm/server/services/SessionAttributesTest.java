/*
 * Logs carol in through the direct login service, keeps her ticket, then reads and writes
 * attributes of that session through UamsSessionAttributes. setProperty returns the previous
 * value, so each set also proves what was stored: BE starts as BE1, becomes BE2, then is cleared
 * with null. Both statics are filled in boot.
 */
package mellano.uamsx.acm.server.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uamsx.acm.AcmTestHome;
import mellano.uamsx.acm.client.login.direct.DirectLoginServiceWraper;
import mellano.uamsx.acm.shared.services.SessionAttributesService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * UamsSessionAttributes of conf/acm in this JVM: the attributes of the session of a login ticket.
 */
class SessionAttributesTest
{
    static SessionAttributesService s_attrs;
    static String s_ticket;

    @BeforeAll
    static void boot() throws Exception
    {
        AcmTestHome.use(true);
        DirectLoginServiceWraper login = (DirectLoginServiceWraper) UamsSystem.getService(null, "UamsDirectLogin");
        UamsLoginContext ctx = login.login("carol", "carol-pw1", "E1LE", "APP1");
        // The test treats status 1 as a successful login; without one, the ticket below would be
        // of no use.
        assertEquals(1, ctx.getStatus());
        s_ticket = ctx.getTicket();
        s_attrs = (SessionAttributesService) UamsSystem.getService(null, "UamsSessionAttributes");
    }

    @Test
    void setsAndReadsAttributesOfTheSession() throws Exception
    {
        assertEquals("carol", s_attrs.getProperty(s_ticket, "userId"));
        assertEquals("E1LE", s_attrs.getProperty(s_ticket, "Env"));
        assertEquals("BE1", s_attrs.setProperty(s_ticket, "BE", "BE2"));
        assertEquals("BE2", s_attrs.getProperty(s_ticket, "BE"));
        // origBE still holds BE1 after BE changed, so it keeps the value BE had at login.
        assertEquals("BE1", s_attrs.getProperty(s_ticket, "origBE"));
        // The three-argument form returns the given default for an attribute that was never set.
        assertEquals("none", s_attrs.getProperty(s_ticket, "color", "none"));
        // Setting null removes BE: the call returns the last value, BE2, and the next read gives
        // null.
        assertEquals("BE2", s_attrs.setProperty(s_ticket, "BE", null));
        assertNull(s_attrs.getProperty(s_ticket, "BE"));
        // reserved: origBE is read only, ticket and the hosts are hidden
        assertThrows(UamsIllegalArgumentException.class, () -> s_attrs.setProperty(s_ticket, "origBE", "x"));
        // A hidden attribute throws on read instead of reading as null.
        assertThrows(UamsIllegalArgumentException.class, () -> s_attrs.getProperty(s_ticket, "clientHost"));
    }
}
