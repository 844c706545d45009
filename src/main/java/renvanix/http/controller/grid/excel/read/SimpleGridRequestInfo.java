package renvanix.http.controller.grid.excel.read;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import renvanix.RenvaNixConfig;
import renvanix.util.XMLUtil;

/**
 * The options of an Excel upload (of one sheet in multi mode), read from the multipart parameters
 * or from a sheet entry of the multi-sheet gridStyle. A String[] value counts by its first item.
 * Column lists are comma-separated indexes counted from 0.
 */
public class SimpleGridRequestInfo {
	private Map params;
	private String multi;
	private boolean endSheet = false;
	// the grid columns: the cells of a body row of gridStyle
	private int columnCount = 0;

	public SimpleGridRequestInfo(Map params) {
		this.params = params;
		try {
			columnCount = new GridInfos(XMLUtil.getDocument(getGridStyle())).getBodyInfo().getInfoTable()[0].length;
		} catch (Exception e) {
			// no gridStyle: no columns
		}
	}

	private String get(String key, String defaultValue) {
		Object value = params.get(key);
		if (value instanceof String[]) {
			value = ((String[]) value)[0];
		}
		return value instanceof String && ((String) value).length() > 0 ? (String) value : defaultValue;
	}

	private int getInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(get(key, "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private boolean getBoolean(String key) {
		return get(key, "").equals("true");
	}

	private static List<String> toList(String indexes) {
		return Arrays.asList(indexes.replace(" ", "").split(","));
	}

	private boolean[] getColumns(String key) {
		boolean[] columns = new boolean[columnCount];
		List<String> indexes = toList(get(key, ""));
		for (int c = 0; c < columnCount; c++) {
			columns[c] = indexes.contains(String.valueOf(c));
		}
		return columns;
	}

	/**
	 * For each cell of an output row, the Excel column it reads, or -1 for an empty cell.
	 * A hidden grid column (hiddenColumns) is not in the file unless hidden=true; it gives an empty
	 * cell with fillHidden=true, else no cell. A removed one (removeColumns) is not in the file and
	 * gives an empty cell. An expression column (expressionColumns) takes its Excel column but gives
	 * an empty cell, as the grid computes it. Excel columns in insertColumns have no grid column and
	 * are passed over; those past endColumnIndex read as empty.
	 */
	public int[] getColumnMap(int startCol) {
		boolean[] hidden = getHiddenColumns();
		boolean[] expression = getExpressionColumns();
		List<String> removed = toList(getRemoveColumns());
		List<String> inserted = toList(getInsertColumns());
		int[] map = new int[columnCount];
		int n = 0;
		int col = startCol;
		for (int c = 0; c < columnCount; c++) {
			if (hidden[c] && !getHidden()) {
				if (getFillHidden()) {
					map[n++] = -1;
				}
			} else if (removed.contains(String.valueOf(c))) {
				map[n++] = -1;
			} else {
				while (inserted.contains(String.valueOf(col))) {
					col++;
				}
				map[n++] = expression[c] || (getGridEndCol() >= 0 && col > getGridEndCol()) ? -1 : col;
				col++;
			}
		}
		return Arrays.copyOf(map, n);
	}

	/**
	 * The first Excel row read: the header rows, then startRowIndex, which SAX drops unless
	 * ignoreStartRowIndexInSAX is "false" (as AdvancedExcelToGridSAX computes it).
	 */
	public int getFirstRow(boolean sax) {
		int start = getHeader() ? getHeaderRows() : 0;
		if (!sax || getIgnoreStartRowIndexInSAX().equals("false")) {
			start += Math.max(getGridStartRow(), 0);
		}
		return start;
	}

	public String getGridStyle() {
		return get("gridStyle", "");
	}

	/**
	 * @return loadingMode, else excel/upload/loadingMode, upper-cased: "SAX", or else "POI"
	 */
	public String getLoadingMode() {
		String mode = get("loadingMode", RenvaNixConfig.getInstance().getExcelUploadLoadingMode()).toUpperCase();
		return mode.equals("SAX") ? mode : "POI";
	}

	public void setLoadingMode(String mode) {
		params.put("loadingMode", mode);
	}

	public String getCallbackMethod() {
		return get("callbackMethod", null);
	}

	public String getMulti() {
		return multi;
	}

	public void setMulti(String multi) {
		this.multi = multi;
	}

	public boolean getEndSheet() {
		return endSheet;
	}

	public void setEndSheet(boolean endSheet) {
		this.endSheet = endSheet;
	}

	public String getMSAName() {
		return get("MSAName", "");
	}

	public String getDomain() {
		return get("domain", "");
	}

	public String getDelim() {
		return get("delim", ",");
	}

	public String getOptionParam() {
		return get("optionParam", "");
	}

	public boolean getHeader() {
		return getBoolean("header");
	}

	public int getHeaderRows() {
		return getInt("headerRows", 1);
	}

	public String getIgnoreStartRowIndexInSAX() {
		return get("ignoreStartRowIndexInSAX", "false");
	}

	public int getGridStartRow() {
		return getInt("startRowIndex", 0);
	}

	public String getIgnoreStartColumnIndexInSAX() {
		return get("ignoreStartColumnIndexInSAX", "false");
	}

	public int getGridStartCol() {
		return getInt("startColumnIndex", 0);
	}

	/**
	 * @return endColumnIndex, -1 for no limit
	 */
	public int getGridEndCol() {
		return getInt("endColumnIndex", -1);
	}

	public boolean getFooter() {
		return getBoolean("footer");
	}

	public boolean[] getExpressionColumns() {
		return getColumns("expressionColumns");
	}

	public boolean[] getHiddenColumns() {
		return getColumns("hiddenColumns");
	}

	public String getRemoveColumns() {
		return get("removeColumns", "");
	}

	public boolean getHidden() {
		return getBoolean("hidden");
	}

	public boolean getFillHidden() {
		return getBoolean("fillHidden");
	}

	public String getInsertColumns() {
		return get("insertColumns", "");
	}

	public int getGridSheetNo() {
		return getInt("sheetNo", 0);
	}
}
