package renvanix.http.controller.upload;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.RenvaNixConfig;
import renvanix.document.util.MimeUtil;
import renvanix.exception.PostControllerException;
import renvanix.http.controller.IPostController;
import renvanix.util.FileUtil;

/**
 * delete.wq: deletes the uploaded file that the key parameter names inside upload/baseDir, when
 * upload/fileDelete is "true", and answers &lt;ret&gt;true&lt;/ret&gt; when it did, else false.
 */
public class DefaultFileDeleteController implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		RenvaNixConfig config = RenvaNixConfig.getInstance();
		File file = FileUtil.getFileInside(config.getUpladBaseDir(), request.getParameter("key"));
		if (file == null) {
			throw new PostControllerException(getClass().getName(), "Not an uploaded file: " + request.getParameter("key"));
		}
		boolean deleted = config.getUploadFileDelete().equals("true") && file.isFile() && file.delete();
		response.setContentType(MimeUtil.getMimeTypeFromExt("xml") + "; charset=UTF-8");
		response.getOutputStream().write(("<ret>" + deleted + "</ret>").getBytes("UTF-8"));
	}
}
