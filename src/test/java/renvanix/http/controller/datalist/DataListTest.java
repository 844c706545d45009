/*
 * Drives the data-list export (dataListToExcel.wq) and the data load (loadData.wq). Exports post a
 * dataList XML as the form field xmlValue and read the returned workbook back with POI. Loads post
 * JSON that names TestDataProvider as the data provider, and compare the streamed ret/data text.
 * The expected answers also show text values coming back upper-cased, as "KIM" and "N/A".
 */
package renvanix.http.controller.datalist;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

import renvanix.TestServer;
import renvanix.TestServer.Response;

public class DataListTest {

	/**
	 * ID and Score are numeric columns, while Name has no dataType and stays text.
	 */
	private static final String COLUMNS = "<columns><column name=\"ID\" dataType=\"number\"/><column name=\"Name\"/><column name=\"Score\" dataType=\"number\"/></columns>";

	/**
	 * The attributes are spliced into the dataList start tag. The second row holds "n/a" in the
	 * numeric Score column, which tests how a non-number in a number column is written.
	 */
	private static Response export(String attributes) throws Exception {
		String xml = "<dataList " + attributes + ">" + COLUMNS + "<rows><row><c>1</c><c>kim</c><c>9.5</c></row>"
				+ "<row><c>2</c><c>lee</c><c>n/a</c></row><row><c>3</c><c>park</c><c>7</c></row><row><c>4</c><c>choi</c><c>8</c></row></rows></dataList>";
		return TestServer.post("dataListToExcel.wq", "application/x-www-form-urlencoded", ("xmlValue=" + xml).getBytes("UTF-8"),
				"User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Chrome/120");
	}

	/**
	 * The given fields are appended after columnInfo. The denied-code test passes a second
	 * dataProvider or columnInfo key this way and relies on the later key taking effect.
	 */
	private static String load(String fields) throws Exception {
		String json = "{\"dataProvider\":\"renvanix.http.controller.datalist.TestDataProvider\",\"columnInfo\":[{\"id\":\"id\"},{\"id\":\"name\"}]," + fields + "}";
		return TestServer.post("loadData.wq", "application/json", json.getBytes("UTF-8")).text();
	}

	/**
	 * Row 0 holds the header and rows 1 to 4 hold the four records, so getLastRowNum is 4. 9.5
	 * stays a number, while "n/a" stays text and comes back upper-cased as "N/A".
	 */
	@Test
	public void exportsXlsxAndXlsWithConvertedValues() throws Exception {
		for (String name : new String[] { "list.xlsx", "list.xls" }) {
			Response response = export("fileName=\"" + name + "\" sheetName=\"People\"");
			assertEquals("attachment;filename=\"" + name + "\";", response.header("Content-Disposition"));
			Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(response.body)).getSheet("People");
			assertEquals("Score", sheet.getRow(0).getCell(2).getStringCellValue());
			assertEquals(4, sheet.getLastRowNum());
			assertEquals(9.5, sheet.getRow(1).getCell(2).getNumericCellValue(), 0);
			assertEquals("LEE", sheet.getRow(2).getCell(1).getStringCellValue());
			assertEquals("N/A", sheet.getRow(2).getCell(2).getStringCellValue());
		}
	}

	/**
	 * Without fileName the name becomes ".xls" and the body must open as an HSSF workbook. A form
	 * with no xmlValue field answers with the "Document convert fail.." exception.
	 */
	@Test
	public void noNameGivesAnXlsAndNoXmlValueFails() throws Exception {
		Response response = export("sheetName=\"People\"");
		assertEquals("attachment;filename=\".xls\";", response.header("Content-Disposition"));
		assertEquals("KIM", new HSSFWorkbook(new ByteArrayInputStream(response.body)).getSheet("People").getRow(1).getCell(1).getStringCellValue());
		assertEquals("<Exception><deniedCodeList></deniedCodeList><message>Document convert fail..</message></Exception>", TestServer.post("dataListToExcel.wq",
				"application/x-www-form-urlencoded", "a=1".getBytes("UTF-8"), "User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Chrome/120").text());
	}

	/**
	 * pwd is Base64 of the password's UTF-16 bytes; Java's UTF-16 encoder writes a byte-order mark
	 * first. The workbook must then open with "secret". With MSAName and sameSite none,
	 * Content-Disposition is exposed to scripts and the download cookie carries Secure and
	 * SameSite=None.
	 */
	@Test
	public void passwordExportOpensWithThePasswordAndSendsCorsAndCookie() throws Exception {
		String pwd = Base64.getEncoder().encodeToString("secret".getBytes("UTF-16"));
		Response response = export("fileName=\"p.xlsx\" pwd=\"" + pwd + "\" MSAName=\"msa\" sameSite=\"none\"");
		Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(response.body), "secret");
		assertEquals("KIM", workbook.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
		assertEquals("Content-Disposition", response.header("Access-Control-Expose-Headers"));
		assertEquals("WS5_downloadComplete=true; Path=/; Secure; SameSite=None;", response.header("Set-Cookie"));
	}

	@Test
	public void msaExportAllowsOnlyTheListedOrigin() throws Exception {
		String xml = "xmlValue=<dataList fileName=\"m.xlsx\" MSAName=\"msa\">" + COLUMNS + "<rows><row><c>1</c><c>kim</c><c>1</c></row></rows></dataList>";
		for (String origin : new String[] { "https://app.example", "https://other.example" }) {
			Response response = TestServer.post("dataListToExcel.wq", "application/x-www-form-urlencoded", xml.getBytes("UTF-8"),
					"User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Chrome/120", "Origin", origin);
			boolean listed = origin.equals("https://app.example");
			assertEquals(listed ? origin : null, response.header("Access-Control-Allow-Origin"));
			assertEquals(listed ? "true" : null, response.header("Access-Control-Allow-Credentials"));
		}
	}

	@Test
	public void loadsTheProvidersRows() throws Exception {
		assertEquals("<ret><data>[{\"id\":\"1\"},{\"id\":\"2\"},{\"id\":\"3\"}]</data></ret>", load("\"dataType\":\"json\""));
	}

	/**
	 * chunkRowCount 2 splits the provider's three rows into a chunk of 2 and a chunk of 1 for each
	 * dataType. For array, a row is one value per column: two columns make six values into three
	 * rows, so 4 values and then 2.
	 */
	@Test
	public void loadSplitsEachDataTypeIntoChunks() throws Exception {
		assertEquals("<ret><data>[{\"id\":\"1\"},{\"id\":\"2\"}]</data></ret><ret><data>[{\"id\":\"3\"}]</data></ret>",
				load("\"dataType\":\"json\",\"chunkRowCount\":\"2\""));
		assertEquals("<ret><data><list><map><id>1</id></map><map><id>2</id></map></list></data></ret><ret><data><list><map><id>3</id></map></list></data></ret>",
				load("\"dataType\":\"xml\",\"chunkRowCount\":\"2\""));
		assertEquals("<ret><data>[\"1\",\"a\",\"2\",\"b\"]</data></ret><ret><data>[\"3\",\"c\"]</data></ret>",
				load("\"dataType\":\"array\",\"chunkRowCount\":\"2\""));
	}

	/**
	 * A chunk row count of 0 means no splitting. The timeout fails the test if the answer takes
	 * more than ten seconds.
	 */
	@Test(timeout = 10000)
	public void loadWithAChunkRowCountOfZeroSendsAllRowsAtOnce() throws Exception {
		assertEquals("<ret><data>[{\"id\":\"1\"},{\"id\":\"2\"},{\"id\":\"3\"}]</data></ret>", load("\"dataType\":\"json\",\"chunkRowCount\":\"0\""));
	}

	/**
	 * 202 comes when the three rows exceed maxRowCount 2, 201 when the provider sets status false,
	 * 101 for a provider class that cannot be found, and 999 for a null columnInfo.
	 */
	@Test
	public void loadAnswersDeniedCodes() throws Exception {
		assertEquals("<ret><deniedCodeList>202</deniedCodeList></ret>", load("\"dataType\":\"json\",\"maxRowCount\":\"2\""));
		assertEquals("<ret><deniedCodeList>201</deniedCodeList></ret>", load("\"dataType\":\"json\",\"optionParam\":\"fail\""));
		assertEquals("<ret><deniedCodeList>101</deniedCodeList></ret>", load("\"dataType\":\"json\",\"dataProvider\":\"no.Such\""));
		assertEquals("<ret><deniedCodeList>999</deniedCodeList></ret>", load("\"dataType\":\"json\",\"columnInfo\":null"));
	}
}
