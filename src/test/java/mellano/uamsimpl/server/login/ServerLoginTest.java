/*
 * Checks the login services of the server test home. boot points the JAAS system property at the
 * home's jaas.config and caches the data manager and the user type id. addUser creates users
 * through the object factory, all with the password Tulip77x and at most one property; login calls
 * UamsLoginSP with flags 0; refusal checks that a refused login was stopped by a session
 * constraint. The tests cover JAAS login and logout, prompts read from standard input, the direct
 * wrapper, ticket checks, admin-only encryption, session constraints and a password change at
 * login.
 */
package mellano.uamsimpl.server.login;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import mellano.uams.TestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.client.login.direct.DirectLoginServiceWrapper;
import mellano.uamsimpl.client.login.jaas.UamsPromptCallbackHandler;
import mellano.uamsimpl.shared.login.ConstraintReason;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The login services of the shipped conf/server: JAAS with the shipped jaas.config, the direct
 * login wrapper, the encryption service and the session constraints of the step pipeline.
 */
class ServerLoginTest
{
  static File s_home;
  static UamsDataManager s_dm;
  static int s_userType;

  @BeforeAll
  static void boot() throws Exception
  {
    s_home = TestHome.use("server");
    // Set before any LoginContext is made, so the entry UamsLogin is looked up in this file.
    System.setProperty("java.security.auth.login.config", new File(s_home, "jaas.config").getPath());
    s_dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
    s_userType = s_dm.getTypeId("mellano.uams.UamsUser");
  }

  /** Adds a user made by the object factory, as the admin tools do. */
  static UamsUser addUser(String name, String key, Object value) throws Exception
  {
    UamsUser user = (UamsUser) s_dm.newObject(null, name, s_userType);
    user.setCredentials(new UamsPasswordCredential("Tulip77x"));
    // A null key adds the user with no extra property.
    if (key != null)
    {
      user.setProperty(key, value);
    }
    s_dm.addObject(null, user, s_userType);
    return user;
  }

  static UamsLoginSPResponse login(String name, String password) throws Exception
  {
    UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
    return sp.login(null, new LoginInputData(name, new UamsPasswordCredential(password), null, 0L, "localhost", "localhost", null));
  }

  /** The message of a refused login, which must be refused by a session constraint. */
  static String refusal(UamsLoginSPResponse response)
  {
    // Any status but 4 fails the test, and interaction data that is not a ConstraintReason throws
    // ClassCastException.
    assertEquals(4, response.getLoginCtx().getStatus());
    return ((ConstraintReason) response.getInteractionData()).getMessage();
  }

  @Test
  void jaasLoginPutsTicketPrincipalAndRefusesWrongPassword() throws Exception
  {
    // The handler answers with name root, password root and the target uams; this LoginContext
    // makes its own subject.
    LoginContext lc = new LoginContext("UamsLogin", new UamsPromptCallbackHandler("root", "root", "uams"));
    lc.login();
    Set principals = lc.getSubject().getPrincipals(UamsPrincipalImpl.class);
    assertEquals(1, principals.size());
    String ticket = ((UamsPrincipalImpl) principals.iterator().next()).getName();
    assertTrue(((UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP")).isValidTicket(ticket));
    lc.logout();

    LoginContext bad = new LoginContext("UamsLogin", new Subject(), new UamsPromptCallbackHandler("root", "wrong", "uams"));
    assertThrows(LoginException.class, bad::login);
  }

  @Test
  void jaasLogoutTakesThePrincipalAndEndsTheSession() throws Exception
  {
    LoginContext lc = new LoginContext("UamsLogin", new UamsPromptCallbackHandler("root", "root", "uams"));
    lc.login();
    Subject subject = lc.getSubject();
    String ticket = ((UamsPrincipalImpl) subject.getPrincipals(UamsPrincipalImpl.class).iterator().next()).getName();
    lc.logout();
    // logout removes the ticket principal from the subject and also ends the UAMS session, so the
    // ticket stops being valid.
    assertTrue(subject.getPrincipals(UamsPrincipalImpl.class).isEmpty());
    assertFalse(((UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP")).isValidTicket(ticket));
  }

  @Test
  void jaasLoginReadsNamePasswordAndTargetPipedOnStandardInput() throws Exception
  {
    InputStream in = System.in;
    // The no-argument handler prompts for name, password and target, one line each, so the three
    // lines answer them in turn; System.in is restored in finally.
    System.setIn(new ByteArrayInputStream("root\nroot\nuams\n".getBytes("ISO-8859-1")));
    try
    {
      LoginContext lc = new LoginContext("UamsLogin", new UamsPromptCallbackHandler());
      lc.login();
      assertEquals(1, lc.getSubject().getPrincipals(UamsPrincipalImpl.class).size());
      lc.logout();
    }
    finally
    {
      System.setIn(in);
    }
  }

  @Test
  void directLoginTicketIsValidUntilLogout() throws Exception
  {
    DirectLoginServiceWrapper direct = (DirectLoginServiceWrapper) UamsSystem.getService(null, "UamsDirectLogin");
    UamsLoginContext ctx = direct.login("root", "root");
    assertEquals(1, ctx.getStatus());
    String ticket = ctx.getTicket();
    assertTrue(direct.isValidTicket(ticket));
    assertTrue(direct.logout(ticket));
    assertFalse(direct.isValidTicket(ticket));
    // The wrapper reports a refused login as status 4 instead of throwing.
    assertEquals(4, direct.login("root", "bad").getStatus());

    // UamsAuthentication answers with an encrypted ticket of its own.
    UamsAuthenticationContext auth = UamsAuthentication.getAuthenticationService(null)
        .authenticate(null, "root", new UamsPasswordCredential("root"), null, 0L, 0L, null);
    assertEquals(1, auth.getStatus());
    // Only the length is checked: the encrypted ticket is longer than 20 characters.
    assertTrue(auth.getTicket().length() > 20);
  }

  @Test
  void cutTicketIsRefusedByTheTicketCheck() throws Exception
  {
    String ticket = UamsAuthentication.getAuthenticationService(null)
        .authenticate(null, "root", new UamsPasswordCredential("root"), null, 0L, 0L, null).getTicket();
    // flag 8 only checks the ticket; this one is cut off after its first data character
    UamsAuthenticationContext check = UamsAuthentication.getAuthenticationService(null)
        .authenticate(null, ticket.substring(0, 6), null, null, 8L, 0L, null);
    // The cut ticket fails the check with status 4 rather than an exception.
    assertEquals(4, check.getStatus());
  }

  @Test
  void encryptionForAdminTicketOnly() throws Exception
  {
    UamsEncryptionService crypto = (UamsEncryptionService) UamsSystem.getService(null, "UamsEncryptionService");
    String root = login("root", "root").getLoginCtx().getTicket();
    byte[] message = "pay 100 to bob".getBytes("UTF-8");
    String sealed = crypto.encryptMsg(root, "payments", message);
    // The sealed text must not show the plain message, and decrypting with the same ticket and the
    // key name payments gives back the exact bytes.
    assertFalse(sealed.contains("pay 100"));
    assertArrayEquals(message, crypto.decryptMsg(root, "payments", sealed));

    addUser("clerk", null, null);
    String clerk = login("clerk", "Tulip77x").getLoginCtx().getTicket();
    assertNotNull(clerk);
    // A user without admin rights gets a UamsSecurityException both to decrypt and to encrypt,
    // even with a valid ticket.
    assertThrows(UamsSecurityException.class, () -> crypto.decryptMsg(clerk, "payments", sealed));
    assertThrows(UamsSecurityException.class, () -> crypto.encryptMsg(clerk, "payments", message));
  }

  @Test
  void constraintsRefuseSessionsOverLimitOutsideHoursAndOfInactiveAccounts() throws Exception
  {
    addUser("limited", "MaxSessions", new Integer(1));
    assertEquals(1, login("limited", "Tulip77x").getLoginCtx().getStatus());
    // With MaxSessions 1 the first login keeps its session open, so the second is refused with the
    // limit message.
    assertEquals("Maximum opened user sessions limit was reached", refusal(login("limited", "Tulip77x")));

    // Working hours on another day of the week than today only.
    int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and % 7 + 1 gives the next day with
    // wrap-around: Tuesday 3 gives 4, Saturday 7 gives 1. The pattern (d)0:00-23:59 allows that
    // day only, so today's login fails the time constraint.
    addUser("nightshift", "WorkingHours", "(" + tomorrow + ")0:00-23:59");
    assertTrue(refusal(login("nightshift", "Tulip77x")).endsWith("LoginTimeConstraint"));
    // The star allows every day, so the whole-day window lets this login through.
    addUser("dayshift", "WorkingHours", "(*)0:00-23:59");
    assertEquals(1, login("dayshift", "Tulip77x").getLoginCtx().getStatus());

    // An active account whose last login was 40 days ago (more than inactive.timeout = 30).
    UamsUser idle = addUser("idle", null, null);
    assertEquals(1, login("idle", "Tulip77x").getLoginCtx().getStatus());
    // Reloaded after a successful login so that the copy written back is the stored one.
    idle = (UamsUser) s_dm.getObject(null, "idle", s_userType);
    java.lang.reflect.Field last = UamsUserImpl.class.getDeclaredField("m_lastLogin");
    last.setAccessible(true);
    // m_lastLogin is private, so reflection sets it; 40L forces long arithmetic, since 40 * 24 *
    // 3600 * 1000 = 3,456,000,000 ms overflows an int.
    last.setLong(idle, System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
    s_dm.setObject(null, idle, s_userType);
    assertTrue(refusal(login("idle", "Tulip77x")).endsWith("LastLoginDateConstraint"));
  }

  @Test
  void expiredPasswordChangedAtLoginIsNoLongerReportedExpired() throws Exception
  {
    UamsUser user = (UamsUser) s_dm.newObject(null, "renewer", s_userType);
    user.setCredentials(new UamsPasswordCredential("Tulip77x", System.currentTimeMillis() - 60000L));
    s_dm.addObject(null, user, s_userType);
    // The password credential expired a minute ago, so a plain login gives status 2 instead of 1.
    assertEquals(2, login("renewer", "Tulip77x").getLoginCtx().getStatus());

    // Flag 1: the new password comes as "new_credential" of the input data.
    Hashtable in = new Hashtable();
    in.put("new_credential", new UamsPasswordCredential("Marigold42"));
    UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
    UamsLoginContext ctx = sp.login(null, new LoginInputData("renewer", new UamsPasswordCredential("Tulip77x"), null, 1L, "localhost", "localhost", in)).getLoginCtx();
    assertEquals(1, ctx.getStatus());
    // After the change the 0x200 bit of the user status is clear, and a plain login with the new
    // password succeeds.
    assertEquals(0L, ctx.getUserStatus() & 0x200L);
    assertEquals(1, login("renewer", "Marigold42").getLoginCtx().getStatus());
  }
}
