package renvanix.http.controller.datalist;

import renvanix.http.controller.grid.excel.write.ICellDataProvider;

/**
 * The data-list value convertor of the tests (excel/download/dataList/dataConvertor).
 */
public class TestValueConvertor implements ICellDataProvider {

	public String convertValue(String value) {
		return value.toUpperCase();
	}
}
