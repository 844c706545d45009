/*
 * Holds the settings of one data-list load request as read from its JSON body: the data type, the
 * provider class name, the row limits as text, the list id, the column info text and an
 * unconverted option value. DefaultDataListLoadController fills it and hands it to the provider.
 */
package renvanix.http.controller.datalist.load;

public class DataListInfo {
	private String dataType;
	private String dataProvider;
	/**
	 * Kept as text; the controller parses it, and null or empty means no limit.
	 */
	private String maxRowCount;
	private String chunkRowCount;
	private String dataListId;
	private String columnInfo;
	/**
	 * The raw optionParam value from the JSON body, which may be null.
	 */
	private Object optionParam;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(String dataProvider) {
		this.dataProvider = dataProvider;
	}

	public String getMaxRowCount() {
		return maxRowCount;
	}

	public void setMaxRowCount(String maxRowCount) {
		this.maxRowCount = maxRowCount;
	}

	public String getChunkRowCount() {
		return chunkRowCount;
	}

	public void setChunkRowCount(String chunkRowCount) {
		this.chunkRowCount = chunkRowCount;
	}

	public String getDataListId() {
		return dataListId;
	}

	public void setDataListId(String dataListId) {
		this.dataListId = dataListId;
	}

	public String getColumnInfo() {
		return columnInfo;
	}

	public void setColumnInfo(String columnInfo) {
		this.columnInfo = columnInfo;
	}

	public Object getOptionParam() {
		return optionParam;
	}

	public void setOptionParam(Object optionParam) {
		this.optionParam = optionParam;
	}
}
