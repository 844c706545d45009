package renvanix.util;

import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

import renvanix.http.controller.IPostController;

/**
 * serverTimeZone.wq: the server's time zone id and its current offset from UTC in minutes, as
 * {"id":"Asia/Seoul","offset":540}.
 */
public class ServerTimeZone implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeZone zone = TimeZone.getDefault();
		JSONObject json = new JSONObject();
		json.put("id", zone.getID());
		json.put("offset", Integer.valueOf(zone.getOffset(System.currentTimeMillis()) / 60000));
		response.setContentType("application/json; charset=UTF-8");
		response.getOutputStream().write(json.toJSONString().getBytes("UTF-8"));
	}
}
