package renvanix.http.controller.upload;

import renvanix.upload.handl.AbstractUploadFileDefiner;

/**
 * The image definer of the tests: stores an image under its own name in the folder sub.
 */
public class TestImageDefiner extends AbstractUploadFileDefiner {

	public String getFileName(String fileName) {
		return "sub/" + fileName;
	}
}
