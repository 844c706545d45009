package renvanix.http.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.RenvaNixConfig;
import renvanix.exception.PostControllerException;
import renvanix.util.StreamUtil;

/**
 * preview.wq: renders like renvanix.wq, with the page XML taken from the POST body.
 */
public class PreviewController extends RenvaNixController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException, Exception {
		writePage(response, StreamUtil.getString(request.getInputStream(), RenvaNixConfig.DEFAULT_ENCODING));
	}
}
