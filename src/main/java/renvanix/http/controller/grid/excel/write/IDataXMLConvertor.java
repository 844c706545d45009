/*
 * Pluggable step that rewrites grid XML, given request parameters, before generation.
 */
package renvanix.http.controller.grid.excel.write;

import java.util.Map;

public interface IDataXMLConvertor {
	public String convertXML(String xml,Map params) throws Exception;
}
