/*
 * Tests the Jolt session pools of the sum test home. SumJoltPool talks to a server configuration
 * that drops sessions idle for a second, and it checks a session before use once expiration.time
 * (1 s) has passed. SumThreadPool ends sessions unused for a second by itself. boot writes both
 * settings and the tux-idle.properties table before the pools are first looked up. Each test
 * releases every session it takes.
 */
package mellano.uamsimpl.server.obj.storage.sum;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;

import bea.jolt.JoltSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Jolt session pools of conf/sum (JoltObjectPoolModule): joltpool, whose SUM server drops
 * sessions idle for a second and which checks a session before use once a second passed since
 * its last check; threadpool (sessions made and checked on helper threads), which ends sessions
 * unused for a second.
 */
class JoltPoolTest
{
  static JoltConnectionPool s_pool;
  static JoltConnectionPool s_threadPool;

  @BeforeAll
  static void boot() throws Exception
  {
    // The second argument holds module properties: joltpool is pointed at tux-idle.properties, and
    // threadpool gets one-second idle and expiration times and is published as SumThreadPool.
    File home = SumTestHome.use("", "joltpool.property.url=tux-idle.properties\njoltpool.property.expiration.time=1\n"
        + "threadpool.property.idle.time=1\nthreadpool.property.expiration.time=1\nthreadpool.property.action.time=1000\n"
        + "threadpool.access=public\nthreadpool.bindname.0=SumThreadPool");
    // The table joltpool's url names; its session.idle.timeout of 1 makes the server drop idle
    // sessions.
    SumTestHome.table(home, "tux-idle.properties", "session.idle.timeout=1\n");
    s_pool = (JoltConnectionPool) UamsSystem.getService(null, "SumJoltPool");
    s_threadPool = (JoltConnectionPool) UamsSystem.getService(null, "SumThreadPool");
  }

  @Test
  void releasedSessionIsReused() throws Exception
  {
    Object first = s_pool.getIndividualResource();
    s_pool.releaseResource(first);
    // Taken straight after release, well within any timeout, so the pool must hand back the same
    // session.
    Object second = s_pool.getIndividualResource();
    assertSame(first, second);
    s_pool.releaseResource(second);
  }

  @Test
  void sessionTheServerDroppedIsReplaced() throws Exception
  {
    JoltSession first = (JoltSession) s_pool.getIndividualResource();
    s_pool.releaseResource(first);
    // 1500 ms exceeds both the server's one-second idle timeout and the pool's one-second
    // expiration time. The session is dead by then, and the pool's check must replace it.
    Thread.sleep(1500);
    assertFalse(first.isAlive());
    JoltSession next = (JoltSession) s_pool.getIndividualResource();
    assertNotSame(first, next);
    assertTrue(next.isAlive());
    s_pool.releaseResource(next);
  }

  @Test
  void idleSessionIsEndedByThePool() throws Exception
  {
    JoltSession first = (JoltSession) s_threadPool.getIndividualResource();
    s_threadPool.releaseResource(first);
    // The pool, not the server, ends this session; 3000 ms leaves time for its helper threads
    // after the one-second idle time.
    Thread.sleep(3000);
    assertFalse(first.isAlive());
    JoltSession next = (JoltSession) s_threadPool.getIndividualResource();
    assertNotSame(first, next);
    assertTrue(next.isAlive());
    s_threadPool.releaseResource(next);
  }
}
