/*
 * Decides whether a path matches a pattern; SimplePathMatcher compares only the path's last
 * segment.
 */
package renvanix.http.util;

public interface IPathMatcher {

	public boolean match(String pattern, String path);
}
