/*
 * Drives the WebLogic 7 security providers as the server would, over the UAMS store of the
 * weblogic test home. boot adds the role pilots and the user hana (password Hana#2024, in pilots),
 * then initialises one shared authentication provider, s_authn. login runs a JAAS LoginContext
 * over a single AppConfigurationEntry taken from that provider, and answers supplies the name and
 * password. The tests check the ticket principal a login puts in the subject, its validation
 * before and after logout, the assertion module and role mapping by group.
 */
package mellano.uamsimpl.server.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import mellano.uams.TestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUserImpl;
import mellano.uams.login.UamsLoginSP;
import mellano.uamsimpl.client.login.jaas.wl7.UamsWLCallbackHandler;
import mellano.uamsimpl.server.ejb.wl7.providers.UamsAuthenticationProviderImpl;
import mellano.uamsimpl.server.ejb.wl7.providers.UamsRoleMapperProviderImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weblogic.security.auth.callback.URLCallback;
import weblogic.security.spi.Resource;

/**
 * WebLogic 7 security providers over conf/weblogic, driven as the server drives them: the host
 * classes look up UamsWLAuthenticationProvider, UamsWLRoleMapper and UamsWLRoleProvider.
 */
class Wls7ProvidersTest
{
  /**
   * Shared by all tests; it is initialised in boot, so its login and assertion entries and its
   * principal validator are ready before any test runs.
   */
  static UamsAuthenticationProviderImpl s_authn = new UamsAuthenticationProviderImpl();

  @BeforeAll
  static void boot() throws Exception
  {
    TestHome.use("weblogic");
    UamsSystem.getUamsManager().openUamsSession(null);
    UamsSystem.getUamsManager().addRole(null, new UamsRoleImpl("pilots"));
    UamsUserImpl hana = new UamsUserImpl("hana");
    hana.setCredentials(new UamsPasswordCredential("Hana#2024"));
    hana.addRole(new UamsRoleImpl("pilots"));
    UamsSystem.getUamsManager().addUser(null, hana);
    s_authn.initialize(null, null);
  }

  /**
   * The inline Configuration ignores the application name and always returns the one given entry,
   * so the modules and options are exactly those the provider publishes; the subject passed in is
   * the one filled, and a failed login throws LoginException.
   */
  static Subject login(final AppConfigurationEntry entry, Subject subject, CallbackHandler handler) throws LoginException
  {
    LoginContext lc = new LoginContext("weblogic", subject, handler, new Configuration()
    {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name)
      {
        return new AppConfigurationEntry[] { entry };
      }
    });
    lc.login();
    return lc.getSubject();
  }

  static CallbackHandler answers(final String user, final String password)
  {
    // The handler takes the callbacks by position, a NameCallback at index 0 and a
    // PasswordCallback at index 1; any other order fails with ClassCastException.
    return new CallbackHandler()
    {
      public void handle(Callback[] callbacks)
      {
        ((NameCallback) callbacks[0]).setName(user);
        ((PasswordCallback) callbacks[1]).setPassword(password.toCharArray());
      }
    };
  }

  @Test
  void loginGivesTicketPrincipalAndDeployedRoles() throws Exception
  {
    Subject hana = login(s_authn.getLoginModuleConfiguration(), new Subject(), answers("hana", "Hana#2024"));
    Principal ticket = hana.getPrincipals(UamsPrincipalImpl.class).iterator().next();
    assertTrue(s_authn.getPrincipalValidator().validate(ticket));
    // The validator accepts the UAMS ticket principal but not a plain WebLogic user principal
    // named hana.
    assertFalse(s_authn.getPrincipalValidator().validate(new weblogic.security.acl.User("hana")));
    assertThrows(LoginException.class, () -> login(s_authn.getLoginModuleConfiguration(), new Subject(), answers("hana", "wrong")));
    assertThrows(LoginException.class, () -> login(s_authn.getLoginModuleConfiguration(), new Subject(), answers("nobody", "Hana#2024")));

    // The assertion entry runs with no callback handler on a subject given a fresh principal
    // carrying the ticket from the login above; login returning without LoginException shows the
    // ticket was accepted.
    Subject asserted = new Subject();
    asserted.getPrincipals().add(new UamsPrincipalImpl(ticket.getName()));
    login(s_authn.getAssertionModuleConfiguration(), asserted, null);

    UamsRoleMapperProviderImpl roles = new UamsRoleMapperProviderImpl();
    roles.initialize(null, null);
    Resource app = new Resource()
    {
      public Resource getParentResource()
      {
        return null;
      }

      public String toString()
      {
        return "app";
      }
    };
    // Crew is mapped to the UAMS role pilots on the resource app; hana is in pilots, so getRoles
    // gives exactly Crew for her, nothing for an empty subject, and nothing once the role is
    // undeployed.
    roles.deployRole(app, "Crew", new String[] { "pilots" });
    assertEquals(Collections.singleton("Crew"), roles.getRoles(hana, app, null).keySet());
    assertTrue(roles.getRoles(new Subject(), app, null).isEmpty());
    roles.undeployRole(app, "Crew");
    assertTrue(roles.getRoles(hana, app, null).isEmpty());
  }

  @Test
  void endedTicketAsUserNameGivesNoPrincipalWhenAnotherModuleLogsIn() throws Exception
  {
    String ticket = login(s_authn.getLoginModuleConfiguration(), new Subject(), answers("hana", "Hana#2024"))
        .getPrincipals(UamsPrincipalImpl.class).iterator().next().getName();
    ((UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP")).logout(ticket);

    // A second login module (the JDK's Unix one) logs the subject in, so every module commits.
    final AppConfigurationEntry[] entries = { s_authn.getLoginModuleConfiguration(), new AppConfigurationEntry(
        "com.sun.security.auth.module.UnixLoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap()) };
    // The ended ticket goes in as the user name with an empty password; after the commit phase the
    // subject must hold no UAMS principal.
    LoginContext lc = new LoginContext("weblogic", new Subject(), answers(ticket, ""), new Configuration()
    {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name)
      {
        return entries;
      }
    });
    lc.login();
    assertTrue(lc.getSubject().getPrincipals(UamsPrincipalImpl.class).isEmpty());
  }

  @Test
  void validatorRefusesTheTicketPrincipalAfterLogout() throws Exception
  {
    Principal ticket = login(s_authn.getLoginModuleConfiguration(), new Subject(), answers("hana", "Hana#2024"))
        .getPrincipals(UamsPrincipalImpl.class).iterator().next();
    ((UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP")).logout(ticket.getName());
    // A principal that validated while its session was open is refused once that session is logged
    // out through UamsLoginSP.
    assertFalse(s_authn.getPrincipalValidator().validate(ticket));
  }

  @Test
  void clientHandlerAnswersUrlAndLogin() throws Exception
  {
    // The handler reads the URL answer as a line from System.in, so a line is piped in first; the
    // same handler then answers name and password for a full login, which adds one principal.
    System.setIn(new java.io.ByteArrayInputStream("t3://host:7001\n".getBytes()));
    UamsWLCallbackHandler handler = new UamsWLCallbackHandler("hana", "Hana#2024", null);
    URLCallback url = new URLCallback("URL: ");
    handler.handle(new Callback[] { url });
    assertEquals("t3://host:7001", url.getURL());
    assertEquals(1, login(s_authn.getLoginModuleConfiguration(), new Subject(), handler).getPrincipals().size());
  }
}
