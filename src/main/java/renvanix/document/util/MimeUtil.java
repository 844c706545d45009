/*
 * Maps a file extension to a Content-Type through a fixed table that is filled once when the class
 * loads; the controllers use it to label what they send.
 */
package renvanix.document.util;

import java.util.HashMap;
import java.util.Map;

public class MimeUtil {

	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	/**
	 * Keys are lowercase extensions without a dot, because each lookup lowercases its input before
	 * reading the table.
	 */
	private static final Map<String, String> mimeTypes = new HashMap<String, String>();

	static {
		mimeTypes.put("js", "application/javascript");
		mimeTypes.put("xml", "text/xml");
		mimeTypes.put("html", "text/html");
		mimeTypes.put("htm", "text/html");
		mimeTypes.put("css", "text/css");
		mimeTypes.put("json", "application/json");
		mimeTypes.put("txt", "text/plain");
		mimeTypes.put("csv", "text/csv");
		mimeTypes.put("xls", "application/vnd.ms-excel");
		mimeTypes.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		mimeTypes.put("png", "image/png");
		mimeTypes.put("jpg", "image/jpeg");
		mimeTypes.put("jpeg", "image/jpeg");
		mimeTypes.put("gif", "image/gif");
		mimeTypes.put("bmp", "image/bmp");
		mimeTypes.put("svg", "image/svg+xml");
		mimeTypes.put("ico", "image/x-icon");
	}

	/**
	 * The MIME type of an extension, ignoring case and a leading dot; unknown ones give
	 * application/octet-stream.
	 */
	public static String getMimeTypeFromExt(String ext) {
		if (ext == null) {
			return DEFAULT_MIME_TYPE;
		}
		// Only one leading dot is dropped: ".PNG" becomes "png" and gives image/png, but "..js"
		// stays ".js" and falls back to the default.
		if (ext.startsWith(".")) {
			ext = ext.substring(1);
		}
		String mimeType = mimeTypes.get(ext.toLowerCase());
		return mimeType == null ? DEFAULT_MIME_TYPE : mimeType;
	}
}
