/*
 * Checks that MessengerLogService, once named as log.service.class, prints each event's resource
 * message with a level prefix chosen by its severity: LOG and TRACE to standard output, ERROR to
 * standard error. The console streams are captured around three reports and restored afterwards.
 */
package mellano.uamsimpl.server.log.jutil;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import mellano.uams.TestHome;
import mellano.uams.log.UamsLog;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.shared.log.UamsEvents;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Messenger bridge as the process-wide log service (log.service.class): each event goes out
 * with its message from UamsEvents_res, severity 1 as ERROR, 4096 as TRACE, the others as LOG.
 */
class MessengerLogServiceTest
{
  @BeforeAll
  static void boot() throws Exception
  {
    File home = TestHome.use("server");
    FileWriter w = new FileWriter(new File(home, "uams.properties"), true);
    // Appended before any log service is requested in this test, so UamsLog.getLogService returns
    // this class.
    w.write("\nlog.service.class=" + MessengerLogService.class.getName() + "\n");
    w.close();
  }

  @Test
  void reportsEachSeverityAtItsLevel() throws Exception
  {
    UamsLogService log = UamsLog.getLogService(null);
    UamsEvents events = (UamsEvents) UamsLogEventBundle.getBundle(UamsEvents.class.getName());
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
    System.setOut(new PrintStream(o, true));
    // Both streams are swapped before reporting and put back in finally, even if a report throws,
    // so later output reaches the console.
    System.setErr(new PrintStream(e, true));
    try
    {
      events.reportLOGOUTEvent("UAMS", "ticket", "UAMS", "bob", log);
      events.reportDEBUG_MESSAGEEvent("tracer", "N/A", "UAMS", "hello trace", log);
      // The same logout event built by hand with the error severity and user eve must come out on
      // standard error as ERROR.
      log.reportEvent(events.getEvent(UamsEvents.EVENT_LOGOUT_ID, "UAMS", "ticket", "UAMS",
          UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE).setString(UamsEvents.ATTR_USER_ID_ID, "eve"));
    }
    finally
    {
      System.setOut(out);
      System.setErr(err);
    }
    assertTrue(o.toString().contains("LOG: User bob logged out"), o.toString());
    assertTrue(o.toString().contains("TRACE: hello trace"), o.toString());
    assertTrue(e.toString().contains("ERROR: User eve logged out"), e.toString());
  }
}
