/*
 * Tests CSV in both directions. csvToXML.wq turns an uploaded CSV into a callback script holding
 * the rows, while xmlToCSV.wq and gridToFile.wq turn an excel/grid XML into a CSV download, or
 * into a workbook when the file name ends in .xlsx.
 */
package renvanix.http.controller.grid;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

import renvanix.TestServer;
import renvanix.TestServer.Response;

public class CSVTest {

	/**
	 * One body row with two cells gives two grid columns.
	 */
	private static final String STYLE = "<gridStyle><body><row><cell/><cell/></row></body></gridStyle>";

	// header, 3 rows, a calculated footer
	private static final String GRID = "<grid calcFooter='true'><header><cell x='0' value='이름'/><cell x='1' value='Amount'/></header>"
			+ "<body><cell x='0' id='name'/><cell x='1' id='amt' dataType='number' displayFormat='#,##0'/></body>"
			+ "<footer><cell x='0' value='합계'/><cell x='1' dataType='number' expression='sum(\"amt\")'/></footer>"
			+ "<data><v>홍길동</v><v>1200</v><v>a,b \"q\"</v><v>800</v><v>Park</v><v>1600</v></data></grid>";

	/**
	 * Wraps GRID in an excel element that carries the requested fileName, and posts it as the
	 * xmlValue form field.
	 */
	private static Response download(String path, String fileName) throws Exception {
		return TestServer.post(path, "application/x-www-form-urlencoded", ("xmlValue=<excel fileName='" + fileName + "'>" + GRID
				+ "</excel>").getBytes(StandardCharsets.UTF_8), "User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Chrome/120");
	}

	/**
	 * In the expected text the BOM is gone and the quoted field keeps its ';' and its quote
	 * characters. The quotes and the backslash come back escaped inside the JavaScript string.
	 */
	@Test
	public void csvToXMLHandsTheRowsToTheCallback() throws Exception {
		// a BOM, a quoted value with the delimiter and a quote, a backslash; SAX is no mode for CSV
		byte[] csv = "\uFEFF이름;\"a;b \"\"q\"\"\"\nKim;C:\\t\n".getBytes("UTF-8");
		String body = TestServer.upload("csvToXML.wq", "a.csv", csv, "gridStyle", STYLE, "callbackMethod", "cb",
				"delim", ";", "loadingMode", "SAX").text();
		assertEquals("<script>window.onload = doInit;function doInit() {parent.cb('<array><![CDATA[["
				+ "[\"이름\",\"a;b \\\\\"q\\\\\"\"],[\"Kim\",\"C:\\\\\\\\t\"]]]]></array>'); }</script>", body);
	}

	/**
	 * Values appear as the grid displays them: 1200 becomes "1,200" through #,##0. The footer sum
	 * is 1200+800+1600 = 3600 and is written unformatted. The embedded quote is doubled in the
	 * CSV, and the name "sales" gets ".csv" appended.
	 */
	@Test
	public void xmlToCSVWritesTheRowsAsTheGridShowsThem() throws Exception {
		Response response = download("xmlToCSV.wq", "sales");
		assertEquals("attachment;filename=\"sales.csv\";", response.header("Content-Disposition"));
		// the test home sets csv/useBOM
		assertEquals("\uFEFF\"이름\",\"Amount\"\n\"홍길동\",\"1,200\"\n\"a,b \"\"q\"\"\",\"800\"\n\"Park\",\"1,600\"\n\"합계\",\"3600\"\n",
				response.text());
	}

	/**
	 * The .csv name gives the same text as xmlToCSV.wq. The .xlsx name gives a workbook whose
	 * footer lands in row 4, after the header in row 0 and the data in rows 1 to 3.
	 */
	@Test
	public void gridToFileFollowsTheExtension() throws Exception {
		Response csv = download("gridToFile.wq", "a.csv");
		assertEquals("text/csv", csv.header("Content-Type"));
		assertEquals(download("xmlToCSV.wq", "a.csv").text(), csv.text());
		Response xlsx = download("gridToFile.wq", "a.xlsx");
		assertEquals("attachment;filename=\"a.xlsx\";", xlsx.header("Content-Disposition"));
		assertEquals("합계", WorkbookFactory.create(new ByteArrayInputStream(xlsx.body)).getSheetAt(0).getRow(4).getCell(0).getStringCellValue());
	}
}
