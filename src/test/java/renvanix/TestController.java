package renvanix;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.document.IRenvaNixDocument;
import renvanix.exception.PostControllerException;
import renvanix.http.controller.IPostController;

/**
 * The user's own handler of the tests: answers its path and the helper that the dispatcher set,
 * or fails as the "fail" parameter asks; with writer=true it takes the response's writer first and
 * answers through it.
 */
public class TestController implements IPostController, IRenvaNixDocument {

	private Object helper;

	public void setHelper(Object helper) {
		this.helper = helper;
	}

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = "true".equals(request.getParameter("writer")) ? response.getWriter() : null;
		if ("code".equals(request.getParameter("fail"))) {
			throw new PostControllerException("test", "T1", "failed <&>");
		}
		if ("other".equals(request.getParameter("fail"))) {
			throw new IllegalStateException("unexpected");
		}
		String helperName = helper == null ? "none" : helper.getClass().getSimpleName();
		String text = request.getServletPath() + " helper=" + helperName;
		if (writer != null) {
			writer.write(text);
		} else {
			response.getOutputStream().write(text.getBytes("UTF-8"));
		}
	}

	public String[] getFileExtensions() {
		return null;
	}

	public String getFileName() {
		return null;
	}
}
