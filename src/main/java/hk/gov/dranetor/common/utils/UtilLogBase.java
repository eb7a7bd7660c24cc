package hk.gov.dranetor.common.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Util log base class.
 *
 */
public abstract class UtilLogBase {
	
	/**
	 * One static logger named after UtilLogBase serves every subclass, so all of their messages
	 * appear under this one name.
	 */
	protected static Log log = LogFactory.getLog(UtilLogBase.class);

	/**
	 * Log a message at the TRACE level
	 */
	protected static void logTrace(Object message) {
		// Every method here checks the level first, so nothing reaches the logger when that level
		// is disabled.
		if (log.isTraceEnabled()) {
			log.trace(message);
		}
	}

	/**
	 * Log an error at the TRACE level
	 */
	protected static void logTrace(Object message, Throwable t) {
		if (log.isTraceEnabled()) {
			log.trace(message, t);
		}
	}

	/**
	 * Log a message at the DEBUG level
	 */
	protected static void logDebug(Object message) {
		if (log.isDebugEnabled()) {
			log.debug(message);
		}
	}	

	/**
	 * Log an error at the DEBUG level
	 */
	protected static void logDebug(Object message, Throwable t) {
		if (log.isDebugEnabled()) {
			log.debug(message, t);
		}
	}
	
	/**
	 * Log a message at the INFO level
	 */
	protected static void logInfo(Object message) {
		if (log.isInfoEnabled()) {
			log.info(message);
		}
	}	

	/**
	 * Log an error at the INFO level
	 */
	protected static void logInfo(Object message, Throwable t) {
		if (log.isInfoEnabled()) {
			log.info(message, t);
		}
	}
	
	/**
	 * Log a message at the WARN level
	 */
	protected static void logWarn(Object message) {
		if (log.isWarnEnabled()) {
			log.warn(message);
		}
	}	

	/**
	 * Log an error at the WARN level
	 */
	protected static void logWarn(Object message, Throwable t) {
		if (log.isWarnEnabled()) {
			log.warn(message, t);
		}
	}	
	
	/**
	 * Log a message at the ERROR level
	 */
	protected static void logError(Object message) {
		if (log.isErrorEnabled()) {
			log.error(message);
		}
	}

	/**
	 * Log an error at the ERROR level
	 */
	protected static void logError(Object message, Throwable t) {
		if (log.isErrorEnabled()) {
			log.error(message, t);
		}
	}
	
	/**
	 * Log a message at the FATAL level
	 */
	protected static void logFatal(Object message) {
		if (log.isFatalEnabled()) {
			log.fatal(message);
		}
	}	

	/**
	 * Log an error at the FATAL level
	 */
	protected static void logFatal(Object message, Throwable t) {
		if (log.isFatalEnabled()) {
			log.fatal(message, t);
		}
	}	
	
}
