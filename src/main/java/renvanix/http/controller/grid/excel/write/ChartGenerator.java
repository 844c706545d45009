/*
 * Adds a line chart under a grid already written to an .xlsx sheet, so it must run after the rows
 * exist: the last data row is taken from sheet.getLastRowNum(). The first data row is rebuilt from
 * the same offsets the grid writer used: the block offset, startRowIndex, a footer placed on top
 * and the header rows kept after removeHeaderRows. The first non-number column of body row 0 gives
 * the category labels, and each number column becomes one series.
 */
package renvanix.http.controller.grid.excel.write;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Chart;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.charts.AxisPosition;
import org.apache.poi.ss.usermodel.charts.ChartDataSource;
import org.apache.poi.ss.usermodel.charts.DataSources;
import org.apache.poi.ss.usermodel.charts.LineChartData;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTLineSer;

import renvanix.logging.util.LogUtil;

/**
 * Draws a line chart of the body's number columns below the grid: one line per column, the first
 * other column as the categories. Only .xlsx can hold it.
 */
public class ChartGenerator {
	private static final int[] COLOURS = { 0x4472C4, 0xED7D31, 0xA5A5A5, 0xFFC000, 0x5B9BD5, 0x70AD47 };

	public void makeChart(Sheet sheet, GridXmlInfo info) throws Exception {
		// An .xls sheet only gets a log line and no exception, so the rest of the download still
		// goes ahead.
		if (sheet instanceof HSSFSheet) {
			LogUtil.info("[ChartGenerator.makeChart] no chart in .xls: " + info.getChartName());
			return;
		}
		GridPartInfo body = info.getBodyInfo();
		GridPartInfo header = info.getHeaderInfo();
		GridPartInfo footer = info.getFooterInfo();
		boolean useHeader = info.getUseHeader().equals("true");
		int footerRows = info.getUseFooter().equals("true") ? footer.getMaxRow() : 0;
		boolean footerTop = info.getFooterTop().equals("true");
		// Example: offset 0, startRowIndex 2, footerTop with a 1-row footer, and a 2-row header
		// with 1 row removed gives firstRow 0+2+1+(2-1) = 4.
		int firstRow = info.offset + info.getStartRowIndex() + (footerTop ? footerRows : 0)
				+ (useHeader ? header.getMaxRow() - info.getRemoveHeaderRows().length : 0);
		// A footer below the body takes up the last sheet rows, so its rows are taken off; a
		// footer on top already sits above firstRow.
		int lastRow = sheet.getLastRowNum() - (footerTop ? 0 : footerRows);
		int firstCol = info.getStartColIndex() + (info.getRowNumVisible().equals("true") ? 1 : 0);

		ChartDataSource<?> categories = null;
		// The loop stops at the first non-number column; if every column is a number, categories
		// stays null.
		for (int x = 0; x < body.getMaxColumn() && categories == null; x++) {
			if (!isNumber(body.getCellInfo(0, x))) {
				categories = DataSources.fromStringCellRange(sheet, new CellRangeAddress(firstRow, lastRow, firstCol + x, firstCol + x));
			}
		}
		LineChartData data = null;
		Chart chart = null;
		for (int x = 0; x < body.getMaxColumn(); x++) {
			CellInfo cell = body.getCellInfo(0, x);
			// A cell spanning several columns fills each of those positions, so the x check keeps
			// one series per cell.
			if (!isNumber(cell) || cell.getX() != x) {
				continue;
			}
			CellRangeAddress values = new CellRangeAddress(firstRow, lastRow, firstCol + x, firstCol + x);
			if (chart == null) {
				Drawing drawing = sheet.createDrawingPatriarch();
				// Example: lastRow 20 and footerRows 1 anchor the chart from row 23 to row 39, and
				// from firstCol to firstCol+8.
				chart = drawing.createChart(drawing.createAnchor(0, 0, 0, 0, firstCol, lastRow + footerRows + 2, firstCol + 8, lastRow + footerRows + 18));
				chart.getOrCreateLegend();
				data = chart.getChartDataFactory().createLineChartData();
			}
			String title = cell.getId();
			if (useHeader && header.getMaxRow() > 0 && x < header.getMaxColumn()) {
				title = header.getCellInfo(header.getMaxRow() - 1, x).getValue();
			}
			// Without a category column, the value range also serves as its own categories.
			data.addSeries(categories == null ? DataSources.fromNumericCellRange(sheet, values) : categories,
					DataSources.fromNumericCellRange(sheet, values)).setTitle(title);
		}
		if (chart != null) {
			chart.plot(data, chart.getChartAxisFactory().createCategoryAxis(AxisPosition.BOTTOM),
					chart.getChartAxisFactory().createValueAxis(AxisPosition.LEFT));
			// line colours and straight lines set out, for readers that lack Excel's defaults
			CTLineSer[] series = ((XSSFChart) chart).getCTChart().getPlotArea().getLineChartArray(0).getSerArray();
			for (int i = 0; i < series.length; i++) {
				// The palette repeats after six series; the shifts take the three bytes of the
				// 24-bit value, highest first.
				int colour = COLOURS[i % COLOURS.length];
				series[i].addNewSpPr().addNewLn().addNewSolidFill().addNewSrgbClr()
						.setVal(new byte[] { (byte) (colour >> 16), (byte) (colour >> 8), (byte) colour });
				series[i].addNewSmooth().setVal(false);
			}
		}
	}

	private static boolean isNumber(CellInfo cell) {
		String type = cell.getDataType();
		// An absent dataType reads "" and counts as text.
		return type.equals("number") || type.equals("bigDecimal") || type.equals("float");
	}
}
