package renvanix.http.controller;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.RenvaNixConfig;
import renvanix.document.util.MimeUtil;
import renvanix.exception.PostControllerException;
import renvanix.util.FileUtil;

/**
 * resource.wq: sends the file that the name parameter gives under RENVANIX_HOME/resource.
 */
public class ResourceController implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException, Exception {
		File file = getFile(response, "resource", request.getParameter("name"));
		if (file != null) {
			String name = file.getName();
			response.setContentType(MimeUtil.getMimeTypeFromExt(name.substring(name.lastIndexOf('.') + 1)));
			response.getOutputStream().write(Files.readAllBytes(file.toPath()));
		}
	}

	/**
	 * The file that name gives under RENVANIX_HOME/dir. A name that leads outside that folder is
	 * refused; a missing file answers 404 and gives null.
	 */
	static File getFile(HttpServletResponse response, String dir, String name) throws Exception {
		File file = FileUtil.getFileInside(new File(RenvaNixConfig.RENVANIX_HOME, dir).getPath(), name);
		if (file == null) {
			throw new PostControllerException(ResourceController.class.getName(), "Refused name: " + name);
		}
		if (!file.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		return file;
	}
}
