package renvanix.http.controller.util;

/**
 * Reads values of the css-like cell styles.
 */
public class StyleUtil {

	/**
	 * The width of a css border value: its leading number ("0", "2px solid red"), 0 for "none" or
	 * "hidden", 1 for any other value ("thin", "solid black").
	 */
	public static int getBorder(String value) {
		String border = value.trim().toLowerCase();
		if (border.startsWith("none") || border.startsWith("hidden")) {
			return 0;
		}
		String width = border.replaceAll("^(\\d*).*$", "$1");
		return width.length() > 0 ? Integer.parseInt(width) : 1;
	}
}
