/*
 * Handles a multipart upload. It sets the headers, lets the subclass's uploadAfter write its reply
 * into an in-memory buffer from the parsed request, and then copies that buffer to the response
 * stream. A request that is not a MultiPartHttpServletRequest, or any failure in uploadAfter or in
 * the copy, becomes a PostControllerException.
 */
package renvanix.http.controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.document.util.MimeUtil;
import renvanix.exception.PostControllerException;
import renvanix.http.MultiPartHttpServletRequest;
import renvanix.logging.util.LogUtil;

public abstract class AbstractUploadController implements IPostController{
	
	public abstract void uploadAfter(MultiPartHttpServletRequest multiPartRequest, ByteArrayOutputStream baos) throws Exception;	
	
	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException {

		if (request instanceof MultiPartHttpServletRequest) {
			
			MultiPartHttpServletRequest multiPartRequest = (MultiPartHttpServletRequest) request;
			// The headers are set before any body bytes are written, because they cannot change
			// once the response is committed.
			writeHttpHeader(request, response);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				uploadAfter(multiPartRequest, baos);
				// The reply reaches the client only after uploadAfter returns normally; if it
				// throws, nothing from the buffer is sent.
				baos.writeTo(response.getOutputStream());				
			}catch (Exception e) {
				LogUtil.exception("[AbstractUploadController.doHandle] ", e);
				throw new PostControllerException(getClass().getName(), "Exception during uploadAfter..");
			}finally{
				if(baos != null){
					try {
						baos.close();
					} catch (IOException e) {
					}
				}
			}
			
		} else {
			throw new PostControllerException(getClass().getName(), "reuqest is not MultiPartHttpServletRequest.");
		}

	}
	
	protected void writeHttpHeader(HttpServletRequest request, HttpServletResponse response) {
		if (request.getProtocol().equals("HTTP/1.1") == true) {
			response.setHeader("Cache-Control", "private");
		} else {
			response.setHeader("Pragma", "no-cache");
		}
		
		String userAgent = request.getHeader("User-Agent");

		// Chrome agents get X-XSS-Protection: 0, which turns off that browser's XSS filter for the
		// returned HTML.
		if (userAgent != null && userAgent.indexOf("Chrome")>-1) {
			response.setHeader("X-XSS-Protection", "0");
		}
		
		String mimeType = MimeUtil.getMimeTypeFromExt("html");
		// The content type is whatever MimeUtil maps "html" to, with "; charset=UTF-8" appended.
		response.setContentType(mimeType + "; charset=" + "UTF-8");
		
	}

}
