/*
 * Codes that a failed data-list load reports to the client: 1xx for provider loading, 2xx for data
 * fetching, 999 for anything else.
 */
package renvanix.http.controller.datalist.load;

public class DataListLoadDeniedCode {
	//dataProvider
	public static String DENIED_CODE_101 = "101";
	public static String DENIED_CODE_102 = "102";
	//getData
	public static String DENIED_CODE_201 = "201";
	public static String DENIED_CODE_202 = "202";
	//기타
	public static String DENIED_CODE_999 = "999";
}
