/*
 * Turns a posted data-list XML description into a spreadsheet download. doHandle reads the raw
 * body and URL-decodes it for mobile agents and for Windows Safari without Chrome. For Android
 * agents that match a configured pattern, it passes the body between two requests through the
 * session or a download definer. It then cuts out the text after "xmlValue=", and doDocument
 * builds a DataListGenerator that writes the workbook into an in-memory buffer. If the list info
 * carries a password and the extension is xlsx, the buffer goes through a temp file and comes back
 * with POI agile encryption. Finally it sets headers, a completion cookie and optional CORS
 * headers, and sends the bytes either directly or through a configured download encrypter.
 */
package renvanix.http.controller.datalist.excel.write;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.Version;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.w3c.dom.Document;

import renvanix.RenvaNixConfig;
import renvanix.download.handl.DownloadFileManager;
import renvanix.download.handl.MobileExcelManager;
import renvanix.exception.PostControllerException;
import renvanix.http.controller.AbstractHttpDocument;
import renvanix.http.controller.IDisposable;
import renvanix.http.controller.IPostController;
import renvanix.logging.util.LogUtil;
import renvanix.util.BASE64;
import renvanix.util.ClassUtil;
import renvanix.util.DateUtil;
import renvanix.util.StreamUtil;

public class DataListToExcel extends AbstractHttpDocument implements IPostController, IDisposable {

	/**
	 * Form field name; the body is expected to hold the XML as "xmlValue=<xml>".
	 */
	private static final String XML_VALUE = "xmlValue";
	/**
	 * Generator from the latest doDocument call; getFileName, writeTo and the later steps of
	 * doHandle read it, so doDocument must run first.
	 */
	private DataListGenerator dg = null; 
	private static final String XLS = "xls";
	private static final String XLSX = "xlsx";
	
	/**
	 * Allowed extensions, filled by doHandle from configuration before the document is built; null
	 * until then.
	 */
	private String[] fileExtensions = null;
	
	private String origin = "";
	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException{

		// Length of "xmlValue=": the eight letters of the name plus the equals sign.
		int xmlValuePosition = 9;
		String requestString = "";
		try {
			requestString = StreamUtil.getString(request.getInputStream(), "UTF-8");
			String userAgent = request.getHeader("User-Agent");
			if(userAgent == null) userAgent = "";
			// Bodies from iPad, iPhone or Android agents, or from Windows Safari without Chrome,
			// are URL-decoded as a whole; other agents' bodies are used as read.
			if(userAgent.indexOf("iPad")> -1
					|| userAgent.indexOf("iPhone") > -1
					|| userAgent.indexOf("Android") > -1
					|| (userAgent.indexOf("Windows")> -1 && userAgent.indexOf("Safari")> -1 && userAgent.indexOf("Chrome") == -1)){
				requestString = URLDecoder.decode(requestString,"UTF-8");
			}

			// RenvaNixConfig.xml 파일에 설정된 Android userAgent
			String AndroidUserAgent = RenvaNixConfig.getInstance().getAndroidUserAgent();
			// An empty pattern turns the two-request Android handoff off; otherwise String.matches
			// requires the whole user agent to match the pattern.
			if(!AndroidUserAgent.equals("") ){
				boolean doubleRequest = userAgent.matches(AndroidUserAgent);
				if( doubleRequest == true ){
					String randomKey = request.getParameter("randomKey");
					String keyMode = RenvaNixConfig.getInstance().getAndroidKeyMode();
					String preFix = RenvaNixConfig.getInstance().getAndroidPreFix();
					String sendKey = "RENVANIX_EXCEL_INFO";
					// Key example: with prefix "P_", the default key becomes "P_", and random mode
					// with randomKey "abc" becomes "P_abc".
					if( keyMode.equals("random")) sendKey = randomKey;
					if( !preFix.equals("")){ sendKey = preFix + sendKey.replaceAll("RENVANIX_EXCEL_INFO", "") ;	}
					// An empty body marks the second request, which takes the body stored by the
					// first one under the same key.
					if(requestString.length() ==0) {
							//session으로 처리.
							if(MobileExcelManager.getInstance().getDownloadDefiner() == null){
								HttpSession session = request.getSession();
								requestString = (String)session.getAttribute(sendKey);								
								// The session copy is blanked after one read, so a repeated empty
								// request finds no xmlValue and fails in doDocument.
								session.setAttribute(sendKey, "");			
							} else {
								requestString = 
									MobileExcelManager.getInstance().getDownloadDefiner().getXMLInfo(sendKey);
							}
					} else if(MobileExcelManager.getInstance().getDownloadDefiner() == null){
							if(requestString.length() > 0) {
							HttpSession session = request.getSession();
							session.setAttribute(sendKey, requestString);
							}
					} else {
						MobileExcelManager.getInstance().getDownloadDefiner().setXMLInfo(sendKey, requestString);
					}
				}
			}
			
		} catch (IOException e) {LogUtil.exception(this.getClass().getName(), e);
		} catch (Exception e) {
			throw new PostControllerException(this.getClass().getName(), "MobileDownloadManager occur exception.");
		}
		// "xmlValue=" 뒤의 문자열을 추출
		if (requestString == null) requestString = "";
		// Example: for the body "xmlValue=<a/>", indexOf returns 0, beginIndex becomes 9, and the
		// substring is "<a/>".
		int beginIndex = requestString.indexOf(XML_VALUE) + xmlValuePosition;
		// a body without xmlValue, or none kept for a mobile download, is taken as an empty one
		if (requestString.indexOf(XML_VALUE) == -1) {
			beginIndex = requestString.length();
		}
		String xmlValue = requestString.substring(beginIndex);
		if (xmlValue == null){
			LogUtil.severe("[GridToExcel2.doHandle] request.getParameter(\"xmlValue\") is null");
		}else{
			String allowExtension = RenvaNixConfig.getInstance().getAllowedExceldownExtension();
			if(!allowExtension.equals("")){
				// Example: a configured value " XLS, Xlsx" yields {"xls", "xlsx"}; an empty value
				// falls back to xls and xlsx.
				String[] allow = allowExtension.split(",");
				fileExtensions = new String[allow.length];
				for(int i = 0 ; i < allow.length ; i++){
					fileExtensions[i] = allow[i].toLowerCase().trim();
				}
			}else{
				fileExtensions = new String[2];
				fileExtensions[0] = XLS;
				fileExtensions[1] = XLSX;
			}
			HashMap params = new HashMap	(); 
			params.put(XML_VALUE, xmlValue);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedInputStream bis = null;
			
		try {
					
				// Builds the generator and writes the plain workbook into baos; an empty xmlValue
				// throws here and ends in the catch below.
				doDocument(baos, params);
				
				// xlsx 파일 암호화 다운로드
				String pwd = dg.getDataListXmlInfo().getPwd();
				if(!pwd.equals("")){	
					// The password arrives Base64-encoded, and its decoded bytes are read as
					// UTF-16 text.
					String passwd = new String(BASE64.decode(pwd), "UTF-16");
					
					String extension = dg.getExtension();
					String tempDir = RenvaNixConfig.getInstance().getEncryptTempDir();
					String readFileName = dg.getDataListXmlInfo().getFileName().replaceAll(".xlsx","").replaceAll(".xls","");
					// Only the last path component of the file name is kept and a timestamp is
					// appended, so the temp file lands directly in tempDir, such as "report_"
					// followed by the current time.
					String tempFileName = new File(readFileName).getName() + "_" + DateUtil.getCurrentTime();			
					
					File tempFolder = new File(tempDir);
					if(!tempFolder.exists()){
						tempFolder.mkdirs();
					}
					
					// Only xlsx output is encrypted; for any other extension, a password leaves
					// the bytes as written.
					if (extension.equals(XLSX)){
						
						String targetPath = "";
						FileOutputStream fileOut= null;
						POIFSFileSystem fs = null;
						OPCPackage opc = null;
						OutputStream os = null;
						FileOutputStream fos = null;
						FileInputStream fis = null;
							
						try {
							targetPath = tempDir + File.separator + tempFileName + ".xlsx";
							
							fileOut = new FileOutputStream(targetPath);
							// The plain workbook goes to the temp file first because the package
							// is opened from that file below.
							baos.writeTo(fileOut);
							fileOut.close();
							
							fs = new POIFSFileSystem();					
							
							String poiVersion = Version.getVersion();
							poiVersion = poiVersion.replaceAll("[^0-9.]", "");	
							
							Class clazz = ClassUtil.get("org.apache.poi.poifs.crypt.EncryptionInfo");
							EncryptionInfo info = null;
							
							// The EncryptionInfo constructor is looked up by reflection and chosen
							// by the digits-and-dots version string: the mode-only constructor for
							// 3.15 or 3.16, otherwise the one taking the file system and the mode.
							if(poiVersion.equals("3.15") || poiVersion.equals("3.16")){
								Constructor<?> con = clazz.getConstructor(EncryptionMode.class);
								info = (EncryptionInfo)con.newInstance(EncryptionMode.agile);
							}else {
								Constructor<?> con = clazz.getConstructor(POIFSFileSystem.class , EncryptionMode.class);
								info = (EncryptionInfo)con.newInstance(fs, EncryptionMode.agile);
							}

							Encryptor enc = info.getEncryptor();									
							enc.confirmPassword(passwd);
							opc =  OPCPackage.open(new File(targetPath), PackageAccess.READ_WRITE);										
							// Saving the package through the encryptor's data stream puts the
							// encrypted content into fs, which then overwrites the same temp file.
							os = enc.getDataStream(fs);
							opc.save(os);
							
							opc.close();
							 
							fos = new FileOutputStream(targetPath);
							fs.writeFilesystem(fos);
							fos.close();			
							
							// The encrypted file is read back into a fresh buffer, so the sending
							// steps below use baos on every path.
							baos = null;
							baos = new ByteArrayOutputStream();						
							fis = new FileInputStream(targetPath);
							
							int readcount = 0;
							byte[] buffer = new byte[512];
							while((readcount = fis.read(buffer)) != -1){
								baos.write(buffer, 0, readcount);
							}
							
						}catch (Exception ex){
							ex.printStackTrace();
							throw new PostControllerException(getClass().getName(), "Encrypt occur exception.");
						}finally{
							if(fis != null) fis.close();
							if(fileOut != null) fileOut.close();
							if(fos != null) fos.close();
							if(opc != null) opc.revert();
							
							// The temp file is deleted after both success and failure.
							File targetFile = new File(targetPath);
							if(targetFile.exists())targetFile.delete();
						}							
					}
				}
				
				// The HTTP header is written unless the configuration value is exactly "false".
				if(!RenvaNixConfig.getInstance().getEncryptWriteHeader().equals("false")){
					writeHttpHeader(request, response, baos, dg.getDataListXmlInfo().getUseXHR());
				}

				// 클라이언트가 다운로드 완료를 인식할 수 있도록 쿠키 설정
				Cookie downloadStatus = null;
				String sameSite = dg.getDataListXmlInfo().getSameSite() ;

				// The completion cookie is always set: "none" adds Secure with SameSite=None, any
				// other value is copied in as given, and null or empty uses a plain cookie on path
				// "/".
				if(sameSite != null && !sameSite.equals("")){
					if( sameSite.equals("none")) {
						response.setHeader("Set-Cookie",  "WS5_downloadComplete=true; Path=/; Secure; SameSite=None;");	
					} else {
						response.setHeader("Set-Cookie",  "WS5_downloadComplete=true; Path=/; sameSite="+sameSite+";");	
					}
				} else {
					downloadStatus = new Cookie("WS5_downloadComplete", "true");
					downloadStatus.setPath("/");
					response.addCookie(downloadStatus);
				} 

				// MSA 이름이 지정된 경우 CORS 헤더 설정; only an origin listed in excel/download/allowedOrigin may read it
				origin = request.getHeader("origin");
				// CORS headers apply only when an MSA name is given, and the origin is echoed back
				// only if configuration allows it.
				if(!dg.getDataListXmlInfo().getMSAName().equals("")){
					if(RenvaNixConfig.getInstance().isAllowedOrigin(origin)){
						response.setHeader("Access-Control-Allow-Credentials", "true");
						response.setHeader("Access-Control-Allow-Origin", origin); 
					}
					// Exposed even when the origin is not allowed, so that the client can read the
					// download file name.
					response.addHeader("Access-Control-Expose-Headers","Content-Disposition");
				}
				
				// 다운로드 암호화 모듈이 설정된 경우 암호화하여 전송
				if (DownloadFileManager.getInstance().getDownloadEncrypter() == null){
					baos.writeTo(response.getOutputStream());
				} else {
					Document userDataXml = dg.getDataListXmlInfo().getUserData();
					if(userDataXml != null){
						// Passed on the request so that the encrypter can read the user data.
						request.setAttribute("userDataXml", userDataXml);
					}
					
					HashMap optionParams = new HashMap();
					optionParams.put("optionParam",dg.getDataListXmlInfo().getOptionParam());
					
					bis = new BufferedInputStream(new ByteArrayInputStream(baos.toByteArray()));
					DownloadFileManager.getInstance().getDownloadEncrypter().encrypt(bis, request, response, optionParams);
					
				}
		} catch (Exception e) {
			LogUtil.exception("[GridToExcel2.doHandle] ", e);
			// reset drops any headers, cookies and buffered body set so far; this works only while
			// the response is uncommitted.
			response.reset();
			throw new PostControllerException(getClass().getName(), "Document convert fail..");
		}finally{
			try {
				if (baos != null) baos.close();
			} catch (IOException ignore) {}
			try {
				if (bis != null) bis.close();
			} catch (IOException ignore) {}
			try {
				// Failures from dispose are ignored, including those when dg was never set because
				// doDocument failed.
				dg.dispose();
			} catch (Exception ignore) {}
		}
		}
	}

	
	/** @param os : OutPutStream for Receiving written data.  @param params : HashMap, input value for parameter
	 * From client, the value of the 'XMLValue' is extracted.
	 */
	public void doDocument(OutputStream os, Map params)	throws Exception {

		String xmlValue = (String)params.get(XML_VALUE);
		// A missing or empty XML value stops the build before any generator is created.
		if(xmlValue == null || xmlValue.length() == 0){
			throw new PostControllerException(getClass().getName(), "input xml is null");
		}

		dg = new DataListGenerator(xmlValue);

		writeTo(os);
	}

	/** 
	 * @return string[] parameters
	 */
	public String[] getParameterNames() {
		return new String[] { "xmlValue" };
	}
	
	public void dispose() {
		
	}
	
	/**
	 * Null until doHandle has set the extensions.
	 */
	public String[] getFileExtensions(){
		return fileExtensions;
	}
	
	/**
	 * Valid only after doDocument has set dg.
	 */
	public String getFileName(){
		return dg.getDataListXmlInfo().getFileName();
	}
	
	/** Outputstream the excel file in the written.
	 * @param os : OutputStream 
	 * @throws Exception
	 */
	public void writeTo(OutputStream os) throws Exception{
		dg.writeTo(os);
	}
	
}
