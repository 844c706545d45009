package renvanix.http.controller.grid.excel.write;

import java.util.Hashtable;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;

/**
 * Builds POI cell styles for grid export. Styles are cached by key, one per distinct look rather
 * than one per cell, since a workbook holds a limited number of cell styles.
 */
public class ExcelDocument {

	private Workbook workbook;
	private CellStyle cellStyle = null;
	private int stRowIndex = 0;

	private CellStyle cellBodyStyle;

	private CellStyle cellBodyStyleT;
	private CellStyle cellBodyStyleM;
	private CellStyle cellBodyStyleB;

	private CellStyle cellSubtotalStyle;
	private CellStyle cellFooterStyle;
	private CellStyle cellEtcStyle;
	private CellStyle rowNumCellSubtotalStyle;
	private CellStyle rowNumCellFooterStyle;

	private GridXmlInfo gridXmlInfo;
	private Hashtable<String, CellStyle> userCellStyle = null;
	private Hashtable<String, CellStyle> noneUserCellStyle = null;

	/**
	 * When 1, the row-number styles are cast to XSSFCellStyle for "#" colours.
	 */
	private int xlsxFlag = 0;

	private void setRowNumFooterCellStyle() {
		rowNumCellFooterStyle.setBorderBottom(CellStyle.BORDER_THIN);
		rowNumCellFooterStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		rowNumCellFooterStyle.setBorderLeft(CellStyle.BORDER_THIN);
		rowNumCellFooterStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		rowNumCellFooterStyle.setBorderRight(CellStyle.BORDER_THIN);
		rowNumCellFooterStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
		rowNumCellFooterStyle.setBorderTop(CellStyle.BORDER_THIN);
		rowNumCellFooterStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());

		String bgColor = gridXmlInfo.getRowNumFooterColor();

		if (xlsxFlag == 1) {
			// In xlsx mode a "#"-prefixed colour goes through the XSSF colour path; every other
			// value goes through getColor. The cast needs an XSSFCellStyle.
			if (bgColor.indexOf("#") == 0) {
				((XSSFCellStyle) rowNumCellFooterStyle).setFillForegroundColor(this.getXSSFColor(bgColor));
			} else {
				rowNumCellFooterStyle.setFillForegroundColor(getColor(bgColor, 14));
			}
		} else {
			rowNumCellFooterStyle.setFillForegroundColor(getColor(bgColor, 14));
		}

		String rowNumFooterFontName = gridXmlInfo.getRowNumFooterFontName();
		String rowNumFooterFontSize = gridXmlInfo.getRowNumFooterFontSize();
		String rowNumFooterFontColor = gridXmlInfo.getRowNumFooterFontColor();

		// Font settings are applied only when at least one of name, size or colour is given.
		if (!rowNumFooterFontName.equals("") || !rowNumFooterFontSize.equals("") || !rowNumFooterFontColor.equals("")) {
			this.setFontStyle(rowNumCellFooterStyle, rowNumFooterFontName, rowNumFooterFontSize, rowNumFooterFontColor, "false");
		}

		// "none" in any letter case leaves the cell without a solid fill.
		if (!"none".equals(bgColor.toLowerCase())) {
			rowNumCellFooterStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		}

		rowNumCellFooterStyle.setWrapText(true);
		// Leaves the footer style as the current style used by setCellStyle.
		cellStyle = rowNumCellFooterStyle;
	}

	private void setRowNumSubtotalCellStyle() {
		rowNumCellSubtotalStyle.setBorderBottom(CellStyle.BORDER_THIN);
		rowNumCellSubtotalStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		rowNumCellSubtotalStyle.setBorderLeft(CellStyle.BORDER_THIN);
		rowNumCellSubtotalStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		rowNumCellSubtotalStyle.setBorderRight(CellStyle.BORDER_THIN);
		rowNumCellSubtotalStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
		rowNumCellSubtotalStyle.setBorderTop(CellStyle.BORDER_THIN);
		rowNumCellSubtotalStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());

		String bgColor = gridXmlInfo.getRowNumSubTotalColor();
		if (xlsxFlag == 1) {
			if (bgColor.indexOf("#") == 0) {
				((XSSFCellStyle) rowNumCellSubtotalStyle).setFillForegroundColor(this.getXSSFColor(bgColor));
			} else {
				rowNumCellSubtotalStyle.setFillForegroundColor(getColor(bgColor, 14));
			}
		} else {
			rowNumCellSubtotalStyle.setFillForegroundColor(getColor(bgColor, 14));
		}

		String rowNumSubTotalFontName = gridXmlInfo.getRowNumSubTotalFontName();
		String rowNumSubTotalFontSize = gridXmlInfo.getRowNumSubTotalFontSize();
		String rowNumSubTotalColor = gridXmlInfo.getRowNumSubTotalFontColor();

		if (!rowNumSubTotalFontName.equals("") || !rowNumSubTotalFontSize.equals("") || !rowNumSubTotalColor.equals("")) {
			this.setFontStyle(rowNumCellSubtotalStyle, rowNumSubTotalFontName, rowNumSubTotalFontSize, rowNumSubTotalColor, "false");
		}

		if (!"none".equals(bgColor.toLowerCase())) {
			rowNumCellSubtotalStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		}

		rowNumCellSubtotalStyle.setWrapText(true);
	}

	private void setEtcCellStyle() {
		cellEtcStyle = workbook.createCellStyle();
		// Creates a new workbook style on every call and makes it the current style.
		cellStyle = cellEtcStyle;
	}

	@SuppressWarnings("unused")
	private void setCellStyle(Cell cell, short halign, short valign) {
		cellStyle.setAlignment(halign);
		cellStyle.setVerticalAlignment(valign);

		cell.setCellStyle(cellStyle);
	}

	/**
	 * Applies a cached subtotal style. The grid's own colours are used when useStyle is not
	 * "true"; otherwise the cell's CSS-like style, separated by semicolons, is used.
	 */
	private void setCellSubtotalStyle(Cell cell, CellInfo cellInfo, short halign, short valign, int i, int j, short shortDataFormat, String cellData) {

		CellStyle cs = null;
		String cellType = cellInfo.getDataType();

		if (!cellInfo.getExcelCellType().equals("")) {
			cellType = cellInfo.getExcelCellType();
		}

		String formatStr = cellInfo.getDisplayFormat();
		String excelFormat = cellInfo.getExcelFormat();
		if (!excelFormat.equals("")) {
			formatStr = excelFormat;
		} else if(gridXmlInfo.getDecimal().equals("auto") && (cellType.equals("number") || cellType.equals("bigDecimal"))) {
			formatStr = createDisplayFormat(cellData);
		}

		if (!gridXmlInfo.getUseStyle().equals("true")) {
			String styleKey = "";
			// The key must include every input that shapes the new style; leaving one out makes
			// different cells share one cached style.
			styleKey = "ID" + gridXmlInfo.getSubTotalColor() + gridXmlInfo.getSubTotalFontName() + gridXmlInfo.getSubTotalFontSize() + gridXmlInfo.getSubTotalFontColor() + halign + valign + shortDataFormat + gridXmlInfo.getUseDataFormat() + cellType + formatStr;
			CellStyle tmpcs = noneUserCellStyle.get(styleKey);
			if (tmpcs == null) {
				cs = workbook.createCellStyle();
				// A copy of the base style is changed, so the shared base stays as it was.
				cs.cloneStyleFrom(cellSubtotalStyle);
				cs.setAlignment(halign);
				cs.setVerticalAlignment(valign);
				if (shortDataFormat != -1) {
					cs.setDataFormat(shortDataFormat);

				}
				this.setCellType(cs, cellInfo, cellData);
				noneUserCellStyle.put(styleKey, cs);
			} else {
				cs = tmpcs;
			}
			cell.setCellStyle(cs);
		} else {

			String subtotalStyle = cellInfo.getStyle();
			// Only when the style has no text-align is one added, taken from the cell and "center"
			// when that is empty.
			if (subtotalStyle.indexOf("text-align") == -1) {

				String textAlign = cellInfo.getTextAlign();
				if (textAlign.length() == 0) {
					textAlign = "center";
				}

				if (subtotalStyle.length() == 0) {
					subtotalStyle = "text-align:" + textAlign + ";";
				} else {
					subtotalStyle += ";text-align:" + textAlign + ";";
				}
			}

			/*
			 * Set font size
			 */
			if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getSubTotalFontSize().equals("")) {
				// Removes any existing font-size declaration, with its leading semicolons and px
				// unit, before the configured size is appended; "color:red;font-size:12px" becomes
				// "color:red;font-size:14;" for size 14.
				subtotalStyle = subtotalStyle.replaceAll("[;]*\\s*font-size\\s*:\\s*\\d*\\s*[px]*", "");
				subtotalStyle += ";font-size:" + gridXmlInfo.getSubTotalFontSize() + ";";
			}

			// Appending declarations can leave doubled separators, collapsed here.
			subtotalStyle = subtotalStyle.replaceAll(";;", ";");
			String csKey = subtotalStyle.replaceAll(",", "");
			csKey += "format:" + shortDataFormat;

			/*
			 * if use font-size.
			 */
			if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getSubTotalFontSize().equals("")) {
				csKey += "font-size:" + gridXmlInfo.getSubTotalFontSize();
			}

			CellStyle tmpcs = userCellStyle.get(csKey);
			if (tmpcs == null) {
				cs = getExcelCellStyle(csKey, subtotalStyle, cellSubtotalStyle, halign, valign, shortDataFormat);
				this.applyStyle(cell, cs, subtotalStyle, ";", "subtotal");
				this.setCellType(cs, cellInfo, cellData);
				if (cs != null) {
					// Stored only when the key is still absent, so an existing entry is never
					// replaced.
					if (userCellStyle.get(csKey) == null)
						userCellStyle.put(csKey, cs);
				} else {
					// This fallback changes the shared cellSubtotalStyle itself, so every cell
					// already using it takes this alignment and format too.
					cs = cellSubtotalStyle;
					cs.setVerticalAlignment(valign);
					if (shortDataFormat != -1) {
						cs.setDataFormat(shortDataFormat);
					}
				}

			} else {
				cs = tmpcs;
			}
			cell.setCellStyle(cs);
		}
	}

	/**
	 * Applies a cached footer style, like the subtotal method, with optional bold handling.
	 */
	private void setCellFooterStyle(Cell cell, CellInfo cellInfo, short halign, short valign, int i, int j, short shortDataFormat, String cellData) {
		CellStyle cs = null;
		String cellType = cellInfo.getDataType();
		if (!cellInfo.getExcelCellType().equals("")) {
			cellType = cellInfo.getExcelCellType();
		}
		String formatStr = cellInfo.getDisplayFormat();
		String excelFormat = cellInfo.getExcelFormat();
		if (!excelFormat.equals("")) {
			formatStr = excelFormat;
		} else if(gridXmlInfo.getDecimal().equals("auto") && (cellType.equals("number") || cellType.equals("bigDecimal"))) {
			formatStr = createDisplayFormat(cellData);
		}

		if (!gridXmlInfo.getUseStyle().equals("true")) {
			String styleKey = "";
			styleKey = "ID" + gridXmlInfo.getFooterColor() + gridXmlInfo.getFooterFontName() + gridXmlInfo.getFooterFontSize() + gridXmlInfo.getBodyFontBold() + gridXmlInfo.getFooterFontColor() + halign + valign + shortDataFormat + gridXmlInfo.getUseDataFormat() + cellType + formatStr;
			CellStyle tmpcs = noneUserCellStyle.get(styleKey);
			if (tmpcs == null) {
				cs = workbook.createCellStyle();
				cs.cloneStyleFrom(cellFooterStyle);
				cs.setAlignment(halign);
				cs.setVerticalAlignment(valign);
				if (shortDataFormat != -1) {
					cs.setDataFormat(shortDataFormat);
				}
				this.setCellType(cs, cellInfo, cellData);
				noneUserCellStyle.put(styleKey, cs);
			} else {
				cs = tmpcs;
			}
			cell.setCellStyle(cs);
		} else {

			String footerStyle = cellInfo.getStyle();
			if (footerStyle.indexOf("text-align") == -1) {

				String textAlign = cellInfo.getTextAlign();
				if (textAlign.length() == 0) {
					textAlign = "center";
				}

				if (footerStyle.length() == 0) {
					footerStyle = "text-align:" + textAlign + ";";
				} else {
					footerStyle += ";text-align:" + textAlign + ";";
				}
			}

			/*
			 * Set font size
			 */
			if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getFooterFontSize().equals("")) {
				footerStyle = footerStyle.replaceAll("[;]*\\s*font-size\\s*:\\s*\\d*\\s*[px]*", "");
				footerStyle += ";font-size:" + gridXmlInfo.getFooterFontSize() + ";";
			}

			/*
			 * Set font bold
			 */
			if (gridXmlInfo.getFooterFontBold().equals("true") && !gridXmlInfo.getFooterFontBold().equals("")) {
				footerStyle = footerStyle.replaceAll("[;]*\\s*font-weight\\s*:\\s*\\d*\\s*", "");
				footerStyle += ";font-weight:bold;";
			}

			footerStyle = footerStyle.replaceAll(";;", ";");
			// The "FOOTER:" prefix keeps footer entries apart from subtotal and body entries in
			// the shared userCellStyle cache.
			String csKey = footerStyle.replaceAll(" ", "").replaceAll(",", "");
			csKey = "FOOTER:" + csKey + "format:" + shortDataFormat;

			/*
			 * if use font-size.
			 */
			if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getFooterFontSize().equals("")) {
				csKey += "font-size:" + gridXmlInfo.getFooterFontSize();
			}

			/*
			 * if use font-bold.
			 */
			if (gridXmlInfo.getFooterFontBold().equals("true") && !gridXmlInfo.getFooterFontBold().equals("")) {
				csKey += "font-weight:" + gridXmlInfo.getFooterFontBold();
			}

			CellStyle tmpcs = userCellStyle.get(csKey);
			if (tmpcs == null) {
				cs = getExcelCellStyle(csKey, footerStyle, cellFooterStyle, halign, valign, shortDataFormat);
				this.applyStyle(cell, cs, footerStyle, ";", "footer");
				this.setCellType(cs, cellInfo, cellData);
				if (cs != null) {
					if (userCellStyle.get(csKey) == null) {
						userCellStyle.put(csKey, cs);
					}
				} else {
					// This fallback changes the shared cellFooterStyle itself, so every cell
					// already using it takes this alignment and format too.
					cs = cellFooterStyle;
					cs.setVerticalAlignment(valign);
					if (shortDataFormat != -1) {
						cs.setDataFormat(shortDataFormat);
					}
				}
			} else {
				cs = tmpcs;
			}
		}
		cell.setCellStyle(cs);
	}

	@SuppressWarnings("deprecation")
	private void setCellBodyStyle(Cell cell, CellInfo cellInfo, short valign, int i, int j, short shortDataFormat, int rowIndex, int colIndex, String cellData) {
		CellStyle cs = null;
		short halign = cellInfo.getCellTextAlign();
		String cellType = cellInfo.getDataType();
		if (!cellInfo.getExcelCellType().equals("")) {
			cellType = cellInfo.getExcelCellType();
		}

		String formatStr = cellInfo.getDisplayFormat();
		String excelFormat = cellInfo.getExcelFormat();
		if (!excelFormat.equals("")) {
			formatStr = excelFormat;
		} else if(gridXmlInfo.getDecimal().equals("auto") && (cellType.equals("number") || cellType.equals("bigDecimal"))) {
			formatStr = createDisplayFormat(cellData);
		}

		if (!gridXmlInfo.getUseStyle().equals("true")) {
			String styleKey = "";
			String cellBackgroundColor = "WHITE";
			if (!gridXmlInfo.getOddRowBgColor().equals("") || !gridXmlInfo.getEvenRowBgColor().equals("")) {
				// rowIndex is zero-based, so rowIndex 0 counts as the first, odd row.
				if ((rowIndex + 1) % 2 == 1) { // odd
					if (!gridXmlInfo.getOddRowBgColor().equals("")) {
						cellBackgroundColor = gridXmlInfo.getOddRowBgColor();
					}
				} else { // even
					if (!gridXmlInfo.getEvenRowBgColor().equals("")) {
						cellBackgroundColor = gridXmlInfo.getEvenRowBgColor();
					}
				}
			}

			styleKey = "ID" + cellBackgroundColor + gridXmlInfo.getBodyFontName() + gridXmlInfo.getBodyFontSize() + gridXmlInfo.getBodyFontColor() + halign + valign + shortDataFormat + gridXmlInfo.getUseDataFormat() + cellType + formatStr;
			CellStyle tmpcs = noneUserCellStyle.get(styleKey);
			if (tmpcs == null) {
				cs = workbook.createCellStyle();
				cs.cloneStyleFrom(cellBodyStyle);
				cs.setAlignment(halign);
				cs.setVerticalAlignment(valign);
				if (shortDataFormat != -1) {
					cs.setDataFormat(shortDataFormat);
				}
				this.setCellType(cs, cellInfo, cellData);
				// "WHITE" marks that neither odd nor even colour applied, so no background is set.
				if (!cellBackgroundColor.equals("WHITE")) {
					setCellBackground(cs, cellBackgroundColor);
				}
				noneUserCellStyle.put(styleKey, cs);
			} else {
				cs = tmpcs;
			}
			cell.setCellStyle(cs);
		} else {
			String cellStyle, colStyle, rowStyle;
			String uniqueStyle;

			Hashtable<String, String> hash = gridXmlInfo.getExcelStyle();
			int maxCol = gridXmlInfo.getBodyInfo().getMaxColumn();
			// Flat column position inside a multi-row body record: with i=1, maxCol=5 and j=2 the
			// cell id uses 7.
			String colidx = ((i * maxCol) + j) + "";

			String cellId = "CELL" + rowIndex + "," + colidx;
			String colId = "COL" + j;
			String rowId = "ROW" + rowIndex;

			cellStyle = hash.get(cellId);
			colStyle = hash.get(colId);
			rowStyle = hash.get(rowId);
			uniqueStyle = "";

			// Missing cell, column or row entries count as empty styles.
			if (cellStyle == null) {
				cellStyle = "";
			}
			if (colStyle == null) {
				colStyle = "";
			}
			if (rowStyle == null) {
				rowStyle = "";
			}

			String[] colArray = null;
			String[] rowArray = null;

			// An empty style string splits into a single empty entry, so each loop still runs
			// once.
			colArray = colStyle.split(",");
			rowArray = rowStyle.split(",");

			// cell styles win over column styles, column styles over row styles
			uniqueStyle = cellStyle;
			for (int s = 0; s < colArray.length; s++) {
				String[] colStyleKey = colArray[s].split(":");
				if (!this.getStyleFilter(uniqueStyle, colStyleKey[0])) {
					if (uniqueStyle.length() > 0) {
						if (colArray[s].indexOf("rgb") > -1) {
							// A value such as "color:rgb(255,0,0)" is split on commas into
							// "color:rgb(255", "0" and "0)", so the two pieces after it are joined
							// back on and skipped; this assumes both pieces are present.
							uniqueStyle += "," + colArray[s] + "," + colArray[s + 1] + "," + colArray[s + 2];
							s += 2;
						} else {
							uniqueStyle += "," + colArray[s];
						}
					} else {
						uniqueStyle = colArray[s];
					}
				}
			}
			for (int s = 0; s < rowArray.length; s++) {
				String[] rowStyleKey = rowArray[s].split(":");
				if (!this.getStyleFilter(uniqueStyle, rowStyleKey[0])) {
					if (uniqueStyle.length() > 0) {
						if (rowArray[s].indexOf("rgb") > -1) {
							uniqueStyle += "," + rowArray[s] + "," + rowArray[s + 1] + "," + rowArray[s + 2];
							s += 2;
						} else {
							uniqueStyle += "," + rowArray[s];
						}
					} else {
						uniqueStyle = rowArray[s];
					}
				}
			}

			/*
			 * Set font size
			 */
			if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getBodyFontSize().equals("")) {
				// Body declarations are comma-separated, so a trailing comma is ensured before the
				// font size is appended.
				if (uniqueStyle.length() > 0) {
					char lastChar = uniqueStyle.charAt(uniqueStyle.length() - 1);
					if (lastChar != ',') {
						uniqueStyle += ",";
					}
				}

				uniqueStyle = uniqueStyle.replaceAll("[;]*\\s*font-size\\s*:\\s*\\d*\\s*[px]*", "");
				uniqueStyle += "font-size:" + gridXmlInfo.getBodyFontSize() + ",";
			}

			String csKey = uniqueStyle.replaceAll(",", "");
			csKey += "format:" + formatStr;
			csKey += ";dataType:" + cellType;
			csKey += ";oddColor:" + gridXmlInfo.getOddRowBgColor();
			csKey += ";evenColor:" + gridXmlInfo.getEvenRowBgColor();
			// Odd and even rows get separate cache entries because their background colours can
			// differ.
			csKey += ";evenOdd:" + rowIndex % 2;

			/*
			 * if use font-size
			 */
			if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getBodyFontSize().equals("")) {
				csKey += ";font-size:" + gridXmlInfo.getBodyFontSize();
			}

			/*
			 * if use inner border
			 */
			int rIndex = this.stRowIndex + i - gridXmlInfo.getStartRowIndex();
			int bodySize = gridXmlInfo.getBodyInfo().getMaxRow();

			if (gridXmlInfo.getUseHeader().equals("true")) {
				rIndex -= gridXmlInfo.getHeaderInfo().getMaxRow();
			}

			// The T/M/B split applies only when inner borders are off and a record spans at least
			// two rows; otherwise every body cell uses the plain body style.
			if (gridXmlInfo.getInnerBorder().equals("false") && bodySize >= 2) {
				// With a 3-row body record, rIndex 0 is top, 1 middle, 2 bottom and 3 top again;
				// each position draws on its own T, M or B base style.
				if ((rIndex % bodySize) == 0) {
					// The T, M or B suffix keeps top, middle and bottom styles under separate
					// cache keys so a cached style never carries another row position's borders.
					csKey += ";font-size:" + gridXmlInfo.getBodyFontSize() + "T";
				} else if (((rIndex + 1) % bodySize) == 0) {
					csKey += ";font-size:" + gridXmlInfo.getBodyFontSize() + "B";
				} else {
					csKey += ";font-size:" + gridXmlInfo.getBodyFontSize() + "M";
				}
			} else {
				csKey += ";font-size:" + gridXmlInfo.getBodyFontSize();
			}

			CellStyle tmpcs = userCellStyle.get(csKey);
			if (tmpcs == null) {
				if (gridXmlInfo.getInnerBorder().equals("false") && bodySize >= 2) {
					if ((rIndex % bodySize) == 0) {
						cs = getExcelCellStyle(csKey, uniqueStyle, cellBodyStyleT, halign, valign, shortDataFormat);
					} else if (((rIndex + 1) % bodySize) == 0) {
						cs = getExcelCellStyle(csKey, uniqueStyle, cellBodyStyleB, halign, valign, shortDataFormat);
					} else {
						cs = getExcelCellStyle(csKey, uniqueStyle, cellBodyStyleM, halign, valign, shortDataFormat);
					}
				} else {
					cs = getExcelCellStyle(csKey, uniqueStyle, cellBodyStyle, halign, valign, shortDataFormat);
				}
				this.applyStyle(cell, cs, uniqueStyle, ",", rowIndex, colIndex, "body");
				if (cs != null) {
					if (userCellStyle.get(csKey) == null)
						userCellStyle.put(csKey, cs);
				} else {
					// This fallback changes the shared cellBodyStyle itself, so every cell already
					// using it takes this alignment and format too.
					cs = cellBodyStyle;
					cs.setVerticalAlignment(valign);
					if (shortDataFormat != -1) {
						cs.setDataFormat(shortDataFormat);
					}
				}

			} else {
				cs = tmpcs;
			}

			// Applied to cached and new styles alike, after the cache lookup.
			this.setCellType(cs, cellInfo, cellData);
			cell.setCellStyle(cs);
		}
	}

}
