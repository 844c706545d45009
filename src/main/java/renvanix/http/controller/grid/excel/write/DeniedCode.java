package renvanix.http.controller.grid.excel.write;

/**
 * Codes of the Excel download errors, sent in the deniedCodeList of the error answer.
 */
public class DeniedCode {
	public static final String DENIED_CODE_D204 = "D204"; // split or custom provider class not found
	public static final String DENIED_CODE_D205 = "D205"; // split or custom provider failed to start
	public static final String DENIED_CODE_D206 = "D206"; // mobile download manager
	public static final String DENIED_CODE_D207 = "D207"; // xmlValue is empty
	public static final String DENIED_CODE_D208 = "D208"; // data XML convertor or provider
	public static final String DENIED_CODE_D209 = "D209"; // service handler
	public static final String DENIED_CODE_D302 = "D302"; // etc cells
	public static final String DENIED_CODE_D303 = "D303"; // header
	public static final String DENIED_CODE_D401 = "D401"; // split provider
	public static final String DENIED_CODE_D402 = "D402"; // body
	public static final String DENIED_CODE_D501 = "D501"; // subtotal
	public static final String DENIED_CODE_D502 = "D502"; // subtotal from the grid's own values
	public static final String DENIED_CODE_D601 = "D601"; // footer
	public static final String DENIED_CODE_D701 = "D701"; // row count
	public static final String DENIED_CODE_D702 = "D702"; // password encryption
	public static final String DENIED_CODE_D703 = "D703"; // chart
	public static final String DENIED_CODE_D704 = "D704"; // freeze pane
	public static final String DENIED_CODE_D705 = "D705"; // desc handler class not found
	public static final String DENIED_CODE_D706 = "D706"; // desc handler failed
	public static final String DENIED_CODE_D999 = "D999"; // any other error
}
