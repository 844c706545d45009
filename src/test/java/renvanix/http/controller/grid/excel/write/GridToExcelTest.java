/*
 * Posts grid XML wrapped in an excel element to the Excel download routes and reads the returned
 * bytes back with Apache POI to check cells, headers, print setup and encryption. The post helper
 * adds a browser User-Agent and sends the XML as the xmlValue form field, and excel builds on it
 * when only the parsed workbook matters. SALES is a flat grid whose footer the server computes.
 * GROUPS carries precomputed group and total values, and a status list orders its rows.
 */
package renvanix.http.controller.grid.excel.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import renvanix.TestServer;
import renvanix.TestServer.Response;

public class GridToExcelTest {

	/**
	 * The header fills row 0 and the three data rows fill rows 1 to 3; calcFooter makes the server
	 * sum amt, so footer row 4 holds 1200 + 800 + 1600 = 3600.
	 */
	static final String SALES = "<grid sheetName='Sales' calcFooter='true'>"
			+ "<header><cell x='0' value='Name'/><cell x='1' value='Amount'/></header>"
			+ "<body><cell x='0' id='name'/><cell x='1' id='amt' dataType='number' displayFormat='#,##0'/></body>"
			+ "<footer><cell x='0' value='Total'/><cell x='1' dataType='number' expression='sum(\"amt\")'/></footer>"
			+ "<data><v>Kim</v><v>1200</v><v>Lee</v><v>800</v><v>Park</v><v>1600</v></data></grid>";

	// group header rows: the group-by column, the marker||label, the count; a second row with a note
	static final String GROUPS = "<grid groupbyTypeCnt='1' oneRowLength='2' groupbyFontName='Arial' groupbyFontSize='14'>"
			+ "<header><cell x='0' value='Dept'/><cell x='1' value='Name'/><cell x='2' value='Amount'/></header>"
			+ "<body><cell x='0'/><cell x='1'/><cell x='2' dataType='number'/></body>"
			+ "<groupByHeader><cell x='0'/><cell x='1'/><cell x='2'/><cell x='0' y='1'/><cell x='1' y='1' colSpan='2' colIndex='3'/></groupByHeader>"
			+ "<groupByFooter><cell x='0'/><cell x='1'/><cell x='2' cellTextAlign='3'/></groupByFooter>"
			+ "<footer><cell x='0'/><cell x='1'/><cell x='2' dataType='number'/></footer>"
			+ "<excelStyle key='DEPTH0' value='font-weight:bold;'/>"
			+ "<data><v/><v>Kim</v><v>1200</v><v/><v>Lee</v><v>800</v><v/><v>Park</v><v>1600</v></data>"
			+ "<groupByStatusValue><v>0H</v><v>0B</v><v>0B</v><v>0F</v><v>0H</v><v>0B</v><v>0F</v></groupByStatusValue>"
			+ "<groupByHeaderValue><v>-||A</v><v>2</v><v>two</v><v>-||B</v><v>1</v><v>one</v></groupByHeaderValue>"
			+ "<groupByFooterValue><v>sum</v><v>2000</v><v>sum</v><v>1600</v></groupByFooterValue>"
			+ "<footerData><v>Total</v><v/><v>3600</v></footerData></grid>";

	/**
	 * Headers alternate name and value: the User-Agent pair takes the first two slots and the
	 * caller's pairs are copied after it.
	 */
	static Response post(String route, String xml, String... headers) throws Exception {
		String[] all = new String[headers.length + 2];
		all[0] = "User-Agent";
		all[1] = "Mozilla/5.0 (X11; Linux x86_64) Chrome/120";
		System.arraycopy(headers, 0, all, 2, headers.length);
		return TestServer.post(route, "application/x-www-form-urlencoded", ("xmlValue=" + xml).getBytes(StandardCharsets.UTF_8), all);
	}

	/**
	 * WorkbookFactory detects xls or xlsx from the bytes, so this works when the excel element
	 * names no file.
	 */
	static Workbook excel(String xml) throws Exception {
		return WorkbookFactory.create(new ByteArrayInputStream(post("xmlToExcel2.wq", xml).body));
	}

	@Test
	public void xlsxWithCalculatedFooter() throws Exception {
		Response response = post("xmlToExcel2.wq", "<excel fileName='sales.xlsx'>" + SALES + "</excel>");
		assertEquals("attachment;filename=\"sales.xlsx\";", response.header("Content-Disposition"));
		assertTrue(response.header("Set-Cookie").startsWith("WS5_downloadComplete=true"));
		Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(response.body)).getSheet("Sales");
		assertEquals("Amount", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals(800, sheet.getRow(2).getCell(1).getNumericCellValue(), 0);
		assertEquals("Total", sheet.getRow(4).getCell(0).getStringCellValue());
		assertEquals(3600, sheet.getRow(4).getCell(1).getNumericCellValue(), 0);
	}

	@Test
	public void aNameWithoutAnExcelExtensionGetsAndIsXls() throws Exception {
		// A name without an Excel extension gets .xls appended and must come back as an HSSF
		// workbook.
		Response response = post("xmlToExcel2.wq", "<excel fileName='Roster'>" + SALES + "</excel>");
		assertEquals("attachment;filename=\"Roster.xls\";", response.header("Content-Disposition"));
		assertEquals("application/vnd.ms-excel", response.header("Content-Type"));
		assertEquals(3600, new HSSFWorkbook(new ByteArrayInputStream(response.body)).getSheet("Sales").getRow(4).getCell(1).getNumericCellValue(), 0);
	}

	@Test
	public void xlsGroupByUnderTheOlderRoute() throws Exception {
		Response response = post("xmlToExcel.wq", "<excel fileName='groups.xls'>" + GROUPS + "</excel>");
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(response.body)).getSheetAt(0);
		// Statuses H B B F H B F give each group a marker row and a colSpan note row, then its
		// body rows, then a footer; the grand total comes last, making 11 rows. Numeric body cells
		// print as 1200.0, while group footer values stay text.
		String[] rows = { "Dept Name Amount", "▼ A 2", "two two", "Kim 1200.0", "Lee 800.0", "sum 2000", "▼ B 1", "one one",
				"Park 1600.0", "sum 1600", "Total 3600.0" };
		for (int r = 0; r < rows.length; r++) {
			String text = "";
			// Cells are joined through toString, so a missing cell would show as null, and
			// collapsing whitespace drops empty cells from the compared text.
			for (int c = 0; c < 3; c++) {
				text += " " + sheet.getRow(r).getCell(c);
			}
			assertEquals(rows[r], text.replaceAll("\\s+", " ").trim());
		}
	}

	@Test
	public void eachSheetGetsItsGridsPrintSettings() throws Exception {
		// Only the first grid sets landScape and pageSize; the copy renamed B sets neither, so the
		// settings must stay per sheet.
		Workbook workbook = excel("<excel>" + SALES.replace("<grid ", "<grid landScape='true' pageSize='A3' ") + SALES.replace("Sales", "B")
				+ "</excel>");
		assertTrue(workbook.getSheet("Sales").getPrintSetup().getLandscape());
		// In POI, paper size 8 is A3, and the untouched sheet reads 9, which is A4.
		assertEquals(8, workbook.getSheet("Sales").getPrintSetup().getPaperSize());
		assertFalse(workbook.getSheet("B").getPrintSetup().getLandscape());
		assertEquals(9, workbook.getSheet("B").getPrintSetup().getPaperSize());
	}

	@Test
	public void passwordEncryptsTheXlsx() throws Exception {
		// The pwd attribute carries Base64 of the password's UTF-16 bytes; the answer is an OLE2
		// container whose decryptor must accept the plain password.
		String pwd = Base64.getEncoder().encodeToString("s3cret".getBytes(StandardCharsets.UTF_16));
		Response response = post("xmlToExcel2.wq", "<excel fileName='locked.xlsx' pwd='" + pwd + "'>" + SALES + "</excel>");
		POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(response.body));
		Decryptor decryptor = Decryptor.getInstance(new EncryptionInfo(fs));
		assertTrue(decryptor.verifyPassword("s3cret"));
		assertEquals(3600, new XSSFWorkbook(decryptor.getDataStream(fs)).getSheet("Sales").getRow(4).getCell(1).getNumericCellValue(), 0);
	}

	@Test
	public void emptyXmlValueAndServiceHandlerErrors() throws Exception {
		assertEquals("<Exception><deniedCodeList>D207</deniedCodeList><message>input xml is null</message></Exception>",
				post("xmlToExcel2.wq", "").text());
		// A form with no xmlValue field must give the same D207 answer as an empty one.
		assertEquals(post("xmlToExcel2.wq", "").text(), TestServer.post("xmlToExcel2.wq", "application/x-www-form-urlencoded",
				"a=1".getBytes(StandardCharsets.UTF_8), "User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Chrome/120").text());
		// TestHooks.doHandle refuses on the X-Fail header; the answer must carry D209 and still
		// set the download cookie.
		Response refused = post("xmlToExcel2.wq", "<excel>" + SALES + "</excel>", "X-Fail", "1");
		assertTrue(refused.text().contains("<deniedCodeList>D209</deniedCodeList>"));
		assertTrue(refused.header("Set-Cookie").startsWith("WS5_downloadComplete=true"));
	}
}
