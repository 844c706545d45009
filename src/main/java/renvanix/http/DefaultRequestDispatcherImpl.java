/*
 * Keeps one shared table from URI pattern keys to controllers and sends each request to the first
 * key that matches. The private constructor fills the table with built-in entries when the class
 * loads, and init(ServletConfig) then adds or replaces entries from init params. service wraps
 * doDispatch, writes an error body if it fails, and always flushes the response. doDispatch
 * resolves multipart bodies, sets the thread's RenvaNixContext, finds and runs the controller,
 * then disposes it, cleans up uploads and clears the context. dispatcherMap, extensionMap,
 * pathMatcher and multiPartResolver are fields of the single instance, so every servlet that uses
 * getInstance shares them.
 */
package renvanix.http;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.RenvaNixConfig;
import renvanix.document.IRenvaNixDocument;
import renvanix.document.util.MimeUtil;
import renvanix.exception.PostControllerException;
import renvanix.http.controller.IDisposable;
import renvanix.http.controller.IPostController;
import renvanix.http.controller.JavascriptLoader;
import renvanix.http.controller.PreviewController;
import renvanix.http.controller.ResourceController;
import renvanix.http.controller.RenvaNixController;
import renvanix.http.controller.datalist.load.DefaultDataListLoadController;
import renvanix.http.controller.grid.read.CSVToGrid;
import renvanix.http.controller.grid.read.ExcelToGrid;
import renvanix.http.controller.grid.write.GridToCSV;
import renvanix.http.controller.grid.write.GridToExcel;
import renvanix.http.controller.grid.write.GridToFile;
import renvanix.http.controller.upload.DefaultFileDeleteController;
import renvanix.http.controller.upload.DefaultImageFileUploadController;
import renvanix.http.util.IPathMatcher;
import renvanix.http.util.SimplePathMatcher;
import renvanix.i18n.I18N;
import renvanix.logging.util.LogUtil;
import renvanix.upload.MultiPartResolver;
import renvanix.util.ClassUtil;
import renvanix.util.LoadImg;
import renvanix.util.ServerTimeUtil;
import renvanix.util.ServerTimeZone;

/**
 * DefaultRequestDispatcherImpl Class
 * <pre>
 * &lt;b&gt;Synopsis:&lt;/b&gt;
 *         
 *         요청 URI 패턴(key)과 IPostController(value)의 목록을 LinkedHashMap으로 관리한다.
 *         &lt;br&gt;
 * Descripiton 
 *         
 *         - 기본 Handler와 Servlet initParam에 정의된 Handler를 등록하고,
 *         요청 URI에 매칭되는 Handler로 dispatch 처리 한다.
 * </pre>
 */
public class DefaultRequestDispatcherImpl {
	
	/**
	 * Built eagerly when the class loads, so the constructor's init() has registered the built-in
	 * keys before any init(ServletConfig) call can add to or replace them.
	 */
	private static DefaultRequestDispatcherImpl defaultRequestDispatcher = new DefaultRequestDispatcherImpl();
	
	public static DefaultRequestDispatcherImpl getInstance() {
		return defaultRequestDispatcher;
	}

	private static final long serialVersionUID = 12310091L;

	/** file 업로드 Handler 가 처리할 수있도록 처리 한다.  */
	private  MultiPartResolver multiPartResolver;

	/** Handler List   */
	private  Map dispatcherMap;

	/**
	 * Maps a dispatcher key to a Pair, filled only from "key#extension" init params and read by
	 * doDispatch through findKey.
	 */
	private Map extensionMap;

	/**
	 * setPatchMatcher can replace this. While it is null, lookupPostHandler and findKey match
	 * nothing, so every request finds no controller.
	 */
	private IPathMatcher pathMatcher;

		
	/**
	 * Set in doDispatch to the calling thread's context. A non-null value there makes the finally
	 * block clear the thread-local.
	 */
	private RenvaNixContext renvanixContext = null;
	
	
	/**
	 * 파일업로드를 사용할 수있도록 multipartResolver 객체를 setting 한다.
	 * PostController에 대한 handler 를 등록 한다.
	 *
	 */
	private  void init() {
		System.out.println("Initialize RenvaNix DefaultRequestDispatcher");

		// The value is compared with "" further down, inside the try guarded by the Java version
		// check. A null there throws, is caught and printed, and leaves wqDefiner.wq unregistered.
		String customWq = RenvaNixConfig.getInstance().getCustomWQ();

		Class c = null;

		try {
			//support upload
			if(RenvaNixConfig.getInstance().supportUpload()) {
				String maxUploadSize = RenvaNixConfig.getInstance().getMaxUploadSize();
				long mus = 0;
				try {
					// A value that does not parse falls back to 1024 * 1024 = 1048576. For
					// example, "abc" gives 1048576.
					mus = Long.parseLong(maxUploadSize);
				}catch(Exception ee) {
					mus = (long)1024 * 1024;
				}
				multiPartResolver = new MultiPartResolver(null,  5 * 1024 * 1024, mus);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}catch(Throwable e) {
			System.err.println("Upload library(commons-fileupload-1.2.jar) loading error occurred. If file upload wasn't needed, turn off file upload in configuration file(renvanix.xml).");
			e.printStackTrace();
		}
		pathMatcher = new SimplePathMatcher();
		// Insertion order is the matching order in lookupPostHandler and findKey. A later put on
		// an existing key replaces its value but keeps its original position.
		dispatcherMap = new LinkedHashMap();
		dispatcherMap.put("renvanix.wq", new RenvaNixController());		
		dispatcherMap.put("javascriptLoader.wq", new JavascriptLoader());		
		dispatcherMap.put("resource.wq" , new ResourceController());
		dispatcherMap.put("xmlToExcel.wq" , new GridToExcel());

		String versionString = System.getProperty("java.version");

		// Keeps the first three characters. "1.8.0_292" becomes "1.8" and parses to 1.8, "11.0.2"
		// becomes "11." and parses to 11.0, and "17" is kept whole as 17.0. All three exceed 1.4.
		if(versionString.length()>2) {
			versionString = versionString.substring(0,3);
		}

		double version = Double.parseDouble(versionString);

		if(version>1.4) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();

			try {
				//실제 controller는 lookupPostHandler에서 요청마다 생성한다.
				dispatcherMap.put("xmlToExcel2.wq", "");
				dispatcherMap.put("excelToGrid2.wq", "");
				dispatcherMap.put("chartToExcel.wq", "");
				dispatcherMap.put("excelToJSON.wq", "");
				dispatcherMap.put("dataListToExcel.wq", "");
				dispatcherMap.put("textToJSON.wq", "");
				dispatcherMap.put("pivotToExcel.wq", "");
				dispatcherMap.put("pivotToCSV.wq", "");
				dispatcherMap.put("excelToPivot.wq", "");
				dispatcherMap.put("csvToPivot.wq", "");
				dispatcherMap.put("upload.wq", "");
				// Last in this try, so a custom class that fails to load or instantiate leaves
				// only wqDefiner.wq unregistered.
				Object customWqObj = null;
				if(!customWq.equals("")) {
					c = ClassUtil.get(customWq);
					customWqObj = c.newInstance();
				}
				if(!customWq.equals("")) {
					dispatcherMap.put("wqDefiner.wq", customWqObj);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Registered whatever the Java version, after the version-gated keys, so these come later
		// in matching order.
		dispatcherMap.put("excelToGrid.wq" , new ExcelToGrid());
		dispatcherMap.put("xmlToCSV.wq" , new GridToCSV());
		dispatcherMap.put("csvToXML.wq" , new CSVToGrid());
		dispatcherMap.put("imageupload.wq" , new DefaultImageFileUploadController());
		dispatcherMap.put("delete.wq" , new DefaultFileDeleteController());
		dispatcherMap.put("preview.wq" , new PreviewController());
		dispatcherMap.put("i18n.wq" , new I18N());
		dispatcherMap.put("serverTime.wq", new ServerTimeUtil());
		dispatcherMap.put("serverTimeZone.wq", new ServerTimeZone());
		dispatcherMap.put("loadImg.wq", new LoadImg());
		dispatcherMap.put("gridToFile.wq", new GridToFile());
		
		//Dataset Loader
		dispatcherMap.put("loadData.wq", new DefaultDataListLoadController());
		
		// Created last. init(ServletConfig) and doDispatch both assume it is non-null.
		extensionMap = new HashMap();

	}
	
	/**
	 * Runs on the singleton each time a servlet is initialised, so a second servlet's params go
	 * into the same table.
	 */
	public void init(ServletConfig config) throws ServletException { 
		
		System.out.println("################INIT-POST-HANDLER###################");
		
		//init param의 이름을 key, 클래스를 value로 등록한다. "key#extension" 형식은 확장 클래스로 등록한다.
		Enumeration params = config.getInitParameterNames();

		Class c ;

		while(params.hasMoreElements()){

			String alias = (String) params.nextElement();
			String strClass = config.getInitParameter(alias);
			// Blank values and RENVANIX_HOME are not handlers. A plain name whose class is an
			// IPostController replaces any built-in entry under that name.
			if(strClass == null || strClass.equals("") ||  alias.equals("RENVANIX_HOME")){
				continue;
			}else{
				System.out.println(alias + ":" + strClass);
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				// For example, "upload.wq#handler" gives key "upload.wq" and extension "handler".
				// The key must already be registered, and an empty-string value counts as
				// registered.
				int extensionIdx = alias.indexOf("#");
				if(extensionIdx>-1) {
					String key = alias.substring(0, extensionIdx);
					String extension = alias.substring(extensionIdx+1);
					alias = key;
					try {
						Object controller = dispatcherMap.get(alias);
						if(controller == null) {
							System.out.println(alias + "-> IPostController is null");
							continue;
						}
						// Only the class is loaded here. doDispatch creates a new instance of it
						// for each request. An empty extension such as "key#" makes the Pair
						// constructor throw, which the catch prints.
						c = ClassUtil.get(strClass);
						extensionMap.put(alias, new Pair(extension, c));
					}catch(Exception e) {
						e.printStackTrace();
					}

				}else {
					try {
						c = ClassUtil.get(strClass);
						Object postHandler = c.newInstance();
						// An instance that is not an IPostController is discarded, and a class
						// that fails to load or instantiate is printed and skipped, so other
						// params still register.
						if(postHandler instanceof IPostController) {
							dispatcherMap.put(alias, postHandler);
						}else {
							System.out.println(postHandler.getClass().getName() + " must be IPostController");
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Holds the setter name and the class of an extension. The name is "set" plus the extension
	 * with its first letter capitalised, so "handler" becomes "setHandler".
	 */
	class Pair {
		String method;
		Class c;
		public Pair(String extension, Class c) {
			this.method = "set"+String.valueOf(extension.charAt(0)).toUpperCase()+extension.substring(1);
			this.c = c;
		}
	}

	private DefaultRequestDispatcherImpl() {
		init();
	}
	/**
	 * 요청을 dispatch 하고, 오류가 발생하면 오류 메시지를 응답한다.
	 */
	public final void service(HttpServletRequest req, HttpServletResponse res)
					throws ServletException, IOException {
		// The outer try exists so the finally flush runs even if writing the error body itself
		// throws.
		try {
			try {
				doDispatch(req, res);		
			}catch (Exception e) {
				String message = null;
				// A URI containing "javascript" gets ";" as a JavaScript body, so a failing script
				// load still yields valid script. Every other URI gets an XML error element.
				if(req.getRequestURI().indexOf("javascript")>-1) {
					message = ";";
					res.setContentType(MimeUtil.getMimeTypeFromExt("js"));
				} else {
					message = "<Exception>UnKnown Error..</Exception>";
					res.setContentType(MimeUtil.getMimeTypeFromExt("xml")+"; charset="+"UTF-8");
				}

				// Only a PostControllerException sends its own message to the client. Any other
				// exception is logged, and the generic message is sent.
				if (!(e instanceof PostControllerException)) {
					LogUtil.exception("[DefaultRequestDispatcherImpl.service] UnKnown Error", e);
				}else {
					message = e.getMessage();
				}

				// A controller that wrote through getWriter gets the message through the writer too.
				ServletOutputStream os = null;
				try { os = res.getOutputStream(); } catch (IllegalStateException ise) { res.getWriter().write(message); }
				if (os != null) {
					os.write(message.getBytes("UTF-8"));
				}
			}

		} finally {
			ServletOutputStream os = null;
			try { os = res.getOutputStream(); } catch (IllegalStateException e) { res.getWriter().flush(); }
			if (os != null) {
				try { os.flush(); } catch (IOException ignore) {}
			}	
		}
	}

	/**
	 * 요청된 URI에 매핑된 IPostController 구현체를 실행한다.
	 * 업로드 리소스를 삭제한다.
	 */
	public final void doDispatch(HttpServletRequest request,
					HttpServletResponse res) throws Exception {
		HttpServletRequest internalRequest = request;
		
		// getQueryString is null when there is no query, so the log then shows "?null".
		renvanix.logging.util.LogUtil.config( "Start Request : " + request.getRequestURI() + "?" + request.getQueryString() );	
		IPostController postController = null;
		
		try {
			if ("post".equals(request.getMethod().toLowerCase())) {
				String contentType = request.getContentType();
				if (contentType != null
								&& contentType.toLowerCase().startsWith("multipart/")) {
					// With no resolver, a multipart POST returns here without writing a body,
					// although the finally block below still runs.
					if (multiPartResolver == null) {
						LogUtil.severe("[DefaultRequestDispatcherImpl.doDispatch] multipartResolver is null...");
						return;
					}
					internalRequest = multiPartResolver.resolveMultipart(request);
				} else {
					internalRequest = request;
				}
			}
			
			// Set before lookup and handling so controllers can read the request and response from
			// the thread's context.
			renvanixContext = RenvaNixContext.getContext();
			renvanixContext.setWebInfo(internalRequest, res, null, null);
			postController = lookupPostHandler(internalRequest);
			
			if (postController != null) {
				
				// The registered instance serves only as a prototype for IRenvaNixDocument and
				// IDisposable controllers, which keep a request in their fields. The class
				// therefore needs a public no-argument constructor.
				if (postController instanceof IRenvaNixDocument || postController instanceof IDisposable) {
					//요청마다 새 인스턴스를 생성한다.
					postController = (IPostController) postController.getClass().newInstance();
					
					// findKey repeats the matching loop because lookupPostHandler returns only the
					// controller, not the key that matched.
					String key = findKey(internalRequest);
					Object extension = extensionMap.get(key);
					if(extension!=null) {
						Pair p = (Pair)extension;
						// getMethod throws NoSuchMethodException when the controller has no public
						// one-argument setter taking Object. That exception reaches service and
						// becomes the error response.
						Method method = postController.getClass().getMethod(p.method, new Class[]{Object.class});

						if(method!=null) {
							// A new extension instance is created for each request, just as the
							// controller is.
							method.invoke(postController, p.c.newInstance());
						}
					}
				}
				postController.doHandle(internalRequest, new RenvaNixResponseWrapper(res));
			}
				
		} finally {
			
			// Runs even when doHandle throws, so the per-request controller is always disposed if
			// it was found.
			if (postController != null && postController instanceof IDisposable) {
				((IDisposable) postController).dispose();
			}
			
			// The two objects differ only when the resolver wrapped a multipart POST.
			if (internalRequest != request) {
				// Clean up any uploaded multipart
				if (internalRequest instanceof MultiPartHttpServletRequest
								&& isCleanup((MultiPartHttpServletRequest) internalRequest)) {
					MultiPartHttpServletRequest mr = (MultiPartHttpServletRequest) internalRequest;
					Collection values = mr.getMultipartFiles().values();
					if (multiPartResolver != null) {
						multiPartResolver.cleanupFileItems
										(values);

					} else {
						LogUtil.severe("[DefaultRequestDispatcherImpl.doDispatch] multipartResolver is null...");
					}
					LogUtil.config("cleanup done.");
				}
			}
			
			// Clears the thread-local so a pooled thread does not carry this request's context
			// into the next one.
			if (renvanixContext != null) {
				RenvaNixContext.remove();
			}
			
			renvanix.logging.util.LogUtil.config( "End Request : " + request.getRequestURI() + "?" + request.getQueryString() );	
		}
	}

	
	/**
	 * 등록된 IPostController 목록의 복사본을 반환한다.
	 * 
	 * @return Returns the postHandler map.
	 */
	
	public Map getDispatcherMap() {
		// A shallow copy in the same order. The controller objects are shared with the live table.
		return new LinkedHashMap(dispatcherMap);
	}

	/**
	 * upload시 file resource를 close 한다.
	 * @param internalRequest
	 * @return
	 */
	protected boolean isCleanup(MultiPartHttpServletRequest internalRequest) {
		// An absent "uploadClean" or the value "true" means clean up. Any other value, such as
		// "false", keeps the uploaded file items.
		Map multipartParameters = internalRequest.getMultipartParameters();
		String uploadClean = (String) multipartParameters.get("uploadClean");
		if (uploadClean != null && !uploadClean.equals("true")) {
			return false;
		}
		return true;
	}

	/**
	 * PostController를 분석하여 반환한다.
	 * @param request
	 * @return
	 */
	protected IPostController lookupPostHandler(HttpServletRequest request) {
		try {
			String servletPath = request.getServletPath();
			// When the servlet path does not end in ".wq", for example under a path mapping, the
			// full request URI is matched instead.
			if (servletPath == null || !servletPath.endsWith(".wq")) {
				servletPath = request.getRequestURI();
			}
			String key = null;
			for (Iterator dispatcherKeys = dispatcherMap.keySet().iterator(); dispatcherKeys.hasNext();) {
				key = (String) dispatcherKeys.next();
				if (pathMatcher != null && pathMatcher.match(key, servletPath)) {
					Class<?> c;
					ClassLoader loader = Thread.currentThread().getContextClassLoader();
					
					// A key whose value is a controller, such as one an init param registered,
					// answers with it.
					if (dispatcherMap.get(key) instanceof IPostController) {
						return (IPostController) dispatcherMap.get(key);
					}
					// Each key below is matched by exact name and loads its class by name,
					// returning a new instance on every call.
					if(key.equals("xmlToExcel2.wq")) {
						c = ClassUtil.get("renvanix.http.controller.grid.excel.write.GridToExcel2");
						return (IPostController) c.newInstance();
					}

					if(key.equals("excelToGrid2.wq")) {
						c = ClassUtil.get("renvanix.http.controller.grid.excel.read.AdvancedExcelToGrid");
						return (IPostController) c.newInstance();
					}
					if(key.equals("upload.wq")) {
						c = ClassUtil.get("renvanix.http.controller.upload.DefaultFileUploadController");
						return (IPostController) c.newInstance();
					}
					if(key.equals("chartToExcel.wq")) {
						c = ClassUtil.get("renvanix.http.controller.chart.ChartToExcel");
						return (IPostController) c.newInstance();
					}
					if(key.equals("excelToJSON.wq")) {
						c = ClassUtil.get("renvanix.http.controller.grid.excel.read.ExcelToJSON");
						return (IPostController) c.newInstance();
					}
					if(key.equals("textToJSON.wq")) {
						c = ClassUtil.get("renvanix.http.controller.grid.text.read.TextToJSON");
						return (IPostController) c.newInstance();
					}
					if(key.equals("pivotToExcel.wq")) {
						c = ClassUtil.get("renvanix.http.controller.pivot.excel.write.PivotToExcel");
						return (IPostController) c.newInstance();
					}
					if(key.equals("pivotToCSV.wq")) {
						c = ClassUtil.get("renvanix.http.controller.pivot.text.write.PivotToCSV");
						return (IPostController) c.newInstance();
					}
					if(key.equals("excelToPivot.wq")) {
						c = ClassUtil.get("renvanix.http.controller.pivot.excel.read.ExcelToPivot");
						return (IPostController) c.newInstance();
					}
					if(key.equals("csvToPivot.wq")) {
						c = ClassUtil.get("renvanix.http.controller.pivot.text.read.CSVToPivot");
						return (IPostController) c.newInstance();
					}
					if(key.equals("dataListToExcel.wq")){
						c = ClassUtil.get("renvanix.http.controller.datalist.excel.write.DataListToExcel");
						return (IPostController) c.newInstance();
					}
					
					// Reached for a matched key not named above. A value that is not an
					// IPostController fails the cast, and the catch then returns null.
					return (IPostController) dispatcherMap.get(key);
				}
			}
		}catch(Exception e) {
			// Any load, instantiation or cast failure gives null, so doDispatch runs nothing and
			// writes no error body.
			return null;
		}
		return null;
	}
	
	/**
	 * Uses the same path choice and order as lookupPostHandler, so it returns the key whose
	 * controller was used, or null.
	 */
	protected String findKey(HttpServletRequest request) {
		String servletPath = request.getServletPath();
		if (servletPath == null || !servletPath.endsWith(".wq")) {
			servletPath = request.getRequestURI();
		}
		String key = null;
		for (Iterator dispatcherKeys = dispatcherMap.keySet().iterator(); dispatcherKeys.hasNext();) {
			key = (String) dispatcherKeys.next();
			if (pathMatcher != null && pathMatcher.match(key, servletPath)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * IPostController 구현체를 추가한다. 이미 등록된 key는 무시한다.
	 * @param dispatcherMap Map of PostController
	 */
	public void addDispatcherMap(Map dispatcherMap) {
		// Unlike init(ServletConfig), existing keys are never replaced here. Built-in and
		// init-param entries take precedence.
		for (Iterator iterator = dispatcherMap.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if (!this.dispatcherMap.containsKey(key)) {
				this.dispatcherMap.put(key,dispatcherMap.get(key));
			} else {
				LogUtil.info("[DefaultRequestDispatcherImpl.addDispatcherMap] ignored key : "+key);
			}
		}
	}
	
	public void addDispatcherMap(String key, IPostController controller) {
		// A null or empty key is refused, but a null controller is stored.
		if (key == null || key.equals("")) { 
			LogUtil.info("[DefaultRequestDispatcherImpl.addDispatcherMap] null key");
			return; 
		}
		if (!dispatcherMap.containsKey(key)) {
			dispatcherMap.put(key, controller);
		} else {
			LogUtil.info("[DefaultRequestDispatcherImpl.addDispatcherMap] ignored key : "+key);
		}
	}

	/**
	 * Replacing the matcher at run time changes which key every later request matches.
	 */
	public void setPatchMatcher(IPathMatcher pathMatcher) {
		this.pathMatcher = pathMatcher;
	}
	
	
}
