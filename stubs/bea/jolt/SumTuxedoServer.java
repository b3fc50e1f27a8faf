/*
 * Stand-in for the Tuxedo application server with the SUM security services that the project
 * reaches through BEA Jolt (no registry serves Tuxedo, Jolt or SUM). A small working replacement,
 * written from the callers: it runs in the JVM behind the bea.jolt stand-ins, over a table of
 * users, environments, profiles and parameters read from a properties file; the file's path is
 * the Jolt APPADDRESS. Its state (passwords, lock-outs, open SUM sessions) lives for the JVM.
 */
package bea.jolt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import seccrypt.SecCryptExc;
import seccrypt.SecCryptUtl;

/**
 * The SUM services over a table file. Table keys (a properties file):
 * <ul>
 * <li>access.user, access.password: the Jolt sign-in the sessions must give (none when unset)</li>
 * <li>system.date (yyyyMMdd, default today), session.idle.timeout (seconds a Jolt session may stay
 * unused before the server drops it, 0 = never), lockout.count (bad passwords that lock a user,
 * 0 = never), password.min.length, password.history, log.file (activity log, relative to the
 * table's folder)</li>
 * <li>env.&lt;code&gt;.market, .description, .wsnaddr, .logical.date</li>
 * <li>profile.&lt;id&gt;.applications: application ids, comma separated</li>
 * <li>param.&lt;section&gt;.&lt;name&gt;: security parameters (seGtSecPrm00)</li>
 * <li>user.&lt;name&gt;.id, .password, .fullname, .environments (code:profile, ...), .hosts (client
 * hosts, * wildcards, default *), .workposition, .department, .function, .max.sessions (0 = no
 * limit), .active, .locked, .expired (true/false)</li>
 * </ul>
 * Replies follow the SUM convention: ERR_COUNTER &gt; 0 with ERR_TEXT occurrences for an error.
 * A caller's field prefix (taken from its OPERATOR_ID field) is accepted on every field; replies
 * carry each field with and without it.
 */
class SumTuxedoServer
{
  /** the services this server offers */
  static final String[] SERVICES = { "gnVerUser00", "gnChgPass00", "gnGtSystDt00", "gnGtEncPwd00",
    "gnChkUsrHost00", "seGtSecPrm00", "gnLoginChk00", "gnGtLgcDt00", "gnGtUsrDet00", "gnGtApplic00",
    "gnCrUsrSess00", "gnCloseSess00", "gnLoginBack00", "gnInsrtLog00", "gnSndStamp00" };

  private static Hashtable s_servers = new Hashtable();

  private String m_address;
  private Properties m_table = new Properties();
  private File m_logFile;
  private long m_idleTimeout;
  private Hashtable m_users = new Hashtable();
  private Hashtable m_envs = new Hashtable();
  /** SUM session id to {user name, location, last stamp} */
  private Hashtable m_sessions = new Hashtable();
  private int m_lastSessionId = 0;

  /**
   * A user of the table and its state.
   */
  static class User
  {
    String m_name;
    int m_id;
    String m_password;
    Vector m_history = new Vector();
    String m_fullName;
    boolean m_active;
    boolean m_locked;
    boolean m_expired;
    String[] m_hosts;
    /** {environment code, profile id} pairs */
    Vector m_envs = new Vector();
    int m_failures = 0;
  }

  /**
   * @param address the table file: a path, absolute or relative to the JVM property
   *        mellano.system.home, optionally after "file:"
   * @return the server of that table, loaded on first use
   * @throws IllegalStateException when there is no such table
   */
  static synchronized SumTuxedoServer at(String address)
  {
    if (address == null || address.trim().length() == 0)
    {
      throw new IllegalStateException("No Jolt APPADDRESS given");
    }
    String path = address.trim();
    if (path.startsWith("file:"))
    {
      path = path.substring(5);
    }
    if (path.startsWith("//"))
    {
      throw new IllegalStateException("No Tuxedo server at " + address + ": the Jolt stand-in serves only table files");
    }
    File file = new File(path);
    if (!file.isAbsolute())
    {
      file = new File(System.getProperty("mellano.system.home", "."), path);
    }
    String key = file.getAbsolutePath();
    SumTuxedoServer server = (SumTuxedoServer) s_servers.get(key);
    if (server == null)
    {
      server = new SumTuxedoServer(file);
      s_servers.put(key, server);
    }
    return server;
  }

  private SumTuxedoServer(File file)
  {
    m_address = file.getPath();
    try
    {
      InputStream in = new FileInputStream(file);
      try
      {
        m_table.load(in);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new IllegalStateException("No Tuxedo server at " + file + ": " + e);
    }
    m_idleTimeout = 1000L * intSetting("session.idle.timeout", 0);
    String log = setting("log.file", "");
    if (log.length() > 0)
    {
      m_logFile = new File(log);
      if (!m_logFile.isAbsolute())
      {
        m_logFile = new File(file.getAbsoluteFile().getParentFile(), log);
      }
    }
    for (Enumeration e = m_table.propertyNames(); e.hasMoreElements();)
    {
      String k = (String) e.nextElement();
      if (k.startsWith("user.") && k.endsWith(".id"))
      {
        loadUser(k.substring(5, k.length() - 3));
      }
      else if (k.startsWith("env.") && k.endsWith(".market"))
      {
        String code = k.substring(4, k.length() - 7);
        m_envs.put(code, code);
      }
    }
  }

  private void loadUser(String name)
  {
    String p = "user." + name + ".";
    User u = new User();
    u.m_name = name;
    u.m_id = Integer.parseInt(setting(p + "id", "0"));
    u.m_password = setting(p + "password", "");
    u.m_fullName = setting(p + "fullname", name);
    u.m_active = !"false".equalsIgnoreCase(setting(p + "active", "true"));
    u.m_locked = "true".equalsIgnoreCase(setting(p + "locked", "false"));
    u.m_expired = "true".equalsIgnoreCase(setting(p + "expired", "false"));
    u.m_hosts = list(setting(p + "hosts", "*"));
    String[] envs = list(setting(p + "environments", ""));
    for (int i = 0; i < envs.length; i++)
    {
      int c = envs[i].indexOf(':');
      u.m_envs.addElement(new String[] { c < 0 ? envs[i] : envs[i].substring(0, c), c < 0 ? "" : envs[i].substring(c + 1) });
    }
    m_users.put(name, u);
  }

  private String setting(String key, String def)
  {
    return m_table.getProperty(key, def).trim();
  }

  private int intSetting(String key, int def)
  {
    return Integer.parseInt(setting(key, String.valueOf(def)));
  }

  private static String[] list(String value)
  {
    StringTokenizer st = new StringTokenizer(value, ",");
    String[] a = new String[st.countTokens()];
    for (int i = 0; i < a.length; i++)
    {
      a[i] = st.nextToken().trim();
    }
    return a;
  }

  /** @return ms a Jolt session may stay unused, 0 for no limit */
  long idleTimeout()
  {
    return m_idleTimeout;
  }

  boolean offers(String service)
  {
    for (int i = 0; i < SERVICES.length; i++)
    {
      if (SERVICES[i].equals(service))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @throws IllegalStateException when the table sets access.user/access.password and they differ
   */
  void signIn(String user, String password)
  {
    String u = setting("access.user", "");
    String p = setting("access.password", "");
    if ((u.length() > 0 && !u.equals(user)) || (p.length() > 0 && !p.equals(password)))
    {
      log("sign-in refused for Jolt user " + user);
      throw new IllegalStateException("Tuxedo refused the Jolt session of user " + user);
    }
  }

  public String toString()
  {
    return m_address;
  }

  /**
   * One request in progress: its fields (read with or without the caller's prefix) and the reply.
   */
  private static class Call
  {
    JoltMessage m_in;
    JoltMessage m_out = new JoltMessage();
    String m_prefix = "";

    Call(JoltMessage in)
    {
      m_in = in;
      for (Enumeration e = in.getNames(); e.hasMoreElements();)
      {
        String n = (String) e.nextElement();
        if (n.endsWith("OPERATOR_ID"))
        {
          m_prefix = n.substring(0, n.length() - "OPERATOR_ID".length());
        }
      }
    }

    private String field(String name)
    {
      return m_in.getOccurrenceCount(m_prefix + name) > 0 ? m_prefix + name : name;
    }

    boolean has(String name)
    {
      return m_in.getOccurrenceCount(field(name)) > 0;
    }

    String str(String name)
    {
      String s = m_in.getStringDef(field(name), null);
      return s == null ? null : s.trim();
    }

    int num(String name, int def)
    {
      return m_in.getIntDef(field(name), def);
    }

    /** Sets occurrence index of a reply field, with and without the prefix. */
    void put(String name, int index, Object value)
    {
      put1(name, index, value);
      if (m_prefix.length() > 0)
      {
        put1(m_prefix + name, index, value);
      }
    }

    void put(String name, Object value)
    {
      put(name, 0, value);
    }

    void flag(String name, boolean yes)
    {
      put(name, new Byte((byte) (yes ? 'Y' : 'N')));
    }

    private void put1(String name, int index, Object value)
    {
      if (value instanceof Integer)
      {
        m_out.setIntItem(name, index, ((Integer) value).intValue());
      }
      else if (value instanceof Byte)
      {
        m_out.setByteItem(name, index, ((Byte) value).byteValue());
      }
      else
      {
        m_out.setStringItem(name, index, (String) value);
      }
    }

    /** Adds an application error (ERR_COUNTER / ERR_TEXT, never prefixed). */
    void error(String text)
    {
      int n = m_out.getIntDef("ERR_COUNTER", 0);
      m_out.setStringItem("ERR_TEXT", n, text);
      m_out.setInt("ERR_COUNTER", n + 1);
    }
  }

  /**
   * Runs a service.
   *
   * @return the reply
   */
  synchronized JoltMessage call(String service, JoltMessage inputs)
  {
    Call c = new Call(inputs);
    if (service.equals("gnGtSystDt00"))
    {
      c.put("SYSTEM_DATE", systemDate());
    }
    else if (service.equals("gnVerUser00"))
    {
      verifyUser(c);
    }
    else if (service.equals("gnChgPass00"))
    {
      changePassword(c);
    }
    else if (service.equals("gnGtEncPwd00"))
    {
      User u = user(c, "USERID", "USER_SHORT_NAME");
      if (u != null)
      {
        c.put("USER_PASSWORD", encrypted(u.m_password));
      }
    }
    else if (service.equals("gnChkUsrHost00"))
    {
      User u = user(c, "USER_ID", "USER_SHORT_NAME");
      c.flag("HOSTVALIDIND", u != null && hostAllowed(u, c.str("USER_LOCATION")));
    }
    else if (service.equals("seGtSecPrm00"))
    {
      securityParameters(c);
    }
    else if (service.equals("gnLoginChk00"))
    {
      loginCheck(c);
    }
    else if (service.equals("gnGtLgcDt00"))
    {
      logicalDate(c);
    }
    else if (service.equals("gnGtUsrDet00"))
    {
      User u = user(c, "USER_ID", "USER_SHORT_NAME");
      if (u != null)
      {
        c.put("USER_SHORT_NAME", u.m_name);
        c.put("USERFULLNAME", u.m_fullName);
        c.put("USERID", new Integer(u.m_id));
      }
    }
    else if (service.equals("gnGtApplic00"))
    {
      String[] apps = list(setting("profile." + c.str("PROFILEID") + ".applications", ""));
      for (int i = 0; i < apps.length; i++)
      {
        c.put("SP_APP_ID", i, apps[i]);
      }
    }
    else if (service.equals("gnCrUsrSess00"))
    {
      User u = user(c, "US_USER_ID", "USER_SHORT_NAME");
      if (u != null)
      {
        int id = ++m_lastSessionId;
        m_sessions.put(new Integer(id), new Object[] { u.m_name, c.str("US_LOCATION"), new Date() });
        c.put("US_SESSION_ID", new Integer(id));
        log("SUM session " + id + " opened for " + u.m_name + " at " + c.str("US_LOCATION"));
      }
    }
    else if (service.equals("gnCloseSess00") || service.equals("gnSndStamp00"))
    {
      Integer id = new Integer(c.num("US_SESSION_ID", 0));
      Object[] s = (Object[]) m_sessions.get(id);
      if (s == null)
      {
        c.error("SUM session " + id + " is not open");
      }
      else if (service.equals("gnCloseSess00"))
      {
        m_sessions.remove(id);
        log("SUM session " + id + " of " + s[0] + " closed");
      }
      else
      {
        s[2] = new Date();
        log("SUM session " + id + " of " + s[0] + " stamped");
      }
    }
    else if (service.equals("gnLoginBack00"))
    {
      User u = user(c, "UI_USER_ID", "USER_SHORT_NAME");
      if (u != null)
      {
        log("user " + u.m_name + " logging in");
      }
    }
    else if (service.equals("gnInsrtLog00"))
    {
      log("log row: severity " + c.num("EVENT_SEVERITY", 0) + ", user " + c.str("EFFECTED_USER_ID") + ", environment "
          + c.str("EFFECTED_ENVIRONMENT") + ", host " + c.str("COMPUTER_LOCATION") + ", application " + c.str("APPLICATION_ID")
          + ": " + c.str("EVENT_DESCRIPTION"));
    }
    return c.m_out;
  }

  /**
   * Like find, adding an error when there is no such user.
   */
  private User user(Call c, String idField, String nameField)
  {
    User u = find(c, idField, nameField);
    if (u == null)
    {
      c.error("User " + (c.has(idField) ? c.str(idField) : c.str(nameField)) + " is not defined");
    }
    return u;
  }

  /**
   * @return the user named by the id field when the request has it, else by the short name
   *         field; null when there is no such user
   */
  private User find(Call c, String idField, String nameField)
  {
    User u = null;
    if (c.has(idField))
    {
      int id = c.num(idField, -1);
      for (Enumeration e = m_users.elements(); e.hasMoreElements();)
      {
        User x = (User) e.nextElement();
        if (x.m_id == id)
        {
          u = x;
        }
      }
    }
    else if (c.has(nameField))
    {
      u = (User) m_users.get(c.str(nameField));
    }
    return u;
  }

  private String systemDate()
  {
    String d = setting("system.date", "");
    return d.length() > 0 ? d : new SimpleDateFormat("yyyyMMdd").format(new Date());
  }

  private static String encrypted(String password)
  {
    try
    {
      return SecCryptUtl.JSec3DesCryptApi(password);
    }
    catch (SecCryptExc e)
    {
      return null;
    }
  }

  /**
   * A password given plain or in its SecCryptUtl form matches a stored one kept either way.
   */
  private static boolean matches(String given, String stored)
  {
    if (given == null || stored == null)
    {
      return false;
    }
    return given.equals(stored) || given.equals(encrypted(stored)) || stored.equals(encrypted(given));
  }

  /**
   * gnVerUser00: the indicators of the user and password; on a good password also the user's
   * environments, one page (PAGE, PAGESIZE) at a time. Bad passwords count towards lockout.count.
   */
  private void verifyUser(Call c)
  {
    User u = find(c, "USERID", "USER_SHORT_NAME");
    if (u == null)
    {
      c.flag("USERVALIDIND", false);
      c.flag("PASSVALIDIND", false);
      c.flag("LOCKIND", false);
      c.flag("PASSEXPIREIND", false);
      return;
    }
    boolean good = matches(c.str("USERPASSWORD"), u.m_password);
    if (u.m_active && !u.m_locked)
    {
      u.m_failures = good ? 0 : u.m_failures + 1;
      int limit = intSetting("lockout.count", 0);
      if (limit > 0 && u.m_failures >= limit)
      {
        u.m_locked = true;
        log("user " + u.m_name + " locked after " + u.m_failures + " bad passwords");
      }
    }
    c.flag("USERVALIDIND", u.m_active);
    c.flag("PASSVALIDIND", good);
    c.flag("PASSEXPIREIND", u.m_expired);
    c.flag("LOCKIND", u.m_locked);
    int max = intSetting("user." + u.m_name + ".max.sessions", 0);
    c.flag("MORESESSIND", max == 0 || openSessions(u) < max);
    c.put("USERFULLNAME", u.m_fullName);
    c.put("USERID", new Integer(u.m_id));
    if (!good)
    {
      return;
    }
    int size = c.num("PAGESIZE", 50);
    int first = c.num("PAGE", 0) * size;
    c.put("TOTALCOUNT", new Integer(u.m_envs.size()));
    for (int i = first; i < u.m_envs.size() && i < first + size; i++)
    {
      String[] env = (String[]) u.m_envs.elementAt(i);
      String p = "env." + env[0] + ".";
      c.put("ENVARRAYENV_CODE", i - first, env[0]);
      c.put("PROFILE_ID", i - first, env[1]);
      c.put("ENV_MARKET_CODE", i - first, setting(p + "market", ""));
      c.put("ENV_DESCRIPTION", i - first, setting(p + "description", ""));
      c.put("ENV_WSNADDR", i - first, setting(p + "wsnaddr", ""));
    }
  }

  private int openSessions(User u)
  {
    int n = 0;
    for (Enumeration e = m_sessions.elements(); e.hasMoreElements();)
    {
      if (u.m_name.equals(((Object[]) e.nextElement())[0]))
      {
        n++;
      }
    }
    return n;
  }

  /**
   * gnChgPass00: sets USERPASSWORD unless it was in use before (PASSEXSTIND) or is shorter than
   * password.min.length (PASSRULEIND); PASSSUCCIND tells the outcome, ERRMSG why not.
   */
  private void changePassword(Call c)
  {
    User u = user(c, "USERID", "USER_SHORT_NAME");
    if (u == null)
    {
      return;
    }
    String pw = c.str("USERPASSWORD");
    boolean reused = matches(pw, u.m_password);
    for (int i = 0; i < u.m_history.size(); i++)
    {
      reused = reused || matches(pw, (String) u.m_history.elementAt(i));
    }
    boolean tooShort = pw == null || pw.length() < intSetting("password.min.length", 6);
    c.flag("PASSEXSTIND", reused);
    c.flag("PASSRULEIND", tooShort);
    c.flag("PASSPERIODIND", false);
    c.flag("PASSSUCCIND", !reused && !tooShort);
    if (reused || tooShort)
    {
      c.put("ERRMSG", reused ? "The password was in use before" : "The password is too short");
      return;
    }
    u.m_history.insertElementAt(u.m_password, 0);
    if (u.m_history.size() > intSetting("password.history", 3))
    {
      u.m_history.setSize(intSetting("password.history", 3));
    }
    u.m_password = pw;
    u.m_expired = false;
    u.m_failures = 0;
    log("password of user " + u.m_name + " changed");
  }

  private boolean hostAllowed(User u, String host)
  {
    for (int i = 0; i < u.m_hosts.length; i++)
    {
      String p = u.m_hosts[i];
      int star = p.indexOf('*');
      if (star < 0 ? p.equalsIgnoreCase(String.valueOf(host))
          : host != null && host.startsWith(p.substring(0, star)) && host.endsWith(p.substring(star + 1)))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * seGtSecPrm00: rows SP_SECTION, SP_PARAM_NAME, SP_PARAM_VALUE of the param.* table entries,
   * all of them or (SEC_PARAM_SELECT_TYPE "name") those named SP_PARAM_NAME; ROWCOUNT.
   */
  private void securityParameters(Call c)
  {
    boolean byName = "name".equals(c.str("SEC_PARAM_SELECT_TYPE"));
    int n = 0;
    for (Enumeration e = m_table.propertyNames(); e.hasMoreElements();)
    {
      String k = (String) e.nextElement();
      int dot = k.indexOf('.', 6);
      if (k.startsWith("param.") && dot > 0)
      {
        String name = k.substring(dot + 1);
        if (!byName || name.equals(c.str("SP_PARAM_NAME")))
        {
          c.put("SP_SECTION", n, k.substring(6, dot));
          c.put("SP_PARAM_NAME", n, name);
          c.put("SP_PARAM_VALUE", n, setting(k, ""));
          n++;
        }
      }
    }
    c.put("ROWCOUNT", new Integer(n));
  }

  /**
   * gnLoginChk00: the user's password (PASSWORD) and access to ENV_CODE in MARKET_CODE; the work
   * position, department and function codes.
   */
  private void loginCheck(Call c)
  {
    User u = user(c, "USERID", "USER_SHORT_NAME");
    if (u == null)
    {
      return;
    }
    if (!matches(c.str("PASSWORD"), u.m_password))
    {
      c.error("Wrong password of user " + u.m_name);
      return;
    }
    String env = c.str("ENV_CODE");
    if (env != null)
    {
      boolean found = false;
      for (int i = 0; i < u.m_envs.size(); i++)
      {
        found = found || env.equals(((String[]) u.m_envs.elementAt(i))[0]);
      }
      if (!found || (c.has("MARKET_CODE") && !setting("env." + env + ".market", "").equals(c.str("MARKET_CODE"))))
      {
        c.error("User " + u.m_name + " has no access to environment " + env);
        return;
      }
    }
    String p = "user." + u.m_name + ".";
    c.put("WP_WORK_POSITION_CODE", setting(p + "workposition", ""));
    c.put("FUNC_DEPARTMENT_CODE", setting(p + "department", ""));
    c.put("FUNC_FUNCTION_CODE", setting(p + "function", ""));
  }

  /**
   * gnGtLgcDt00: DATE, the logical date of ENV_CODE (or of the first environment of
   * MARKET_CODE); the system date when it has none.
   */
  private void logicalDate(Call c)
  {
    String env = c.str("ENV_CODE");
    if (env == null)
    {
      for (Enumeration e = m_envs.keys(); e.hasMoreElements();)
      {
        String code = (String) e.nextElement();
        if (setting("env." + code + ".market", "").equals(c.str("MARKET_CODE")))
        {
          env = code;
        }
      }
    }
    if (env == null || !m_envs.containsKey(env))
    {
      c.error("Environment " + env + " is not defined");
      return;
    }
    String d = setting("env." + env + ".logical.date", "");
    c.put("DATE", d.length() > 0 ? d : systemDate());
  }

  /**
   * Appends a line to the activity log file, when the table names one.
   */
  private void log(String text)
  {
    if (m_logFile == null)
    {
      return;
    }
    try
    {
      FileWriter w = new FileWriter(m_logFile, true);
      try
      {
        w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text + "\n");
      }
      finally
      {
        w.close();
      }
    }
    catch (IOException e)
    {
      System.err.println("SUM stand-in: cannot write " + m_logFile + ": " + e);
    }
  }
}
