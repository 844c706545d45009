package renvanix.http.controller.grid.write;

import java.util.Map;

/**
 * Told of the attributes and parts of a grid document as it is read.
 */
public interface IGridDocumentListener {

	public void initAttributes(Map<String, String> attributes);

	public void initHead(GridPartInfo partInfo) throws Exception;

	public void initBody(GridPartInfo partInfo) throws Exception;

	public void initFooter(GridPartInfo partInfo) throws Exception;
}
