package renvanix.http.controller.grid.excel.read;

/**
 * The type of the workbook field AdvancedExcelToGrid keeps; nothing calls a member of it.
 */
public interface IExcelDocument {
}
