package renvanix.i18n;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

import renvanix.RenvaNixConfig;
import renvanix.http.controller.IPostController;

/**
 * i18n.wq: the messages of the language of the "lang" parameter, else of the request locale, as
 * a JSON object. They come from RENVANIX_HOME/config/i18n/messages_&lt;lang&gt;.properties (UTF-8),
 * else from messages.properties there.
 */
public class I18N implements IPostController {

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String lang = request.getParameter("lang");
		if (lang == null || lang.equals("")) {
			lang = request.getLocale().getLanguage();
		}
		File dir = new File(RenvaNixConfig.RENVANIX_HOME, "config" + File.separator + "i18n");
		File file = new File(dir, "messages_" + lang + ".properties");
		// Only a plain language name picks a file of its own.
		if (!lang.matches("\\w+") || !file.isFile()) {
			file = new File(dir, "messages.properties");
		}
		Properties messages = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			messages.load(reader);
		}
		JSONObject json = new JSONObject();
		json.putAll(messages);
		response.setContentType("application/json; charset=UTF-8");
		response.getOutputStream().write(json.toJSONString().getBytes("UTF-8"));
	}
}
