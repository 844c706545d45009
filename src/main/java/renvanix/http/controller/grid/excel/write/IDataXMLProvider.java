package renvanix.http.controller.grid.excel.write;

/**
 * Rewrites the request's grid XML before it is read; the class is named in renvanix.xml.
 */
public interface IDataXMLProvider {

	public String convertXML(String xml) throws Exception;
}
