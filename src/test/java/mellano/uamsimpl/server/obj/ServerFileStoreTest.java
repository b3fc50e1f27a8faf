/*
 * Runs the shipped server home and checks users and roles stored through
 * UamsSystem.getUamsManager(). The manager is opened once in boot and shared by all tests, and
 * every test uses its own user and role names in the same store. Extra modules appended in boot
 * add a cached role hierarchy with its invalidator, and a multi-manager that exposes the user
 * store as domain "files". One test starts a second JVM on the same home to read a user back, and
 * another drives OptimizedFileManagerImpl directly with a reopen in between.
 */
package mellano.uamsimpl.server.obj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Vector;

import mellano.uams.TestHome;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.storage.file.OptimizedFileManagerImpl;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped conf/server: users and roles through UamsSystem.getUamsManager() over the file store,
 * the cache and the password policy; root/admin made by the startup module.
 */
class ServerFileStoreTest
{
  /**
   * Home directory, also handed to the child JVM as mellano.system.home.
   */
  static File s_home;
  static UamsManager s_manager;

  @BeforeAll
  static void boot() throws Exception
  {
    s_home = TestHome.use("server");
    // beside the shipped hierarchy: a cached one over the same roles, and its invalidator service
    FileWriter w = new FileWriter(new File(s_home, "uams.modules"), true);
    // cachedhier caches the hierarchy over the roles module, starting with init.size 0.
    // cachedinval invalidates entries in cachedhier, and multiusers maps domain "files" to the
    // users module.
    w.write("\ncachedhier.mcid=cachedhier\ncachedhier.class=mellano.uamsimpl.shared.service.CacheRoleHierarchyModule\n"
        + "cachedhier.dependency.0=roles\ncachedhier.dependency.1=sessctrl\n"
        + "cachedhier.property.role.manager=roles\ncachedhier.property.session.ctrl.service=sessctrl\n"
        + "cachedhier.property.init.size=0\n"
        + "cachedhier.access=public\ncachedhier.bindname.0=CachedRoleHierarchy\n"
        + "cachedinval.mcid=cachedinval\ncachedinval.class=mellano.uamsimpl.server.obj.storage.cache.CacheObjectInvalidatorModule\n"
        + "cachedinval.dependency.0=cachedhier\ncachedinval.property.cache.storage.class=cachedhier\n"
        + "cachedinval.access=public\ncachedinval.bindname.0=CachedRoleHierarchyInvalidator\n"
        // and the user file store as domain "files" of a multi-manager
        + "multiusers.mcid=multiusers\nmultiusers.class=mellano.uamsimpl.server.obj.storage.multi.MultiManagerModule\n"
        + "multiusers.dependency.0=users\nmultiusers.dependency.1=tickets\n"
        + "multiusers.property.ticket.helper.service=tickets\nmultiusers.property.multi.manager.services=files:users\n"
        + "multiusers.access=public\nmultiusers.bindname.0=MultiUsers\n");
    w.close();
    s_manager = UamsSystem.getUamsManager();
    // Opened once; all tests run on this session.
    s_manager.openUamsSession(null);
  }

  @Test
  void addReadSearchAndPersist() throws Exception
  {
    UamsRole role = new UamsRoleImpl();
    role.setName("clerks");
    s_manager.addRole(null, role);

    // All three users get dept "sales" and role clerks. Passwords follow "Pw" + name + "42", e.g.
    // "Pwalice42", which the policy accepts.
    String[] names = { "alice", "albert", "bob" };
    for (int i = 0; i < names.length; i++)
    {
      UamsUser user = new UamsUserImpl();
      user.setName(names[i]);
      user.setCredentials(new UamsPasswordCredential("Pw" + names[i] + "42"));
      user.setProperty("dept", "sales");
      user.addRole("clerks");
      s_manager.addUser(null, user);
    }

    UamsUser alice = s_manager.getUser(null, "alice");
    assertEquals("sales", alice.getProperty("dept"));
    assertTrue(alice.isInRole("clerks"));
    assertEquals("clerks", s_manager.getRole(null, "clerks").getName());

    // (name=al*) matches alice and albert; root, made at startup, does not, so the count is 2.
    Vector al = TestHome.names(s_manager.getUsers(null, "(name=al*)", 0));
    assertEquals(2, al.size());
    assertTrue(al.contains("alice") && al.contains("albert"));
    // The negated term removes bob while root and alice remain.
    Vector notBob = TestHome.names(s_manager.getUsers(null, "(&(name=*)(!(name=bob)))", 0));
    assertTrue(notBob.contains("root") && notBob.contains("alice") && !notBob.contains("bob"));

    // A new JVM on the same home reads what this one stored.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"),
        "-Dmellano.system.home=" + s_home.getAbsolutePath(),
        ReadBack.class.getName(), "alice").redirectErrorStream(true).start();
    // All child output (stderr merged in) is read before waitFor, so the child cannot block on a
    // full pipe. The output also becomes the assertion message.
    String out = new String(readAll(p.getInputStream()));
    assertEquals(0, p.waitFor(), out);
    assertTrue(out.contains("found alice sales clerks"), out);
  }

  @Test
  void startupModuleMadeRootAdmin() throws Exception
  {
    // root and the admin role exist without the test creating them.
    UamsUser root = s_manager.getUser(null, UamsSystem.getAdminUserName());
    assertTrue(root.isInRole(UamsSystem.getAdminRoleName()));
    assertNotNull(s_manager.getRole(null, UamsSystem.getAdminRoleName()));
  }

  @Test
  void passwordPolicyRefusesBadPattern() throws Exception
  {
    UamsUser user = new UamsUserImpl();
    user.setName("carol");
    user.setCredentials(new UamsPasswordCredential("password"));
    // The plain word "password" is refused by the policy, and addUser throws
    // UamsVerificationException.
    assertThrows(UamsVerificationException.class, () -> s_manager.addUser(null, user));
  }

  @Test
  void roleHierarchyAnswersWhenRolesHoldEachOther() throws Exception
  {
    // staff holds day and night, and both of them hold staff again
    UamsRole staff = new UamsRoleImpl("staff");
    // staff holds day and night, and the loop gives both of them staff back. That forms a cycle
    // staff→day→staff; auditors is left out of it because i < 2.
    staff.addRole("day");
    staff.addRole("night");
    s_manager.addRole(null, staff);
    String[] shifts = { "day", "night", "auditors" };
    for (int i = 0; i < shifts.length; i++)
    {
      UamsRole shift = new UamsRoleImpl(shifts[i]);
      if (i < 2) shift.addRole("staff");
      s_manager.addRole(null, shift);
    }
    UamsUser dave = new UamsUserImpl();
    dave.setName("dave");
    dave.setCredentials(new UamsPasswordCredential("Pwdave42"));
    dave.addRole("staff");
    s_manager.addUser(null, dave);

    UamsRoleHierarchyService hierarchy =
        (UamsRoleHierarchyService) UamsSystem.getService(null, UamsSystem.LN_UAMS_ROLE_HIERARCHY);
    UamsUser user = s_manager.getUser(null, "dave");
    // The preemptive 20-second limit turns an endless walk of the cycle into a failure. night is
    // reached through staff, while auditors is reachable from nowhere.
    assertTimeoutPreemptively(Duration.ofSeconds(20), () ->
    {
      assertTrue(hierarchy.isInRole(null, user, "night"));
      assertFalse(hierarchy.isInRole(null, user, "auditors"));
    });
  }

  @Test
  void cachedHierarchyDropsEveryDepthOfAnInvalidatedRole() throws Exception
  {
    // floor and wing both hold desk; erin holds floor, frank holds wing
    String[][] roles = { { "lamp" }, { "desk" }, { "floor", "desk" }, { "wing", "desk" } };
    // lamp and desk start with no roles, and floor and wing each hold desk.
    for (int i = 0; i < roles.length; i++)
    {
      UamsRole role = new UamsRoleImpl(roles[i][0]);
      if (roles[i].length > 1) role.addRole(roles[i][1]);
      s_manager.addRole(null, role);
    }
    String[][] users = { { "erin", "floor" }, { "frank", "wing" } };
    for (int i = 0; i < users.length; i++)
    {
      UamsUser user = new UamsUserImpl();
      user.setName(users[i][0]);
      user.setCredentials(new UamsPasswordCredential("Pw" + users[i][0] + "42"));
      user.addRole(users[i][1]);
      s_manager.addUser(null, user);
    }
    UamsRoleHierarchyService hierarchy =
        (UamsRoleHierarchyService) UamsSystem.getService(null, "CachedRoleHierarchy");
    // erin's query caches desk one level below floor
    assertFalse(hierarchy.isInRole(null, s_manager.getUser(null, "erin"), "lamp"));

    // After erin's query has filled the cache, desk is changed to hold lamp and stored. Only then
    // is "desk" invalidated.
    UamsRole desk = s_manager.getRole(null, "desk");
    desk.addRole("lamp");
    s_manager.setRole(null, desk);
    ((CacheObjectInvalidator) UamsSystem.getService(null, "CachedRoleHierarchyInvalidator")).invalidate(null, "desk");

    // frank reaches lamp only by wing→desk→lamp. The answer is true only if the cached entry for
    // desk no longer holds its old role list.
    assertTrue(hierarchy.isInRole(null, s_manager.getUser(null, "frank"), "lamp"));
  }

  @Test
  void multiManagerSendsTheTermsAfterTheDomainStillAnded() throws Exception
  {
    // Multi-manager over the user store, under domain "files".
    UamsObjectManager multi = (UamsObjectManager) UamsSystem.getService(null, "MultiUsers");
    // Besides the domain, the filter has two name terms. Only root matches both r* and *t, so both
    // terms are still applied.
    UamsEnumeration en = multi.getNames(null, "(&(uams_domain=files)(name=r*)(name=*t))", 0);
    Vector names = new Vector();
    while (en.hasMore()) names.add(en.next());
    assertEquals("[root]", names.toString());
  }

  @Test
  void systemPropertiesGiveTheDefaultOfAMissingFloat() throws Exception
  {
    UamsSystemPropertiesReader props = (UamsSystemPropertiesReader)UamsSystem.getService(null, "UamsSystemProperties");
    // A missing key returns the default passed in, here 2.5f.
    assertEquals(2.5f, props.getFloat(null, "no.such.float", 2.5f));
  }

  @Test
  void optimizedFileManagerFindsEveryStoredUser() throws Exception
  {
    // More users than file.manager.max.user, the setting that once capped the users a new
    // manager loaded into its cache, which alone answers getUser; root, made by the first open
    // of a new store, is in that cache at once.
    System.setProperty("file.manager.max.user", "2");
    // The property was set to 2 just before; the new store gives a first open that creates root.
    OptimizedFileManagerImpl files = new OptimizedFileManagerImpl();
    files.openUamsSession(null);
    assertEquals("root", files.getUser(null, "root").getName());
    String[] names = { "root", "ann", "ben", "cid", "dan" };
    // Starts at 1 because root already exists.
    for (int i = 1; i < names.length; i++)
    {
      UamsUser user = new UamsUserImpl(names[i]);
      user.setCredentials(new UamsPasswordCredential("Pw" + names[i] + "42"));
      files.addUser(null, user);
    }
    // Closing and opening a new instance makes the lookups come from the stored data: five users
    // against a setting of 2.
    files.closeUamsSession(null);

    files = new OptimizedFileManagerImpl();
    files.openUamsSession(null);
    for (int i = 0; i < names.length; i++)
    {
      assertEquals(names[i], files.getUser(null, names[i]).getName());
    }
    // A null filter with limit 100 must list all five users.
    assertEquals(names.length, TestHome.names(files.getUsers(null, null, 100)).size());
    files.closeUamsSession(null);
  }

  /**
   * Copies the stream in 4096-byte chunks until read returns -1 at end of stream.
   */
  private static byte[] readAll(java.io.InputStream in) throws java.io.IOException
  {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; )
    {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  /**
   * Reads a user back in a second JVM.
   */
  public static class ReadBack
  {
    /**
     * Entry point of the child JVM. It prints name, dept and "clerks" if the user holds that role,
     * then exits with 0, which the parent checks with waitFor.
     */
    public static void main(String[] args) throws Exception
    {
      UamsManager m = UamsSystem.getUamsManager();
      m.openUamsSession(null);
      UamsUser u = m.getUser(null, args[0]);
      System.out.println("found " + u.getName() + " " + u.getProperty("dept") + " " + (u.isInRole("clerks") ? "clerks" : ""));
      System.exit(0);
    }
  }
}
