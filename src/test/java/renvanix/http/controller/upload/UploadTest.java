/*
 * Uploads, loads and deletes files through the upload routes, then checks both the script answer
 * and the files under the test home's upload folder. The answer helper pulls the callback name and
 * argument out of the script reply, and key reads the stored key from that argument. Tests that
 * delete or load a file use the key from an earlier upload.
 */
package renvanix.http.controller.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.Test;

import renvanix.TestServer;
import renvanix.TestServer.Response;

public class UploadTest {

	private static final Path UPLOAD = Paths.get("target/test-home/upload");

	/** The callback's argument, unescaped. */
	private static String answer(Response response) {
		// The argument comes back with < escaped as \x3c; the pattern is anchored at the end, so
		// the call must close the reply.
		String text = response.text().replace("\\x3c", "<");
		Matcher m = Pattern.compile("parent\\.(\\w+)\\('(.*)'\\); }</script>$").matcher(text);
		assertTrue(text, m.find());
		return m.group(1) + ":" + m.group(2);
	}

	private static String key(String answer) {
		// Non-greedy, so only the first file's key is taken.
		Matcher m = Pattern.compile("<key>(.*?)</key>").matcher(answer);
		assertTrue(answer, m.find());
		return m.group(1);
	}

	@Test
	public void uploadSavesUnderANewKeyInTheSubFolder() throws Exception {
		String answer = answer(TestServer.upload("upload.wq", "a.txt", "hello".getBytes(), "subDir", "small", "callbackMethod", "done"));
		String key = key(answer);
		// With subDir small the key is the folder, a 32-character generated name and the original
		// extension; size 5 is the byte count of hello.
		assertTrue(key, key.matches("small/\\w{32}\\.txt"));
		assertEquals("done:<ret><file><key>" + key + "</key><name>a.txt</name><size>5</size></file></ret>", answer);
		assertArrayEquals("hello".getBytes(), Files.readAllBytes(UPLOAD.resolve(key)));
	}

	@Test
	public void imageUploadsAndLoadsBackByItsKey() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		// the test home's definer stores it as sub/p.png, and removeKeyPath answers the name alone
		String key = key(answer(TestServer.upload("imageupload.wq", "p.png", png.toByteArray())));
		assertEquals("p.png", key);
		Response image = TestServer.get("loadImg.wq?key=sub/" + key);
		assertEquals("image/png", image.header("Content-Type"));
		assertArrayEquals(png.toByteArray(), image.body);
	}

	@Test
	public void deleteRemovesTheUploadedFile() throws Exception {
		String key = key(answer(TestServer.upload("upload.wq", "b.txt", "bye".getBytes())));
		assertEquals("<ret>true</ret>", TestServer.get("delete.wq?key=" + key).text());
		assertFalse(Files.exists(UPLOAD.resolve(key)));
		// Deleting the same key a second time answers false, because the file is already gone.
		assertEquals("<ret>false</ret>", TestServer.get("delete.wq?key=" + key).text());
	}

	@Test
	public void deniedFilesAreAnsweredWithTheirCodesAndNotSaved() throws Exception {
		long files = count();
		assertTrue(answer(TestServer.upload("upload.wq", "x.exe", "MZ".getBytes())).contains("<deniedList>x.exe</deniedList><deniedCodeList>101</deniedCodeList>"));
		// Eleven bytes are refused with 102 under small, while the five-byte file in the first
		// test was accepted.
		assertTrue(answer(TestServer.upload("upload.wq", "big.txt", new byte[11], "subDir", "small")).contains("<deniedCodeList>102</deniedCodeList>"));
		assertTrue(answer(TestServer.upload("imageupload.wq", "fake.png", "text".getBytes())).contains("<deniedCodeList>101</deniedCodeList>"));
		// Equal counts prove that none of the three refused files left anything behind.
		assertEquals(files, count());
	}

	private static long count() throws Exception {
		// The folder is created first so that walk does not fail before any upload; the count
		// includes directories and the root itself.
		Files.createDirectories(UPLOAD);
		try (Stream<Path> files = Files.walk(UPLOAD)) {
			return files.count();
		}
	}

	@Test
	public void namesOutsideTheFoldersAreRefused() throws Exception {
		assertTrue(TestServer.get("delete.wq?key=../x").text().startsWith("<Exception>"));
		assertTrue(TestServer.get("loadImg.wq?key=../../config/renvanix.xml").text().startsWith("<Exception>"));
	}
}
