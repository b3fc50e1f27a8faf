/*
 * Tests the SUM services of the sum test home: the password service, the session refresher, and
 * the v1 authentication and manager with SUM tickets. boot writes a user table with alice and hugo
 * (id, password and ENV:ROLE pairs) and a minimum password length of 8. It also sets the refresher
 * period to 1. The tests share this state: hugo's password is changed in the first test.
 */
package mellano.uamsimpl.server.obj.storage.sum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Hashtable;

import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conf/sum's SUM services beside the login chain: the password service (SumChangePwdModule), the
 * SUM session refresher, and the v1 SumAuthImpl / SumManagerImpl with SUM tickets.
 */
class SumServicesTest
{
  /**
   * Kept so the refresher test can read the log in this home.
   */
  static File s_home;

  @BeforeAll
  static void boot() throws Exception
  {
    // alice is CLERK in PROD and ADMIN in TEST; hugo is CLERK in PROD only.
    s_home = SumTestHome.use("password.min.length=8\n"
        + "user.alice.id=1001\nuser.alice.password=alice123\nuser.alice.environments=PROD:CLERK, TEST:ADMIN\n"
        + "user.hugo.id=1008\nuser.hugo.password=hugo1234\nuser.hugo.environments=PROD:CLERK\n",
        "sumrefresh.property.sum.refresh.period=1");
  }

  @Test
  void passwordServiceChecksTheOldOneAndSumsRules() throws Exception
  {
    UamsPasswordCredentialService pwd = (UamsPasswordCredentialService) UamsSystem.getService(null, "UamsPasswordService");
    // The refusals are, in order: an unknown user, a wrong old password, a new password equal to
    // the old, and "short" at 5 characters, below the minimum of 8.
    assertThrows(UamsNotFoundException.class, () -> pwd.changePassword(null, "nobody", "x", "Longer-pw-1"));
    assertThrows(UamsVerificationException.class, () -> pwd.changePassword(null, "hugo", "wrong", "Longer-pw-1"));
    assertThrows(UamsVerificationException.class, () -> pwd.changePassword(null, "hugo", "hugo1234", "hugo1234"));
    assertThrows(UamsVerificationException.class, () -> pwd.changePassword(null, "hugo", "hugo1234", "short"));
    pwd.changePassword(null, "hugo", "hugo1234", "Longer-pw-1");

    UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
    // After the change the old password has to fail (status 4) and the new one succeed (status 1).
    assertEquals(4, SumTestHome.login(sp, "hugo", "hugo1234", "ws-1", "PROD", null).getLoginCtx().getStatus());
    assertEquals(1, SumTestHome.login(sp, "hugo", "Longer-pw-1", "ws-1", "PROD", null).getLoginCtx().getStatus());
  }

  @Test
  void refresherStampsTheSumSessionsOfLiveLogins() throws Exception
  {
    UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
    UamsLoginSPResponse r = SumTestHome.login(sp, "alice", "alice123", "ws-1", "TEST", null);
    assertEquals(1, r.getLoginCtx().getStatus());
    String stamped = "of alice stamped";
    // Polls the log up to 50 times every 100 ms, about 5 s, for the refresher's entry, which is
    // expected well after the one-second period.
    for (int i = 0; i < 50 && !SumTestHome.ulog(s_home).contains(stamped); i++)
    {
      Thread.sleep(100);
    }
    assertTrue(SumTestHome.ulog(s_home).contains(stamped), SumTestHome.ulog(s_home));
    // Ends the login once the entry is seen.
    sp.logout(r.getLoginCtx().getTicket());
  }

  @Test
  void v1AuthenticationAndManagerReadUsersFromSum() throws Exception
  {
    UamsAuthenticationService auth = (UamsAuthenticationService) UamsSystem.getService(null, "UamsAuthentication");
    Hashtable env = new Hashtable();
    env.put("environment", "TEST");
    UamsAuthenticationContext c = auth.authenticate(null, "alice", new UamsPasswordCredential("alice123"), "UAMS", 2L, 0L, env);
    assertEquals(1, c.getStatus());
    UamsTicketHelper tickets = (UamsTicketHelper) UamsSystem.getService(null, "UamsTicketHelper");
    // The ticket is checked both by the UamsTicketHelper service and by the helper that
    // UamsAuthentication returns.
    assertTrue(tickets.isValid(null, c.getTicket()));
    assertEquals("alice", tickets.getPrincipalName(null, c.getTicket()));
    assertTrue(UamsAuthentication.getTicketHelper(null).isValid(null, c.getTicket()));
    // A wrong password gives status 4, the same as a failed login through the login chain.
    assertEquals(4, auth.authenticate(null, "alice", new UamsPasswordCredential("alice999"), "UAMS", 2L, 0L, env).getStatus());

    UamsManager manager = UamsSystem.getUamsManager();
    manager.openUamsSession(null);
    UamsUser alice = manager.getUser(null, "alice");
    assertNotNull(alice);
    // The CLERK role comes from alice's PROD:CLERK entry, although the login above used TEST.
    assertTrue(alice.isInRole("CLERK"), String.valueOf(alice));
    assertThrows(UamsNotFoundException.class, () -> manager.getUser(null, "nobody"));
  }
}
