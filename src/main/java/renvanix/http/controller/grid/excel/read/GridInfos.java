package renvanix.http.controller.grid.excel.read;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The gridStyle of an upload: its body and footer elements, found by tag name.
 */
public class GridInfos {
	private GridPartInfo bodyInfo;
	private GridPartInfo footerInfo;

	public GridInfos(Document gridStyleDoc) {
		bodyInfo = new GridPartInfo((Element) gridStyleDoc.getElementsByTagName("body").item(0));
		Element footer = (Element) gridStyleDoc.getElementsByTagName("footer").item(0);
		if (footer != null) {
			footerInfo = new GridPartInfo(footer);
		}
	}

	public GridPartInfo getBodyInfo() {
		return bodyInfo;
	}

	/**
	 * @return null when the gridStyle has no footer
	 */
	public GridPartInfo getFooterInfo() {
		return footerInfo;
	}
}
