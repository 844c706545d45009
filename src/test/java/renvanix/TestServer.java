package renvanix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import renvanix.http.DefaultRequestDispatcher;

/**
 * The servlet as web.xml maps it, in an embedded Jetty on a free port, started once for all
 * tests, with three init-param handlers. RENVANIX_HOME is target/test-home (see the pom).
 */
public final class TestServer {

	private static Server server;

	private static int port;

	private TestServer() {
	}

	private static synchronized int port() throws Exception {
		if (server == null) {
			server = new Server(0);
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			ServletHolder holder = new ServletHolder(new DefaultRequestDispatcher());
			holder.setInitParameter("load.wq", "renvanix.TestController");
			holder.setInitParameter("load.wq#helper", "java.lang.StringBuilder");
			holder.setInitParameter("chartToExcel.wq", "renvanix.TestController");
			context.addServlet(holder, "*.wq");
			server.setHandler(context);
			server.start();
			port = server.getURI().getPort();
		}
		return port;
	}

	public static Response post(String path, String contentType, byte[] body, String... headers) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port() + "/" + path).openConnection();
		for (int i = 0; i + 1 < headers.length; i += 2) {
			con.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			OutputStream os = con.getOutputStream();
			os.write(body);
			os.close();
		}
		Response response = new Response();
		response.status = con.getResponseCode();
		response.headers = con.getHeaderFields();
		InputStream is = response.status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; is != null && (n = is.read(buffer)) != -1;) {
			bos.write(buffer, 0, n);
		}
		response.body = bos.toByteArray();
		return response;
	}

	public static Response get(String path, String... headers) throws Exception {
		return post(path, null, null, headers);
	}

	/**
	 * A multipart POST of the form fields (name, value pairs) and one file.
	 */
	public static Response upload(String path, String fileName, byte[] data, String... fields) throws Exception {
		String boundary = "----renvanixTestBoundary";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
					+ fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		bos.write(data);
		bos.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return post(path, "multipart/form-data; boundary=" + boundary, bos.toByteArray());
	}

	public static class Response {
		public int status;
		public Map<String, List<String>> headers;
		public byte[] body;

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		public String header(String name) {
			List<String> values = headers.get(name);
			return values == null ? null : values.get(0);
		}
	}
}
