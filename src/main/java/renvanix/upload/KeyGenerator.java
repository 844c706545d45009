package renvanix.upload;

import java.util.UUID;

public class KeyGenerator {

	/**
	 * A unique key that is safe as a file or folder name.
	 */
	public static String getRandomKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
