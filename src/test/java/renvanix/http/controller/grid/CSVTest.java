package renvanix.http.controller.grid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import renvanix.TestServer;

public class CSVTest {

	private static final String STYLE = "<gridStyle><body><row><cell/><cell/></row></body></gridStyle>";

	@Test
	public void csvToXMLHandsTheRowsToTheCallback() throws Exception {
		// a BOM, a quoted value with the delimiter and a quote, a backslash; SAX is no mode for CSV
		byte[] csv = "\uFEFF이름;\"a;b \"\"q\"\"\"\nKim;C:\\t\n".getBytes("UTF-8");
		String body = TestServer.upload("csvToXML.wq", "a.csv", csv, "gridStyle", STYLE, "callbackMethod", "cb",
				"delim", ";", "loadingMode", "SAX").text();
		assertEquals("<script>window.onload = doInit;function doInit() {parent.cb('<array><![CDATA[["
				+ "[\"이름\",\"a;b \\\\\"q\\\\\"\"],[\"Kim\",\"C:\\\\\\\\t\"]]]]></array>'); }</script>", body);
	}
}
