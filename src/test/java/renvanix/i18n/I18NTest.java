/*
 * Fetches the i18n message table as JSON and checks that the upload.password message follows the
 * lang parameter or the Accept-Language header.
 */
package renvanix.i18n;

import static org.junit.Assert.assertEquals;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

import renvanix.TestServer;

public class I18NTest {

	private static Object password(String path, String... headers) throws Exception {
		return ((JSONObject) JSONValue.parse(TestServer.get(path, headers).text())).get("upload.password");
	}

	@Test
	public void messagesOfTheLanguageElseTheFallback() throws Exception {
		assertEquals("비밀번호가 일치하지 않습니다.", password("i18n.wq?lang=ko"));
		assertEquals("비밀번호가 일치하지 않습니다.", password("i18n.wq", "Accept-Language", "ko-KR"));
		assertEquals("The password does not match.", password("i18n.wq?lang=en"));
		// An unknown language code falls back to the English message.
		assertEquals("The password does not match.", password("i18n.wq?lang=xx"));
	}
}
