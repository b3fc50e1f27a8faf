/*
 * Runs the serialization checker's main method against a test home whose users.dat gains an extra
 * entry named ghost, and checks what the checker prints for each object and type. home() writes
 * that entry and sets the login properties before any test runs. check() captures standard output
 * around each run. The test runs once over every type and once for type 1 alone.
 */
package mellano.uamsimpl.tools.support;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import mellano.uams.TestHome;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * UamsObjectSerializationChecker on the shipped conf/server (logged in through UamsLogin with the
 * quiet collector), whose user store holds one entry that does not deserialize.
 */
class UamsObjectSerializationCheckerTest
{
  @BeforeAll
  static void home() throws Exception
  {
    File home = TestHome.use("server");
    // A FileWriter without the append flag truncates, so users.dat afterwards holds only this
    // ghost line; the test expects the checker to fail on its value.
    FileWriter w = new FileWriter(new File(home, "users.dat"));
    w.write("ghost=AAAA\n");
    w.close();
    // These properties let the checker's login go through as root without a console prompt.
    System.setProperty("uams.login.collector", "quietcollector");
    System.setProperty("user", "root");
    System.setProperty("password", "root");
  }

  static String check(String[] args) throws Exception
  {
    // The real stream is kept so the finally block can restore it even when main throws; otherwise
    // later tests would print into a dead buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    System.setOut(new PrintStream(b, true));
    try
    {
      UamsObjectSerializationChecker.main(args);
    }
    finally
    {
      System.setOut(out);
    }
    return b.toString();
  }

  @Test
  void reportsTheObjectsThatDoNotDeserialize() throws Exception
  {
    // With no arguments every type is walked, and a failure on one object or one type is reported
    // while the rest are still checked.
    String out = check(new String[0]);
    assertTrue(out.contains("Failed to get object ghost\n"), out);
    assertTrue(out.contains("Object root was successfully retrieved. Object is instance of mellano.uams.UamsUserImpl\n"), out);
    assertTrue(out.contains(">> Start type 1\nObject admin was successfully retrieved."), out);
    // conf/server keeps no namespaces: that type is reported and the check goes on
    assertTrue(out.contains("Failed to list objects of type 2: Object manager for type 2 is not defined.\n<< End type 2\n"), out);

    // The argument 1 limits the run to type 1, so its header is the very first output.
    out = check(new String[] {"1"});
    assertTrue(out.startsWith(">> Start type 1\nObject admin was successfully retrieved."), out);
  }
}
