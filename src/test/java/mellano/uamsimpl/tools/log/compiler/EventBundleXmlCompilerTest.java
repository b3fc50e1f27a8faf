/*
 * Checks the event bundle compiler. compile() appends ELFF bundle settings to conf/server's
 * uams.modules and compiles two bundles from XML to Java. It then compiles those classes, with
 * their properties files, into the test classes directory, so UamsLogEventBundle.getBundle can
 * load them, and clean() deletes these files again. report() calls a generated report method by
 * reflection with a log service that records the event and passes it on to UamsLog; the tests then
 * read the event's messages and the ELFF log file. The later tests use EventBundleParser,
 * compileDoc and NameVerifier directly, writing into the temporary directory s_dir.
 */
package mellano.uamsimpl.tools.log.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import javax.tools.ToolProvider;

import mellano.uams.TestHome;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.tools.log.edit.NameVerifier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The compiler on examples/events/SampleEvents.xml and on a bundle with array attributes: the
 * generated classes are compiled onto the test class path, conf/server's ELFF log gets a mapping
 * for them, and their events are reported to UamsLog.
 */
class EventBundleXmlCompilerTest
{
  /**
   * Set once in compile() and shared by all tests: s_home is the test home, s_dir holds the XML
   * and generated files, and s_classes is the test classes directory.
   */
  static File s_home, s_dir, s_classes;

  @BeforeAll
  static void compile() throws Exception
  {
    s_home = TestHome.use("server");
    // Opened in append mode so the shipped entries stay; the leading newline keeps the first new
    // setting off the file's last line.
    FileWriter w = new FileWriter(new File(s_home, "uams.modules"), true);
    // Each bundle line gives four ELFF columns in order, with '-' for an empty one. The log lines
    // checked later end with these: for shop, alice, -, 4711, -; for parcel, bob, -, -, -.
    w.write("\nelfflog.property.bundle.list=uams:mellano.uamsimpl.shared.log.UamsEvents, shop:demo.SampleEvents,"
        + " parcel:demo.Parcels\n"
        + "elfflog.property.bundle.shop=USER_NAME, -, ORDER_ID, -\n"
        + "elfflog.property.bundle.parcel=SENDER, -, -, -\n");
    w.close();
    s_dir = Files.createTempDirectory("bundle").toFile();
    // This test class's code source is the test classes directory, so anything placed there loads
    // through the test class path.
    s_classes = new File(EventBundleXmlCompilerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    File xml = new File(s_dir, "SampleEvents.xml");
    // Compiling a copy keeps the generated Java and properties files in s_dir rather than next to
    // the example.
    Files.copy(new File("examples/events/SampleEvents.xml").toPath(), xml.toPath());
    compile(xml);
    // compile(xml) copies only the default _res file, so the German one, written by the compiler
    // above, is copied here for the German message check.
    Files.copy(new File(s_dir, "SampleEvents_res_de.properties").toPath(), new File(s_classes, "SampleEvents_res_de.properties").toPath());

    // type codes 24 (string_array) and 32 (object_array): written as hex literals
    xml = new File(s_dir, "Parcels.xml");
    w = new FileWriter(xml);
    // SENDER, ITEMS and LABELS are declared in that order, which puts the two arrays at attribute
    // indexes 1 and 2 as read by arrayAttributesAreReported.
    w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<eventbundle><attributes>"
        + "<attribute name=\"SENDER\" type=\"string\"><msg>Sender</msg></attribute>"
        + "<attribute name=\"ITEMS\" type=\"string_array\"><msg>Items</msg></attribute>"
        + "<attribute name=\"LABELS\" type=\"object_array\"><msg>Labels</msg></attribute></attributes><events>"
        + "<event name=\"PARCEL_SENT\" severity=\"S_AUDIT_LOW\" facility=\"F_APPLICATION_GENERIC\"><eventattributes>"
        + "<attr name=\"SENDER\"/><attr name=\"ITEMS\"/><attr name=\"LABELS\"/></eventattributes><eventmessages>"
        + "<message locale=\"default\">Parcel of {SENDER} sent</message></eventmessages></event></events></eventbundle>\n");
    w.close();
    compile(xml);
  }

  /** Compiles the bundle as bin/uams EventBundleXmlCompiler does, then its class onto the test class path. */
  static void compile(File xml) throws Exception
  {
    // For example, "SampleEvents.xml" gives "SampleEvents", and the compiler's outputs are then
    // SampleEvents.java and SampleEvents_res.properties in s_dir.
    String name = xml.getName().replace(".xml", "");
    // With -package demo, the loadable bundle names become demo.SampleEvents and demo.Parcels.
    EventBundleXmlCompiler.main(new String[] {"-package", "demo", xml.getPath()});
    // javac must exit with 0; the class is compiled against the test class path into s_classes.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", s_classes.getPath(),
        "-cp", System.getProperty("java.class.path"), new File(s_dir, name + ".java").getPath()));
    // The properties file goes to the root of s_classes, not under demo.
    Files.copy(new File(s_dir, name + "_res.properties").toPath(), new File(s_classes, name + "_res.properties").toPath());
  }

  @AfterAll
  static void clean()
  {
    // Files.copy without REPLACE_EXISTING fails on an existing target, so a later run needs these
    // files gone. The demo directory can only be deleted once its class files are.
    new File(s_classes, "demo/SampleEvents.class").delete();
    new File(s_classes, "demo/Parcels.class").delete();
    new File(s_classes, "demo").delete();
    new File(s_classes, "SampleEvents_res.properties").delete();
    new File(s_classes, "Parcels_res.properties").delete();
    new File(s_classes, "SampleEvents_res_de.properties").delete();
  }

  @Test
  void bundlesHoldTheMessagesByAttributeId() throws Exception
  {
    String res = new String(Files.readAllBytes(new File(s_dir, "SampleEvents_res.properties").toPath()), "UTF-8");
    // The message placeholders hold numeric indexes, not attribute names.
    assertTrue(res.contains("ORDER_PLACED=Order {1} placed by {0}, total {2}\n"), res);
    assertTrue(res.contains("ORDER_CANCELLED=Order {1} cancelled by {0}\n"), res);
    String de = new String(Files.readAllBytes(new File(s_dir, "SampleEvents_res_de.properties").toPath()), "UTF-8");
    assertEquals("ORDER_PLACED=Bestellung {1} von {0} \u00fcber {2}\n", de);
  }

  /**
   * Calls a report method of a compiled bundle with a log service that keeps the event and hands it
   * on to UamsLog.
   * @param types the parameter types of the method before its log service
   * @return the reported event
   */
  static UamsLogEvent report(String bundleName, String method, Class[] types, Object[] args) throws Exception
  {
    // Loads the compiled class by name from the test class path.
    UamsLogEventBundle bundle = UamsLogEventBundle.getBundle(bundleName);
    final UamsLogService log = (UamsLogService) UamsSystem.getService(null, "UamsLog");
    // Collects each event the bundle hands to the wrapper; only the first is returned.
    final Vector seen = new Vector();
    // The generated report methods take a UamsLogService as their last parameter, after the given
    // types. getMethod needs these exact types, primitives included.
    Class[] allTypes = new Class[types.length + 1];
    System.arraycopy(types, 0, allTypes, 0, types.length);
    allTypes[types.length] = UamsLogService.class;
    Object[] allArgs = new Object[args.length + 1];
    System.arraycopy(args, 0, allArgs, 0, args.length);
    allArgs[args.length] = new UamsLogService()
    {
      public void reportEvent(UamsLogEvent event) throws mellano.uams.UamsOperationException,
          mellano.uams.UamsIllegalArgumentException
      {
        seen.add(event);
        // Passing the event on is what makes it reach the ELFF file the tests read.
        log.reportEvent(event);
      }
    };
    // If the method reported nothing, seen.get(0) below throws ArrayIndexOutOfBoundsException.
    bundle.getClass().getMethod(method, allTypes).invoke(bundle, allArgs);
    return (UamsLogEvent) seen.get(0);
  }

  @Test
  void generatedClassReportsToTheElffLog() throws Exception
  {
    UamsLogEvent event = report("demo.SampleEvents", "reportORDER_PLACEDEvent",
        new Class[] {String.class, String.class, String.class, String.class, long.class, double.class},
        new Object[] {"alice", "shop-1", "web", "alice", 4711L, 99.5});
    assertEquals("Order 4711 placed by alice, total 99.5", event.getEventMessage(Locale.ENGLISH));
    // The German text comes from the _de file copied in compile().
    assertEquals("Bestellung 4711 von alice \u00fcber 99.5", event.getEventMessage(Locale.GERMAN));
    String elff = new String(Files.readAllBytes(new File(s_home, "logs/uams0.log").toPath()), "UTF-8");
    // Tab-separated fields: the bundle class, three numbers, alice and shop-1, then the four shop
    // columns.
    assertTrue(elff.contains("\tdemo.SampleEvents\t0\t512\t65536\talice\tshop-1\talice\t-\t4711\t-\t"), elff);
  }

  @Test
  void arrayAttributesAreReported() throws Exception
  {
    UamsLogEvent event = report("demo.Parcels", "reportPARCEL_SENTEvent",
        new Class[] {String.class, String.class, String.class, String.class, String[].class, Object[].class},
        new Object[] {"bob", "ship-1", "web", "bob", new String[] {"book", "pen"}, new Object[] {"fragile"}});
    // Index 1 is ITEMS, the second attribute; its element [1] is "pen".
    assertEquals("pen", event.getStringArray(1)[1]);
    assertEquals("fragile", event.getObjectArray(2)[0]);
    assertEquals("Parcel of bob sent", event.getEventMessage(Locale.ENGLISH));
    String elff = new String(Files.readAllBytes(new File(s_home, "logs/uams0.log").toPath()), "UTF-8");
    // The parcel columns are SENDER followed by three empty '-' columns.
    assertTrue(elff.contains("\tdemo.Parcels\t0\t512\t65536\tbob\tship-1\tbob\t-\t-\t-\t"), elff);
  }

  /** The editor's path: a new bundle from buildDom, saved with writeDom, read back validating. */
  @Test
  void savedBundleValidatesAndCompiles() throws Exception
  {
    // The new document already holds the attributes and events elements that are filled below
    // through item(0).
    Document doc = EventBundleParser.buildDom();
    Element attr = doc.createElement("attribute");
    attr.setAttribute("name", "HOST_NAME");
    attr.setAttribute("type", "string");
    attr.appendChild(doc.createElement("msg")).appendChild(doc.createTextNode("Host"));
    doc.getElementsByTagName("attributes").item(0).appendChild(attr);
    Element event = doc.createElement("event");
    event.setAttribute("name", "HOST_UP");
    event.setAttribute("severity", "S_UAMS_INFO");
    event.setAttribute("facility", "F_UAMS_SYSTEM");
    Element ref = doc.createElement("attr");
    ref.setAttribute("name", "HOST_NAME");
    event.appendChild(doc.createElement("eventattributes")).appendChild(ref);
    Element msg = doc.createElement("message");
    msg.setAttribute("locale", "default");
    msg.appendChild(doc.createTextNode("Host {1} is up"));
    event.appendChild(doc.createElement("eventmessages")).appendChild(msg);
    doc.getElementsByTagName("events").item(0).appendChild(event);
    File saved = new File(s_dir, "Hosts.xml");
    // Reading the saved file back with validation on shows that writeDom's output passes the
    // validating parse.
    EventBundleParser.writeDom(doc, saved);

    Document back = EventBundleParser.parse(saved, true);
    assertNotNull(back);
    // The output directory needs its trailing separator; the files are written as Hosts.java and
    // Hosts_res.properties.
    EventBundleXmlCompiler.compileDoc(back, s_dir.getPath() + File.separator, "Hosts", "UamsLog");
    String res = new String(Files.readAllBytes(new File(s_dir, "Hosts_res.properties").toPath()), "UTF-8");
    // The message was written with {1}, yet for this one-attribute event the file holds {0}.
    assertEquals("HOST_UP=Host {0} is up\n", res);
    assertTrue(new File(s_dir, "Hosts.java").length() > 0);
  }

  /** A message written over two lines in the XML reads back whole from the generated bundle. */
  @Test
  void messageOverTwoLinesReadsBackWhole() throws Exception
  {
    File xml = new File(s_dir, "Downs.xml");
    // The message contains a newline followed by four spaces inside the element.
    Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<eventbundle><attributes>"
        + "<attribute name=\"HOST_NAME\" type=\"string\"><msg>Host</msg></attribute></attributes><events>"
        + "<event name=\"HOST_DOWN\" severity=\"S_UAMS_INFO\" facility=\"F_UAMS_SYSTEM\"><eventattributes>"
        + "<attr name=\"HOST_NAME\"/></eventattributes><eventmessages><message locale=\"default\">Host {HOST_NAME}"
        + " is down,\n    restart it</message></eventmessages></event></events></eventbundle>\n").getBytes("UTF-8"));
    EventBundleXmlCompiler.compileDoc(EventBundleParser.parse(xml, true), s_dir.getPath() + File.separator, "Downs",
        "UamsLog");
    InputStream in = new FileInputStream(new File(s_dir, "Downs_res.properties"));
    PropertyResourceBundle res = new PropertyResourceBundle(in);
    in.close();
    // PropertyResourceBundle returns the newline and the indentation, which requires the newline
    // to be written escaped in the generated file.
    assertEquals("Host {0} is down,\n    restart it", res.getString("HOST_DOWN"));
  }

  @Test
  void invalidBundleAndNamesAreRefused() throws Exception
  {
    File bad = new File(s_dir, "Bad.xml");
    FileWriter w = new FileWriter(bad);
    // The event has no eventmessages element, and its attributes and eventattributes elements are
    // empty.
    w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<eventbundle><attributes/><events>"
        + "<event name=\"X\" severity=\"S_UAMS_INFO\" facility=\"F_UAMS_SYSTEM\"><eventattributes/></event>"
        + "</events></eventbundle>\n");
    w.close();
    assertThrows(SAXException.class, () -> EventBundleParser.parse(bad, true));
    // These cases show that a name may contain digits and underscores, but may not start with a
    // digit or contain a space.
    assertTrue(NameVerifier.verify("USER_NAME2"));
    assertFalse(NameVerifier.verify("2USERS"));
    assertFalse(NameVerifier.verify("user name"));
  }

  /** A validating parse works on a copy with the DOCTYPE; a refused bundle leaves no copy behind. */
  @Test
  void refusedBundleLeavesNoCopy() throws Exception
  {
    File dir = Files.createTempDirectory("refused").toFile();
    File bad = new File(dir, "Bad.xml");
    // Bad.xml is the directory's only file.
    Files.write(bad.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<eventbundle><events/></eventbundle>\n".getBytes("UTF-8"));
    assertThrows(SAXException.class, () -> EventBundleParser.parse(bad, true));
    // Still one file after the refused parse, so the DOCTYPE copy was removed.
    assertEquals(1, dir.list().length);
  }
}
