/*
 * Checks the UAMS log modules of the server test home by reporting events and reading the log
 * files back. boot appends two settings to uams.modules in the home: a 1 KB size limit for the
 * elfflog files and a second ELFF module, deeplog, whose folder lies under a not yet existing
 * archive folder. Audit lines come from logs/uamsN.log and trace lines from logs/traceN.log
 * through read, which joins the numbered files in index order.
 */
package mellano.uamsimpl.server.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import mellano.uams.TestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.client.login.direct.DirectLoginServiceWrapper;
import mellano.uamsimpl.shared.log.UamsEvents;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The UamsLog of conf/server: MultiLogModule sends all but debug events at once to the ELFF files
 * logs/uams&lt;N&gt;.log and debug events through the DispatcherLogModule queue to logs/trace&lt;N&gt;.log;
 * the login steps, the credential service and the users of UamsDataManager report to it.
 * Here the ELFF files are cut at 1 KB, so they rotate.
 */
class LogModulesTest
{
  static File s_home;
  static File s_logs;
  static UamsEvents s_events;

  @BeforeAll
  static void boot() throws Exception
  {
    File home = TestHome.use("server");
    // Opened in append mode so the shipped modules stay; the leading newline keeps the appended
    // key off the file's last line.
    FileWriter w = new FileWriter(new File(home, "uams.modules"), true);
    w.write("\nelfflog.property.file.maxSize=1\n");
    // an ELFF log in a folder whose parent does not exist yet
    w.write("deeplog.mcid=deeplog\ndeeplog.class=mellano.uamsimpl.server.log.file.elff.ElffLogModule\n"
        + "deeplog.property.dir.name=%mellano.system.home%/archive/elff\ndeeplog.property.file.name=deep\n"
        + "deeplog.property.file.extension=log\ndeeplog.property.storage.scheme=date:date:long:TIMESTAMP, x-message:string:string:-\n"
        + "deeplog.property.bundle.list=uams:mellano.uamsimpl.shared.log.UamsEvents\ndeeplog.property.bundle.uams=DEBUG_MSG\n");
    w.close();
    s_home = home;
    s_logs = new File(home, "logs");
    // The event bundle is the shared instance all tests report through.
    s_events = (UamsEvents) UamsLogEventBundle.getBundle(UamsEvents.class.getName());
  }

  /** All files logs/&lt;name&gt;N.log, in index order, joined. */
  static String read(String name) throws Exception
  {
    StringBuffer sb = new StringBuffer();
    // Stops at the first missing index, so with uams0.log and uams1.log present and uams2.log
    // absent it joins exactly two files.
    for (int i = 0; new File(s_logs, name + i + ".log").exists(); i++)
    {
      sb.append(new String(Files.readAllBytes(new File(s_logs, name + i + ".log").toPath()), "UTF-8"));
    }
    return sb.toString();
  }

  @Test
  void severityFilterSendsDebugEventsThroughTheDispatcher() throws Exception
  {
    s_events.reportLOGOUTEvent("UAMS", "ticket1", "UAMS", "filteruser");
    s_events.reportDEBUG_MESSAGEEvent("tracer", "N/A", "UAMS", "queued trace line");
    String trace = "";
    // The debug event reaches the trace file only after the dispatcher queue drains, so the file
    // is polled up to 50 times at 100 ms, about five seconds.
    for (int i = 0; i < 50 && trace.indexOf("queued trace line") < 0; i++)
    {
      Thread.sleep(100);
      trace = read("trace");
    }
    assertTrue(trace.contains("\"queued trace line\""), trace);
    // Each event lands in one set of files only: the logout user never shows in the trace, and the
    // trace text never shows in the audit file.
    assertFalse(trace.contains("filteruser"), trace);
    String audit = read("uams");
    assertTrue(audit.contains("\tfilteruser\t"), audit);
    assertFalse(audit.contains("queued trace line"), audit);
  }

  /** Columns: source, event id, severity, facility, user, session, USER_ID, CLIENT_HOST, RESOURCE_ID, USER_STATUS. */
  @Test
  void loginsPasswordAndUserChangesAreWritten() throws Exception
  {
    DirectLoginServiceWrapper direct = (DirectLoginServiceWrapper) UamsSystem.getService(null, "UamsDirectLogin");
    String ticket = direct.login("root", "root").getTicket();
    // Status 4 is the refused login, which must still write its own audit line.
    assertEquals(4, direct.login("root", "wrong").getStatus());
    UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
    int type = dm.getTypeId("mellano.uams.UamsUser");
    UamsUser user = (UamsUser) dm.newObject(ticket, "auditee", type);
    user.setCredentials(new UamsPasswordCredential("Tulip77x"));
    dm.addObject(ticket, user, type);
    user.setProperty("MaxSessions", new Integer(2));
    dm.setObject(ticket, user, type);
    ((UamsPasswordCredentialService) UamsSystem.getService(null, "UamsPasswordService"))
        .changePassword(ticket, "auditee", "Tulip77x", "Marigold42");
    direct.logout(ticket);

    String audit = read("uams");
    // One expected line per step above, in the same order: login, refused login with session N/A,
    // adding the user, changing it, changing its password, logout; each string starts at the event
    // id column, followed by severity and facility.
    String[] lines = {"\t0\t128\t1\tUAMS\t" + ticket + "\troot\t", "\t1\t64\t1\tUAMS\tN/A\troot\t",
        "\t23\t128\t2048\troot\t" + ticket + "\tauditee\t", "\t27\t128\t2048\troot\t" + ticket + "\tauditee\t",
        "\t37\t128\t64\tauditee\t" + ticket + "\tauditee\t", "\t2\t128\t1\tUAMS\t" + ticket + "\troot\t"};
    for (int i = 0; i < lines.length; i++)
    {
      assertTrue(audit.contains("\tmellano.uamsimpl.shared.log.UamsEvents" + lines[i]), lines[i] + "\n" + audit);
    }
  }

  @Test
  void elffFilesRotateBySize() throws Exception
  {
    // Thirty logout lines exceed the 1 KB limit set in boot, so at least one rotation to uams1.log
    // must happen.
    for (int i = 0; i < 30; i++)
    {
      s_events.reportLOGOUTEvent("UAMS", "ticket" + i, "UAMS", "rotuser" + i);
    }
    File second = new File(s_logs, "uams1.log");
    assertTrue(second.exists());
    // a full file is padded to the limit; each file starts with the ELFF header
    assertEquals(1024, new File(s_logs, "uams0.log").length());
    assertTrue(new String(Files.readAllBytes(second.toPath()), "UTF-8").startsWith("#Version: 1.0\n#Date: "));
    String all = read("uams");
    for (int i = 0; i < 30; i++)
    {
      assertTrue(all.contains("\trotuser" + i + "\t"), "rotuser" + i);
    }
  }

  @Test
  void elffFolderIsMadeWithItsMissingParent() throws Exception
  {
    // Getting the UamsLog service loads every module, including deeplog, which must have created
    // archive/elff under the home together with its missing parent and begun deep0.log with the
    // ELFF header.
    assertTrue(UamsSystem.getService(null, "UamsLog") != null);
    File first = new File(s_home, "archive/elff/deep0.log");
    assertTrue(first.exists());
    assertTrue(new String(Files.readAllBytes(first.toPath()), "UTF-8").startsWith("#Version: 1.0\n"));
  }
}
