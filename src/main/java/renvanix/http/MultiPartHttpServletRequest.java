package renvanix.http;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;

/**
 * 
 * <pre>
 * &lt;b&gt;Synopsis:&lt;/b&gt;
 *         파일업로드를 처리하기 위한 HttpServletRequest 객체
 *         &lt;br&gt;
 * Descripiton
 *         
 *         - File Upload를 처리하기 위한 MultiPart HTTP 요청을 표현한다.
 *         &lt;br&gt;
 * 
 * Introduce 
 *         
 *         - File Upload 처리 관련 부분을 HTTP Servlet 에 맞게 재정의한 HTTP Servlet Request Wrapper 객체이다.
 * 
 * </pre>
 * 
 * 
 */
public class MultiPartHttpServletRequest extends HttpServletRequestWrapper {

	private Map multipartFiles;
	private Map multipartParameters;
	private List deniedFiles;
	private List deniedCodes;
	
	/**
	 * 생성자
	 * @param request
	 * @param multipartFiles : multiPartFiles 을 setting 한다. 
	 * @param multipartParameters
	 * @param deniedFiles
	 * @param deniedCodes
	 */
	public MultiPartHttpServletRequest(HttpServletRequest request, Map multipartFiles, Map multipartParameters, List deniedFiles, List deniedCodes) {
		super(request);
		// A read-only view of the caller's map. A null map throws NullPointerException. Changes
		// made through the original map remain visible here.
		this.multipartFiles = Collections.unmodifiableMap(multipartFiles);
		// Parameters and denied lists are stored as passed, so callers share and can modify them.
		this.multipartParameters = multipartParameters;
		this.deniedFiles = deniedFiles;
		this.deniedCodes = deniedCodes;
	}

	public Map getMultipartFiles() {
		return multipartFiles;
	}

	public Map getMultipartParameters() {
		return multipartParameters;
	}

	public Iterator getFileNames() {
		return multipartFiles.keySet().iterator();
	}

	public FileItem getFile(String name) {
		// Returns null for an unknown name. A value that is not a FileItem throws
		// ClassCastException.
		return (FileItem) multipartFiles.get(name);
	}

	public List getDeniedFiles() {
		return deniedFiles;
	}

	public List getDeniedCodes() {
		return deniedCodes;
	}

	
}
