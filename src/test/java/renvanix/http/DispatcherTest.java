package renvanix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.w3c.dom.Document;

import renvanix.RenvaNixConfig;
import renvanix.TestServer;
import renvanix.TestServer.Response;
import renvanix.http.controller.AbstractHttpDocument;
import renvanix.util.XMLUtil;

public class DispatcherTest {

	@Test
	public void routesByLastPathSegment() throws Exception {
		assertEquals("/wqDefiner.wq helper=none", TestServer.get("wqDefiner.wq").text());
		assertEquals("/app/load.wq helper=StringBuilder", TestServer.get("app/load.wq").text());
		// a key that lookup would create by class name answers with the init param's handler
		assertEquals("/chartToExcel.wq helper=none", TestServer.get("chartToExcel.wq").text());
		Response unknown = TestServer.get("preload.wq");
		assertEquals(200, unknown.status);
		assertEquals("", unknown.text());
	}

	@Test
	public void errorsBecomeTheResponseBody() throws Exception {
		Response coded = TestServer.get("load.wq?fail=code");
		assertEquals("<Exception><deniedCodeList>T1</deniedCodeList><message>failed &lt;&amp;&gt;</message></Exception>", coded.text());
		assertTrue(coded.header("Content-Type").startsWith("text/xml"));
		assertEquals("<Exception>UnKnown Error..</Exception>", TestServer.get("load.wq?fail=other").text());
		assertEquals(";", TestServer.get("javascript/load.wq?fail=other").text());
	}

	@Test
	public void aHandlerMayAnswerThroughTheWriter() throws Exception {
		Response answer = TestServer.get("load.wq?writer=true");
		assertEquals(200, answer.status);
		assertEquals("/load.wq helper=StringBuilder", answer.text());
		assertEquals("<Exception><deniedCodeList>T1</deniedCodeList><message>failed &lt;&amp;&gt;</message></Exception>",
				TestServer.get("load.wq?writer=true&fail=code").text());
	}

	@Test
	public void aDownloadWithoutAllowedExtensionsKeepsItsName() {
		assertEquals("attachment;filename=\"report.txt\";", downloadHeaders(null).get("Content-Disposition"));
		assertEquals("attachment;filename=\"report.txt\";", downloadHeaders(new String[0]).get("Content-Disposition"));
	}

	private static Map<String, Object> downloadHeaders(String[] extensions) {
		Map<String, Object> headers = new HashMap<>();
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(DispatcherTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("getProtocol")
						? "HTTP/1.1" : method.getName().equals("getHeader") ? "Mozilla/5.0 (X11; Linux x86_64) Chrome/120" : null);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(DispatcherTest.class.getClassLoader(),
				new Class[] { HttpServletResponse.class }, (proxy, method, args) -> method.getName().equals("setHeader") ? headers.put((String) args[0], args[1]) : null);
		new AbstractHttpDocument() {
			public void doDocument(OutputStream os, Map<String, String> params) {
			}

			public void doHandle(HttpServletRequest req, HttpServletResponse res) {
			}

			public String[] getParameterNames() {
				return null;
			}

			public String[] getFileExtensions() {
				return extensions;
			}

			public String getFileName() {
				return "report.txt";
			}
		}.writeHttpHeader(request, response, new ByteArrayOutputStream());
		return headers;
	}

	@Test
	public void aContextStoredUnderAContextIDIsRestoredInAnotherThread() throws Exception {
		Document doc = XMLUtil.getDocument("<page contextID=\"c1\"/>");
		RenvaNixContext.setContext(doc);
		RenvaNixContext[] restored = new RenvaNixContext[1];
		Thread other = new Thread(() -> {
			RenvaNixContext.setContext(doc);
			restored[0] = RenvaNixContext.getContext();
		});
		other.start();
		other.join();
		assertSame(RenvaNixContext.getContext(), restored[0]);
		RenvaNixContext.remove();
	}

	@Test
	public void aMissingWqDefinerClassDisablesOnlyWqDefiner() throws Exception {
		Map cache = (Map) field(RenvaNixConfig.class, "cache").get(RenvaNixConfig.getInstance());
		Field instance = field(DefaultRequestDispatcherImpl.class, "defaultRequestDispatcher");
		Object shipped = instance.get(null);
		Object definer = cache.put("//wqDefiner/@value", "renvanix.Missing");
		try {
			Constructor<DefaultRequestDispatcherImpl> constructor = DefaultRequestDispatcherImpl.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			instance.set(null, constructor.newInstance());
			assertEquals("", TestServer.get("wqDefiner.wq").text());
			assertTrue(TestServer.upload("upload.wq", "a.txt", "hi".getBytes()).text().contains("name>a.txt\\x3c/name>"));
		} finally {
			cache.put("//wqDefiner/@value", definer);
			instance.set(null, shipped);
		}
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void uploadCleanFalseKeepsTheFiles() {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> null);
		Map params = new HashMap();
		MultiPartHttpServletRequest multipart = new MultiPartHttpServletRequest(request, new HashMap(), params, new ArrayList(), new ArrayList());
		assertTrue(DefaultRequestDispatcherImpl.getInstance().isCleanup(multipart));
		params.put(RenvaNixConfig.UPLOAD_CLEAN, "false");
		assertFalse(DefaultRequestDispatcherImpl.getInstance().isCleanup(multipart));
	}

	@Test
	public void configGivesFileValuesElseDefaultsAndCachesThem() {
		RenvaNixConfig config = RenvaNixConfig.getInstance();
		assertEquals("52428800", config.getMaxUploadSize());
		assertEquals("UTF-8", config.getCSVEncoding());
		assertEquals(1, config.getEngineType());
		assertEquals("first", config.getStringValue("//absent/@value", "first"));
		assertEquals("first", config.getStringValue("//absent/@value", "second"));
	}
}
