package renvanix.http.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.exception.PostControllerException;
import renvanix.http.controller.IPostController;

/**
 * Placeholder until the renvanix.wq page job is written.
 */
public class RenvaNixController implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException {
		throw new PostControllerException(getClass().getName(), "renvanix.wq page is not implemented yet");
	}
}
