package renvanix.http.controller.grid.read;

import renvanix.http.controller.grid.excel.read.AdvancedExcelToGrid;

/**
 * excelToGrid.wq: the Excel upload of excelToGrid2.wq under its older name.
 */
public class ExcelToGrid extends AdvancedExcelToGrid {
}
