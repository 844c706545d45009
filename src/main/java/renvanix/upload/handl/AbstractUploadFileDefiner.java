package renvanix.upload.handl;

/**
 * Names the stored file of an upload; upload/fileDefiner and upload/imgUpload/imageDefiner name the
 * class. The request is at hand through RenvaNixContext.
 */
public abstract class AbstractUploadFileDefiner {

	/**
	 * @param fileName the client's file name without its folders
	 * @return the stored name, relative to the upload folder
	 */
	public abstract String getFileName(String fileName);
}
