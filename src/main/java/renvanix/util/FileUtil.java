package renvanix.util;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	/**
	 * Turns both separators into the platform's one. A null path stays null.
	 */
	public static String toPlatform(String path) {
		if (path == null) {
			return null;
		}
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	/**
	 * The file that the relative name gives inside dir, or null when the name leads outside it.
	 */
	public static File getFileInside(String dir, String name) throws IOException {
		if (name == null) {
			return null;
		}
		File base = new File(dir).getCanonicalFile();
		File file = new File(base, toPlatform(name)).getCanonicalFile();
		return file.getPath().startsWith(base.getPath() + File.separator) ? file : null;
	}
}
