package renvanix.xml;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * A DOM document queried with XPath. The document may be null.
 */
public class XMLDocument {

	private final Document document;

	public XMLDocument(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * Evaluates the XPath against the document: STRING gives "" and NODE gives null when nothing
	 * matches.
	 */
	public Object select(String xpath, QName returnType) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(xpath, document, returnType);
	}
}
