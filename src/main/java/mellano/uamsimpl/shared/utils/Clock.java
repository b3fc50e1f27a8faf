package mellano.uamsimpl.shared.utils;

/**
 * Clock helps in improving the performance of getting the current
 * time (in mls).  The precision allows to control the
 * correspondance between the time returned by Clock.getTimeMillis()
 * and the time returned by System.currentTimeMillis().
 */
public final class Clock
{
  /**
   * DEFAULT_PRECISION
   */
  protected final static long DEFAULT_PRECISION = 50;
  /**
   * Starts at the load time; the background thread then keeps it current.
   */
  static volatile long currentTime = System.currentTimeMillis();
  static long precision = DEFAULT_PRECISION;

  /**
   * The daemon thread copies the system time every precision ms, so readers can lag by up to that
   * much.
   */
  static
  {
    Thread clkThread = new Thread(
      new Runnable()
      {
        public void run()
        {
          while (true)
          {
            setCurrentTime(System.currentTimeMillis());
            try { Thread.sleep(precision);
            }
            catch (Exception e) {}
          }
        }
      });
    // As a daemon, the thread never keeps the JVM running on its own.
    clkThread.setDaemon(true);
    clkThread.start();
  }
  /**
   * setPrecision value.
   * @param prec - value.
   */
  public static final void setPrecision(long prec)
  {
    // Takes effect after the sleep already in progress ends.
    precision = prec;
  }
  /**
   * getTimeMillis return Time in mls.
   */
  public static final long getTimeMillis()
  {
    return currentTime;
  }
  /**
   * getPrecision return precision value.
   */
  public static final long getPrecision()
  {
    return precision;
  }

  static final void setCurrentTime(long time)
  {
    currentTime = time;
  }

  /**
   * args[0] is the precision in ms and args[1] the iteration count; the pause lets the clock
   * thread start before timing.
   */
  public static void main(String args[]) throws Exception
  {
    int n = Integer.parseInt(args[0]);
    int iter = Integer.parseInt(args[1]);
    Clock.setPrecision(n);
    Thread.sleep(5000);
    long st = 0;
    long end = 0;
    st = System.currentTimeMillis();
    for (int i = iter - 1; i != 0; --i)
    {
      System.currentTimeMillis();
    }
    end = System.currentTimeMillis();
    System.out.println("System.currentTimeMillis:: total: " + (end - st) +
      "  :: per one: " + ((float) (end - st)) / iter);
    st = System.currentTimeMillis();
    for (int i = iter - 1; i != 0; --i)
    {
      Clock.getTimeMillis();
    }
    end = System.currentTimeMillis();
    System.out.println("Clock.getTimeMillis:: total: " + (end - st) +
      "  :: per one: " + ((float) (end - st)) / iter);

    System.exit(0);
  }
}
