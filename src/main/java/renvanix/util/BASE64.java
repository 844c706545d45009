package renvanix.util;

import java.util.Base64;

public class BASE64 {

	public static byte[] decode(String value) {
		return Base64.getMimeDecoder().decode(value);
	}
}
