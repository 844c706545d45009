/*
 * Tests the grid-to-Excel writer through GridToExcelTest.excel, which turns an excel XML into a
 * Workbook, and GridToExcelTest.post, which returns the raw response. The grids cover subtotal and
 * footer arithmetic, group-by rows and styles, CSS-like cell styles and borders, removed header
 * rows and columns, sheets that overflow and CORS answers. Most tests reuse TWO_COLUMNS or
 * GridToExcelTest.GROUPS and read values back by row and cell index.
 */
package renvanix.http.controller.grid.excel.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static renvanix.http.controller.grid.excel.write.GridToExcelTest.excel;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.junit.Test;

import renvanix.TestServer.Response;

public class ExcelDocumentSlipTest {

	/**
	 * Two header cells of width 3000, and a body where amt is numeric.
	 */
	private static final String TWO_COLUMNS = "<header><cell x='0' value='Name' width='3000'/><cell x='1' value='Amount' width='3000'/></header>"
			+ "<body><cell x='0' id='name'/><cell x='1' id='amt' dataType='number'/></body>";

	/**
	 * Row 4 follows the header and the three records. Compared as text, "1.5" would beat "12", so
	 * the expected 12 and -3 show a numeric comparison.
	 */
	@Test
	public void subtotalMaxAndMinCompareNumbers() throws Exception {
		Sheet sheet = excel("<excel><grid>" + TWO_COLUMNS
				+ "<subTotal targetColumnID='name'><cell x='0' dataType='number' expression='max(\"amt\")'/>"
				+ "<cell x='1' dataType='number' expression='min(\"amt\")'/></subTotal>"
				+ "<data><v>A</v><v>1.5</v><v>A</v><v>12</v><v>A</v><v>-3</v></data></grid></excel>").getSheetAt(0);
		assertEquals(12, sheet.getRow(4).getCell(0).getNumericCellValue(), 0);
		assertEquals(-3, sheet.getRow(4).getCell(1).getNumericCellValue(), 0);
	}

	/**
	 * dept is "A" for both records, but region changes, so the inner dept subtotal also closes at
	 * each region change. Sheet A computes each subtotal from its one record. Sheet B takes the
	 * subtotalData values d, r, d, r with amounts 1 to 4 in place of the sums.
	 */
	@Test
	public void innerSubtotalsCloseWithOuterOnes() throws Exception {
		String grid = "<header><cell x='0' value='Region'/><cell x='1' value='Dept'/><cell x='2' value='Amount'/></header>"
				+ "<body><cell x='0' id='region'/><cell x='1' id='dept'/><cell x='2' id='amt' dataType='number'/></body>"
				+ "<subTotal targetColumnID='dept'><cell x='0' value='dept'/><cell x='1'/><cell x='2' dataType='number' expression='sum(\"amt\")'/>"
				+ "</subTotal><subTotal targetColumnID='region'><cell x='0' value='region'/><cell x='1'/>"
				+ "<cell x='2' dataType='number' expression='sum(\"amt\")'/></subTotal><data><v>E</v><v>A</v><v>10</v><v>W</v><v>A</v><v>20</v></data>";
		Workbook workbook = excel("<excel><grid sheetName='A'>" + grid + "</grid><grid sheetName='B' useSubTotalData='true'>" + grid
				+ "<subtotalData><v>d</v><v/><v>1</v><v>r</v><v/><v>2</v><v>d</v><v/><v>3</v><v>r</v><v/><v>4</v></subtotalData></grid></excel>");
		String computed = "", given = "";
		// Rows 1 to 6 are two records, each followed by a dept row and a region row.
		for (int r = 1; r <= 6; r++) {
			computed += workbook.getSheet("A").getRow(r).getCell(0) + " " + workbook.getSheet("A").getRow(r).getCell(2) + ",";
			given += workbook.getSheet("B").getRow(r).getCell(0) + " " + workbook.getSheet("B").getRow(r).getCell(2) + ",";
		}
		assertEquals("E 10.0,dept 10.0,region 10.0,W 20.0,dept 20.0,region 20.0,", computed);
		assertEquals("E 10.0,d 1.0,r 2.0,W 20.0,d 3.0,r 4.0,", given);
	}

	@Test
	public void autoFilterAndAutoSizeFollowTheGridColumns() throws Exception {
		// startColIndex 1 leaves column A empty, puts the row numbers in B and the grid in C and
		// D. The filter therefore spans header row 1 to data row 2. Column A keeps POI's default
		// width of 2048 (8 characters), and autoSize moves D off 3000.
		XSSFSheet sheet = (XSSFSheet) excel("<excel><grid startColIndex='1' rowNumVisible='true' headerAutoFilter='true' autoSizeColumn='true'>"
				+ TWO_COLUMNS + "<data><v>Kim</v><v>1200</v></data></grid></excel>").getSheetAt(0);
		// A: before the grid, B: row numbers, C and D: the columns
		assertEquals("C1:D2", sheet.getCTWorksheet().getAutoFilter().getRef());
		assertEquals(2048, sheet.getColumnWidth(0));
		assertTrue(sheet.getColumnWidth(3) != 3000);
	}

	@Test
	public void groupByStylesKeepAlignmentAndFont() throws Exception {
		// Row 5 is a group footer in an .xls workbook. Its cell must keep right and centred
		// alignment and the General format (0), and take Arial 14 bold from the grid's group-by
		// font and its DEPTH0 style.
		Workbook workbook = excel("<excel fileName='groups.xls'>" + GridToExcelTest.GROUPS + "</excel>");
		Row groupFooter = workbook.getSheetAt(0).getRow(5);
		CellStyle style = groupFooter.getCell(2).getCellStyle();
		assertEquals(CellStyle.ALIGN_RIGHT, style.getAlignment());
		assertEquals(CellStyle.VERTICAL_CENTER, style.getVerticalAlignment());
		assertEquals(0, style.getDataFormat());
		Font font = workbook.getFontAt(style.getFontIndex());
		assertEquals("Arial", font.getFontName());
		assertEquals(14, font.getFontHeightInPoints());
		assertEquals(Font.BOLDWEIGHT_BOLD, font.getBoldweight());
	}

	@Test
	public void groupByWithoutDepthStyle() throws Exception {
		// With the DEPTH0 style and the group-by font removed, group rows still appear. "▼ A" is
		// in row 1, "Kim" in row 3 and Total in row 10.
		Sheet sheet = excel("<excel>" + GridToExcelTest.GROUPS.replace("<excelStyle key='DEPTH0' value='font-weight:bold;'/>", "")
				.replace(" groupbyFontName='Arial' groupbyFontSize='14'", "") + "</excel>").getSheetAt(0);
		assertEquals("▼ A", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("Kim", sheet.getRow(3).getCell(1).getStringCellValue());
		assertEquals("Total", sheet.getRow(10).getCell(0).getStringCellValue());
	}

	@Test
	public void calculatedFooterAboveTheBody() throws Exception {
		// footerTop puts the footer in row 1, above the records. The empty amount of Lee counts as
		// 0 in the average, (5 + 0) / 2 = 2.5, and the sum is 5. The empty cell itself is written
		// as "".
		Sheet sheet = excel("<excel><grid footerTop='true' calcFooter='true'>" + TWO_COLUMNS
				+ "<footer><cell x='0' dataType='number' expression='avg(\"amt\")'/><cell x='1' dataType='number' expression='sum(\"amt\")'/>"
				+ "</footer><data><v>Kim</v><v>5</v><v>Lee</v><v></v></data></grid></excel>").getSheetAt(0);
		assertEquals(2.5, sheet.getRow(1).getCell(0).getNumericCellValue(), 0);
		assertEquals(5, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
		assertEquals("Kim", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals("", sheet.getRow(3).getCell(1).getStringCellValue());
	}

	@Test
	public void rgbColoursInSemicolonStyles() throws Exception {
		// rgb() with or without spaces gives ARGB FFFF0000 for the fill and FF0000FF for the font.
		// font-size 20px becomes 20 points.
		Workbook workbook = excel("<excel><grid useStyle='true'><header>"
				+ "<cell x='0' value='Name' style='background-color:rgb(255, 0, 0);font-family:Courier New;color:rgb(0,0,255);font-size:20px'/>"
				+ "</header><body><cell x='0'/></body><data><v>Kim</v></data></grid></excel>");
		XSSFCellStyle style = (XSSFCellStyle) workbook.getSheetAt(0).getRow(0).getCell(0).getCellStyle();
		assertEquals("FFFF0000", style.getFillForegroundXSSFColor().getARGBHex());
		assertEquals("Courier New", style.getFont().getFontName());
		assertEquals(20, style.getFont().getFontHeightInPoints());
		assertEquals("FF0000FF", style.getFont().getXSSFColor().getARGBHex());
	}

	@Test
	public void styleAndGroupColoursAreFilled() throws Exception {
		// The header cell's own background-color and the groupbyColor value for the group row both
		// become solid fills.
		Sheet sheet = excel("<excel>" + GridToExcelTest.GROUPS.replace("<grid ", "<grid useStyle='true' ")
				.replace("value='Dept'", "value='Dept' style='background-color:#0000ff;'")
				.replace("<data>", "<groupbyColor><v>#ffcc00</v></groupbyColor><data>") + "</excel>").getSheetAt(0);
		XSSFCellStyle header = (XSSFCellStyle) sheet.getRow(0).getCell(0).getCellStyle();
		XSSFCellStyle group = (XSSFCellStyle) sheet.getRow(1).getCell(1).getCellStyle();
		assertEquals(CellStyle.SOLID_FOREGROUND, header.getFillPattern());
		assertEquals("FF0000FF", header.getFillForegroundXSSFColor().getARGBHex());
		assertEquals(CellStyle.SOLID_FOREGROUND, group.getFillPattern());
		assertEquals("FFFFCC00", group.getFillForegroundXSSFColor().getARGBHex());
	}

	@Test
	public void borderRightZeroRemovesTheLineToTheRightNeighbourOnly() throws Exception {
		// border-right:0 removes a cell's right line and the left line of its right neighbour.
		// COL0 therefore keeps only its thin left border, and COL1 loses both lines.
		Sheet sheet = excel("<excel><grid useStyle='true'>" + TWO_COLUMNS + "<excelStyle key='COL0' value='border-right:0,color:red'/>"
				+ "<excelStyle key='COL1' value='border-right:0,color:red'/><data><v>Kim</v><v>1</v><v>Lee</v><v>2</v><v>Park</v><v>3</v>"
				+ "</data></grid></excel>").getSheetAt(0);
		for (int r = 1; r <= 3; r++) {
			CellStyle left = sheet.getRow(r).getCell(0).getCellStyle(), right = sheet.getRow(r).getCell(1).getCellStyle();
			assertEquals(CellStyle.BORDER_THIN, left.getBorderLeft());
			assertEquals(CellStyle.BORDER_NONE, left.getBorderRight());
			assertEquals(CellStyle.BORDER_NONE, right.getBorderLeft());
			assertEquals(CellStyle.BORDER_NONE, right.getBorderRight());
		}
	}

	@Test
	public void borderLeftZeroRemovesTheLineToTheLeftNeighbourOnly() throws Exception {
		// In both sheets, with and without a colour after the comma, border-left:0 on COL1 clears
		// the right line of COL0 and COL1's own left line. COL2 keeps both of its lines, so the
		// borders read "0 0 1 1" (NONE is 0, THIN is 1).
		String grid = "<header><cell x='0' value='A'/><cell x='1' value='B'/><cell x='2' value='C'/></header>"
				+ "<body><cell x='0' id='a'/><cell x='1' id='b'/><cell x='2' id='c'/></body>";
		String data = "<data><v>a1</v><v>b1</v><v>c1</v><v>a2</v><v>b2</v><v>c2</v></data>";
		Workbook workbook = excel("<excel><grid sheetName='Last' useStyle='true'>" + grid + "<excelStyle key='COL1' value='border-left:0'/>"
				+ data + "</grid><grid sheetName='First' useStyle='true'>" + grid
				+ "<excelStyle key='COL1' value='border-left:0,color:red'/>" + data + "</grid></excel>");
		for (Sheet sheet : workbook) {
			for (int r = 1; r <= 2; r++) {
				Row row = sheet.getRow(r);
				String borders = row.getCell(0).getCellStyle().getBorderRight() + " " + row.getCell(1).getCellStyle().getBorderLeft() + " "
						+ row.getCell(2).getCellStyle().getBorderLeft() + " " + row.getCell(2).getCellStyle().getBorderRight();
				assertEquals(sheet.getSheetName(), "0 0 1 1", borders);
			}
		}
	}

	@Test
	public void removedHeaderRowsAreLeftOutOfTheRowNumberHeader() throws Exception {
		// The string opens inside a grid start tag and closes it itself. Name spans two header
		// rows, and Sales spans Q1 and Q2.
		String grid = "rowNumVisible='true' rowNumHeaderValue='No'><header><cell x='0' y='0' rowSpan='2' value='Name'/>"
				+ "<cell x='1' y='0' colSpan='2' value='Sales'/><cell x='1' y='1' value='Q1'/><cell x='2' y='1' value='Q2'/></header>"
				+ "<body><cell x='0' id='name'/><cell x='1' id='q1' dataType='number'/><cell x='2' id='q2' dataType='number'/></body>"
				+ "<data><v>Kim</v><v>10</v><v>20</v><v>Lee</v><v>30</v><v>40</v></data></grid>";
		// Removed drops header row 0, so the records start at row 1 and the row number there is 1.
		// None of its merged regions reach column 0. Kept, with startColIndex 1, merges the "No"
		// header over both header rows as B1:B2.
		Workbook workbook = excel("<excel><grid sheetName='Removed' removeHeaderRows='0' " + grid + "<grid sheetName='Kept' startColIndex='1' "
				+ grid + "</excel>");
		Sheet removed = workbook.getSheet("Removed");
		assertEquals(1, removed.getRow(1).getCell(0).getNumericCellValue(), 0);
		for (int m = 0; m < removed.getNumMergedRegions(); m++) {
			assertTrue(removed.getMergedRegion(m).formatAsString(), removed.getMergedRegion(m).getFirstColumn() > 0);
		}
		assertEquals("B1:B2", workbook.getSheet("Kept").getMergedRegion(0).formatAsString());
	}

	@Test
	public void removedColumnsAreEmptyInSubtotalRows() throws Exception {
		// removeColumns names column 1. Data rows still show the names, but subtotal rows leave
		// that cell empty instead of "-", hence the two spaces in "Sub  3.0". The sums are 1+2 = 3
		// for A and 4 for B.
		Sheet sheet = excel("<excel><grid removeColumns='1'><header><cell x='0' value='Dept'/><cell x='1' value='Name'/><cell x='2' value='Amt'/>"
				+ "</header><body><cell x='0' id='dept'/><cell x='1' id='name'/><cell x='2' id='amt' dataType='number'/></body>"
				+ "<subTotal targetColumnID='dept'><cell x='0' value='Sub'/><cell x='1' value='-'/>"
				+ "<cell x='2' dataType='number' expression='sum(\"amt\")'/></subTotal>"
				+ "<data><v>A</v><v>Kim</v><v>1</v><v>A</v><v>Lee</v><v>2</v><v>B</v><v>Park</v><v>4</v></data></grid></excel>").getSheetAt(0);
		String rows = "";
		for (int r = 1; r <= 5; r++) {
			rows += sheet.getRow(r).getCell(0) + " " + sheet.getRow(r).getCell(1) + " " + sheet.getRow(r).getCell(2) + ",";
		}
		assertEquals("A Kim 1.0,A Lee 2.0,Sub  3.0,B Park 4.0,Sub  4.0,", rows);
	}

	@Test
	public void etcCellWithoutSpans() throws Exception {
		// startRowIndex 1 moves the grid down a row, so the etc text fills row 0. Without rowSpan
		// or colSpan, no merged region is made.
		Sheet sheet = excel("<excel><grid startRowIndex='1'>" + TWO_COLUMNS
				+ "<etc rowIndex='0' colIndex='0' text='Title'/><data><v>Kim</v><v>1200</v></data></grid></excel>").getSheetAt(0);
		assertEquals("Title", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals(0, sheet.getNumMergedRegions());
	}

	@Test
	public void rowsPastTheSheetLimitGoToNumberedSheets() throws Exception {
		// With one million rows a sheet, the header at row 1999999 lands in row 999999 of Big_1,
		// and the record goes to row 0 of Big_2.
		Workbook workbook = excel("<excel><grid sheetName='Big' startRowIndex='1999999'>" + TWO_COLUMNS
				+ "<data><v>Kim</v><v>1200</v></data></grid></excel>");
		assertEquals("Name", workbook.getSheet("Big_1").getRow(999999).getCell(0).getStringCellValue());
		assertEquals("Kim", workbook.getSheet("Big_2").getRow(0).getCell(0).getStringCellValue());
	}

	@Test
	public void eachGridStartsAfresh() throws Exception {
		String footer = "<footer><cell x='0' value='Total'/><cell x='1' dataType='number' expression='sum(\"amt\")'/></footer>";
		// Sheet B must not inherit A's row numbers or colours. Its footer in row 3 sums 10+20 =
		// 30, and its cells are unfilled.
		Workbook workbook = excel("<excel><grid sheetName='A' rowNumVisible='true' calcFooter='true' headerColor='#ff0000' bodyColor='#ffff00'>"
				+ TWO_COLUMNS + footer
				+ "<data><v>Kim</v><v>1</v><v>Lee</v><v>2</v></data></grid><grid sheetName='B' calcFooter='true'>" + TWO_COLUMNS
				+ footer + "<data><v>Park</v><v>10</v><v>Choi</v><v>20</v></data></grid>" + GridToExcelTest.GROUPS + "<grid>" + TWO_COLUMNS
				+ "<data><v>Kim</v><v>1</v></data></grid></excel>");
		Sheet second = workbook.getSheet("B");
		assertEquals("Park", second.getRow(1).getCell(0).getStringCellValue());
		assertEquals(30, second.getRow(3).getCell(1).getNumericCellValue(), 0);
		assertEquals(CellStyle.NO_FILL, second.getRow(0).getCell(0).getCellStyle().getFillPattern());
		assertEquals(CellStyle.NO_FILL, second.getRow(1).getCell(1).getCellStyle().getFillPattern());
		// below the group-by grid's eleven rows (two per group header)
		assertEquals("Total", workbook.getSheet("Sheet1").getRow(10).getCell(0).getStringCellValue());
		assertEquals("Name", workbook.getSheet("Sheet1").getRow(11).getCell(0).getStringCellValue());
	}

	@Test
	public void exportAnswersCorsOnlyToListedOrigins() throws Exception {
		// The unlisted origin still gets the file (200) but no CORS header. The listed origin gets
		// Allow-Origin and Allow-Credentials.
		String xml = "<excel MSAName='svc'><grid>" + TWO_COLUMNS + "<data><v>Kim</v><v>1</v></data></grid></excel>";
		Response foreign = GridToExcelTest.post("xmlToExcel2.wq", xml, "Origin", "https://other.example");
		assertEquals(200, foreign.status);
		assertNull(foreign.header("Access-Control-Allow-Origin"));
		Response listed = GridToExcelTest.post("xmlToExcel2.wq", xml, "Origin", "https://app.example");
		assertEquals("https://app.example", listed.header("Access-Control-Allow-Origin"));
		assertEquals("true", listed.header("Access-Control-Allow-Credentials"));
	}

	@Test
	public void emptyBigDecimalSubtotalCellsAreBlank() throws Exception {
		// A bigDecimal subtotal cell without an expression, whether computed in sheet A or given
		// as an empty value in sheet B, is written as "" in row 3, after the two records.
		String grid = TWO_COLUMNS + "<subTotal targetColumnID='name'><cell x='0' value='Sub'/>"
				+ "<cell x='1' dataType='bigDecimal' displayFormat='#,##0'/></subTotal><data><v>A</v><v>1</v><v>A</v><v>2</v></data>";
		Workbook workbook = excel("<excel><grid sheetName='A'>" + grid + "</grid><grid sheetName='B' useSubTotalData='true'>" + grid
				+ "<subtotalData><v>Sub</v><v/></subtotalData></grid></excel>");
		for (Sheet sheet : workbook) {
			assertEquals("Sub", sheet.getRow(3).getCell(0).getStringCellValue());
			assertEquals("", sheet.getRow(3).getCell(1).getStringCellValue());
		}
	}

	@Test
	public void subtotalFunctionsAndAverages() throws Exception {
		// The average of 1, 1 and 2 must stay unrounded at 4/3 with a subTotalScale of -1. The min
		// of summary in the subtotal row 4 is 1, and the max in the footer row 5 is 2.
		Sheet sheet = excel("<excel><grid subTotalScale='-1' calcFooter='true'><header><cell x='0' value='Name'/><cell x='1' value='Amount'/>"
				+ "<cell x='2' value='Summary'/></header><body><cell x='0' id='name'/><cell x='1' id='amt' dataType='number'/>"
				+ "<cell x='2' id='summary' dataType='number'/></body><subTotal targetColumnID='name'><cell x='0' value='Sub'/>"
				+ "<cell x='1' dataType='number' expression='avg(\"amt\")'/><cell x='2' dataType='number' expression='min(\"summary\")'/>"
				+ "</subTotal><footer><cell x='0' value='Total'/><cell x='1'/><cell x='2' dataType='number' expression='max(\"summary\")'/></footer>"
				+ "<data><v>A</v><v>1</v><v>1</v><v>A</v><v>1</v><v>1</v><v>A</v><v>2</v><v>2</v></data></grid></excel>").getSheetAt(0);
		assertEquals(4.0 / 3, sheet.getRow(4).getCell(1).getNumericCellValue(), 1e-9);
		assertEquals(1, sheet.getRow(4).getCell(2).getNumericCellValue(), 0);
		assertEquals(2, sheet.getRow(5).getCell(2).getNumericCellValue(), 0);
	}

	@Test
	public void subtotalAndFooterStylesKeepEachCellsType() throws Exception {
		// With useDataFormat, text cells get "@" and number cells "0_ ", both in the subtotal row
		// 2 and in the footer row 3.
		Sheet sheet = excel("<excel><grid useStyle='true' useDataFormat='true' calcFooter='true'>" + TWO_COLUMNS
				+ "<subTotal targetColumnID='name'><cell x='0' dataType='text' value='Sub'/>"
				+ "<cell x='1' dataType='number' expression='sum(\"amt\")'/></subTotal><footer><cell x='0' dataType='text' value='Total'/>"
				+ "<cell x='1' dataType='number' expression='sum(\"amt\")'/></footer><data><v>A</v><v>1</v></data></grid></excel>").getSheetAt(0);
		for (int row = 2; row <= 3; row++) {
			assertEquals("@", sheet.getRow(row).getCell(0).getCellStyle().getDataFormatString());
			assertEquals("0_ ", sheet.getRow(row).getCell(1).getCellStyle().getDataFormatString());
		}
	}

	@Test
	public void calculatedFooterWithoutRecords() throws Exception {
		// With no records, the footer row 1 sits right under the header, and both avg and sum come
		// out 0.
		Sheet sheet = excel("<excel><grid calcFooter='true'>" + TWO_COLUMNS + "<footer><cell x='0' dataType='number' expression='avg(\"amt\")'/>"
				+ "<cell x='1' dataType='number' expression='sum(\"amt\")'/></footer><data></data></grid></excel>").getSheetAt(0);
		assertEquals(0, sheet.getRow(1).getCell(0).getNumericCellValue(), 0);
		assertEquals(0, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
	}

	@Test
	public void groupByFooterBelowARemovedRowAndGroupByErrors() throws Exception {
		// The footer is widened to three rows, and the grid gets removeHeaderRows 1. Total ends in
		// row 11, and the colSpan 2 on the footer's third row is the last merge, A12:B12. An extra
		// 0B status value before 0F answers code D402.
		Sheet sheet = excel("<excel>" + GridToExcelTest.GROUPS.replace("<grid ", "<grid removeHeaderRows='1' ").replace(
				"<footer><cell x='0'/><cell x='1'/><cell x='2' dataType='number'/></footer>",
				"<footer><cell x='0'/><cell x='1'/><cell x='2'/><cell x='0' y='1'/><cell x='1' y='1'/><cell x='2' y='1'/>"
						+ "<cell x='0' y='2' colSpan='2'/><cell x='2' y='2' dataType='number'/></footer>") + "</excel>").getSheetAt(0);
		assertEquals("Total", sheet.getRow(11).getCell(0).getStringCellValue());
		assertEquals("A12:B12", sheet.getMergedRegion(sheet.getNumMergedRegions() - 1).formatAsString());
		Response failed = GridToExcelTest.post("xmlToExcel2.wq", "<excel>" + GridToExcelTest.GROUPS.replace("<v>0F</v></groupByStatusValue>",
				"<v>0B</v><v>0F</v></groupByStatusValue>") + "</excel>");
		assertTrue(failed.text().contains("<deniedCodeList>D402</deniedCodeList>"));
	}

	@Test
	public void mergedColumnComparesValuesAlike() throws Exception {
		// With trim, "A " and "A " compare equal, so the two name cells merge into the single
		// region A2:A3.
		Sheet sheet = excel("<excel><grid colMerge='true' trim='true'>" + TWO_COLUMNS.replace("id='name'", "id='name' colMerge='true'")
				+ "<data><v>A </v><v>1</v><v>A </v><v>2</v></data></grid></excel>").getSheetAt(0);
		assertEquals(1, sheet.getNumMergedRegions());
		assertEquals("A2:A3", sheet.getMergedRegion(0).formatAsString());
	}

	@Test
	public void forcedHeaderFontSizeAfterAStyleWithoutSemicolon() throws Exception {
		// The style ends without a semicolon. The forced header size of 20 must still apply, and
		// the last property, Courier New, must still be read.
		XSSFCellStyle style = (XSSFCellStyle) excel("<excel><grid useStyle='true' setFontSize='true' headerFontSize='20'><header>"
				+ "<cell x='0' value='Name' style='color:#ff0000;font-family:Courier New'/></header><body><cell x='0'/></body><data><v>Kim</v></data></grid></excel>")
				.getSheetAt(0).getRow(0).getCell(0).getCellStyle();
		assertEquals(20, style.getFont().getFontHeightInPoints());
		assertEquals("Courier New", style.getFont().getFontName());
	}
}
