/*
 * Deploys the admin and public session beans under JNDI names on the WebLogic initial context
 * factory over conf/weblogic. Each test reaches them as a client would. context opens an
 * InitialContext carrying a user name and password. A home is looked up and create() called, and
 * the effects are checked through UamsSystem's manager in this JVM. The last test logs in through
 * AuthServiceImpl, which uses the public bean.
 */
package mellano.uamsimpl.server.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import mellano.uams.TestHome;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uamsimpl.client.authentication.cred.AuthServiceImpl;
import mellano.uamsimpl.server.ejb.admin.ObjectManager;
import mellano.uamsimpl.server.ejb.admin.ObjectManagerBean;
import mellano.uamsimpl.server.ejb.admin.ObjectManagerHome;
import mellano.uamsimpl.server.ejb.srv.PublicService;
import mellano.uamsimpl.server.ejb.srv.PublicServiceBean;
import mellano.uamsimpl.server.ejb.srv.PublicServiceHome;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weblogic.jndi.TengahInitialContextFactory;

/**
 * The session beans deployed on the WebLogic stand-in's JNDI over conf/weblogic, reached as their
 * clients reach them.
 */
class EjbBeansTest
{
  @BeforeAll
  static void boot() throws Exception
  {
    // The home is chosen before the beans are deployed.
    TestHome.use("weblogic");
    TengahInitialContextFactory.deploy("uams.ObjectManagerHome", ObjectManagerHome.class, ObjectManagerBean.class);
    TengahInitialContextFactory.deploy("uams.PublicServiceHome", PublicServiceHome.class, PublicServiceBean.class);
  }

  /**
   * Every call opens a new context that carries the caller's name and password as principal and
   * credentials.
   */
  static Context context(String user, String password) throws Exception
  {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.TengahInitialContextFactory");
    env.put(Context.SECURITY_PRINCIPAL, user);
    env.put(Context.SECURITY_CREDENTIALS, password);
    return new InitialContext(env);
  }

  @Test
  void adminBeanKeepsUsersAndRoles() throws Exception
  {
    ObjectManager admin = ((ObjectManagerHome) context("root", "root").lookup("uams.ObjectManagerHome")).create();
    admin.addObject(new UamsRoleImpl("tellers"));
    UamsUserImpl erin = new UamsUserImpl("erin");
    erin.setCredentials(new UamsPasswordCredential("Erin#2024"));
    admin.addObject(erin);
    // The lookup takes a user holding only the name and returns the stored one.
    UamsUser user = (UamsUser) admin.getObject(new UamsUserImpl("erin"));
    user.addRole(new UamsRoleImpl("tellers"));
    // The changed roles are written back, then checked through the manager without the bean.
    admin.setObject(user);
    assertTrue(UamsSystem.getUamsManager().getUser(null, "erin").isInRole(new UamsRoleImpl("tellers")));
    // A "user" query with a wildcard filter finds erin; the type "group" is refused as an illegal
    // argument.
    assertEquals("erin", ((java.security.Principal) admin.getObjects("user", "(name=eri*)", 0).next()).getName());
    assertThrows(UamsIllegalArgumentException.class, () -> admin.getObjects("group", null, 0));

    admin.removeObject(user);
    assertThrows(UamsNotFoundException.class, () -> admin.getObject(new UamsUserImpl("erin")));
  }

  @Test
  void publicBeanChangesOnlyTheCallersPasswordWithTheOldOne() throws Exception
  {
    UamsUserImpl fred = new UamsUserImpl("fred");
    fred.setCredentials(new UamsPasswordCredential("Fred#2024"));
    // fred is created directly through the manager, so the bean below only changes his password.
    UamsSystem.getUamsManager().addUser(null, fred);

    // The bean is created under fred's own credentials; changeCredential takes the old password,
    // then the new one.
    PublicService self = ((PublicServiceHome) context("fred", "Fred#2024").lookup("uams.PublicServiceHome")).create();
    // A wrong old password returns false rather than throwing.
    assertFalse(self.changeCredential(new UamsPasswordCredential("wrong"), new UamsPasswordCredential("Fred#2025")));
    assertTrue(self.changeCredential(new UamsPasswordCredential("Fred#2024"), new UamsPasswordCredential("Fred#2025")));
    assertTrue(UamsSystem.getUamsManager().getUser(null, "fred").checkCredentials(new UamsPasswordCredential("Fred#2025")));
  }

  @Test
  void authClientLogsInThroughThePublicBean() throws Exception
  {
    UamsUserImpl gina = new UamsUserImpl("gina");
    gina.setCredentials(new UamsPasswordCredential("Gina#2024"));
    UamsSystem.getUamsManager().addUser(null, gina);

    // Each authenticate call returns a context. A correct password gives COMPLETE with a ticket,
    // and a wrong password or an unknown user gives REJECTED instead of an exception.
    AuthServiceImpl auth = new AuthServiceImpl(null, null, "t3://localhost:7001");
    UamsAuthenticationContext ok = auth.authenticate(null, "gina", new UamsPasswordCredential("Gina#2024"), null, 0, 0, null);
    assertEquals(UamsAuthenticationContext.COMPLETE, ok.getStatus());
    assertNotNull(ok.getTicket());
    assertEquals(UamsAuthenticationContext.REJECTED,
        auth.authenticate(null, "gina", new UamsPasswordCredential("wrong"), null, 0, 0, null).getStatus());
    assertEquals(UamsAuthenticationContext.REJECTED,
        auth.authenticate(null, "nobody", new UamsPasswordCredential("Gina#2024"), null, 0, 0, null).getStatus());
  }
}
