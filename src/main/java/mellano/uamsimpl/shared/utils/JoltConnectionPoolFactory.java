/*
 * Provides one shared Jolt session pool for the process. It is built on first use from UamsSystem
 * properties, with defaults where a property is absent.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsSystem;

import java.util.Properties;

/**
 * Simple singleton wrapper for the jolt connection pool
 */
public class JoltConnectionPoolFactory extends JoltConnectionPool
{
  public static final String PN_JOLT_URL      = "jolt.connection.url";
  public static final String PN_JOLT_USER     = "jolt.connection.user";
  public static final String PN_JOLT_PASSWORD = "jolt.connection.password";
  public static String DEFAULT_URL      = "//localhost:2222";
  public static String DEFAULT_USER     = "";
  public static String DEFAULT_PWD      = "";
  protected static volatile JoltConnectionPoolFactory jPool = null;

  static Class joltPoolFactoryClass;

  /**
   * Singleton access
   */
  public static JoltConnectionPoolFactory getInstance()
  {
    // Double-checked locking: jPool is volatile and is assigned only after init has finished, so a
    // thread that skips the lock never sees a half-built pool. The lock is this class's Class
    // object, looked up once and cached in joltPoolFactoryClass.
    if (jPool == null)
    {
      synchronized( joltPoolFactoryClass==null ? (joltPoolFactoryClass = classForName("mellano.uamsimpl.shared.utils.JoltConnectionPoolFactory")) : joltPoolFactoryClass)
      {
        if (jPool == null)
        {
          JoltConnectionPoolFactory pool = new JoltConnectionPoolFactory();
          Properties pp = new Properties();
          // The defaults are read only here, when the pool is first created, so changing them
          // afterwards does not affect the existing pool.
          pp.put(JoltConnectionPool.USER, UamsSystem.getProperty(PN_JOLT_USER, DEFAULT_USER));
          pp.put(JoltConnectionPool.URL, UamsSystem.getProperty(PN_JOLT_URL, DEFAULT_URL));
          pp.put(JoltConnectionPool.PASSWORD, UamsSystem.getProperty(PN_JOLT_PASSWORD, DEFAULT_PWD));
          pool.init(pp);
          jPool = pool;
        }
      }
    }
    return jPool;
  }
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage() );
    }
  }
}
