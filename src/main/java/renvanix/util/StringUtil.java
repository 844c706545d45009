package renvanix.util;

public class StringUtil {

	public static String FillZero(int value, int length) {
		return FillZero(String.valueOf(value), length);
	}

	/**
	 * Left-pads the value with '0' up to the given length; a longer value is returned unchanged.
	 */
	public static String FillZero(String value, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = value.length(); i < length; i++) {
			sb.append('0');
		}
		return sb.append(value).toString();
	}
}
