/*
 * Wraps a servlet response so that each call to getOutputStream returns a new
 * RenvaNixServletOuputStreamWrapper around the underlying stream, whose close leaves that stream
 * open.
 */
package renvanix.http;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class RenvaNixResponseWrapper extends HttpServletResponseWrapper {

	public RenvaNixResponseWrapper(HttpServletResponse response) {
		super(response);
	}
	
	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		return new RenvaNixServletOuputStreamWrapper(super.getOutputStream());
	}
	
	
}
