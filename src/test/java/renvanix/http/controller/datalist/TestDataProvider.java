package renvanix.http.controller.datalist;

import renvanix.http.controller.datalist.load.AbstractDataListLoad;

/**
 * The user's data provider of the tests: three rows in the requested dataType, status false when
 * optionParam is "fail".
 */
public class TestDataProvider extends AbstractDataListLoad {

	public String getData() {
		setStatus(!"fail".equals(getDataListInfo().getOptionParam()));
		String dataType = getDataListInfo().getDataType();
		if (dataType.equals("xml")) {
			return "<list><map><id>1</id></map><map><id>2</id></map><map><id>3</id></map></list>";
		}
		if (dataType.equals("array")) {
			return "[\"1\",\"a\",\"2\",\"b\",\"3\",\"c\"]";
		}
		return "[{\"id\":\"1\"},{\"id\":\"2\"},{\"id\":\"3\"}]";
	}
}
