package renvanix.http.controller.grid.excel.write;

import org.w3c.dom.Document;

/**
 * Hands the body data over in chunks; the grid names the class in its splitProvider attribute.
 */
public interface IExternalSplitProvider {

	/**
	 * True once the last chunk has been given.
	 */
	public boolean sendCompleted();

	/**
	 * The next chunk, laid out as the grid's data: record after record.
	 */
	public String[] getData(Document providerDocument) throws Exception;
}
