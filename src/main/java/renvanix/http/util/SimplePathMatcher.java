package renvanix.http.util;

/**
 * A pattern matches when it equals the last segment of the path, so "/imageupload.wq" does not
 * match "upload.wq".
 */
public class SimplePathMatcher implements IPathMatcher {

	public boolean match(String pattern, String path) {
		if (pattern == null || path == null) {
			return false;
		}
		return path.substring(path.lastIndexOf('/') + 1).equals(pattern);
	}
}
