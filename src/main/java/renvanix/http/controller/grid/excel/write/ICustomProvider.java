package renvanix.http.controller.grid.excel.write;

import java.util.Map;

/**
 * Chooses the type of a body cell from its record; the grid names the class in its customProvider
 * attribute and the columns in customProviderIdex.
 */
public interface ICustomProvider {

	/**
	 * @return "dataType" and/or "displayFormat" for the cell; absent keys keep the column's own
	 */
	public Map<String, String> definer(String[] rowData, String cellData, int rowIndex, int colIndex) throws Exception;
}
