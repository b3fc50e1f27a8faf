/*
 * Assembles a three-step login service from module definitions appended to the acm test home, then
 * logs in through it. The steps are an init step, the trusted-input step and a session step, bound
 * as UamsTrustedLoginSP. Every login sends user carol with an empty password, plus an extra-data
 * table holding an environment name and a role, so the outcome rests on that input. A known
 * environment yields status 1 and a ticket. An unknown one yields status 3 with an
 * InvalidLogicalEnvReason whose message names the environment.
 */
package mellano.uamsimpl.server.login.step.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsx.acm.AcmTestHome;
import mellano.uamsx.acm.shared.login.InvalidLogicalEnvReason;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A step pipeline with TrustedInputStepModule over the logical environments of conf/acm (the
 * sample store: E1LE, E2LE): the user and its environment come trusted in the login input.
 */
class TrustedInputStepTest
{
  @BeforeAll
  static void boot() throws Exception
  {
    File home = AcmTestHome.use(true);
    // Opened in append mode so the home's existing modules stay defined. The new modules refer to
    // them by id: factory, users, lenvs, sessctrl and tickets.
    FileWriter w = new FileWriter(new File(home, "uams.modules"), true);
    // login.steps fixes the order init, trusted, session, and logout.steps runs only the session
    // step. The trusted module is tied to business entity BE1 and to the lenvs storage that holds
    // E1LE.
    w.write("\ntrusted.mcid=trusted\ntrusted.class=" + TrustedInputStepModule.class.getName() + "\n"
        + "trusted.dependency.0=factory\ntrusted.dependency.1=users\ntrusted.dependency.2=lenvs\n"
        + "trusted.property.object.factory=factory\ntrusted.property.user.manager=users\n"
        + "trusted.property.env.storage.service=lenvs\ntrusted.property.business.entity=BE1\n"
        + "trustinit.mcid=trustinit\ntrustinit.class=mellano.uamsimpl.server.login.step.init.InitStepModule\n"
        + "trustsess.mcid=trustsess\ntrustsess.class=mellano.uamsimpl.server.login.step.session.SessionStepModule\n"
        + "trustsess.dependency.0=sessctrl\ntrustsess.dependency.1=users\ntrustsess.property.session.ctrl.service=sessctrl\n"
        + "trustsess.property.user.manager=users\ntrustsess.property.mayuse.context.user=true\n"
        + "trustedsp.mcid=trustedsp\ntrustedsp.class=mellano.uamsimpl.server.login.step.StepLoginSpModule\n"
        + "trustedsp.dependency.0=trustinit\ntrustedsp.dependency.1=trusted\ntrustedsp.dependency.2=trustsess\n"
        + "trustedsp.dependency.3=tickets\ntrustedsp.property.login.steps=trustinit, trusted, trustsess\ntrustedsp.property.logout.steps=trustsess\n"
        + "trustedsp.property.ticket.helper=tickets\ntrustedsp.access=public\ntrustedsp.bindname.0=UamsTrustedLoginSP\n");
    // Closing flushes the appended text; the first UamsTrustedLoginSP lookup happens afterwards,
    // in a test.
    w.close();
  }

  private static UamsLoginSPResponse login(String env) throws Exception
  {
    // The environment is the only value that differs between the two logins; the role stays
    // "admin".
    Hashtable indata = new Hashtable();
    indata.put("Env", env);
    indata.put("role", "admin");
    return ((UamsLoginSP) UamsSystem.getService(null, "UamsTrustedLoginSP")).login(null,
        new LoginInputData("carol", new UamsPasswordCredential(""), null, 0L, "ws-1", "ws-1", indata));
  }

  @Test
  void unknownEnvironmentIsRefusedWithItsReason() throws Exception
  {
    UamsLoginSPResponse r = login("E1LE");
    assertEquals(1, r.getLoginCtx().getStatus(), String.valueOf(r.getInteractionData()));
    assertNotNull(r.getLoginCtx().getTicket());

    r = login("NOPE");
    assertEquals(3, r.getLoginCtx().getStatus());
    assertTrue(r.getInteractionData() instanceof InvalidLogicalEnvReason, String.valueOf(r.getInteractionData()));
    // The message is "Invalid environment : " followed by the name exactly as it was sent.
    assertEquals("Invalid environment : NOPE", ((InvalidLogicalEnvReason) r.getInteractionData()).getMessage());
  }
}
