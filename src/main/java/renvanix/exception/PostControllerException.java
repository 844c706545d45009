package renvanix.exception;

import renvanix.xml.util.XmlUtil;

/**
 * Error of a controller. getMessage() is the XML document that the dispatcher sends as the whole
 * response body; getMsg() is the raw text.
 */
public class PostControllerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	private final String msg;

	public PostControllerException(String source, String msg) {
		this(source, "", msg);
	}

	public PostControllerException(String source, String errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode == null ? "" : errorCode;
		this.msg = msg;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public String getMessage() {
		return "<Exception><deniedCodeList>" + XmlUtil.XMLEncoder(errorCode) + "</deniedCodeList><message>"
				+ XmlUtil.XMLEncoder(msg) + "</message></Exception>";
	}
}
