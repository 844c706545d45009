package renvanix.http.controller.grid.excel.write;

/**
 * Receives the desc attribute of each exported grid, e.g. for an audit log; the class is named in
 * renvanix.xml.
 */
public interface IDescHandler {

	public void handle(String desc) throws Exception;
}
