package renvanix.http;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.http.controller.IPostController;
import renvanix.http.util.IPathMatcher;

/**
 * 
 * <pre>
 * &lt;b&gt;Synopsis:&lt;/b&gt;
 *         Default Request Dispatcher
 *         &lt;br&gt;
 * Description 
 *         - URI 패턴에 따라 IPostController를 처리한다.
 *         &lt;br&gt;
 * Introduce  
 *         - DefaultRequestDispatcher 클래스는 Servlet initParam에 정의된 URI 패턴에 IPostController 구현체를 매핑한다.
 * </pre>
 * 
 * @see IPostController
 */
public class DefaultRequestDispatcher extends HttpServlet {
	
	/** RenvaNix Servlet의 initParam('RENVANIX_HOME') 값 */
	private static String renvanix_home = "";
	
	/**
	 * 
	 * <pre>
	 * &lt;b&gt;Synopsis:&lt;/b&gt;
	 *        initParam RENVANIX_HOME 의 값을 Return 한다.
	 * </pre>
	 * @return
	 */
	public static String getRenvanixHome() {
		// Empty until init runs, and null if the RENVANIX_HOME init param is missing. The field
		// is static, so when several servlet instances exist, the last one initialised decides the
		// value.
		return renvanix_home;
	}
	
	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * @param config
	 * @throws ServletException
	 */
	public void init(ServletConfig config) throws ServletException { 
		super.init(config);
		
		//RENVANIX_HOME 을 저장하고, 나머지 init param으로 IPostController를 등록한다.
		renvanix_home = config.getInitParameter("RENVANIX_HOME");
		// All servlet instances share one dispatcher singleton. Its built-in handlers already
		// exist when the class loads, so init params here add handlers, replace them, or attach
		// extensions to them.
		DefaultRequestDispatcherImpl.getInstance().init(config);
	}
	
	protected final void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
			try {
				DefaultRequestDispatcherImpl.getInstance().service(req, res);
			} finally {
				// Runs after the dispatcher's own finally has flushed the stream. service is
				// final, so subclasses cannot skip this close. If a controller wrote through
				// getWriter, getOutputStream throws IllegalStateException here, as the servlet API
				// requires, and the writer is closed instead.
				ServletOutputStream os = null;
				try { os = res.getOutputStream(); } catch (IllegalStateException e) { res.getWriter().close(); }
				if (os != null) {
					try { os.close(); } catch (IOException ignore) {}
				}
			}
		
	}

	/**
	 * 요청된 URI에 매핑된 IPostController 구현체를 실행한다.
	 */
	public final void doDispatch(HttpServletRequest request, HttpServletResponse res) throws Exception {
		DefaultRequestDispatcherImpl.getInstance().doDispatch(request, res);
	}

	
	/**
	 * 등록된 IPostController 목록의 복사본을 반환한다.
	 * 
	 * @return Returns the postHandler map.
	 */
	public Map getDispatcherMap() {
		return DefaultRequestDispatcherImpl.getInstance().getDispatcherMap();
	}

	/**
	 * upload시 file resource를 close 한다.
	 * @param internalRequest
	 * @return
	 */
	protected boolean isCleanup(MultiPartHttpServletRequest internalRequest) {

		return DefaultRequestDispatcherImpl.getInstance().isCleanup(internalRequest);
	}

	/**
	 * PostController를 분석하여 반환한다.
	 * @param request
	 * @return
	 */
	protected IPostController lookupPostHandler(HttpServletRequest request) {
		return DefaultRequestDispatcherImpl.getInstance().lookupPostHandler(request);
	}
	
	protected String findKey(HttpServletRequest request) {
		return DefaultRequestDispatcherImpl.getInstance().findKey(request);
	}

	/**
	 * IPostController 구현체를 추가한다.
	 * @param dispatcherMap Map of PostController
	 */
	public void addDispatcherMap(Map dispatcherMap) {
		DefaultRequestDispatcherImpl.getInstance().addDispatcherMap(dispatcherMap);
	}
	
	public void addDispatcherMap(String key, IPostController controller) {
		DefaultRequestDispatcherImpl.getInstance().addDispatcherMap(key, controller);
	}
	
	public void setPatchMatcher(IPathMatcher pathMatcher) {
		DefaultRequestDispatcherImpl.getInstance().setPatchMatcher(pathMatcher);
	}
	
}
