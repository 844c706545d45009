/*
 * Wraps one grid element of a download request together with its excel root. The constructor
 * splits the grid into GridPartInfo parts (header, body, footer, group-by header and footer, and
 * one per subTotal element) and caches the data and footerData values. Most other getters read
 * attributes or child elements again on each call. Subtotal levels are tied to body columns
 * through getBodyIndex, so body must be built before them. Document-level getters read the shared
 * root, and grid getters fall back to fixed defaults or RenvaNixConfig values.
 */
package renvanix.http.controller.grid.excel.write;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import renvanix.RenvaNixConfig;
import renvanix.util.XMLUtil;

/**
 * One grid element of the request XML, and the document-level attributes of its excel root. Each
 * getter reads the attribute of the same name (getlandScape: landScape); an absent attribute gives
 * the default named there, "" when none is.
 */
public class GridXmlInfo {
	private final Element root;
	private final Element grid;
	private final GridPartInfo header;
	private final GridPartInfo body;
	private final GridPartInfo footer;
	private final GridPartInfo groupByHeader;
	private final GridPartInfo groupByFooter;
	/**
	 * One SubTotalInfo per subTotal element, in document order, each paired with the body record
	 * index of its targetColumnID, or -1 when no body cell has that id.
	 */
	private final ArrayList<SubTotalInfo> subTotalInfolist = new ArrayList<SubTotalInfo>();
	/**
	 * Holds the footer with target -1 when a footer element exists; otherwise it stays empty.
	 */
	private final ArrayList<SubTotalInfo> footerInfolist = new ArrayList<SubTotalInfo>();
	/**
	 * Cached once here; after setData, later getData calls return the replacement, whereas
	 * subtotalData is parsed again on each call.
	 */
	private String[] data;
	private String[] footerData;
	// sheet row where this grid's block begins, above its startRowIndex (set by GridGenerator)
	int offset = 0;

	/**
	 * body is assigned before the subTotal loop because getBodyIndex scans it; reversing that
	 * order would reach a null body.
	 */
	GridXmlInfo(Element root, Element grid) {
		this.root = root;
		this.grid = grid;
		header = new GridPartInfo(XMLUtil.getChildElement(grid, "header"));
		body = new GridPartInfo(XMLUtil.getChildElement(grid, "body"));
		footer = new GridPartInfo(XMLUtil.getChildElement(grid, "footer"));
		groupByHeader = new GridPartInfo(XMLUtil.getChildElement(grid, "groupByHeader"));
		groupByFooter = new GridPartInfo(XMLUtil.getChildElement(grid, "groupByFooter"));
		for (Element e : XMLUtil.getChildElements(grid, "subTotal")) {
			GridPartInfo part = new GridPartInfo(e);
			subTotalInfolist.add(new SubTotalInfo(part, getBodyIndex(part.getTargetColumnID())));
		}
		if (footer.isExist()) {
			footerInfolist.add(new SubTotalInfo(footer, -1));
		}
		data = values("data");
		footerData = values("footerData");
	}

	/**
	 * A null element, an absent attribute or a blank value gives the default. Surrounding spaces
	 * are trimmed, so " 12 " gives 12, but "12px" makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	static int number(Element e, String name, int defaultValue) {
		String value = e == null ? "" : e.getAttribute(name).trim();
		return value.equals("") ? defaultValue : Integer.parseInt(value);
	}

	/**
	 * Tells an absent attribute from an empty one: a present but empty attribute returns "" and
	 * not the default.
	 */
	private String s(String name, String defaultValue) {
		return grid.hasAttribute(name) ? grid.getAttribute(name) : defaultValue;
	}

	/**
	 * DOM getAttribute returns "" for an absent attribute, so a flag read this way counts as off
	 * unless it equals "true".
	 */
	private String s(String name) {
		return grid.getAttribute(name);
	}

	private int n(String name, int defaultValue) {
		return number(grid, name, defaultValue);
	}

	// a fill colour; "none" leaves the cells unfilled
	private String color(String name, String configured) {
		// Example: with headerColor absent and a configured colour of "", the result is "none";
		// any attribute that is present wins as it stands.
		return s(name, configured.equals("") ? "none" : configured);
	}

	// the text of the v elements of a child element, in order
	private String[] values(String name) {
		// Keeps document order, and getTextContent joins all text inside each v element.
		ArrayList<String> list = new ArrayList<String>();
		for (Element v : XMLUtil.getChildElements(XMLUtil.getChildElement(grid, name), "v")) {
			list.add(v.getTextContent());
		}
		return list.toArray(new String[list.size()]);
	}

	// a comma list of numbers, a new array on each call
	private int[] numbers(String name) {
		// Example: "1, 3,5" gives [1,3,5]. An absent or blank attribute splits into one empty item
		// and so gives an empty array. A non-numeric item throws NumberFormatException.
		String[] items = s(name).trim().split("\\s*,\\s*");
		int[] result = new int[items[0].equals("") ? 0 : items.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = Integer.parseInt(items[i]);
		}
		return result;
	}

	// document level

	/**
	 * Download name; its extension (xls or xlsx) chooses the format. Default excel.xlsx.
	 */
	public String getFileName() {
		// GridGenerator picks xls or xlsx from this name, so the default leads to xlsx.
		return root.hasAttribute("fileName") ? root.getAttribute("fileName") : "excel.xlsx";
	}

	/**
	 * Base64 of the UTF-16 password that encrypts an xlsx, "" for none.
	 */
	public String getPwd() {
		// Read from the root, so every grid of one request returns the same password.
		return root.getAttribute("pwd");
	}

	public String getUseXHR() {
		return root.getAttribute("useXHR");
	}

	public String getSameSite() {
		return root.getAttribute("sameSite");
	}

	public String getMSAName() {
		return root.getAttribute("MSAName");
	}

	public String getOptionParam() {
		return root.getAttribute("optionParam");
	}

	public Document getUserData() throws Exception {
		return XMLUtil.toDocument(XMLUtil.getChildElement(root, "userData"));
	}

	// parts and data

	public GridPartInfo getHeaderInfo() {
		return header;
	}

	public GridPartInfo getBodyInfo() {
		return body;
	}

	public GridPartInfo getFooterInfo() {
		return footer;
	}

	public GridPartInfo getGroupByHeaderPartInfo() {
		return groupByHeader;
	}

	public GridPartInfo getGroupByFooterPartInfo() {
		return groupByFooter;
	}

	public ArrayList<SubTotalInfo> getSubTotalInfolist() {
		return subTotalInfolist;
	}

	public ArrayList<SubTotalInfo> getFooterInfolist() {
		return footerInfolist;
	}

	/**
	 * Index in the body record of the body column with that id, -1 when there is none.
	 */
	public int getBodyIndex(String colId) {
		// Scans row by row and returns the first match. It returns the record index (colIndex) and
		// not the position, so a cell "amt" at x=3 with colIndex 5 gives 5. A spanning cell fills
		// several positions but is one CellInfo, so each position gives the same index.
		for (int i = 0; i < body.getMaxRow(); i++) {
			for (int j = 0; j < body.getMaxColumn(); j++) {
				if (body.getCellInfo(i, j).getId().equals(colId)) {
					return body.getCellInfo(i, j).getColIndex();
				}
			}
		}
		return -1;
	}

	/**
	 * Body values, record after record.
	 */
	public String[] getData() {
		return data;
	}

	public void setData(String[] data) {
		this.data = data;
	}

	/**
	 * Footer values by the footer cells' colIndex.
	 */
	public String[] getFooterData() {
		return footerData;
	}

	public void setFooterData(String[] footerData) {
		this.footerData = footerData;
	}

	public String[] getSubtotalData() {
		return values("subtotalData");
	}

	public String[] getGroupByHeaderValue() {
		return values("groupByHeaderValue");
	}

	public String[] getGroupByFooterValue() {
		return values("groupByFooterValue");
	}

	/**
	 * One entry per group-by row: depth digit and H (group header), B (body) or F (group footer).
	 */
	public String[] getGroupByStatusValue() {
		return values("groupByStatusValue");
	}

	public String[] getGroupbyColor() {
		// Returns null when the element is absent and an empty array when it has no v children, so
		// callers can tell "not set" from "no colours".
		return XMLUtil.getChildElement(grid, "groupbyColor") == null ? null : values("groupbyColor");
	}

	/**
	 * One Hashtable of attributes per etc element: a cell written at rowIndex, colIndex, spanning
	 * rowSpan and colSpan (default 1).
	 */
	public Vector<Hashtable<String, String>> getEtcVector() {
		// The span defaults are put first and then overwritten by any attributes the element
		// carries; <etc colSpan="3"/> gives rowSpan "1" and colSpan "3".
		Vector<Hashtable<String, String>> etc = new Vector<Hashtable<String, String>>();
		for (Element e : XMLUtil.getChildElements(grid, "etc")) {
			Hashtable<String, String> etcAttributes = new Hashtable<String, String>();
			etcAttributes.put("rowSpan", "1");
			etcAttributes.put("colSpan", "1");
			NamedNodeMap attributes = e.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				etcAttributes.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			}
			etc.add(etcAttributes);
		}
		return etc;
	}

	/**
	 * key → value of the excelStyle elements (CELLrow,col / COLj / ROWr / DEPTHd).
	 */
	public Hashtable<String, String> getExcelStyle() {
		Hashtable<String, String> styles = new Hashtable<String, String>();
		for (Element e : XMLUtil.getChildElements(grid, "excelStyle")) {
			// A repeated key keeps the value of the later element, since put replaces the earlier
			// one.
			styles.put(e.getAttribute("key"), e.getAttribute("value"));
		}
		return styles;
	}

	public Document getProviderDocument() throws Exception {
		return XMLUtil.toDocument(XMLUtil.getChildElement(grid, "providerDocument"));
	}

	public Hashtable<String, String> getCustomProviderIdex() {
		Hashtable<String, String> columns = new Hashtable<String, String>();
		// The map serves as a set of column numbers in text form with empty values; "2,5" gives
		// the keys "2" and "5".
		for (int column : numbers("customProviderIdex")) {
			columns.put(column + "", "");
		}
		return columns;
	}

	public int[] getRemoveHeaderRows() {
		return numbers("removeHeaderRows");
	}

	public int[] getRemoveColumns() {
		return numbers("removeColumns");
	}

	/**
	 * Columns to hide, counted from the grid's first data column.
	 */
	int[] getFoldColumns() {
		return numbers("foldColumns");
	}

	public long getHeaderRowHeightByRowIndex(int rowIndex) {
		// The list is parsed again on each call; with "300,400", row 1 gives 400 and row 2 gives
		// -1.
		int[] heights = numbers("headerRowHeightByRowIndex");
		return rowIndex < heights.length ? heights[rowIndex] : -1;
	}

	// numbers

	public int getStartRowIndex() {
		// Counted from the grid's block; GridGenerator and ChartGenerator add offset to it.
		return n("startRowIndex", 0);
	}

	public int getStartColIndex() {
		return n("startColIndex", 0);
	}

	/**
	 * Values per body record; default: the body's dataColumnSize.
	 */
	public int getOneRowLength() {
		// Falls back to the body's dataColumnSize attribute, then to the body's highest colIndex +
		// 1.
		return n("oneRowLength", body.getDataColumnSize());
	}

	public int getGroupbyTypeCnt() {
		return n("groupbyTypeCnt", 0);
	}

	public int getRowHeight() {
		return n("rowHeight", -1);
	}

	public int getHeaderRowHeight() {
		return n("headerRowHeight", -1);
	}

	public int getFilterRowIndex() {
		return n("filterRowIndex", -1);
	}

	public int getIndent() {
		return n("indent", 0);
	}

	public int getRowNumWidth() {
		return n("rowNumWidth", 1024);
	}

	public int getFooterScale() {
		return n("footerScale", 2);
	}

	public int getSubTotalScale() {
		return n("subTotalScale", 2);
	}

	public RoundingMode getFooterRoundindMode() {
		// valueOf needs an exact RoundingMode constant name such as HALF_EVEN, and any other text
		// throws IllegalArgumentException; HALF_UP applies only when the attribute is absent.
		return RoundingMode.valueOf(s("footerRoundindMode", "HALF_UP"));
	}

	public RoundingMode getSubTotalRoundindMode() {
		return RoundingMode.valueOf(s("subTotalRoundindMode", "HALF_UP"));
	}

	// texts and flags

	public String getSheetName() {
		// GridGenerator places grids with the same sheet name on one sheet, each below the one
		// before it.
		return s("sheetName", "Sheet1");
	}

	public String getUseHeader() {
		// Defaults to "true" or "false" depending on whether a header element exists; an explicit
		// attribute wins even when that element is missing.
		return s("useHeader", header.isExist() + "");
	}

	public String getUseFooter() {
		return s("useFooter", footer.isExist() + "");
	}

	public String getUseSubTotal() {
		// The ! applies to isEmpty() before the string concatenation, giving "true" when at least
		// one subTotal element exists.
		return s("useSubTotal", !subTotalInfolist.isEmpty() + "");
	}

	public String getHeaderColor() {
		return color("headerColor", RenvaNixConfig.getInstance().getExcelHeaderColor());
	}

	public String getBodyColor() {
		return color("bodyColor", RenvaNixConfig.getInstance().getExcelBodyColor());
	}

	public String getFooterColor() {
		return color("footerColor", RenvaNixConfig.getInstance().getExcelFooterColor());
	}

	public String getSubTotalColor() {
		return color("subTotalColor", RenvaNixConfig.getInstance().getExcelSubtotalColor());
	}

	public String getRowNumHeaderColor() {
		return color("rowNumHeaderColor", "");
	}

	public String getRowNumBodyColor() {
		return color("rowNumBodyColor", "");
	}

	public String getRowNumFooterColor() {
		return color("rowNumFooterColor", "");
	}

	public String getRowNumSubTotalColor() {
		return color("rowNumSubTotalColor", "");
	}

	public String getLazyInfoArr() {
		return s("lazyInfoArr", RenvaNixConfig.getInstance().getExcelLazyInfoArr());
	}

	public String getDisplayGridlines() {
		return s("displayGridlines", "true");
	}

	public String getInnerBorder() {
		return s("innerBorder", "true");
	}

	public String getColMergeValue() {
		return s("colMergeValue", "true");
	}

	public String getNoMerge() {
		return s("noMerge", "false");
	}

	public String getCustomToDataType() {
		return s("customToDataType", "false");
	}

	public String getUseFooterData() {
		return s("useFooterData", "false");
	}

	public String getUseDataFormat() {
		return s("useDataFormat", "false");
	}

	public String getExcelScale() {
		return s("excelScale", "100");
	}

	public String getPageSize() {
		return s("pageSize", "A4");
	}

	public String getFitWidth() {
		return s("fitWidth", "1");
	}

	public String getFitHeight() {
		return s("fitHeight", "1");
	}

	public String getMergeCellHeaderInfo() {
		// Returned as unparsed text; "[]" when absent.
		return s("mergeCellHeaderInfo", "[]");
	}

	public String getMergeCellInfo() {
		return s("mergeCellInfo", "[]");
	}

	/**
	 * From here on the getters have no default: an absent attribute reads "", never "false".
	 */
	public String getAutoSizeColumn() {
		return s("autoSizeColumn");
	}

	public String getBodyFontBold() {
		return s("bodyFontBold");
	}

	public String getBodyFontColor() {
		return s("bodyFontColor");
	}

	public String getBodyFontName() {
		return s("bodyFontName");
	}

	public String getBodyFontSize() {
		return s("bodyFontSize");
	}

	public String getBodyNumberDefaultValue() {
		return s("bodyNumberDefaultValue");
	}

	public String getBodyWordwrap() {
		return s("bodyWordwrap");
	}

	public String getCalcFooter() {
		return s("calcFooter");
	}

	public String getChartName() {
		return s("chartName");
	}

	public String getColMerge() {
		return s("colMerge");
	}

	public String getColMergeTextAlign() {
		return s("colMergeTextAlign");
	}

	public String getCustomProvider() {
		return s("customProvider");
	}

	public String getDecimal() {
		return s("decimal");
	}

	public String getDesc() {
		return s("desc");
	}

	public String getEvenRowBgColor() {
		return s("evenRowBgColor");
	}

	public String getOddRowBgColor() {
		return s("oddRowBgColor");
	}

	public String getFitToPage() {
		return s("fitToPage");
	}

	public String getFooterFontBold() {
		return s("footerFontBold");
	}

	public String getFooterFontColor() {
		return s("footerFontColor");
	}

	public String getFooterFontName() {
		return s("footerFontName");
	}

	public String getFooterFontSize() {
		return s("footerFontSize");
	}

	/**
	 * ChartGenerator puts the footer above the body only when this equals "true"; absent means
	 * below.
	 */
	public String getFooterTop() {
		return s("footerTop");
	}

	public String getFooterWordwrap() {
		return s("footerWordwrap");
	}

	public String getFreezePane() {
		return s("freezePane");
	}

	public String getGroupbyFontColor() {
		return s("groupbyFontColor");
	}

	public String getGroupbyFontName() {
		return s("groupbyFontName");
	}

	public String getGroupbyFontSize() {
		return s("groupbyFontSize");
	}

	public String getGroupbyRowNone() {
		return s("groupbyRowNone");
	}

	public String getHeaderAutoFilter() {
		return s("headerAutoFilter");
	}

	public String getHeaderFontBold() {
		return s("headerFontBold");
	}

	public String getHeaderFontColor() {
		return s("headerFontColor");
	}

	public String getHeaderFontName() {
		return s("headerFontName");
	}

	public String getHeaderFontSize() {
		return s("headerFontSize");
	}

	public String getlandScape() {
		return s("landScape");
	}

	public String getMergeCell() {
		return s("mergeCell");
	}

	public String getNumberToText() {
		return s("numberToText");
	}

	public String getRowNumBodyFontColor() {
		return s("rowNumBodyFontColor");
	}

	public String getRowNumBodyFontName() {
		return s("rowNumBodyFontName");
	}

	public String getRowNumBodyFontSize() {
		return s("rowNumBodyFontSize");
	}

	public String getRowNumFooterFontColor() {
		return s("rowNumFooterFontColor");
	}

	public String getRowNumFooterFontName() {
		return s("rowNumFooterFontName");
	}

	public String getRowNumFooterFontSize() {
		return s("rowNumFooterFontSize");
	}

	public String getRowNumHeaderFontColor() {
		return s("rowNumHeaderFontColor");
	}

	public String getRowNumHeaderFontName() {
		return s("rowNumHeaderFontName");
	}

	public String getRowNumHeaderFontSize() {
		return s("rowNumHeaderFontSize");
	}

	public String getRowNumHeaderValue() {
		return s("rowNumHeaderValue");
	}

	public String getRowNumSubTotalFontColor() {
		return s("rowNumSubTotalFontColor");
	}

	public String getRowNumSubTotalFontName() {
		return s("rowNumSubTotalFontName");
	}

	public String getRowNumSubTotalFontSize() {
		return s("rowNumSubTotalFontSize");
	}

	/**
	 * When this equals "true", ChartGenerator moves every data column one place to the right, past
	 * the row-number column.
	 */
	public String getRowNumVisible() {
		return s("rowNumVisible");
	}

	public String getSetFontSize() {
		return s("setFontSize");
	}

	public String getSplitProvider() {
		return s("splitProvider");
	}

	public String getSubTotalFontBold() {
		return s("subTotalFontBold");
	}

	public String getSubTotalFontColor() {
		return s("subTotalFontColor");
	}

	public String getSubTotalFontName() {
		return s("subTotalFontName");
	}

	public String getSubTotalFontSize() {
		return s("subTotalFontSize");
	}

	public String getSubtotalWordwrap() {
		return s("subtotalWordwrap");
	}

	public String getTrim() {
		return s("trim");
	}

	public String getUseEuroLocale() {
		return s("useEuroLocale");
	}

	public String getUseHeaderDataFormat() {
		return s("useHeaderDataFormat");
	}

	public String getUseImage() {
		return s("useImage");
	}

	public String getUseStyle() {
		return s("useStyle");
	}

	public String getUseSubTotalData() {
		return s("useSubTotalData");
	}
}
