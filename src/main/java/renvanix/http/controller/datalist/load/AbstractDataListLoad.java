package renvanix.http.controller.datalist.load;

/**
 * Base of the user's data providers for loadData.wq. The class is named by the request's
 * dataProvider or by dataList/load/dataProvider and needs a public no-argument constructor.
 */
public abstract class AbstractDataListLoad {

	private DataListInfo dataListInfo;

	private boolean status = true;

	public AbstractDataListLoad() {
	}

	public void setDataListInfo(DataListInfo dataListInfo) {
		this.dataListInfo = dataListInfo;
	}

	protected DataListInfo getDataListInfo() {
		return dataListInfo;
	}

	/**
	 * The rows in the request's dataType: "json" a JSON array of row objects, "xml" a root holding
	 * one map element per row, "array" a flat JSON array of the cell values, row after row.
	 */
	public abstract String getData() throws Exception;

	/**
	 * False tells the client that loading failed (code 201).
	 */
	public boolean getStatus() {
		return status;
	}

	protected void setStatus(boolean status) {
		this.status = status;
	}
}
