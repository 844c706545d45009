package renvanix.http.controller.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

import renvanix.RenvaNixConfig;
import renvanix.http.MultiPartHttpServletRequest;
import renvanix.upload.MultiPartResolver;

/**
 * imageupload.wq: saves images under upload/imgUpload/baseDir with the upload/imgUpload settings.
 * An image is denied with 101 when its extension is refused or, with verifyHeader "true", when its
 * bytes are not PNG, JPEG, GIF or BMP.
 */
public class DefaultImageFileUploadController extends DefaultFileUploadController {

	public void uploadAfter(MultiPartHttpServletRequest request, ByteArrayOutputStream baos) throws Exception {
		RenvaNixConfig config = RenvaNixConfig.getInstance();
		save(request, baos, config.getImageUpladBaseDir(), "", config.getImgMaxUploadSize(), config.getUploadImageDefiner(), config.getUploadImgRemoveKeyPath().equals("true"));
	}

	protected String getDeniedCode(FileItem item, long max) throws IOException {
		RenvaNixConfig config = RenvaNixConfig.getInstance();
		if (MultiPartResolver.isDenied(item.getName(), config.getAllowedImgUploadExtension(), config.getDeniedImgUploadExtension())
				|| (config.getUploadImageVerifyHeader().equals("true") && !isImage(item))) {
			return MultiPartResolver.DENIED_CODE_101;
		}
		return super.getDeniedCode(item, max);
	}

	private static boolean isImage(FileItem item) throws IOException {
		byte[] head = new byte[8];
		try (InputStream is = item.getInputStream()) {
			is.read(head);
		}
		String s = new String(head, "ISO-8859-1");
		return s.startsWith("\u0089PNG\r\n\u001a\n") || s.startsWith("\u00ff\u00d8\u00ff") || s.startsWith("GIF8") || s.startsWith("BM");
	}
}
