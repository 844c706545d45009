package renvanix.upload.handl;

import org.apache.commons.io.FilenameUtils;

import renvanix.upload.KeyGenerator;

/**
 * Stores each file under a new random key that keeps the extension.
 */
public class DefaultUploadFileDefiner extends AbstractUploadFileDefiner {

	public String getFileName(String fileName) {
		String ext = FilenameUtils.getExtension(fileName);
		return KeyGenerator.getRandomKey() + (ext.length() > 0 ? "." + ext : "");
	}
}
