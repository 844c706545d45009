package renvanix.download.handl;

import renvanix.RenvaNixConfig;
import renvanix.util.ClassUtil;

/**
 * Holds the download encrypter that excel/download/encrypt names, loaded once.
 */
public class DownloadFileManager {

	private static final DownloadFileManager instance = new DownloadFileManager();

	private final AbstractDownloadEncrypter downloadEncrypter;

	private DownloadFileManager() {
		downloadEncrypter = (AbstractDownloadEncrypter) ClassUtil.newInstance(RenvaNixConfig.getInstance().getEncryptDefiner());
	}

	public static DownloadFileManager getInstance() {
		return instance;
	}

	/**
	 * @return the encrypter, or null for a plain download
	 */
	public AbstractDownloadEncrypter getDownloadEncrypter() {
		return downloadEncrypter;
	}
}
