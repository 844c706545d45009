package renvanix.upload.handl;

import java.io.File;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Decrypts an uploaded file before it is read; params holds "optionParam" from the request.
 */
public abstract class AbstractUploadDecrypter {

	public abstract File decrypt(File uploadFile, HashMap params, HttpServletRequest request) throws Exception;
}
