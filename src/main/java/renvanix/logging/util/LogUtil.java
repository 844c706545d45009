/*
 * Static wrappers that log each message at the level their method names, while exception logs at
 * SEVERE together with the given throwable.
 */
package renvanix.logging.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging through java.util.logging under the logger name "renvanix".
 */
public class LogUtil {

	private static final Logger logger = Logger.getLogger("renvanix");

	/**
	 * Under the default java.util.logging setup, CONFIG and FINE are below INFO, so these messages
	 * are dropped.
	 */
	public static void config(String message) {
		logger.config(message);
	}

	public static void fine(String message) {
		logger.fine(message);
	}

	public static void info(String message) {
		logger.info(message);
	}

	public static void warning(String message) {
		logger.warning(message);
	}

	public static void severe(String message) {
		logger.severe(message);
	}

	public static void exception(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}
}
