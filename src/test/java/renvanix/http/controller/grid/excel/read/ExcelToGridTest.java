/*
 * Tests the Excel and CSV upload readers behind excelToGrid.wq, excelToGrid2.wq and csvToXML.wq.
 * It builds workbooks in memory, uploads them with grid styles and options, and compares the
 * returned callback scripts between POI, SAX and event reading. It also covers size, row and sheet
 * limits, concurrent uploads, and settings swapped into config/renvanix.xml around single calls.
 */
package renvanix.http.controller.grid.excel.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import renvanix.RenvaNixConfig;
import renvanix.TestServer;
import renvanix.upload.handl.AbstractUploadDecrypter;

public class ExcelToGridTest {

	/**
	 * Three body cells make three grid columns.
	 */
	private static final String STYLE = "<gridStyle><body><row><cell/><cell/><cell/></row></body></gridStyle>";

	// a header row, then per row: text that needs escaping, a number, a date; row 2 left out
	private static byte[] workbook(Workbook wb, int sheets, int rows) throws Exception {
		CellStyle date = wb.createCellStyle();
		date.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
		for (int s = 0; s < sheets; s++) {
			Sheet sheet = wb.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("head");
			for (int i = 1; i <= rows; i++) {
				// Record 2 is written at index rows+1, which leaves index 2 as an empty row. With
				// rows = 2, the records sit at indexes 1 and 3.
				Row row = sheet.createRow(i == 2 ? rows + 1 : i);
				row.createCell(0).setCellValue("s" + s + " it's \"<b>\"\n");
				row.createCell(1).setCellValue(i * 1.5);
				// The deprecated Date constructor counts years from 1900 and months from 0, so
				// this is 2020-01-i.
				row.createCell(2).setCellValue(new java.util.Date(120, 0, i));
				row.getCell(2).setCellStyle(date);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		wb.write(bos);
		return bos.toByteArray();
	}

	private static String upload(String path, String name, byte[] data, String... fields) throws Exception {
		return TestServer.upload(path, name, data, fields).text();
	}

	/**
	 * Cuts from "<array>" through the end of "</array>"; the 8 is that closing tag's length.
	 */
	private static String array(String body) {
		return body.substring(body.indexOf("<array>"), body.lastIndexOf("</array>") + 8);
	}

	// hands the upload back as it is
	public static class Decrypter extends AbstractUploadDecrypter {
		public File decrypt(File uploadFile, HashMap params, HttpServletRequest request) {
			return uploadFile;
		}
	}

	// runs the body with the test home's settings changed from one text to another, then puts them back
	private static <T> T withSettings(String from, String to, Callable<T> body) throws Exception {
		// Files.write replaces the whole file. reInitializer makes the running config reload it,
		// and the finally block restores the original text and reloads again, even when the body
		// throws.
		Path config = new File(System.getProperty("RENVANIX_HOME"), "config/renvanix.xml").toPath();
		String settings = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		try {
			Files.write(config, settings.replace(from, to).getBytes(StandardCharsets.UTF_8));
			RenvaNixConfig.getInstance().reInitializer();
			return body.call();
		} finally {
			Files.write(config, settings.getBytes(StandardCharsets.UTF_8));
			RenvaNixConfig.getInstance().reInitializer();
		}
	}

	/**
	 * This element is spliced in before maxRowCount. It makes uploads pass through Decrypter, with
	 * temporary files in the given folder.
	 */
	private static final String DECRYPT = "<decrypt value=\"" + Decrypter.class.getName() + "\" tempDir=\"target/test-home/temp/decrypt\"/>";

	/**
	 * header true skips row 0, and startColumnIndex 1 drops the text column. Index 1 gives 1.5 and
	 * 2020-01-01, the empty index 2 gives blanks, and index 3 (record 2) gives 3 and 2020-01-02.
	 * The third grid column has no source column and stays "".
	 */
	@Test
	public void poiHandsTheRowsToTheCallback() throws Exception {
		String body = upload("excelToGrid2.wq", "a.xlsx", workbook(new XSSFWorkbook(), 1, 2),
				"gridStyle", STYLE, "callbackMethod", "cb", "header", "true", "startColumnIndex", "1");
		assertEquals("<script>window.onload = doInit;function doInit() {parent.cb('<array><![CDATA[["
				+ "[\"1.5\",\"2020-01-01\",\"\"],[\"\",\"\",\"\"],[\"3\",\"2020-01-02\",\"\"]"
				+ "]]]></array>'); }</script>", body);
	}

	@Test
	public void saxGivesTheArrayPoiGives() throws Exception {
		byte[] xlsx = workbook(new XSSFWorkbook(), 1, 3);
		String poi = upload("excelToGrid2.wq", "a.xlsx", xlsx, "gridStyle", STYLE, "header", "true");
		String sax = upload("excelToGrid2.wq", "a.xlsx", xlsx, "gridStyle", STYLE, "header", "true", "loadingMode", "sax");
		assertTrue(poi, poi.contains("[\"s0 it\\'s \\\\\"\\\\u003cb\\\\u003e\\\\\"\\\\n\",\"1.5\",\"2020-01-01\"]"));
		assertTrue(sax, sax.startsWith("<script>parent.returnData('<array>"));
		assertTrue(sax, sax.endsWith("</array>')</script>\n<script>parent.windowClose();</script>"));
		assertEquals(array(poi), array(sax));
	}

	/**
	 * startRowIndex 2 starts at the empty index 2, so the first row is blank. Next comes index 3,
	 * which holds record 3. The POI page of excelToGrid.wq and the SAX page of excelToGrid2.wq
	 * must be identical.
	 */
	@Test
	public void xlsReadsAlikeThroughPoiAndEvent() throws Exception {
		byte[] xls = workbook(new HSSFWorkbook(), 1, 3);
		String poi = upload("excelToGrid.wq", "a.xls", xls, "gridStyle", STYLE, "startRowIndex", "2");
		String event = upload("excelToGrid2.wq", "a.xls", xls, "gridStyle", STYLE, "startRowIndex", "2", "loadingMode", "SAX");
		assertTrue(poi, poi.contains("<array><![CDATA[[[\"\",\"\",\"\"],[\"s0 it"));
		assertEquals(poi, event);
	}

	/**
	 * The sheets element asks for sheet 1 before sheet 0, and the arrays follow that order inside
	 * one data element. The one-cell style keeps only the first column.
	 */
	@Test
	public void multiSheetGivesOneArrayPerSheet() throws Exception {
		String sheet = "<sheet><callbackMethod>cb</callbackMethod><sheetNo>%d</sheetNo><style>"
				+ "<gridStyle><body><row><cell/></row></body></gridStyle></style></sheet>";
		String body = upload("excelToGrid2.wq", "a.xlsx", workbook(new XSSFWorkbook(), 2, 1),
				"multi", "true", "gridStyle", "<sheets>" + String.format(sheet, 1) + String.format(sheet, 0) + "</sheets>");
		assertTrue(body, body.contains("parent.cb('<data><array><![CDATA[[[\"head\"],[\"s1 it"));
		assertTrue(body, body.contains("]]]></array><array><![CDATA[[[\"head\"],[\"s0 it"));
		assertTrue(body, body.endsWith("]]]></array></data>'); }</script>"));
	}

	/**
	 * 100001 bytes answer 102 with the size in fileSizeList. The 100-row workbook answers 201 as
	 * uploaded, but gives an array when read with header and startRowIndex 1. sheetNo 1 of a
	 * one-sheet book answers 208.
	 */
	@Test
	public void limitsAndMissingSheetAnswerWithTheirCode() throws Exception {
		String tooLarge = upload("excelToGrid2.wq", "a.xlsx", new byte[100001], "callbackMethod", "cb");
		assertTrue(tooLarge, tooLarge.startsWith("<script>window.onload = doInit;function doInit() {parent.cb(\"<Exception><fileSizeList>100001</fileSizeList>"));
		assertTrue(tooLarge, tooLarge.contains("<deniedCodeList>102</deniedCodeList>"));
		byte[] xlsx = workbook(new XSSFWorkbook(), 1, 100);
		assertTrue(upload("excelToGrid2.wq", "a.xlsx", xlsx, "gridStyle", STYLE).contains("<deniedCodeList>201</deniedCodeList>"));
		assertTrue(upload("excelToGrid2.wq", "a.xlsx", xlsx, "gridStyle", STYLE, "header", "true", "startRowIndex", "1").contains("<array>"));
		assertTrue(upload("excelToGrid2.wq", "a.xlsx", xlsx, "gridStyle", STYLE, "sheetNo", "1").contains("<deniedCodeList>208</deniedCodeList>"));
		// SAX reads .xlsx and .xls only, whatever the content
		assertTrue(upload("excelToGrid2.wq", "book", xlsx, "gridStyle", STYLE, "loadingMode", "SAX").contains("<deniedCodeList>206</deniedCodeList>"));
	}

	/**
	 * 48 uploads run on 12 threads. Even i go to the Excel reader and odd i to the CSV reader, and
	 * i%4 < 2 picks the three-column style. Each answer must name its own callback cbi with its
	 * own first row. For example, i = 2 is Excel with one column, so it expects parent.cb2 with
	 * ["head"]; i = 1 is CSV with three columns, so it expects "a","b","c".
	 */
	@Test
	public void oldNameUploadsAtOnceEachGetTheirOwnAnswer() throws Exception {
		byte[] xlsx = workbook(new XSSFWorkbook(), 1, 1);
		byte[] csv = "a,b,c\n".getBytes("UTF-8");
		ExecutorService pool = Executors.newFixedThreadPool(12);
		List<Future<String>> answers = new ArrayList<Future<String>>();
		for (int i = 0; i < 48; i++) {
			// alternately Excel and CSV, two callbacks a style, three grid columns or one
			String[] fields = { "gridStyle", i % 4 < 2 ? STYLE : "<gridStyle><body><row><cell/></row></body></gridStyle>", "callbackMethod", "cb" + i };
			boolean excel = i % 2 == 0;
			// excel and fields are fresh per iteration, so each task captures its own values.
			answers.add(pool.submit(() -> excel ? upload("excelToGrid.wq", "a.xlsx", xlsx, fields) : upload("csvToXML.wq", "a.csv", csv, fields)));
		}
		for (int i = 0; i < 48; i++) {
			String row = i % 2 == 0 ? "\"head\",\"\",\"\"" : "\"a\",\"b\",\"c\"";
			String expected = "parent.cb" + i + "('<array><![CDATA[[[" + (i % 4 < 2 ? row : row.substring(0, row.indexOf(','))) + "]";
			assertTrue(answers.get(i).get(), answers.get(i).get().contains(expected));
		}
		pool.shutdown();
	}

	/**
	 * With the decrypter configured, a file name that carries a folder (.data/a.xlsx) must read
	 * exactly like the plain name.
	 */
	@Test
	public void saxReadsAnUploadSentWithItsFolder() throws Exception {
		byte[] xlsx = workbook(new XSSFWorkbook(), 1, 2);
		String[] plain = withSettings("<maxRowCount", DECRYPT + "<maxRowCount", () -> new String[] {
				upload("excelToGrid2.wq", "a.xlsx", xlsx, "gridStyle", STYLE, "loadingMode", "SAX"),
				upload("excelToGrid2.wq", ".data/a.xlsx", xlsx, "gridStyle", STYLE, "loadingMode", "SAX") });
		assertTrue(plain[0], plain[0].contains("<array>"));
		assertEquals(plain[0], plain[1]);
	}

	@Test
	public void saxLetsGoOfTheDecryptedFile() throws Exception {
		byte[] xlsx = workbook(new XSSFWorkbook(), 1, 2);
		// Compared in canonical form, because the link targets read below are absolute paths.
		String dir = new File("target/test-home/temp/decrypt").getCanonicalPath();
		withSettings("<maxRowCount", DECRYPT + "<maxRowCount", () -> upload("excelToGrid2.wq", "a.xlsx", xlsx, "gridStyle", STYLE, "loadingMode", "SAX"));
		// no file of this process is still open in the decrypt folder
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				String target = Files.readSymbolicLink(fd.toPath()).toString();
				assertTrue(target, !target.startsWith(dir));
			} catch (NoSuchFileException closedMeanwhile) {
			}
		}
	}

	/**
	 * XLS bytes under an .xlsx name in SAX mode must give the same page as POI reading them as
	 * a.xls.
	 */
	@Test
	public void saxFallsBackToPoiForAnXlsNamedXlsx() throws Exception {
		byte[] xls = workbook(new HSSFWorkbook(), 1, 2);
		String poi = upload("excelToGrid2.wq", "a.xls", xls, "gridStyle", STYLE);
		assertTrue(poi, poi.contains("<array>"));
		assertEquals(poi, upload("excelToGrid2.wq", "a.xlsx", xls, "gridStyle", STYLE, "loadingMode", "SAX"));
	}

	/**
	 * Half of a 100-row workbook is not a valid file. With the clean step enabled and given size
	 * 1000, the upload answers code 210 in an Exception handed to the callback.
	 */
	@Test
	public void aFailedCleanStepAnswersWithItsCode() throws Exception {
		byte[] xlsx = workbook(new XSSFWorkbook(), 1, 100);
		byte[] damaged = Arrays.copyOf(xlsx, xlsx.length / 2);
		String body = withSettings("<clean enable=\"true\"", "<clean size=\"1000\" enable=\"true\"",
				() -> upload("excelToGrid2.wq", "a.xlsx", damaged, "gridStyle", STYLE, "callbackMethod", "cb"));
		assertTrue(body, body.startsWith("<script>window.onload = doInit;function doInit() {parent.cb(\"<Exception>"));
		assertTrue(body, body.contains("<deniedCodeList>210</deniedCodeList>"));
	}

	/**
	 * multi without a sheets gridStyle must still answer with an Exception.
	 */
	@Test
	public void multiWithoutSheetsAnswersWithAnError() throws Exception {
		String body = upload("excelToGrid2.wq", "a.xlsx", workbook(new XSSFWorkbook(), 1, 1), "multi", "true");
		assertTrue(body, body.contains("<Exception>"));
	}
}
