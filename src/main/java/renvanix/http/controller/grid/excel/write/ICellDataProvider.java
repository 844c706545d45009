package renvanix.http.controller.grid.excel.write;

/**
 * Converts a cell value before it is written; the class is named in renvanix.xml.
 */
public interface ICellDataProvider {

	public String convertValue(String value);
}
