package renvanix.http.controller.datalist.excel.write;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import renvanix.util.XMLUtil;

/**
 * The download settings of a dataList element: its attributes ("" when absent) and its userData.
 */
public class DataListXmlInfo {

	private String fileName;

	private String pwd;

	private String useXHR;

	private String sameSite;

	private String MSAName;

	private String optionParam;

	private Document userData;

	public DataListXmlInfo(Element dataList, Element userData) throws Exception {
		fileName = dataList.getAttribute("fileName");
		pwd = dataList.getAttribute("pwd");
		useXHR = dataList.getAttribute("useXHR");
		sameSite = dataList.getAttribute("sameSite");
		MSAName = dataList.getAttribute("MSAName");
		optionParam = dataList.getAttribute("optionParam");
		this.userData = XMLUtil.toDocument(userData);
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * @return the base64 of the UTF-16 password, "" for none
	 */
	public String getPwd() {
		return pwd;
	}

	public String getUseXHR() {
		return useXHR;
	}

	public String getSameSite() {
		return sameSite;
	}

	public String getMSAName() {
		return MSAName;
	}

	public Object getOptionParam() {
		return optionParam;
	}

	/**
	 * @return the userData element as its own document, null when absent
	 */
	public Document getUserData() {
		return userData;
	}
}
