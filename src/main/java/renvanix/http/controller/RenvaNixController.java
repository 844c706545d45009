/*
 * Serves a page by reading its XML from RENVANIX_HOME and pasting it into an HTML template;
 * subclasses call writePage with XML taken from elsewhere.
 */
package renvanix.http.controller;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.RenvaNixConfig;
import renvanix.document.util.MimeUtil;
import renvanix.exception.PostControllerException;

/**
 * renvanix.wq: the HTML template with the page XML file that the page parameter gives under
 * RENVANIX_HOME.
 */
public class RenvaNixController implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException, Exception {
		// The empty dir resolves the page against RENVANIX_HOME itself; a missing page gets 404
		// and nothing is written.
		File page = ResourceController.getFile(response, "", request.getParameter("page"));
		if (page != null) {
			writePage(response, new String(Files.readAllBytes(page.toPath()), RenvaNixConfig.DEFAULT_ENCODING));
		}
	}

	/**
	 * Writes the template that getDefaultHTMLTemplate() chooses, with pageXml in place of ${page}.
	 */
	protected void writePage(HttpServletResponse response, String pageXml) throws Exception {
		RenvaNixConfig config = RenvaNixConfig.getInstance();
		// Any setting other than exactly "html5" picks the HTML4 template.
		String path = "html5".equals(config.getDefaultHTMLTemplate()) ? config.getHTML5TemplatePath() : config.getHTML4TemplatePath();
		// The template is read from disk on each call, so edits to it show on the next request.
		String template = new String(Files.readAllBytes(new File(RenvaNixConfig.RENVANIX_HOME, path).toPath()), RenvaNixConfig.DEFAULT_ENCODING);
		response.setContentType(MimeUtil.getMimeTypeFromExt("html") + "; charset=" + RenvaNixConfig.DEFAULT_ENCODING);
		// String.replace swaps every literal ${page} and treats no character of pageXml specially,
		// so $ and backslashes in the XML pass through unchanged.
		response.getOutputStream().write(template.replace("${page}", pageXml).getBytes(RenvaNixConfig.DEFAULT_ENCODING));
	}
}
