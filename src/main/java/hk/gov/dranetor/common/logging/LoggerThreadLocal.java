/*
 * Keeps one Logger per thread in a single shared ThreadLocal, which getInstance creates lazily
 * with double-checked locking on lockObj. A thread that never called set gets null.
 */
package hk.gov.dranetor.common.logging;

/**
 * Use this class to store A Logger object to a thread
 *
 */
public class LoggerThreadLocal extends ThreadLocal<Logger> {
  private static LoggerThreadLocal instance;

  private LoggerThreadLocal() {}

  public static LoggerThreadLocal getInstance() {
    if (instance == null) {
      synchronized (lockObj) {
        if (instance == null) {
          instance = new LoggerThreadLocal();
        }
      }
    }

    return instance;
  }

  public void set(Logger log) {
    super.set(log);
  }

  public Logger get() {
    return super.get();
  }

  private static Object lockObj = new Object();
}
