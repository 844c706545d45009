package renvanix.http.controller.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FilenameUtils;

import renvanix.RenvaNixConfig;
import renvanix.exception.PostControllerException;
import renvanix.http.MultiPartHttpServletRequest;
import renvanix.http.controller.AbstractUploadController;
import renvanix.http.controller.grid.excel.read.AdvancedExcelToGrid;
import renvanix.upload.MultiPartResolver;
import renvanix.upload.handl.AbstractUploadFileDefiner;
import renvanix.util.ClassUtil;
import renvanix.util.FileUtil;
import renvanix.xml.util.XmlUtil;

/**
 * upload.wq: saves the uploaded files under upload/baseDir, or under the sub folder that the
 * subDir parameter names (upload/baseDir/NAME, relative to baseDir, with the limit
 * upload/maxUploadSize/NAME), and hands the page's callback their keys, names and sizes. When any
 * file is denied, nothing is saved and the callback gets the denied list.
 */
public class DefaultFileUploadController extends AbstractUploadController {

	public void uploadAfter(MultiPartHttpServletRequest request, ByteArrayOutputStream baos) throws Exception {
		RenvaNixConfig config = RenvaNixConfig.getInstance();
		String subDir = getParameter(request, "subDir");
		String dir = "";
		String maxSize = "";
		if (subDir != null && !subDir.equals("")) {
			dir = config.getUploadSubDir(subDir);
			maxSize = config.getSubMaxUploadSize(subDir);
			if (dir.equals("")) {
				throw new PostControllerException(getClass().getName(), "No upload/baseDir/" + subDir + " for subDir.");
			}
		}
		save(request, baos, config.getUpladBaseDir(), dir, maxSize, config.getUploadFileDefiner(), config.getUploadRemoveKeyPath().equals("true"));
	}

	/**
	 * Saves each file as dir/(the definer's name) inside baseDir; the key handed back is that path,
	 * or only the file name when removeKeyPath is set.
	 */
	protected void save(MultiPartHttpServletRequest request, ByteArrayOutputStream baos, String baseDir, String dir,
			String maxSize, String definerName, boolean removeKeyPath) throws Exception {
		long max = maxSize.equals("") ? Long.MAX_VALUE : Long.parseLong(maxSize);
		List deniedFiles = new ArrayList(request.getDeniedFiles());
		List deniedCodes = new ArrayList(request.getDeniedCodes());
		for (Iterator it = request.getMultipartFiles().values().iterator(); it.hasNext();) {
			FileItem item = (FileItem) it.next();
			String code = getDeniedCode(item, max);
			if (code != null) {
				deniedFiles.add(item.getName());
				deniedCodes.add(code);
			}
		}
		StringBuffer xml = new StringBuffer();
		if (!deniedFiles.isEmpty()) {
			xml.append("<Exception><deniedList>" + XmlUtil.XMLEncoder(String.join(",", deniedFiles)) + "</deniedList>");
			xml.append("<deniedCodeList>" + String.join(",", deniedCodes) + "</deniedCodeList>");
			xml.append("<message>upload denied (101: extension or content refused, 102: file too large)</message></Exception>");
		} else {
			AbstractUploadFileDefiner definer = (AbstractUploadFileDefiner) ClassUtil.newInstance(definerName);
			xml.append("<ret>");
			for (Iterator it = request.getMultipartFiles().values().iterator(); it.hasNext();) {
				FileItem item = (FileItem) it.next();
				String name = FilenameUtils.getName(item.getName());
				String key = (dir.equals("") ? "" : dir + "/") + definer.getFileName(name);
				File file = FileUtil.getFileInside(baseDir, key);
				if (file == null) {
					throw new PostControllerException(getClass().getName(), "Not inside the upload folder: " + key);
				}
				file.getParentFile().mkdirs();
				item.write(file);
				xml.append("<file><key>" + XmlUtil.XMLEncoder(removeKeyPath ? file.getName() : key) + "</key><name>"
						+ XmlUtil.XMLEncoder(name) + "</name><size>" + item.getSize() + "</size></file>");
			}
			xml.append("</ret>");
		}
		writeScript(request, baos, xml.toString());
	}

	/**
	 * 102 for a file over max, else null; subclasses add their own checks.
	 */
	protected String getDeniedCode(FileItem item, long max) throws IOException {
		return item.getSize() > max ? MultiPartResolver.DENIED_CODE_102 : null;
	}

	/**
	 * Writes the script that hands xml to parent.callbackMethod (default returnData), after setting
	 * document.domain when the domain parameter gives one.
	 */
	protected void writeScript(MultiPartHttpServletRequest request, ByteArrayOutputStream baos, String xml) throws IOException {
		String callbackMethod = getParameter(request, "callbackMethod");
		if (callbackMethod == null || !callbackMethod.matches("[\\w$.]+")) {
			callbackMethod = "returnData";
		}
		String domain = getParameter(request, "domain");
		StringBuffer content = new StringBuffer("<script>");
		if (domain != null && domain.trim().length() > 0) {
			content.append("document.domain = '" + AdvancedExcelToGrid.escapeScriptString(domain) + "'; ");
		}
		content.append("window.onload = doInit;function doInit() {parent." + callbackMethod + "('" + AdvancedExcelToGrid.escapeScriptString(xml) + "'); }</script>");
		baos.write(content.toString().getBytes("UTF-8"));
	}

	private static String getParameter(MultiPartHttpServletRequest request, String name) {
		Object value = request.getMultipartParameters().get(name);
		return value instanceof String[] ? ((String[]) value)[0] : (String) value;
	}
}
