/*
 * Runs the conf/web application once per class in an embedded Tomcat on a free port. Each test
 * drives it over HTTP with fresh Browser instances, reading pages, redirects and the ticket
 * cookie. validTicket asks the UamsLoginSP service of this same JVM whether a ticket is still
 * live. That lets the tests check the server's session state directly, next to what the browser
 * sees.
 */
package mellano.uamsimpl.client.login.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mellano.uams.ServerProcess;
import mellano.uams.TestHome;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginSP;
import mellano.uamstools.startup.web.UamsWebStartup;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web application of conf/web in the embedded Tomcat of UamsWebStartup, used as a browser
 * would: LoginFilter with the forms, DirectLoginFilter's login by parameters, UamsLoginServlet.
 */
class ServletLoginTest
{
  static Tomcat s_tomcat;
  static String s_base;

  @BeforeAll
  static void boot() throws Exception
  {
    // The home must be chosen before the start, so the web application reads conf/web.
    TestHome.use("web");
    int port = ServerProcess.freePort();
    s_tomcat = UamsWebStartup.start(port, "conf/web/webapp");
    // Every URL in the tests is built on this context path.
    s_base = "http://127.0.0.1:" + port + "/uams";
  }

  @AfterAll
  static void stop() throws Exception
  {
    // s_tomcat stays null when boot failed before the start returned.
    if (s_tomcat != null)
    {
      s_tomcat.stop();
      s_tomcat.destroy();
    }
  }

  static boolean validTicket(String ticket) throws Exception
  {
    // True while the session behind a ticket lasts; after logout the same ticket answers false.
    return ((UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP")).isValidTicket(ticket);
  }

  @Test
  void protectedPageRedirectsToTheLoginFormAndNeedsAnApplicationId() throws Exception
  {
    Browser b = new Browser();
    // request, not open: the 302 and its Location are checked before anything is followed.
    assertEquals(302, b.request(s_base + "/protected/?APP_ID=demo", null));
    assertTrue(b.m_location.contains("/uams/UamsForms/LoginForm.jsp?APP_ID=demo&target="), b.m_location);
    // Following the redirect lands on the login form, which posts back to the protected page and
    // carries APP_ID as a hidden field.
    String form = b.open(s_base + "/protected/?APP_ID=demo", null);
    assertTrue(form.contains("name=\"PASSWORD\""), form);
    assertEquals("/uams/protected/", b.action());
    assertEquals("demo", b.hidden().get("APP_ID"));

    // Without APP_ID the filter answers with a refusal page instead of the form.
    String refused = new Browser().open(s_base + "/protected/", null);
    assertTrue(refused.contains("Login refused") && refused.contains("Application Id was not received in url"), refused);
  }

  @Test
  void wrongPasswordShowsTheReason() throws Exception
  {
    Browser b = new Browser();
    // The posted wrong password is redirected back to the login form, which shows the reason and
    // keeps the user name filled in.
    String form = b.open(s_base + "/protected/", "APP_ID=demo&USERNAME=root&PASSWORD=wrong");
    assertTrue(b.m_url.contains("/UamsForms/LoginForm.jsp"), b.m_url);
    assertTrue(form.contains("unknown or password is wrong"), form);
    assertEquals("root", b.field("USERNAME"));

    // Direct login with the same wrong password gives a failure page rather than the form.
    String failure = new Browser().open(s_base + "/direct/?APP_ID=demo&USERNAME=root&PASSWORD=wrong&ENVIRONMENT=prod&DIRECTLOGIN=Y", null);
    assertTrue(failure.contains("Login failed") && failure.contains("unknown or password is wrong<br>"), failure);
  }

  @Test
  void rightPasswordServesThePageWithTheTicketCookieUntilLogout() throws Exception
  {
    Browser b = new Browser();
    b.open(s_base + "/protected/?APP_ID=demo", null);
    // The accepted post answers 302 and already sets the ticket cookie, so both are checked before
    // following Location.
    assertEquals(302, b.request(s_base + "/protected/", "APP_ID=demo&USERNAME=root&PASSWORD=root"));
    String ticket = (String) b.m_cookies.get("ticket");
    assertNotNull(ticket);
    assertTrue(validTicket(ticket));
    String page = b.open(b.m_location, null);
    assertTrue(page.contains("Protected page") && page.contains("UserStatus"), page);

    // Logout clears the cookie through Max-Age=0, since that is the only way Browser removes one,
    // and ends the session on the server.
    String out = b.open(s_base + "/protected/Logout", null);
    assertTrue(out.contains("You are logged out"), out);
    assertFalse(b.m_cookies.containsKey("ticket"));
    assertFalse(validTicket(ticket));

    // The old ticket no longer opens the page.
    Browser old = new Browser();
    // The ended ticket is replayed from a browser of its own, to show the server refuses it and
    // not just the old cookie jar.
    old.m_cookies.put("ticket", ticket);
    String again = old.open(s_base + "/protected/?APP_ID=demo", null);
    assertTrue(again.contains("You are logged out") && again.contains("session is not valid"), again);
  }

  @Test
  void expiredPasswordGoesThroughTheChangeForm() throws Exception
  {
    // alice's password expired in 2000 (conf/web's startup objects).
    Browser b = new Browser();
    // A correct but expired password leads to the change form instead of the page.
    String form = b.open(s_base + "/protected/", "APP_ID=demo&USERNAME=alice&PASSWORD=Wonder1and");
    assertTrue(b.m_url.contains("/UamsForms/ChangePasswordForm.jsp"), b.m_url);
    assertTrue(form.contains("Password has expired and must be replaced"), form);

    // A new password the policy refuses brings the form back.
    form = b.submit("PASSWORD=Wonder1and&NEW_PASSWORD=password&VERIFY_PASSWORD=password");
    assertTrue(form.contains("Invalid new password"), form);

    String page = b.submit("PASSWORD=Wonder1and&NEW_PASSWORD=Rabbit7hole&VERIFY_PASSWORD=Rabbit7hole");
    assertTrue(page.contains("Protected page"), page);
    assertTrue(validTicket((String) b.m_cookies.get("ticket")));

    // A new browser logging in with the new password proves it was stored.
    String next = new Browser().open(s_base + "/protected/", "APP_ID=demo&USERNAME=alice&PASSWORD=Rabbit7hole");
    assertTrue(next.contains("Protected page"), next);
  }

  @Test
  void lostLoginContextEndsOnTheFailurePage() throws Exception
  {
    // A ctx that names no login context the server keeps ends on the failure page, whatever else
    // is posted.
    String page = new Browser().open(s_base + "/protected/", "APP_ID=demo&ctx=0123&USERNAME=alice&PASSWORD=x&NEW_PASSWORD=y");
    assertTrue(page.contains("Login failed"), page);
  }

  @Test
  void directLoginByParametersGetsStraightThrough() throws Exception
  {
    Browser b = new Browser();
    // All credentials travel as URL parameters with DIRECTLOGIN=Y, and the page is served at
    // /direct/ itself.
    String page = b.open(s_base + "/direct/?APP_ID=demo&USERNAME=root&PASSWORD=root&ENVIRONMENT=prod&DIRECTLOGIN=Y", null);
    assertTrue(page.contains("Protected page"), page);
    assertEquals(s_base + "/direct/", b.m_url);
    assertTrue(validTicket((String) b.m_cookies.get("ticket")));
  }

  @Test
  void loginServletAnswersTicketAndProfile() throws Exception
  {
    Browser b = new Browser();
    // The servlet answers in plain "name: value" lines: status 1 with a non-empty ticket. With
    // req_flags=2 the answer also holds the userstatus and props lines.
    String text = b.open(s_base + "/UamsLoginServlet?username=root&password=root&req_flags=2", null);
    assertTrue(text.startsWith("uams-status: 1\nuams-ticket: "), text);
    assertTrue(text.indexOf("uams-ticket: \n") == -1 && text.contains("\nuams-userstatus: ") && text.contains("\nuams-props: "), text);
    assertTrue(text.contains("UserStatus=0;") && text.contains("userRoles=[admin];"), text); // the login profile

    // The wrong password gives status 4 and an empty ticket line.
    text = b.open(s_base + "/UamsLoginServlet?username=root&password=wrong", null);
    assertTrue(text.startsWith("uams-status: 4\nuams-ticket: \n"), text);
  }

  @Test
  void loginServletTakesThePostedForm() throws Exception
  {
    // The same parameters posted as a form body are accepted too.
    String text = new Browser().open(s_base + "/UamsLoginServlet", "username=root&password=root");
    assertTrue(text.startsWith("uams-status: 1\nuams-ticket: ") && text.indexOf("uams-ticket: \n") == -1, text);
  }

  @Test
  void loginServletAnswersAnEmptyRequestFlag() throws Exception
  {
    String text = new Browser().open(s_base + "/UamsLoginServlet?username=root&password=root&req_flags=", null);
    assertTrue(text.startsWith("uams-status: 1\nuams-ticket: "), text);
  }
}
