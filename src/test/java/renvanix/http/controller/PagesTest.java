/*
 * Checks the page, preview, script-loader and resource endpoints through TestServer. Each test
 * first writes its input files under RenvaNixConfig.RENVANIX_HOME with the file helper, then
 * requests the endpoint and checks the status, the headers and the body. Missing names answer 404,
 * and names that climb out of the folder with ../ get a refusal message.
 */
package renvanix.http.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import renvanix.RenvaNixConfig;
import renvanix.TestServer;
import renvanix.TestServer.Response;
import renvanix.util.StreamUtil;

public class PagesTest {

	/**
	 * Resolves the path against the test home and creates its parent folders. Without them, the
	 * later Files.write or ImageIO.write into a nested folder such as javascript/engine1 would
	 * fail.
	 */
	private static File file(String path) {
		File file = new File(RenvaNixConfig.RENVANIX_HOME, path);
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * The page is read from a file in the home and placed verbatim inside the script element with
	 * id renvanix_page. The preview takes the same markup from the posted XML body instead of a
	 * file.
	 */
	@Test
	public void pageAndPreviewPutThePageIntoTheTemplate() throws Exception {
		Files.write(file("sample.xml").toPath(), "<page id=\"p\"/>".getBytes(StandardCharsets.UTF_8));
		Response page = TestServer.get("renvanix.wq?page=sample.xml");
		assertTrue(page.header("Content-Type").startsWith("text/html"));
		assertTrue(page.text().contains("javascriptLoader.wq?name=renvanix.js"));
		assertTrue(page.text().contains("\"renvanix_page\"><page id=\"p\"/></script>"));
		Response preview = TestServer.post("preview.wq", "text/xml", "<page id=\"q\"/>".getBytes(StandardCharsets.UTF_8));
		assertTrue(preview.text().contains("\"renvanix_page\"><page id=\"q\"/></script>"));
		assertEquals(404, TestServer.get("renvanix.wq?page=absent.xml").status);
	}

	/**
	 * The script is asked for by its bare name t.js but stored under javascript/engine1. With
	 * Accept-Encoding gzip the body must inflate back to the same text. Sending back the ETag of
	 * the first answer as If-None-Match gives 304.
	 */
	@Test
	public void scriptIsSentPlainGzippedOrNotModified() throws Exception {
		Files.write(file("javascript/engine1/t.js").toPath(), "var t = 1;".getBytes(StandardCharsets.UTF_8));
		Response plain = TestServer.get("javascriptLoader.wq?name=t.js");
		assertEquals("var t = 1;", plain.text());
		assertEquals("application/javascript", plain.header("Content-Type"));
		Response gzip = TestServer.get("javascriptLoader.wq?name=t.js", "Accept-Encoding", "gzip");
		assertEquals("gzip", gzip.header("Content-Encoding"));
		assertEquals("var t = 1;", StreamUtil.getString(new GZIPInputStream(new ByteArrayInputStream(gzip.body)), "UTF-8"));
		assertEquals(304, TestServer.get("javascriptLoader.wq?name=t.js", "If-None-Match", plain.header("ETag")).status);
		assertEquals(404, TestServer.get("javascriptLoader.wq?name=absent.js").status);
	}

	/**
	 * A 1x1 RGB image is written, and the answer must carry exactly the file's bytes plus the
	 * image/png type.
	 */
	@Test
	public void resourceIsSentWithItsMimeType() throws Exception {
		File png = file("resource/img/t.png");
		ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
		Response response = TestServer.get("resource.wq?name=img/t.png");
		assertEquals("image/png", response.header("Content-Type"));
		assertArrayEquals(Files.readAllBytes(png.toPath()), response.body);
	}

	/**
	 * The request path is passed as the assertion message, so a failure names the URL that was not
	 * refused.
	 */
	@Test
	public void namesOutsideTheFolderAreRefused() throws Exception {
		for (String path : new String[] { "renvanix.wq?page=../../pom.xml", "resource.wq?name=../config/renvanix.xml",
				"javascriptLoader.wq?name=../../config/renvanix.xml" }) {
			assertTrue(path, TestServer.get(path).text().contains("<message>Refused name: ../"));
		}
	}
}
