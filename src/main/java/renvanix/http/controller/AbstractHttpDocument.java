/*
 * Base for downloadable documents: subclasses produce the document and handle the request, and
 * writeHttpHeader prepares the response headers for the result. The document's allowed extensions
 * and file name decide the content type and the final download name. Content-Length is taken from
 * a ByteArrayOutputStream, so the caller must fill that buffer completely before calling
 * writeHttpHeader. The Content-Disposition file name is either formatted by a configured download
 * definer or encoded according to the browser named in the User-Agent.
 */
package renvanix.http.controller;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.RenvaNixConfig;
import renvanix.document.IRenvaNixDocument;
import renvanix.document.util.MimeUtil;
import renvanix.download.handl.AbstractDownload;
import renvanix.download.handl.MobileExcelManager;
import renvanix.exception.PostControllerException;
import renvanix.logging.util.LogUtil;

public abstract class AbstractHttpDocument implements IRenvaNixDocument, IPostController {

	public AbstractHttpDocument() {
	}
	
	public abstract void doDocument(OutputStream os , Map<String, String> params) throws Exception;
	
	public abstract void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException;

	public abstract String[] getParameterNames();

	/**
	 * This is the same as the four-argument form with useXHR null, so browsers outside the IE and
	 * Safari branches get the re-decoded name rather than a URL-encoded one.
	 */
	public void writeHttpHeader(HttpServletRequest request, HttpServletResponse response, ByteArrayOutputStream baos) {
		writeHttpHeader(request, response, baos, null);
	}

	public String getDefaultEncoding(){
		return "UTF-8";
	}
	
    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz" and "name." gives "". A null
     * name, or one without a dot, also gives "".
     */
    private String getExt(String fileName) {
    	if (fileName != null && fileName.lastIndexOf('.') > -1 ){
    		return fileName.substring(fileName.lastIndexOf('.') + 1);
    	}else{
    		return "";
    	}
    }

	public void writeHttpHeader(HttpServletRequest request, HttpServletResponse response, ByteArrayOutputStream baos, String useXHR) {
		if (request.getProtocol().equals("HTTP/1.1") == true) {
			response.setHeader("Cache-Control", "private");
		} else {
			response.setHeader("Pragma", "no-cache");
		}

		try {
			// The request encoding only affects parameters read after this point.
			request.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.exception("[AbstractHttpDocument.writeHttpHeader] ", e);
		}
		
		String[] fileExtensions = getFileExtensions();
		String fileExtension = "";
		
		String fileName = getFileName();
		String ext = getExt(fileName);
		
		// The content type uses the name's own extension if it matches an allowed one ignoring
		// case, keeping the name's case. Otherwise it uses the first allowed extension, or ".temp"
		// when none are allowed. For example, "a.CSV" with {"xlsx","csv"} gives "CSV", and "a.txt"
		// gives "xlsx".
		if (fileExtensions == null || fileExtensions.length == 0) {
			LogUtil.info("[AbstractHttpDocument.writeHttpHeader] file extension is null");
			fileExtension = ".temp";
		}else{
			int len = fileExtensions.length;
			for ( int i = 0; i < len; i++ ){
				if(fileExtensions[i].toLowerCase().equals(ext.toLowerCase())){
					fileExtension = ext;
					break;
				}
			}
			
			if ( fileExtension.equals("") ){
				fileExtension = fileExtensions[0];
			}
		}
		
        String mimeType = MimeUtil.getMimeTypeFromExt(fileExtension);
        response.setContentType(mimeType);

		boolean isAccept = false;

		// isAccept ends up true exactly when the loop above found a match, meaning the name
		// already carries an allowed extension.
		for(int i = 0; fileExtensions != null && i < fileExtensions.length;i++) {
			if(ext.toLowerCase().equals(fileExtensions[i].toLowerCase())) {
				isAccept = true;
			}
		}
		
		// The old extension is kept: "report.txt" with {"xlsx"} becomes "report.txt.xlsx", and
		// "report." becomes "report.xlsx". With no allowed extensions the name stays as it is.
		if(!isAccept && fileName != null && fileExtensions != null && fileExtensions.length > 0) {
			if(fileName.endsWith(".") == false) {
				fileName = fileName + ".";
			}
			
			fileName = fileName + fileExtensions[0];
		}
		
		String _fileName = fileName;
		
		try {	
			// The logged size is also the Content-Length, so the header reflects whatever baos
			// holds at this moment.
			int baosSize = baos.size(); 
			LogUtil.severe("# Download File : " + _fileName + "# File Size : [" + baosSize + "] byte");
			response.setHeader("Content-Length", Integer.toString(baosSize));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
		try {
			//		-- excel download file  handle excel download name --
			String userAgent = request.getHeader("User-Agent");
			
			// When a definer is configured, it alone formats the name, and every User-Agent branch
			// below is skipped.
			AbstractDownload ad = MobileExcelManager.getInstance().getExcelFileNameDefiner();

			if(ad == null) {
				if (userAgent == null) {
					// Without a User-Agent the last branch sets the plain form of the header.
					userAgent = "";
				}

				// IE, Edge and Windows Trident/7.0 agents get the percent-encoded name in a plain
				// filename parameter. URLEncoder writes spaces as "+", which is rewritten to
				// "%20", so "my file.xlsx" becomes "my%20file.xlsx".
				if ((userAgent.indexOf("MSIE") > -1) ||
						(userAgent.indexOf("Edge") > -1) ||
						((userAgent.indexOf("Windows") > -1) && (userAgent.indexOf("Trident/7.0") > -1))) { 

					_fileName = URLEncoder.encode(_fileName, "UTF-8");
					_fileName = _fileName.replaceAll("[+]", "%20");
					response.setHeader("Content-Disposition", "attachment;filename=" + _fileName + ";");

				}else if(userAgent.indexOf("Safari")>-1 && userAgent.indexOf("Chrome") ==-1) { 

					_fileName = URLEncoder.encode(_fileName, "UTF-8");
					_fileName = _fileName.replaceAll("[+]", "%20");
					response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" +_fileName);

				}else{
					if(_fileName !=null){
						String readEncoding = RenvaNixConfig.getInstance().getPostReadEncoding();
						if (readEncoding == null || readEncoding.equals("")) {
							readEncoding = "UTF-8";
						}
						if(useXHR != null) {
							String urlEncode = RenvaNixConfig.getInstance().getExcelFileNameURLEncode();
							// If useXHR or the configured URL-encode flag equals "true", the name
							// is percent-encoded. Otherwise its bytes in readEncoding are
							// reinterpreted in the post method encoding.
							if(useXHR.equals("true") || urlEncode.equals("true")) {
								_fileName = URLEncoder.encode(_fileName, "UTF-8");
								_fileName = _fileName.replaceAll("[+]", "%20");
							}else{
								_fileName = new String(_fileName.getBytes(readEncoding), RenvaNixConfig.getInstance().getPostMethodEncoding());
							}

							response.setHeader("Content-Disposition", "attachment;filename=\"" + _fileName +"\";");
						}else{
							
							// When useXHR is null, the name is always re-decoded this way,
							// whatever the URL-encode setting says.
							response.setHeader("Content-Disposition",
									"attachment;filename=\""
											+ new String(_fileName.getBytes(readEncoding), RenvaNixConfig.getInstance().getPostMethodEncoding())
											+ "\";");
						}				 
					}
				}
			}else{
				_fileName = ad.getFileName(_fileName, userAgent);
				response.setHeader("Content-Disposition", "attachment;filename=\"" + _fileName +"\";");

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
