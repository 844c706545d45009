package renvanix.http.controller.grid.excel.write;

import java.io.BufferedInputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.download.handl.AbstractDownloadEncrypter;
import renvanix.exception.PostControllerException;
import renvanix.logging.util.LogUtil;

/**
 * The Excel download hooks, to be named in renvanix.xml when trying them: the service handler
 * fails when the request has an X-Fail header; the others mark what they touch.
 */
public class TestHooks extends AbstractDownloadEncrypter
		implements IServiceController, ICellDataProvider, IDataXMLConvertor, IDataXMLProvider, IDescHandler {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException {
		if (request.getHeader("X-Fail") != null) {
			throw new PostControllerException("Excel", "refused");
		}
	}

	public String convertValue(String value) {
		return value.toUpperCase();
	}

	public String convertXML(String xml, Map params) {
		return xml.replace("fileName=\"", "fileName=\"convertor-");
	}

	public String convertXML(String xml) {
		return xml.replace("fileName=\"", "fileName=\"provider-");
	}

	public void handle(String desc) {
		LogUtil.info("[TestHooks] desc " + desc);
	}

	public void encrypt(BufferedInputStream is, HttpServletRequest req, HttpServletResponse res) throws Exception {
		res.setHeader("X-Encrypter", "TestHooks");
		for (int b; (b = is.read()) != -1;) {
			res.getOutputStream().write(b ^ 0xFF);
		}
	}
}
