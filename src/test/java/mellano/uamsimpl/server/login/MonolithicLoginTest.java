/*
 * Checks the login service of the monolithic test home: root logs in, a second login of root ends
 * the first session, a wrong password is refused with an AuthReason and leaves the open session
 * alone, and logout ends the last ticket. login sends root with the given password, flags 0 and
 * localhost as both hosts.
 */
package mellano.uamsimpl.server.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mellano.uams.TestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.server.login.base.LoginSPModule;
import mellano.uamsimpl.shared.login.AuthReason;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped conf/monolithic: UamsLoginSP is the monolithic LoginSPModule over UamsAuthentication,
 * with single sessions.
 */
class MonolithicLoginTest
{
  static UamsLoginSP s_sp;

  @BeforeAll
  static void boot() throws Exception
  {
    TestHome.use("monolithic");
    s_sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
  }

  static UamsLoginSPResponse login(String password)
  {
    return s_sp.login(null, new LoginInputData("root", new UamsPasswordCredential(password), null, 0L, "localhost", "localhost", null));
  }

  @Test
  void logsInRootWithSingleSessionAndRefusesWrongPassword() throws Exception
  {
    assertTrue(s_sp instanceof LoginSPModule.LoginSP);
    UamsLoginContext first = login("root").getLoginCtx();
    // Status 1 is a successful login with a ticket; status 4, below, is a refusal.
    assertEquals(1, first.getStatus());
    assertTrue(s_sp.isValidTicket(first.getTicket()));

    // A second login of the same user closes the first session.
    UamsLoginContext second = login("root").getLoginCtx();
    assertEquals(1, second.getStatus());
    assertFalse(s_sp.isValidTicket(first.getTicket()));
    assertTrue(s_sp.isValidTicket(second.getTicket()));

    UamsLoginSPResponse wrong = login("wrong");
    assertEquals(4, wrong.getLoginCtx().getStatus());
    assertTrue(wrong.getInteractionData() instanceof AuthReason);
    // The refused login must not touch the open session of the same user, unlike a successful one.
    assertTrue(s_sp.isValidTicket(second.getTicket()));

    // logout returns true for an open session, after which its ticket is no longer valid.
    assertTrue(s_sp.logout(second.getTicket()));
    assertFalse(s_sp.isValidTicket(second.getTicket()));
  }
}
