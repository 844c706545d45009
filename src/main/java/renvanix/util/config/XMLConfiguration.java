package renvanix.util.config;

/**
 * Singleton that RenvaNixConfig loads once at start-up.
 */
public class XMLConfiguration {

	private static final XMLConfiguration instance = new XMLConfiguration();

	private XMLConfiguration() {
	}

	public static XMLConfiguration getInstance() {
		return instance;
	}
}
