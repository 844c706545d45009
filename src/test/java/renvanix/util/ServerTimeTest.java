/*
 * Checks the server time and time zone routes against the JVM running the test server.
 */
package renvanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

import renvanix.TestServer;
import renvanix.TestServer.Response;

public class ServerTimeTest {

	@Test
	public void timeIsFreshInThePatternElseTheDefault() throws Exception {
		Response first = TestServer.get("serverTime.wq");
		// The 5 ms pause makes the second stamp strictly later; the stamps compare as longs
		// because both have 17 digits.
		Thread.sleep(5);
		// An unusable pattern such as q, like an empty one, falls back to the default 17-digit
		// form.
		String second = TestServer.get("serverTime.wq?pattern=q").text();
		assertTrue(first.text().matches("\\d{17}") && second.matches("\\d{17}"));
		assertTrue(TestServer.get("serverTime.wq?pattern=").text().matches("\\d{17}"));
		assertTrue(Long.parseLong(second) > Long.parseLong(first.text()));
		assertTrue(first.header("Cache-Control").contains("no-store"));
		String year = new SimpleDateFormat("yyyy").format(new Date());
		assertEquals(year + "년", TestServer.get("serverTime.wq?pattern=yyyy%EB%85%84").text());
	}

	@Test
	public void zoneIsTheJvmsWithItsOffsetInMinutes() throws Exception {
		JSONObject zone = (JSONObject) JSONValue.parse(TestServer.get("serverTimeZone.wq").text());
		TimeZone jvm = TimeZone.getDefault();
		assertEquals(jvm.getID(), zone.get("id"));
		// json-simple parses whole numbers as Long, so the expected offset in minutes is cast to
		// long.
		assertEquals((long) (jvm.getOffset(System.currentTimeMillis()) / 60000), zone.get("offset"));
	}
}
