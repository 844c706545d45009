/*
 * Contract for the configured hook ServiceHandler runs before each Excel download; any exception
 * aborts that download.
 */
package renvanix.http.controller.grid.excel.write;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.exception.PostControllerException;

public interface IServiceController {
	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException, Exception;
}
