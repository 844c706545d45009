/*
 * Sends a script from the engine folder of the configured engine type. It answers 304 when the
 * client's ETag matches, and it compresses with gzip when the config and the client both allow it.
 */
package renvanix.http.controller;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.RenvaNixConfig;
import renvanix.document.util.MimeUtil;
import renvanix.exception.PostControllerException;

/**
 * javascriptLoader.wq: sends the script that the name parameter gives under
 * RENVANIX_HOME/javascript/engine&lt;engineType&gt;, with an ETag and gzip when the config allows them.
 */
public class JavascriptLoader implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException, Exception {
		RenvaNixConfig config = RenvaNixConfig.getInstance();
		// A name that leads outside the folder throws. A missing file has already been answered
		// with 404, so nothing more is written.
		File file = ResourceController.getFile(response, "javascript/engine" + config.getEngineType(), request.getParameter("name"));
		if (file == null) {
			return;
		}
		response.setContentType(MimeUtil.getMimeTypeFromExt("js"));
		if (config.supportEtag()) {
			// The tag changes whenever the size or the modification time changes: a 2048-byte file
			// modified at 1000 gives "2048-1000" in quotes.
			String etag = "\"" + file.length() + "-" + file.lastModified() + "\"";
			response.setHeader("ETag", etag);
			// Only an exact match of the whole header counts, so a list of tags or a weak tag gets
			// the full file again.
			if (etag.equals(request.getHeader("If-None-Match"))) {
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return;
			}
		}
		OutputStream os = response.getOutputStream();
		String accept = request.getHeader("Accept-Encoding");
		if (config.getCompression() && accept != null && accept.indexOf("gzip") > -1) {
			response.setHeader("Content-Encoding", "gzip");
			os = new GZIPOutputStream(os);
		}
		os.write(Files.readAllBytes(file.toPath()));
		// finishes the gzip stream; the response stream ignores close
		os.close();
	}
}
