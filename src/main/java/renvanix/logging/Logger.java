/*
 * Forwards info messages to LogUtil's shared "renvanix" logger at INFO.
 */
package renvanix.logging;

import renvanix.logging.util.LogUtil;

public class Logger {

	public static void info(String message) {
		LogUtil.info(message);
	}
}
