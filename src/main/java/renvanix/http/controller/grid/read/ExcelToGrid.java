package renvanix.http.controller.grid.read;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.exception.PostControllerException;
import renvanix.http.controller.IPostController;

/**
 * Placeholder until the excelToGrid.wq Excel upload job is written.
 */
public class ExcelToGrid implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException {
		throw new PostControllerException(getClass().getName(), "excelToGrid.wq Excel upload is not implemented yet");
	}
}
