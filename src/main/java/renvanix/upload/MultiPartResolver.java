package renvanix.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import renvanix.RenvaNixConfig;
import renvanix.http.MultiPartHttpServletRequest;

/**
 * Parses multipart requests with commons-fileupload into a MultiPartHttpServletRequest. A file
 * whose extension the upload settings refuse (101) or that is larger than sizeMax (102) goes to
 * the denied lists instead of the file map.
 */
public class MultiPartResolver {

	public static final String DENIED_CODE_101 = "101";
	public static final String DENIED_CODE_102 = "102";
	public static final String DENIED_CODE_200 = "200";
	public static final String DENIED_CODE_201 = "201";
	public static final String DENIED_CODE_202 = "202";
	public static final String DENIED_CODE_205 = "205";
	public static final String DENIED_CODE_206 = "206";
	public static final String DENIED_CODE_207 = "207";
	public static final String DENIED_CODE_208 = "208";
	public static final String DENIED_CODE_210 = "210";

	private final DiskFileItemFactory factory;

	private final long sizeMax;

	/**
	 * @param tempDir folder for items over the threshold, null for java.io.tmpdir
	 * @param sizeThreshold bytes kept in memory per item
	 * @param sizeMax largest accepted file in bytes
	 */
	public MultiPartResolver(String tempDir, int sizeThreshold, long sizeMax) {
		factory = new DiskFileItemFactory(sizeThreshold, tempDir == null ? null : new File(tempDir));
		this.sizeMax = sizeMax;
	}

	public MultiPartHttpServletRequest resolveMultipart(HttpServletRequest request) throws Exception {
		String encoding = request.getCharacterEncoding();
		if (encoding == null) {
			encoding = RenvaNixConfig.getInstance().getUploadEncoding();
		}
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setHeaderEncoding(encoding);

		Map files = new LinkedHashMap();
		Map params = new HashMap();
		List deniedFiles = new ArrayList();
		List deniedCodes = new ArrayList();
		for (Iterator it = upload.parseRequest(request).iterator(); it.hasNext();) {
			FileItem item = (FileItem) it.next();
			if (item.isFormField()) {
				String value = item.getString(encoding);
				Object old = params.get(item.getFieldName());
				if (old == null) {
					params.put(item.getFieldName(), value);
				} else {
					List values = new ArrayList(old instanceof String ? Arrays.asList(old) : Arrays.asList((String[]) old));
					values.add(value);
					params.put(item.getFieldName(), values.toArray(new String[values.size()]));
				}
			} else if (item.getName() != null && item.getName().length() > 0) {
				String code = getDeniedCode(item);
				if (code == null) {
					files.put(item.getFieldName(), item);
				} else {
					deniedFiles.add(item.getName());
					deniedCodes.add(code);
					item.delete();
				}
			}
		}
		return new MultiPartHttpServletRequest(request, files, params, deniedFiles, deniedCodes);
	}

	private String getDeniedCode(FileItem item) {
		if (isDenied(item.getName(), RenvaNixConfig.getInstance().getAllowedUploadExtension(),
				RenvaNixConfig.getInstance().getDeniedUploadExtension())) {
			return DENIED_CODE_101;
		}
		return item.getSize() > sizeMax ? DENIED_CODE_102 : null;
	}

	/**
	 * Whether the extension of the file name is missing from a non-empty allowed list or is in the
	 * denied list.
	 */
	public static boolean isDenied(String name, String allowedExtensions, String deniedExtensions) {
		String ext = name.lastIndexOf('.') > -1 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
		List allowed = toList(allowedExtensions);
		return (!allowed.isEmpty() && !allowed.contains(ext)) || toList(deniedExtensions).contains(ext);
	}

	/**
	 * Splits an extension list such as "xls, xlsx;csv" into lower-case names.
	 */
	public static List toList(String extensions) {
		List list = new ArrayList();
		for (String ext : extensions.toLowerCase().split("[,;\\s]+")) {
			if (ext.length() > 0) {
				list.add(ext.startsWith(".") ? ext.substring(1) : ext);
			}
		}
		return list;
	}

	public void cleanupFileItems(Collection fileItems) {
		for (Iterator it = fileItems.iterator(); it.hasNext();) {
			((FileItem) it.next()).delete();
		}
	}
}
