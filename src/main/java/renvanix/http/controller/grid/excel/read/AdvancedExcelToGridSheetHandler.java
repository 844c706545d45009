/*
 * SAX handler over one .xlsx worksheet. startElement and endElement track the current row and cell
 * from their r attributes, and characters gathers the text of v and t elements. Each finished row
 * at or past the first requested row goes through toRow into bos, after filler rows for any gap.
 * The constructor has already written the script opening, and getRowCount and getWriteStream are
 * read after parsing.
 */
package renvanix.http.controller.grid.excel.read;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the XML of one .xlsx sheet and writes, into its own stream, the opening of the callback
 * call and the sheet's rows as AdvancedExcelToGridPOI writes them. AdvancedExcelToGridSAX appends
 * the closing ]]]></array>')</script> and sends the stream once the limits pass.
 */
public class AdvancedExcelToGridSheetHandler extends DefaultHandler {
	private SharedStringsTable sst;
	private StylesTable styles;
	private DataFormatter formatter = new DataFormatter();
	private ByteArrayOutputStream bos = new ByteArrayOutputStream();
	private int[] columnMap;
	// the next row to write; rows missing before a row are written empty
	private int nextRow;
	/**
	 * Counts every row written, filler rows included; it also decides whether a comma goes before
	 * the next row.
	 */
	private int rowCount = 0;

	private int row = -1;
	private int col;
	private Map<Integer, String> cells;
	private String type;
	private String style;
	private boolean inValue = false;
	private StringBuilder value = new StringBuilder();

	public AdvancedExcelToGridSheetHandler(SharedStringsTable sst, StylesTable styles, int startCol, int colCount, SimpleGridRequestInfo reqInfo, GridPartInfo body, ByteArrayOutputStream os, OutputStream ots) throws IOException {
		this.sst = sst;
		this.styles = styles;
		columnMap = reqInfo.getColumnMap(startCol);
		nextRow = reqInfo.getFirstRow(true);
		String callbackMethod = reqInfo.getCallbackMethod();
		// A name holding anything but letters, digits, _, $ and . is replaced by returnData, so
		// only such characters reach the script.
		if (callbackMethod == null || !callbackMethod.matches("[\\w$.]+")) {
			callbackMethod = "returnData";
		}
		String domain = "";
		if (reqInfo.getDomain().trim().length() > 0) {
			domain = "document.domain = '" + AdvancedExcelToGrid.escapeScriptString(reqInfo.getDomain()) + "'; ";
		}
		bos.write(("<script>" + domain + "parent." + callbackMethod + "('<array><![CDATA[[").getBytes(StandardCharsets.UTF_8));
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String ref = attributes.getValue("r");
		if (localName.equals("row")) {
			// The r attribute counts from 1, so r="5" gives row 4; a row without r follows the
			// previous one.
			row = ref == null ? row + 1 : Integer.parseInt(ref) - 1;
			col = -1;
			cells = new HashMap<Integer, String>();
		} else if (localName.equals("c")) {
			// CellReference gives the column counted from 0, so "C5" gives 2; a cell without r
			// takes the column after the last one.
			col = ref == null ? col + 1 : new CellReference(ref).getCol();
			type = attributes.getValue("t");
			style = attributes.getValue("s");
			value.setLength(0);
		} else if (localName.equals("v") || localName.equals("t")) {
			// v holds a stored value and t the text of an inline string, so both feed value.
			inValue = true;
		}
	}

	public void characters(char[] ch, int start, int length) {
		if (inValue) {
			value.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("v") || localName.equals("t")) {
			inValue = false;
		} else if (localName.equals("c")) {
			cells.put(col, text());
		} else if (localName.equals("row") && row >= nextRow) {
			for (; nextRow < row; nextRow++) {
				write(null);
			}
			write(cells);
			nextRow = row + 1;
		}
	}

	private void write(Map<Integer, String> rowCells) {
		byte[] bytes = ((rowCount++ > 0 ? "," : "") + AdvancedExcelToGridPOI.toRow(columnMap, rowCells)).getBytes(StandardCharsets.UTF_8);
		bos.write(bytes, 0, bytes.length);
	}

	// the text DataFormatter gives the same cell in the user model
	private String text() {
		String v = value.toString();
		if (v.length() == 0) {
			return v;
		} else if ("s".equals(type)) {
			// The value of a shared string is its index into the table; the entry's rich text is
			// reduced to plain text.
			return new XSSFRichTextString(sst.getEntryAt(Integer.parseInt(v))).getString();
		} else if ("b".equals(type)) {
			return String.valueOf(v.equals("1"));
		} else if (type != null && !type.equals("n")) {
			return v;
		}
		// Numeric cells use their style's number format, or style 0 when s is absent, so 0.5 under
		// a 0% format gives 50%.
		XSSFCellStyle cellStyle = styles.getStyleAt(style == null ? 0 : Integer.parseInt(style));
		return formatter.formatRawCellContents(Double.parseDouble(v), cellStyle.getDataFormat(), cellStyle.getDataFormatString());
	}

	/**
	 * @return the rows written
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * @return the cells of each row
	 */
	public int getColCount() {
		return columnMap.length;
	}

	public ByteArrayOutputStream getWriteStream() {
		return bos;
	}

	public void dispose() {
		sst = null;
		styles = null;
		cells = null;
	}
}
