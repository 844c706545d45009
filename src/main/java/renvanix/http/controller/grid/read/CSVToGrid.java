package renvanix.http.controller.grid.read;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.exception.PostControllerException;
import renvanix.http.controller.IPostController;

/**
 * Placeholder until the csvToXML.wq CSV upload job is written.
 */
public class CSVToGrid implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException {
		throw new PostControllerException(getClass().getName(), "csvToXML.wq CSV upload is not implemented yet");
	}
}
