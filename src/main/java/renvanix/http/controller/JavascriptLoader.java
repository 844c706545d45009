package renvanix.http.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.exception.PostControllerException;
import renvanix.http.controller.IPostController;

/**
 * Placeholder until the javascriptLoader.wq script job is written.
 */
public class JavascriptLoader implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException {
		throw new PostControllerException(getClass().getName(), "javascriptLoader.wq script is not implemented yet");
	}
}
