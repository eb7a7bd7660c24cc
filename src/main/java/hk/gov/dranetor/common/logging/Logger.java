/*
 * A thin wrapper over commons-logging. getLogger builds a new instance around LogFactory.getLog
 * for the class, and each log method passes its message, and any Throwable, to the Log method of
 * the same level. Callers can check isDebugEnabled to skip building debug text that would be
 * dropped.
 */
package hk.gov.dranetor.common.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logger of the library, over commons-logging; one is named after each class that asks for it.
 */
public class Logger {

  private final Log log;

  private Logger(Log log) {
    this.log = log;
  }

  public static Logger getLogger(Class clazz) {
    return new Logger(LogFactory.getLog(clazz));
  }

  public boolean isDebugEnabled() {
    return log.isDebugEnabled();
  }

  public void logDebug(Object message) {
    log.debug(message);
  }

  public void logDebug(Object message, Throwable t) {
    log.debug(message, t);
  }

  public void logInfo(Object message) {
    log.info(message);
  }

  public void logInfo(Object message, Throwable t) {
    log.info(message, t);
  }

  public void logWarn(Object message) {
    log.warn(message);
  }

  public void logWarn(Object message, Throwable t) {
    log.warn(message, t);
  }

  public void logError(Object message) {
    log.error(message);
  }

  public void logError(Object message, Throwable t) {
    log.error(message, t);
  }

  public void logFatal(Object message) {
    log.fatal(message);
  }
}
