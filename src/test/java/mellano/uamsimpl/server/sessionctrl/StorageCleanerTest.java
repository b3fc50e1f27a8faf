package mellano.uamsimpl.server.sessionctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileWriter;

import mellano.uams.TestHome;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.client.login.LoginInputData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The session cleaner of the shipped conf/server, with sessions that go idle and expire after one
 * second and a cleaner that wakes every second.
 */
class StorageCleanerTest
{
  @BeforeAll
  static void boot() throws Exception
  {
    File home = TestHome.use("server");
    FileWriter out = new FileWriter(new File(home, "uams.modules"), true);
    out.write("\nsessfactory.property.session.idle.timeout=1\nsessfactory.property.session.expiration.timeout=1\n"
        + "sesscleaner.property.cleaner.sleep=1\n");
    out.close();
  }

  @Test
  void cleanerRemovesExpiredSessions() throws Exception
  {
    UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
    UamsSessionCtrlService sessions = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
    UamsLoginContext ctx = sp.login(null, new LoginInputData("root", new UamsPasswordCredential("root"), null, 0L,
        "localhost", "localhost", null)).getLoginCtx();
    assertEquals(1, ctx.getStatus());
    String ticket = ctx.getTicket();
    assertNotNull(sessions.getSession(null, ticket));

    Thread.sleep(1500);
    // Idle for longer than its idle timeout: the ticket is no longer valid.
    assertFalse(sp.isValidTicket(ticket));
    // Expired: the cleaner takes the session out of the storage on one of its next rounds.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end && sessions.getSessions(null, "(uid=root)", 10).hasMore())
    {
      Thread.sleep(200);
    }
    assertThrows(UamsNotFoundException.class, () -> sessions.getSession(null, ticket));
  }
}
