package renvanix.util;

import renvanix.logging.util.LogUtil;

/**
 * Loads classes by name for the configurable handlers and providers.
 */
public final class ClassUtil {

	private ClassUtil() {
	}

	/**
	 * Loads the class through the thread's context class loader, falling back to Class.forName.
	 * The class is not initialised here, so a name taken from a request runs no static code
	 * before the caller checks its type.
	 */
	public static Class<?> get(String className) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			try {
				return Class.forName(className, false, loader);
			} catch (ClassNotFoundException e) {
				// fall back to the loader of this class
			}
		}
		return Class.forName(className);
	}

	/**
	 * Creates the class that a setting names: null when the name is empty or the class fails to
	 * load, which is logged.
	 */
	public static Object newInstance(String className) {
		if (className == null || className.equals("")) {
			return null;
		}
		try {
			return get(className).newInstance();
		} catch (Exception e) {
			LogUtil.exception("[ClassUtil.newInstance] " + className, e);
			return null;
		}
	}
}
