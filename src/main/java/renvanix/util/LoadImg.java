package renvanix.util;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;

import renvanix.RenvaNixConfig;
import renvanix.document.util.MimeUtil;
import renvanix.exception.PostControllerException;
import renvanix.http.controller.IPostController;

/**
 * loadImg.wq: sends back the uploaded image that the key parameter names inside
 * upload/imgUpload/baseDir, typed by its extension.
 */
public class LoadImg implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		File file = FileUtil.getFileInside(RenvaNixConfig.getInstance().getImageUpladBaseDir(), request.getParameter("key"));
		if (file == null || !file.isFile()) {
			throw new PostControllerException(getClass().getName(), "No uploaded image: " + request.getParameter("key"));
		}
		response.setContentType(MimeUtil.getMimeTypeFromExt(FilenameUtils.getExtension(file.getName())));
		response.setContentLength((int) file.length());
		Files.copy(file.toPath(), response.getOutputStream());
	}
}
