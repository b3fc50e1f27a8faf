/*
 * Runs the Sum* login chain (service UamsLoginSP) on the sum test home with five users, each
 * shaped for one case: host pattern, expiry, lockout count, session limit and caching. Tests log
 * in through SumTestHome.login, inspect the returned context and session properties, and read the
 * user log under the home. Logouts free SUM sessions and let later logins of the same user go
 * through. The caching authentication step is bound as an extra public service, so one test can
 * call it directly with a fresh StepLoginContext per call.
 */
package mellano.uamsimpl.server.login.step.sum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;

import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.server.obj.storage.sum.SumTestHome;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.sum.SumCngPwdReason;
import mellano.uamsimpl.shared.login.sum.SumNoMoreSessReason;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.login.step.UamsLoginSPStep;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conf/sum's UamsLoginSP, the chain of Sum* steps on pooled Jolt sessions to the SUM stand-in.
 */
class SumStepsTest
{
  /**
   * Test home whose user log ulog reads.
   */
  static File s_home;
  static UamsLoginSP s_sp;
  static UamsSessionCtrlService s_sessions;

  @BeforeAll
  static void boot() throws Exception
  {
    // lockout.count=2 drives gina's lockout. alice is limited to hosts matching ws-* and has
    // environments PROD and TEST, frank may hold one session, and bob's password is expired.
    s_home = SumTestHome.use("lockout.count=2\n"
        + "user.alice.id=1001\nuser.alice.password=alice123\nuser.alice.environments=PROD:CLERK, TEST:CLERK\n"
        + "user.alice.workposition=WP10\nuser.alice.hosts=ws-*\n"
        + "user.bob.id=1002\nuser.bob.password=bob12345\nuser.bob.environments=PROD:CLERK\nuser.bob.expired=true\n"
        + "user.gina.id=1007\nuser.gina.password=gina1234\nuser.gina.environments=PROD:CLERK\n"
        + "user.frank.id=1006\nuser.frank.password=frank123\nuser.frank.environments=PROD:CLERK\nuser.frank.max.sessions=1\n"
        + "user.hana.id=1008\nuser.hana.password=hana1234\nuser.hana.environments=PROD:CLERK\n",
        // the caching SUM step, bound so that a test can call it as a chain does
        "cacheauth.mcid=cacheauth\ncacheauth.class=mellano.uamsimpl.server.login.step.sum.auth.SumCacheAuthStepModule\n"
        + "cacheauth.dependency.0=multipool\ncacheauth.dependency.1=factory\ncacheauth.property.jolt.pool.service=multipool\n"
        + "cacheauth.property.object.factory=factory\ncacheauth.access=public\ncacheauth.bindname.0=SumCacheAuthStep\n");
    // The full Sum* chain; its tickets are resolved through s_sessions.
    s_sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
    s_sessions = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
  }

  @Test
  void loginOpensSumSessionAndLogoutClosesIt() throws Exception
  {
    UamsLoginSPResponse r = SumTestHome.login(s_sp, "alice", "alice123", "ws-1", "PROD", null);
    assertEquals(1, r.getLoginCtx().getStatus(), String.valueOf(r.getInteractionData()));
    String ticket = r.getLoginCtx().getTicket();
    UamsSession s = s_sessions.getSession(null, ticket);
    // sum.sess.id is stored as an Integer, and a positive id is taken as an opened SUM session.
    int id = ((Integer) s.getProperty("sum.sess.id")).intValue();
    assertTrue(id > 0);
    assertEquals("IL", s.getProperty("sum.market.code"));
    assertEquals("CLERK", s.getProperty("sum.profile.id"));
    assertEquals("20060131", s.getProperty("sum.logical.date"));
    assertEquals("WP10", s.getProperty("sum.work.position.code"));
    assertTrue(((Hashtable) s.getProperty("sum.application.access")).containsKey("BILLING"));
    String log = SumTestHome.ulog(s_home);
    // The open line carries the SUM session id, the user and the host from the login.
    assertTrue(log.contains("SUM session " + id + " opened for alice at ws-1"), log);
    assertTrue(log.contains("Login for user <alice> COMPLETE"), log);

    // Logout must return true, invalidate the ticket, and log the close of the same SUM session
    // id.
    assertTrue(s_sp.logout(ticket));
    assertFalse(s_sp.isValidTicket(ticket));
    log = SumTestHome.ulog(s_home);
    assertTrue(log.contains("SUM session " + id + " of alice closed"), log);
    assertTrue(log.contains("Logout for user <alice> COMPLETE"), log);
  }

  @Test
  void wrongPasswordIsRejectedAndLocksTheUser() throws Exception
  {
    // A first wrong password gets status 4 and an AuthReason, with user status still 0.
    UamsLoginSPResponse r = SumTestHome.login(s_sp, "gina", "nope", "ws-1", "PROD", null);
    assertEquals(4, r.getLoginCtx().getStatus());
    assertTrue(r.getInteractionData() instanceof AuthReason);
    assertEquals(0L, r.getLoginCtx().getUserStatus());
    assertTrue(SumTestHome.ulog(s_home).contains("Login for user <gina> FAILED"));
    // The second failure reaches lockout.count=2, and the user status becomes exactly 2.
    assertEquals(2L, SumTestHome.login(s_sp, "gina", "nope", "ws-1", "PROD", null).getLoginCtx().getUserStatus());
    // After the lock, the right password is also refused: bit 2 stays set and the reason is again
    // an AuthReason.
    r = SumTestHome.login(s_sp, "gina", "gina1234", "ws-1", "PROD", null);
    assertEquals(4, r.getLoginCtx().getStatus());
    assertTrue((r.getLoginCtx().getUserStatus() & 2L) != 0);
    assertTrue(r.getInteractionData() instanceof AuthReason);
  }

  @Test
  void expiredPasswordIsRejectedUntilChanged() throws Exception
  {
    // bob's expired password: status 4, bit 0x200 set, reason AuthReason.
    UamsLoginSPResponse r = SumTestHome.login(s_sp, "bob", "bob12345", "ws-1", "PROD", null);
    assertEquals(4, r.getLoginCtx().getStatus());
    assertTrue((r.getLoginCtx().getUserStatus() & 0x200L) != 0);
    assertTrue(r.getInteractionData() instanceof AuthReason);

    // Repeating the current password as the new one is refused with SumCngPwdReason.
    r = SumTestHome.login(s_sp, "bob", "bob12345", "ws-1", "PROD", "bob12345");
    assertEquals(4, r.getLoginCtx().getStatus());
    assertTrue(r.getInteractionData() instanceof SumCngPwdReason);

    // A different new password logs in and is logged as changed. After logout, that password alone
    // logs in, so it was stored.
    r = SumTestHome.login(s_sp, "bob", "bob12345", "ws-1", "PROD", "Bob-new-77");
    assertEquals(1, r.getLoginCtx().getStatus(), String.valueOf(r.getInteractionData()));
    assertTrue(SumTestHome.ulog(s_home).contains("password of user bob changed"));
    s_sp.logout(r.getLoginCtx().getTicket());
    assertEquals(1, SumTestHome.login(s_sp, "bob", "Bob-new-77", "ws-1", "PROD", null).getLoginCtx().getStatus());
  }

  @Test
  void hostOutsideTheUsersHostsIsRejected()
  {
    // Host pc-9 does not match alice's ws-* pattern, so even her right password is refused with
    // status 4.
    UamsLoginSPResponse r = SumTestHome.login(s_sp, "alice", "alice123", "pc-9", "PROD", null);
    assertEquals(4, r.getLoginCtx().getStatus());
    assertTrue(r.getInteractionData() instanceof AuthReason);
  }

  @Test
  void environmentIsAskedForWhenNotGiven() throws Exception
  {
    // With no environment, the chain stops with status 2 and EnvironmentAdditionalData.
    UamsLoginSPResponse r = SumTestHome.login(s_sp, "alice", "alice123", "ws-2", null, null);
    assertEquals(2, r.getLoginCtx().getStatus());
    assertTrue(r.getInteractionData() instanceof EnvironmentAdditionalData);
    Hashtable env = new Hashtable();
    env.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, "TEST");
    // The second call passes the same context back with only the chosen environment under
    // SELECTED_USER_ENV_KEY. No user or credential is sent, so the chain continues from the stored
    // context.
    r = s_sp.login(r.getLoginCtx(), new LoginInputData(null, null, null, 0L, "ws-2", "ws-2", env));
    assertEquals(1, r.getLoginCtx().getStatus(), String.valueOf(r.getInteractionData()));
    // The chosen environment is recorded in the session as sum.login.env.
    assertEquals("TEST", s_sessions.getSession(null, r.getLoginCtx().getTicket()).getProperty("sum.login.env"));
    s_sp.logout(r.getLoginCtx().getTicket());
  }

  @Test
  void sessionsOverTheUsersLimitAreRefused()
  {
    // frank's max.sessions=1 lets the first login succeed. A second login while it is open gets
    // status 4 and SumNoMoreSessReason. After the first is logged out, a new login succeeds again.
    UamsLoginSPResponse first = SumTestHome.login(s_sp, "frank", "frank123", "ws-1", "PROD", null);
    assertEquals(1, first.getLoginCtx().getStatus());
    UamsLoginSPResponse r = SumTestHome.login(s_sp, "frank", "frank123", "ws-1", "PROD", null);
    assertEquals(4, r.getLoginCtx().getStatus());
    assertTrue(r.getInteractionData() instanceof SumNoMoreSessReason);
    s_sp.logout(first.getLoginCtx().getTicket());
    assertEquals(1, SumTestHome.login(s_sp, "frank", "frank123", "ws-1", "PROD", null).getLoginCtx().getStatus());
  }

  @Test
  void cachedLoginIsCompleteAsTheFullOne() throws Exception
  {
    // The same input twice, each on a new context (status -1): the second is answered from the
    // cache and must report success as the full authentication does.
    UamsLoginSPStep step = (UamsLoginSPStep) UamsSystem.getService(null, "SumCacheAuthStep");
    // One input object serves both calls, with an empty extra-data table.
    LoginInputData in = new LoginInputData("hana", new UamsPasswordCredential("hana1234"), null, 0L, "ws-1", "ws-1", new Hashtable());
    // Each call gets a new StepLoginContext; both the first call and the repeat must end in status
    // 1.
    assertEquals(1, step.login(new StepLoginContext(), in).getLoginCtx().getStatus());
    assertEquals(1, step.login(new StepLoginContext(), in).getLoginCtx().getStatus());
  }
}
