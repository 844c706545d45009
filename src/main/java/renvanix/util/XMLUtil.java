package renvanix.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import renvanix.xml.util.XmlUtil;

public class XMLUtil {

	private static final Pattern NUMERIC_REFERENCE = Pattern.compile("&#(?:([0-9]+)|[xX]([0-9a-fA-F]+));");

	public static Document getDocument(String xml) throws Exception {
		return XmlUtil.parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Serialises a document or element without the XML declaration, so that the result can be
	 * put inside other XML.
	 */
	public static String serialize(Node node) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * One Hashtable per child element of the root. Each of its child elements becomes an entry:
	 * a leaf gives its text, an element holding elements gives a new Document rooted at its first
	 * child element.
	 */
	public static Vector toVector(Document doc) throws Exception {
		Vector result = new Vector();
		for (Node item = doc.getDocumentElement().getFirstChild(); item != null; item = item.getNextSibling()) {
			if (item.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Hashtable entries = new Hashtable();
			for (Node entry = item.getFirstChild(); entry != null; entry = entry.getNextSibling()) {
				if (entry.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element root = firstElement(entry);
				if (root == null) {
					entries.put(entry.getNodeName(), entry.getTextContent().trim());
				} else {
					entries.put(entry.getNodeName(), toDocument(root));
				}
			}
			result.add(entries);
		}
		return result;
	}

	private static Element firstElement(Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) child;
			}
		}
		return null;
	}

	/**
	 * A copy of the element as the root of a document of its own; null for null.
	 */
	public static Document toDocument(Element element) throws Exception {
		if (element == null) {
			return null;
		}
		Document doc = XmlUtil.newBuilder().newDocument();
		doc.appendChild(doc.importNode(element, true));
		return doc;
	}

	/**
	 * The child elements of parent with the given name, in order; none for a null parent.
	 */
	public static ArrayList<Element> getChildElements(Element parent, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/**
	 * The first child element of parent with the given name, or null.
	 */
	public static Element getChildElement(Element parent, String name) {
		ArrayList<Element> list = getChildElements(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * An attribute of the document element, "" when it is absent.
	 */
	public static String getAttribute(Document doc, String name) {
		return doc.getDocumentElement().getAttribute(name);
	}

	/**
	 * Turns the five predefined entities back into their characters.
	 */
	public static String XMLDecoder(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * XMLDecoder plus decimal and hexadecimal character references.
	 */
	public static String XMLDecoderExt(String value) {
		if (value == null) {
			return null;
		}
		Matcher m = NUMERIC_REFERENCE.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int code = m.group(1) != null ? Integer.parseInt(m.group(1)) : Integer.parseInt(m.group(2), 16);
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
		}
		m.appendTail(sb);
		return XMLDecoder(sb.toString());
	}
}
