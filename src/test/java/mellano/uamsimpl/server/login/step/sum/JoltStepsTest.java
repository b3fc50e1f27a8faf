/*
 * Runs the UamsJoltLoginSP chain of the sum test home against users defined in the text passed to
 * SumTestHome.use. Each test logs in through SumTestHome.login and checks status, interaction data
 * or user-status bits. A successful login is read back through the session-control service, whose
 * session properties the chain fills. The home's user log, read with SumTestHome.ulog, shows the
 * SUM session being closed on logout.
 */
package mellano.uamsimpl.server.login.step.sum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Hashtable;

import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.server.obj.storage.sum.SumTestHome;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.sum.SumCngPwdReason;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conf/sum's UamsJoltLoginSP, the chain of Jolt* steps calling SUM through the JoltAccessService
 * (behind its reply cache).
 */
class JoltStepsTest
{
  /**
   * Test home, kept so that ulog can read the log written under it.
   */
  static File s_home;
  static UamsLoginSP s_sp;
  static UamsSessionCtrlService s_sessions;

  @BeforeAll
  static void boot() throws Exception
  {
    // alice has environments PROD and OLD and function code F30, and bob's password is marked
    // expired. The second argument is null, so no extra modules are appended.
    s_home = SumTestHome.use("user.alice.id=1001\nuser.alice.password=alice123\nuser.alice.environments=PROD:CLERK, OLD:CLERK\n"
        + "user.alice.function=F30\n"
        + "user.bob.id=1002\nuser.bob.password=bob12345\nuser.bob.environments=PROD:CLERK\nuser.bob.expired=true\n", null);
    s_sp = (UamsLoginSP) UamsSystem.getService(null, "UamsJoltLoginSP");
    s_sessions = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
  }

  @Test
  void loginFillsTheSessionFromSum() throws Exception
  {
    // The last argument is the new password; it is null here, so no password change is requested.
    UamsLoginSPResponse r = SumTestHome.login(s_sp, "alice", "alice123", "ws-1", "PROD", null);
    assertEquals(1, r.getLoginCtx().getStatus(), String.valueOf(r.getInteractionData()));
    UamsSession s = s_sessions.getSession(null, r.getLoginCtx().getTicket());
    assertEquals("F30", s.getProperty("sum.function.code"));
    assertEquals("alice", s.getProperty("sum.user.short.name"));
    assertEquals("20060131", s.getProperty("sum.logical.date"));
    // Application access is a Hashtable keyed by application name, and alice's must include UAMS.
    assertTrue(((Hashtable) s.getProperty("sum.application.access")).containsKey("UAMS"));
    assertTrue(s_sp.logout(r.getLoginCtx().getTicket()));
    // The sess.id property from this login identifies the logged SUM session, which ties the
    // closing line to this ticket.
    assertTrue(SumTestHome.ulog(s_home).contains("SUM session " + s.getProperty("sum.sess.id") + " of alice closed"));
  }

  @Test
  void wrongAndExpiredPasswordsAreRejected()
  {
    // A wrong password gets status 4 with an AuthReason.
    UamsLoginSPResponse r = SumTestHome.login(s_sp, "alice", "alice124", "ws-1", "PROD", null);
    assertEquals(4, r.getLoginCtx().getStatus());
    assertTrue(r.getInteractionData() instanceof AuthReason);
    r = SumTestHome.login(s_sp, "bob", "bob12345", "ws-1", "PROD", null);
    assertEquals(4, r.getLoginCtx().getStatus());
    // bob's expired password shows as bit 0x200 of the user status.
    assertTrue((r.getLoginCtx().getUserStatus() & 0x200L) != 0);
    // Offering the old password as the new one is refused with SumCngPwdReason. A different new
    // password then completes the login with status 1.
    r = SumTestHome.login(s_sp, "bob", "bob12345", "ws-1", "PROD", "bob12345");
    assertTrue(r.getInteractionData() instanceof SumCngPwdReason);
    r = SumTestHome.login(s_sp, "bob", "bob12345", "ws-1", "PROD", "Bob-new-88");
    assertEquals(1, r.getLoginCtx().getStatus(), String.valueOf(r.getInteractionData()));
  }

  @Test
  void sumApplicationErrorFailsTheLogin()
  {
    // OLD is one of alice's environments but SUM knows no such environment (gnGtLgcDt00 errors).
    UamsLoginSPResponse r = SumTestHome.login(s_sp, "alice", "alice123", "ws-1", "OLD", null);
    // A SUM application error surfaces as status 3, and SUM's message is carried in the
    // interaction data.
    assertEquals(3, r.getLoginCtx().getStatus());
    assertTrue(String.valueOf(r.getInteractionData()).contains("Environment OLD is not defined"), String.valueOf(r.getInteractionData()));
  }
}
