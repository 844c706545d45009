package renvanix.http.controller.grid.write;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.exception.PostControllerException;
import renvanix.http.controller.IPostController;

/**
 * Placeholder until the xmlToCSV.wq CSV download job is written.
 */
public class GridToCSV implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException {
		throw new PostControllerException(getClass().getName(), "xmlToCSV.wq CSV download is not implemented yet");
	}
}
