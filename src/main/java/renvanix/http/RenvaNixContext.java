package renvanix.http;

import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

import renvanix.logging.Logger;
import renvanix.util.XMLUtil;

/**
 * 
 * <pre>
 * &lt;b&gt;Synopsis:&lt;/b&gt;
 * 
 *         현재 쓰레드의 Request, Response 등 웹 환경 정보를 ThreadLocal로 관리한다.
 *         
 *         &lt;br&gt;
 * Description
 * 
 *         - 사용자로 접근한 Http 환경 설정을 assign 및 관리 한다.
 *         - XML에 정의된 contextID로 저장된 컨텍스트를 설정할 수 있다.
 *         &lt;br&gt;
 * Introduce
 * 
 * 		 setWebInfo : RenvaNixContext 의 ServletConfig, ServletContext, Request, Response 정보를 관리함
 * 		 getServletConfig : ServletConfig 정보를 Return 함
 * 		 getServletContext : ServletContext 정보를 Return 함
 * 		 getRequest : Request 정보를 Return 함
 * 		 getResponse : Response 정보를 Return 함
 *         &lt;br&gt;
 * </pre>
 *  
 */
public class RenvaNixContext {
	private static class RenvaNixContextThreadLocal extends ThreadLocal {
		/**
		 * Each thread lazily gets its own empty context, so getContext never returns null. After
		 * remove, the next get creates a fresh one.
		 */
		public Object initialValue() {
			return new RenvaNixContext();
		}
	}

	private static ThreadLocal info = new RenvaNixContextThreadLocal();

	/**
	 * Context Id를 key 로 RenvaNixContext(value)를 관리한다.
	 */
	private static Hashtable contextMap = new Hashtable();

	/**
	 * 
	 * <pre>
	 * &lt;b&gt;Synopsis:&lt;/b&gt;
     * 
	 *        Context 설정 정보(HttpServletRequest 객체, HttpServletResponse 객체) 를 가지고 있는 객체를 반환한다.
	 * </pre>
	 * 
	 * @return RenvaNixContext The RenvaNixContext associated with the current
	 * Thread.
	 */
	public static RenvaNixContext getContext() {
		return (RenvaNixContext) info.get();
	}

	/**
	 * 현재 쓰레드의 RenvaNixContext를 설정한다.
	 * @param context
	 */
	public static void setContext(RenvaNixContext context) {
		Logger.info("[RenvaNixContext.setContext] RenvaNixContext를 설정한다.");
		info.set(context);
	}
	
	/**
	 * 
	 * <pre>
	 * &lt;b&gt;Synopsis:&lt;/b&gt; 
	 *        XML의 contextID로 저장된 RenvaNixContext를 꺼내어 
	 *        현재 쓰레드의 RenvaNixContext로 설정한다.
	 * </pre>
	 * 
	 * @param doc
	 */ 
	public static void setContext(Document doc) {
		String key = XMLUtil.getAttribute(doc, "contextID");

		RenvaNixContext context = null;
		// remove rather than get: a stored context can be claimed only once. A call whose
		// contextID finds nothing stores the current context under it for the next call.
		if ((context = (RenvaNixContext) contextMap.remove(key)) != null) {
			Logger.info("[RenvaNixContext.setContext] contextID[" + key + "]로 저장된 HTTPContext를 설정한다.");
			info.set(context);
		} else if (!key.equals("")) {
			contextMap.put(key, getContext());
		} else {
			Logger.info("[RenvaNixContext.setContext] XML에 contextID[" + key + "]가 정상적으로 설정되어 있지 않습니다.");
		}
	}
	
	/**
	 * 
	 * <pre>
	 * &lt;b&gt;Synopsis:&lt;/b&gt; 
	 *        현재 쓰레드의 RenvaNixContext 정보를 지운다.
	 * </pre>
	 */  

	public static void remove() {
		if (info != null) {
			info.remove();
		}
	}

	/**
	 * Instances come only from the thread-local initial value or from code inside this class.
	 */
	private RenvaNixContext() {
	}
	
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	
	private ServletConfig servletConfig = null;
	private ServletContext servletContext = null;
	
	/**
	 * Servlet 세션을 반환한다.
	 * @param create
	 * @return
	 */
	public HttpSession getSession(boolean create) {
		// Throws NullPointerException if setWebInfo has not stored a request on this context.
		return request.getSession(create);
	}

	/**
	 * @return
	 */
	public HttpServletResponse getResponse() {
		return response;
	}
	
	/**
	 * @return
	 */
	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * Servlet 컨텍스트 정보를 반환한다.
	 * @return
	 */
	public ServletContext getServletContext() {
		return servletContext;
	}
	
	/**
	 * Servlet Config 정보를 반환한다.
	 * @return
	 */
	public ServletConfig getServletConfig() {
		return servletConfig;
	}

	/**
	 * request, response, servletConfig, servletContext를 저장한다.
	 * @param request
	 * @param response
	 */
	public void setWebInfo(
					HttpServletRequest request,
					HttpServletResponse response, 
					ServletConfig servletConfig, 
					ServletContext servletContext) {
		this.request = request;
		this.response = response;
		this.servletConfig = servletConfig;
		// The dispatcher passes null for servletConfig and servletContext, so contexts it sets up
		// return null from those getters.
		this.servletContext = servletContext;
	}
}
