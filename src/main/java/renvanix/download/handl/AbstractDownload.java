package renvanix.download.handl;

/**
 * Definer for downloads: names the downloaded file, and keeps the request XML between the two
 * requests of a mobile download. Each method has a default, so a definer overrides only what it
 * needs.
 */
public abstract class AbstractDownload {

	public String getFileName(String fileName, String userAgent) {
		return fileName;
	}

	public String getXMLInfo(String key) {
		return null;
	}

	public void setXMLInfo(String key, String xml) {
	}
}
