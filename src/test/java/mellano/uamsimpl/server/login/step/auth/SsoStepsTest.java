/*
 * Exercises two single-sign-on login services on the "sso" test home. boot writes an account file
 * and a policy file into that home before any service is looked up, and fetches the
 * session-control service once for all tests. Each test goes through the login helper and checks
 * the returned context's status, ticket and interaction data. After a successful login, the ticket
 * is turned back into a session to confirm the user name.
 */
package mellano.uamsimpl.server.login.step.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;

import mellano.uams.TestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.NTLMAuthRejectReason;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conf/sso: the login pipeline with the NTLM step (domain accounts of the NTLM stand-in) or the
 * SiteMinder step (sessions of the SiteMinder stand-in's policy server) as its authentication.
 */
class SsoStepsTest
{
  /**
   * Shared session-control service that maps a ticket returned by a login to its session and user
   * name.
   */
  static UamsSessionCtrlService s_sessions;

  @BeforeAll
  static void boot() throws Exception
  {
    File home = TestHome.use("sso");
    // The account is written under domain CORP, while the tests pass "corp". The first login still
    // succeeds, so the domain comparison the test relies on ignores case.
    FileWriter w = new FileWriter(new File(home, "ntlm.accounts"));
    w.write("kim@CORP=Kim-pass-1\n");
    w.close();
    w = new FileWriter(new File(home, "siteminder.policy"));
    w.write("agent.uamsagent=uamsagent-secret\nsession.alice=SM-42-alice\n");
    w.close();
    s_sessions = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
  }

  /**
   * Looks the service up by bind name on each call. The same host string fills both host slots of
   * LoginInputData, with 0L for the long argument and no extra-data table.
   */
  private static UamsLoginSPResponse login(String sp, String user, String password, String domain, String host) throws Exception
  {
    return ((UamsLoginSP) UamsSystem.getService(null, sp)).login(null,
        new LoginInputData(user, new UamsPasswordCredential(password), domain, 0L, host, host, null));
  }

  @Test
  void ntlmLogsInADomainUserAndRefusesABadPassword() throws Exception
  {
    UamsLoginSPResponse r = login("UamsNTLMLoginSP", "kim", "Kim-pass-1", "corp", "ws-1");
    // The interaction data is used as the assertion message, so a failed login reports its reason.
    assertEquals(1, r.getLoginCtx().getStatus(), String.valueOf(r.getInteractionData()));
    assertEquals("kim", s_sessions.getSession(null, r.getLoginCtx().getTicket()).getUserName());

    // The same user with a wrong password gets status 4 and an NTLMAuthRejectReason. The right
    // password under domain OTHER also gets status 4.
    r = login("UamsNTLMLoginSP", "kim", "Kim-pass-2", "corp", "ws-1");
    assertEquals(4, r.getLoginCtx().getStatus());
    assertTrue(r.getInteractionData() instanceof NTLMAuthRejectReason);
    assertEquals(4, login("UamsNTLMLoginSP", "kim", "Kim-pass-1", "OTHER", "ws-1").getLoginCtx().getStatus());
    // No host to reach the domain controller from: NTLM cannot answer.
    assertEquals(3, login("UamsNTLMLoginSP", "kim", "Kim-pass-1", "corp", null).getLoginCtx().getStatus());
  }

  @Test
  void siteMinderAcceptsTheUsersSessionOnly() throws Exception
  {
    // For this service the password slot carries a session value from the policy file, here the
    // one listed for alice.
    UamsLoginSPResponse r = login("UamsSiteMinderLoginSP", "alice", "SM-42-alice", null, "ws-1");
    assertEquals(1, r.getLoginCtx().getStatus(), String.valueOf(r.getInteractionData()));
    String ticket = r.getLoginCtx().getTicket();
    assertEquals("alice", s_sessions.getSession(null, ticket).getUserName());
    // Logout goes to the service that issued the ticket; it must return true and the ticket must
    // then fail isValidTicket.
    UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "UamsSiteMinderLoginSP");
    assertTrue(sp.logout(ticket));
    assertFalse(sp.isValidTicket(ticket));

    // bob presenting alice's session value gets status 3, not the status 4 seen for a wrong NTLM
    // password.
    assertEquals(3, login("UamsSiteMinderLoginSP", "bob", "SM-42-alice", null, "ws-1").getLoginCtx().getStatus());
  }
}
