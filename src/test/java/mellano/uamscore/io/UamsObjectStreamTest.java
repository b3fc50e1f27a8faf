/*
 * Passes real objects through UamsObjectOutputStream and UamsObjectInputStream and checks what
 * comes back. A manager opened once in boot, on a temporary copy of conf/server, supplies a stored
 * user and role, while the other tests build their objects directly. Each positive test goes
 * through roundTrip, which writes all objects to one byte buffer, reads the same count back in
 * order and asserts the stream is then exhausted. The last test checks refusals on writing, on
 * opening and on reading.
 */
package mellano.uamscore.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import mellano.uams.TestHome;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uamsimpl.shared.events.ObjectChangeEventMessage;
import mellano.uamsimpl.shared.login.AuthContext;
import mellano.uamsimpl.shared.login.DirectLoginContext;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.login.SPResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The UAMS object streams on real objects: users and roles from the store of conf/server, UAMS
 * exceptions, login contexts, arrays, nulls and JDK types; and what the streams refuse.
 */
class UamsObjectStreamTest
{
  /**
   * Shared by all tests of the class and opened once by boot, so every test works against the same
   * store.
   */
  static UamsManager s_manager;

  @BeforeAll
  static void boot() throws Exception
  {
    // Must run before UamsSystem is first touched, since it sets the system home that
    // getUamsManager then starts from.
    TestHome.use("server");
    s_manager = UamsSystem.getUamsManager();
    s_manager.openUamsSession(null);
  }

  /**
   * Writes the objects to one UAMS stream and reads them back, checking that nothing is left.
   */
  private static Object[] roundTrip(Object[] objects) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    UamsObjectOutputStream out = new UamsObjectOutputStream(bytes);
    for (int i = 0; i < objects.length; i++)
    {
      out.writeObject(objects[i]);
    }
    // Closed before toByteArray so the byte buffer holds the complete output of the stream.
    out.close();
    UamsObjectInputStream in = new UamsObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    // Reads exactly as many objects as were written, in the order they were written.
    Object[] read = new Object[objects.length];
    for (int i = 0; i < read.length; i++)
    {
      read[i] = in.readObject();
    }
    // A result of -1 proves the writer put nothing after the last object, so any trailing bytes
    // fail the round trip here.
    assertEquals(-1, in.read());
    return read;
  }

  @Test
  void userAndRoleFromTheStore() throws Exception
  {
    UamsRole role = new UamsRoleImpl();
    role.setName("clerks");
    role.setProperty("desk", "7");
    role.addRole("staff");
    s_manager.addRole(null, role);
    UamsUser user = new UamsUserImpl();
    user.setName("sales/alice");
    user.setCredentials(new UamsPasswordCredential("Pwalice42"));
    user.setProperty("dept", "sales");
    user.addRole("clerks");
    s_manager.addUser(null, user);

    // The stored copy is sent rather than the objects built above, so the stream carries the
    // classes and credential form the store gives back.
    UamsUser stored = s_manager.getUser(null, "sales/alice");
    Object[] read = roundTrip(new Object[] { stored, s_manager.getRole(null, "clerks") });

    UamsUser alice = (UamsUser) read[0];
    assertSame(stored.getClass(), alice.getClass());
    assertEquals("sales/alice", alice.getName());
    assertSame(stored.getCredentials().getClass(), alice.getCredentials().getClass());
    // The credential still accepts the right password and rejects one differing in its last
    // character, so its state survived the stream.
    assertTrue(alice.checkCredentials(new UamsPasswordCredential("Pwalice42")));
    assertFalse(alice.checkCredentials(new UamsPasswordCredential("Pwalice43")));
    assertEquals("sales", alice.getProperty("dept"));
    assertEquals(stored.getExpiration(), alice.getExpiration());
    // The domain is transient, derived from the name by the principal's readObject hook.
    assertTrue(alice.isInRole("sales/clerks"));
    assertFalse(alice.isInRole("hr/clerks"));

    UamsRoleImpl clerks = (UamsRoleImpl) read[1];
    assertEquals("clerks", clerks.getName());
    assertEquals("7", clerks.getProperty("desk"));
    // The parent role staff comes back as the first element of the role enumeration.
    assertEquals("staff", clerks.getRoles().nextElement());
  }

  @Test
  void exceptionsLoginContextsAndEvents() throws Exception
  {
    Hashtable profile = new Hashtable();
    profile.put("lang", "en");
    profile.put("level", Integer.valueOf(3));
    // The same context goes into both DirectLoginContext and SPResponse; the asserts below read 2
    // back as auth level, 64 as user status and ticket-1 as ticket.
    LoginContext ctx = new LoginContext(1, 2, 64L, "ticket-1", profile);
    // Mixes an exception with a message and one without, and objects holding null fields such as
    // the AuthContext ticket and the SPResponse interaction data.
    Object[] read = roundTrip(new Object[] {
      new UamsException("store down"),
      new UamsNotFoundException(),
      new DirectLoginContext(ctx, "expired soon"),
      new AuthContext(5, 32L, null, new EnvironmentAdditionalData(new String[] { "prod", "test" })),
      new SPResponse(ctx, null),
      new ObjectChangeEventMessage("users/changed", "alice", "mellano.uams.UamsUser") });

    UamsException down = (UamsException) read[0];
    assertEquals("store down", down.getMessage());
    // The stack trace is carried as well, not only the message.
    assertTrue(down.getStackTrace().length > 0);
    assertSame(UamsNotFoundException.class, read[1].getClass());
    // A null message stays null on reading.
    assertNull(((Throwable) read[1]).getMessage());

    DirectLoginContext direct = (DirectLoginContext) read[2];
    assertEquals("expired soon", direct.getErrorMessage());
    assertEquals(2, direct.getAuthLevel());
    assertEquals(64L, direct.getUserStatus());
    assertEquals("ticket-1", direct.getTicket());
    assertEquals(profile, direct.getProfile());

    AuthContext auth = (AuthContext) read[3];
    assertEquals(5, auth.getStatus());
    assertNull(auth.getTicket());
    assertArrayEquals(new String[] { "prod", "test" },
      ((EnvironmentAdditionalData) auth.getOutData()).getEnvironments());

    SPResponse sp = (SPResponse) read[4];
    assertEquals("ticket-1", sp.getLoginCtx().getTicket());
    assertNull(sp.getInteractionData());

    ObjectChangeEventMessage event = (ObjectChangeEventMessage) read[5];
    assertEquals("users/changed", event.getTopic());
    assertEquals("alice", event.getObjectName());
  }

  @Test
  void arraysNullsAndJdkTypes() throws Exception
  {
    Hashtable inner = new Hashtable();
    inner.put("k", new Date(12345L));
    Vector v = new Vector();
    v.add("a");
    v.add(null);
    v.add(inner);
    // Each é takes two bytes in UTF-8, so 30000 of them encode to 60000 bytes, twice the char
    // count, which checks that length is handled in bytes as well as chars.
    StringBuffer longText = new StringBuffer();
    for (int i = 0; i < 30000; i++)
    {
      longText.append('\u00e9');
    }
    // Covers a top-level null, arrays with null elements, a jagged String[][] with a null and an
    // empty row, nested int arrays, and a Vector holding a null and a Hashtable with a Date.
    Object[] read = roundTrip(new Object[] {
      null,
      new Object[] { "x", null, Long.valueOf(5L) },
      new String[][] { { "a" }, null, {} },
      new int[][] { { 1, 2 }, { 3 } },
      new byte[] { 1, -2, 3 },
      v,
      longText.toString(),
      Character.valueOf('c'),
      new java.math.BigDecimal("1.50") });

    assertNull(read[0]);
    assertArrayEquals(new Object[] { "x", null, Long.valueOf(5L) }, (Object[]) read[1]);
    // The exact class is checked so the element type String[] survives instead of widening to
    // Object[][].
    assertSame(String[][].class, read[2].getClass());
    assertArrayEquals(new String[][] { { "a" }, null, {} }, (String[][]) read[2]);
    assertArrayEquals(new int[][] { { 1, 2 }, { 3 } }, (int[][]) read[3]);
    assertArrayEquals(new byte[] { 1, -2, 3 }, (byte[]) read[4]);
    assertEquals(v, read[5]);
    assertEquals(longText.toString(), read[6]);
    assertEquals(Character.valueOf('c'), read[7]);
    // BigDecimal.equals compares scale too, so 1.50 must come back with scale 2; a read of 1.5
    // would fail.
    assertEquals(new java.math.BigDecimal("1.50"), read[8]);
  }

  @Test
  void refusesWhatItCannotCarry() throws Exception
  {
    UamsObjectOutputStream out = new UamsObjectOutputStream(new ByteArrayOutputStream());
    // A plain Object is not Serializable, so writing it fails at once.
    assertThrows(NotSerializableException.class, () -> out.writeObject(new Object()));

    // Java serialization is not a UAMS stream.
    ByteArrayOutputStream javaBytes = new ByteArrayOutputStream();
    new ObjectOutputStream(javaBytes).writeObject("x");
    // The constructor itself throws, so the stream header is checked on opening, before any
    // readObject.
    assertThrows(StreamCorruptedException.class,
      () -> new UamsObjectInputStream(new ByteArrayInputStream(javaBytes.toByteArray())));

    // A class name in the stream is made only for classes the stream carries.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    UamsObjectOutputStream forged = new UamsObjectOutputStream(bytes);
    // Writes an object record by hand: the TC_OBJECT code, a class name, KIND_FIELDS and a short
    // of 0.
    forged.writeCode(UamsObjectStreamConstans.TC_OBJECT);
    forged.writeUTF("java.lang.Thread");
    forged.writeByte(UamsObjectStreamConstans.KIND_FIELDS);
    forged.writeShort(0);
    forged.close();
    UamsObjectInputStream in = new UamsObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    // The refusal comes on readObject, once the class name in the record is looked at.
    assertThrows(InvalidClassException.class, () -> in.readObject());
  }
}
