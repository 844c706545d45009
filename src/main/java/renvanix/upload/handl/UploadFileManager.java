package renvanix.upload.handl;

import renvanix.RenvaNixConfig;
import renvanix.util.ClassUtil;

/**
 * Holds the decrypter that excel/upload/decrypt names, loaded once, and the names of the default
 * upload definers.
 */
public class UploadFileManager {

	public static final String DEFAULT_UPLOAD_FILE_DEFINER = "renvanix.upload.handl.DefaultUploadFileDefiner";

	public static final String DEFAULT_UPLOAD_IMAGE_DEFINER = "renvanix.upload.handl.DefaultUploadFileDefiner";

	private static final UploadFileManager instance = new UploadFileManager();

	private final AbstractUploadDecrypter uploadDecryptDefiner;

	private UploadFileManager() {
		uploadDecryptDefiner = (AbstractUploadDecrypter) ClassUtil.newInstance(RenvaNixConfig.getInstance().getDecryptDefiner());
	}

	public static UploadFileManager getInstance() {
		return instance;
	}

	/**
	 * @return the decrypter, or null when none is set
	 */
	public AbstractUploadDecrypter getUploadDecryptDefiner() {
		return uploadDecryptDefiner;
	}
}
