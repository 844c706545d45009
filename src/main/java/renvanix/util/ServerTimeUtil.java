package renvanix.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.RenvaNixConfig;
import renvanix.http.controller.IPostController;

/**
 * serverTime.wq: the server's current time in the SimpleDateFormat pattern of the "pattern"
 * parameter, else as yyyyMMddHHmmssSSS, encoded in the date encoding of the config.
 */
public class ServerTimeUtil implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String time;
		try {
			String pattern = request.getParameter("pattern");
			time = pattern.equals("") ? DateUtil.getCurrentTime() : new SimpleDateFormat(pattern).format(new Date());
		} catch (RuntimeException e) {
			// No pattern (NullPointerException) or a bad one (IllegalArgumentException).
			time = DateUtil.getCurrentTime();
		}
		String encoding = RenvaNixConfig.getInstance().getDateEncoding();
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store, no-cache");
		response.setContentType("text/plain; charset=" + encoding);
		response.getOutputStream().write(time.getBytes(encoding));
	}
}
