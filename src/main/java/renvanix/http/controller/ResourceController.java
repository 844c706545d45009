package renvanix.http.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.exception.PostControllerException;
import renvanix.http.controller.IPostController;

/**
 * Placeholder until the resource.wq resource job is written.
 */
public class ResourceController implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException {
		throw new PostControllerException(getClass().getName(), "resource.wq resource is not implemented yet");
	}
}
