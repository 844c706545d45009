/*
 * Builds an Excel workbook from grid XML posted in an HTTP request and sends it back as the
 * response. doHandle first runs the configured service hook, then reads the XML from a form
 * parameter or the raw body, depending on the client. For Android agents matching a configured
 * pattern, it also stores or fetches that XML under a key, then cuts out the text after
 * "xmlValue". doDocument transforms that XML, builds the GridGenerator kept in gg and writes the
 * workbook into a buffer. doHandle then optionally encrypts xlsx output, sets headers and the
 * download cookie, and sends the bytes. Because gg is instance state, doDocument must run before
 * getFileName, writeTo or the post-processing in doHandle.
 */
package renvanix.http.controller.grid.excel.write;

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
import renvanix.http.controller.grid.write.GridPartInfo;
import renvanix.http.controller.grid.write.IGridDocumentListener;
import renvanix.logging.util.LogUtil;
import renvanix.util.BASE64;
import renvanix.util.ClassUtil;
import renvanix.util.DateUtil;
import renvanix.util.StreamUtil;
import renvanix.util.XMLUtil;

public class GridToExcel2 extends AbstractHttpDocument implements IPostController,IGridDocumentListener,IDisposable {
	private static final String XML_VALUE="xmlValue";
	protected GridGenerator gg=null;
	private static final String XLS="xls";
	private static final String XLSX="xlsx";
	
	/**
	 * Static, so every doHandle call that gets past the XML null check rebuilds it;
	 * getFileExtensions returns null until then.
	 */
	private static  String[] fileExtensions=null;
	/**
	 * Set only when a provider class is configured and no converter class is.
	 */
	private IDataXMLProvider dataXMLProvider=null;
	private String origin = "";
	
	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException{
		// Skips the key and '=' of a "xmlValue=..." body: 8 characters plus 1, e.g.
		// "xmlValue=<grid/>" gives index 0 + 9 and the text "<grid/>".
		int xmlValuePosition=9;
		String requestString="";
		String userAgent="";
		Cookie downloadStatus = null;
		
		// If the hook fails, the WS5_downloadComplete=true cookie is still set before aborting
		// with D209. The Cookie class has no SameSite attribute, so a configured SameSite is
		// written as a raw Set-Cookie header, and "none" also adds Secure.
		try{
			ServiceHandler.getInstance().doHandle(request, response);
		}catch (Exception e) {
			String sameSite=RenvaNixConfig.getInstance().getExcelServiceHandlerSameSite();
			
			if(sameSite != null && !sameSite.equals("")){
				if(sameSite.equals("none")){
					response.setHeader("Set-Cookie", "WS5_downloadComplete=true; Path=/; Secure; SameSite=None;");
				}else{
					response.setHeader("Set-Cookie", "WS5_downloadComplete=true; Path=/; sameSite="+sameSite+";");
				}
			}else{
				downloadStatus = new Cookie("WS5_downloadComplete", "true");
				downloadStatus.setPath("/");
				response.addCookie(downloadStatus);
			}
			throw new PostControllerException("Excel",DeniedCode.DENIED_CODE_D209,"ServiceHandler occur exception.");
		}
		
		try {
			userAgent=request.getHeader("User-Agent");
			
			// Apple and Android devices, and Windows Safari that is not Chrome, take the
			// configured data method: form parameter or URL-encoded body.
			if( userAgent.indexOf("iPad") > -1 || userAgent.indexOf("iPhone") > -1 || userAgent.indexOf("Android") > -1
					|| (userAgent.indexOf("Windows") > -1 && userAgent.indexOf("Safari") > -1 && userAgent.indexOf("Chrome")== -1)){
				String dataMethod = RenvaNixConfig.getInstance().getDataMethod();
	        	if(dataMethod.equals("form")){
	        		xmlValuePosition =1;
	        		// In form mode the parameter value is the XML itself, so the position drops to
	        		// 1.
	        		requestString=request.getParameter(XML_VALUE);
	        		
		            String sourceEncode=RenvaNixConfig.getInstance().getDataMethodSourceEncode();
					String targetEncode=RenvaNixConfig.getInstance().getDataMethodTargetEncode();
	        		// Reinterprets the parameter's bytes, read in the source encoding, as text in
	        		// the target encoding.
	        		requestString=new String(requestString.getBytes(sourceEncode), targetEncode);
	        	}else{
	        		requestString=StreamUtil.getString(request.getInputStream(), "UTF-8");
	        		// Once URL-decoded, the body still starts with "xmlValue=", so position 9
	        		// applies.
	        		requestString = URLDecoder.decode(requestString,"UTF-8");
	        	}
	        	
	        }else{
	        	// Other clients send a plain UTF-8 body that is not URL-decoded.
	        	requestString=StreamUtil.getString(request.getInputStream(),"UTF-8");
	        }
			String androidUserAgent = RenvaNixConfig.getInstance().getAndroidUserAgent();
			
			// Agents matching the configured regex send twice: a request with a body stores the
			// XML under sendKey, and an empty one fetches it, from the session or the definer. A
			// session fetch resets the value to "".
			if(!androidUserAgent.equals("")){
				boolean doubleRequest = userAgent.matches(androidUserAgent);
				if(doubleRequest){
					String randomKey=request.getParameter("randomKey");
					String androidKeyMode=RenvaNixConfig.getInstance().getAndroidKeyMode();
					String androidPreFix=RenvaNixConfig.getInstance().getAndroidPreFix();

					// Key choice: the fixed constant, or randomKey in "random" mode; a prefix
					// replaces the constant text, e.g. prefix "P_" gives "P_", or "P_abc" for
					// random key "abc".
					String sendKey = "RENVANIX_EXCEL_INFO";

					if(androidKeyMode.equals("random")){ 
						sendKey=randomKey;
					}
					
					if(!androidPreFix.equals("")){
						sendKey = androidPreFix+sendKey.replaceAll("RENVANIX_EXCEL_INFO","");
					}
					
					if(requestString.length()==0){
						if(MobileExcelManager.getInstance().getDownloadDefiner()==null){
							HttpSession session=request.getSession();
							requestString = (String)session.getAttribute(sendKey);
							session.setAttribute(sendKey,"");
						}else{
							requestString = MobileExcelManager.getInstance().getDownloadDefiner().getXMLInfo(sendKey);
						}
					}else{
						if (MobileExcelManager.getInstance().getDownloadDefiner()==null) {
							if(requestString.length()>0){
								HttpSession session=request.getSession();
								session.setAttribute(sendKey,requestString);
							}	
						}else{
							MobileExcelManager.getInstance().getDownloadDefiner().setXMLInfo(sendKey,requestString);
						}
					}
				}
		    
			}
		} catch (IOException e) {
			LogUtil.exception(getClass().getName(), e);
		}catch (Exception ex) {
			throw new PostControllerException("Excel",DeniedCode.DENIED_CODE_D206,"MobileDownloadManager occur exception.");
		}
		
		String xmlValue=null;
		// In form mode an XML without "xmlValue" gives -1 + 1 = 0, so the whole value is kept.
		int beginIndex=requestString.indexOf(XML_VALUE)+xmlValuePosition;
		// a body without xmlValue is taken as an empty one; the form value is the XML itself
		if(xmlValuePosition>1 && requestString.indexOf(XML_VALUE)==-1){
			beginIndex=requestString.length();
		}
		xmlValue=requestString.substring(beginIndex);
		String decoderYN=RenvaNixConfig.getInstance().getExcelXmlEncode();
		if(decoderYN.equals("true")){
			xmlValue =XMLUtil.XMLDecoder(xmlValue);
		}
		if(xmlValue==null){
			LogUtil.severe("[GridToExcel2.doHandle] request.getParameter(\"xmlValue\") is null");
		}else{
			// A comma list is lowercased and trimmed, e.g. " XLSX, csv" gives {"xlsx","csv"}; an
			// empty setting gives xls and xlsx.
			String allowExtension=RenvaNixConfig.getInstance().getAllowedExceldownExtension();
			if(!allowExtension.equals("")){
				String[] allow=allowExtension.split(",");
				fileExtensions=new String[allow.length];
				for(int i=0 ; i < allow.length ; i++){
					fileExtensions[i]=allow[i].toLowerCase().trim();
				}
			}else{
				fileExtensions=new String[2];
				fileExtensions[0]=XLS;
				fileExtensions[1]=XLSX;				
			}
			xmlValue=xmlValue.trim();
		    HashMap<String, String> params = new HashMap<String, String>();
		    // These parameters reach doDocument and, through it, any configured IDataXMLConvertor.
		    params.put("xmlValue",xmlValue);
		    params.put("userAgent",userAgent);

		    
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedInputStream bis = null;
			try {
				// Fills gg and writes the unencrypted workbook into baos.
				this.doDocument(baos, params);
				
				//use-encrypt
				String pwd = gg.getGridXmlInfo().getPwd();				
				// A non-empty password is Base64-decoded as UTF-16 text; only xlsx output is
				// encrypted, and other extensions leave the buffer unchanged.
				if(!pwd.equals("")){
					String passwd = new String(BASE64.decode(pwd), "UTF-16");
					String extension = gg.getExtension();
					String tempDir = RenvaNixConfig.getInstance().getEncryptTempDir();
					// Uses only the last path component of the configured name, with the current
					// time appended to form the temp name.
					String readFileName = new File(gg.getGridXmlInfo().getFileName()).getName().replaceAll(".xlsx", "").replaceAll(".xls", "");
					String tempFileName = readFileName+"_"+DateUtil.getCurrentTime(); // timestamp keeps temp file names apart
					File tempFolder = new File(tempDir);
					if (!tempFolder.exists()) tempFolder.mkdirs();

					if(extension.equals(XLSX)){
						String targetPath = "";
						FileOutputStream fileOut = null;
						POIFSFileSystem fs = null;
						OPCPackage opc = null;
						OutputStream os = null;
						FileOutputStream fos = null;
						FileInputStream fis = null;
						
						try{
							// Encryption round trip: the workbook goes to a temp file, is saved
							// through an agile encryptor into a POIFS container, overwrites that
							// file, and is read back into a new buffer.
							targetPath = tempDir + File.separator + tempFileName + ".xlsx"; 
							
					          fileOut = new FileOutputStream(targetPath);
					          baos.writeTo(fileOut);
					          fileOut.close();
							  fs = new POIFSFileSystem();
							  // Non-digit, non-dot characters are stripped; POI 3.15 and 3.16 take
							  // the one-argument EncryptionInfo constructor, other versions the
							  // two-argument one, found by reflection at runtime.
							  String poiVersion = Version.getVersion();
							  poiVersion = poiVersion.replaceAll("[^0-9.]", "");
							  
							  Class<?> clazz = ClassUtil.get("org.apache.poi.poifs.crypt.EncryptionInfo");
							  Constructor<?> con;
							  EncryptionInfo info = null;
							  
							  if(poiVersion.equals("3.15") || poiVersion.equals("3.16")){
								  con= clazz.getConstructor(
							  		    EncryptionMode.class);
						  		     info = (EncryptionInfo) con.newInstance(EncryptionMode.agile);
							  }else{  
								  con = clazz.getConstructor(
										    POIFSFileSystem.class,
										    EncryptionMode.class);
								  info = (EncryptionInfo) con.newInstance(fs, EncryptionMode.agile);
							  }
							
							  Encryptor enc = info.getEncryptor();
							  // The password must be confirmed to set up the keys before
							  // getDataStream is asked for the encrypting stream.
							  enc.confirmPassword(passwd);
	
							  opc = OPCPackage.open(new File(targetPath), PackageAccess.READ_WRITE);
							  os = enc.getDataStream(fs);
							  opc.save(os);
							  opc.close();

							  fos = new FileOutputStream(targetPath);
							  // Replaces the plain workbook in the temp file with the encrypted
							  // container, so the file now holds what is sent.
							  fs.writeFilesystem(fos);
							  fos.close();
							  baos = null;
							  baos = new ByteArrayOutputStream();
							  fis = new FileInputStream(targetPath);

							int readcount=0;
							byte[] buffer=new byte[512];
							while((readcount = fis.read(buffer))!=-1){
								baos.write(buffer, 0, readcount);
							}
						} catch(Exception ex) {
							ex.printStackTrace();
							throw new PostControllerException("Excel",DeniedCode.DENIED_CODE_D702,"Encrypt occur exception.");
						} finally {
							// The temp file is deleted whether encryption succeeded or not.
							if(fileOut != null) fileOut.close();
							if(opc != null) opc.revert();
							if(fos != null) fos.close();
							if(fis != null) fis.close();
							File targetFile = new File(targetPath);
							if(targetFile.exists()) targetFile.delete();
						}
					}
				}
				// Headers are built from the final buffer, encrypted or not, unless the setting is
				// exactly "false".
				if(!RenvaNixConfig.getInstance().getEncryptWriteHeader().equals("false")){
					writeHttpHeader(request, response,baos,gg.getGridXmlInfo().getUseXHR());
				}
				// Same cookie handling as the hook failure path, but SameSite comes from the grid
				// XML rather than the config.
				String sameSite=gg.getGridXmlInfo().getSameSite().toLowerCase();
				
				if(sameSite != null && !sameSite.equals("")){
					if(sameSite.equals("none")){
						response.setHeader("Set-Cookie", "WS5_downloadComplete=true; Path=/; Secure; SameSite=None;");
					}else{
						response.setHeader("Set-Cookie", "WS5_downloadComplete=true; Path=/; sameSite="+sameSite+";");
					}
				}else{
					downloadStatus = new Cookie("WS5_downloadComplete", "true");
					downloadStatus.setPath("/");
					response.addCookie(downloadStatus);
				}
				origin = request.getHeader("origin");
				
				// CORS headers are added only when an MSA name is set and the origin is allowed;
				// exposing Content-Disposition lets scripts read the file name.
				if( ! gg.getGridXmlInfo().getMSAName().equals("")
						&& RenvaNixConfig.getInstance().isAllowedOrigin(origin)) {
					response.setHeader("Access-Control-Allow-Credentials", "true");
					response.setHeader("Access-Control-Allow-Origin", origin);
					response.addHeader("Access-Control-Expose-Headers", "Content-Disposition");
				}
				
				// Without a download encrypter the bytes go straight out; otherwise the encrypter
				// gets them as a stream, with userDataXml on the request and optionParam.
				if( DownloadFileManager.getInstance().getDownloadEncrypter()==null){
					baos.writeTo(response.getOutputStream());
				}else{
					Document userDataXml=gg.getGridXmlInfo().getUserData();
					if(userDataXml != null){
						request.setAttribute("userDataXml", userDataXml);
					}
					HashMap<String, String> optionParams = new HashMap<String, String>();
					optionParams.put("optionParam", gg.getGridXmlInfo().getOptionParam());
					bis= new BufferedInputStream(new ByteArrayInputStream(baos.toByteArray()));
					DownloadFileManager.getInstance().getDownloadEncrypter().encrypt(bis, request, response,optionParams);
				}
			} catch (PostControllerException pe) {
				throw pe;
			} catch (Exception e1) {				
				downloadStatus = new Cookie("WS5_downloadComplete", "false");
				downloadStatus.setPath("/");
				response.addCookie(downloadStatus);
				LogUtil.exception("[GridToExcel2.doHandle] ", e1);
				throw new PostControllerException("Excel",DeniedCode.DENIED_CODE_D999,"unexpected error.");
			} finally{
				try { if(baos != null ) baos.close(); } catch(IOException ioe) {}
				try { if(bis != null ) bis.close(); } catch(IOException ioe) {}
				// gg is null if doDocument failed before building it; the catch absorbs that.
				try { gg.dispose(); } catch(Exception ioe) {}
			}
		}

	}
	
	/**
	 * Input that is null or empty fails with D207. Only the first non-empty setting applies: the
	 * converter class, then the provider class, then a pattern that is XML-decoded and removed as
	 * a regex. Any failure in that step becomes D208.
	 */
	public void doDocument(OutputStream os, Map<String, String> params) throws Exception {
		String xmlValue="";
		try{
			xmlValue=params.get(XML_VALUE);
			if(xmlValue== null || xmlValue.length()==0){
				throw new PostControllerException("Excel",DeniedCode.DENIED_CODE_D207,"input xml is null");
			}
			
			String xmlConvertor=RenvaNixConfig.getInstance().getDataXMLConvertor();
			String xmlProvider=RenvaNixConfig.getInstance().getDataXMLProvider();
			String xmlProviderPattern=RenvaNixConfig.getInstance().getDataXMLProviderPattern();
			
			if(!xmlConvertor.equals("")){
				Class<?> xmlConvertorClass= ClassUtil.get(xmlConvertor);
				
				IDataXMLConvertor dataXMLConvertor=(IDataXMLConvertor)xmlConvertorClass.newInstance();
				xmlValue=dataXMLConvertor.convertXML(xmlValue, params);
			}else if(!xmlProvider.equals("")){								
				Class<?> xmlProviderClass= ClassUtil.get(xmlProvider);
				dataXMLProvider=(IDataXMLProvider)xmlProviderClass.newInstance();
				xmlValue=dataXMLProvider.convertXML(xmlValue);							
			}else if (!xmlProviderPattern.equals("")){
				xmlProviderPattern=XMLUtil.XMLDecoder(xmlProviderPattern);
				xmlValue=xmlValue.replaceAll(xmlProviderPattern, "");
			}
		}catch (PostControllerException pe) {
			throw pe;
		}catch (Exception e) {
			throw new PostControllerException("Excel",DeniedCode.DENIED_CODE_D208,"DataXMLProvider occur Exception.");
		}

		try{
			// Replaces gg on every call, so later calls to getFileName and writeTo use this
			// request's grid.
			gg= new GridGenerator(xmlValue);
			this.writeTo(os);
		} catch (PostControllerException pe) {
			throw pe;
		} catch (Exception e) {
			throw e;
		}
	}
	
	public String[] getParameterNames() {
		return new String[]{XML_VALUE};
	}

	public void dispose() {
	}

	/**
	 * Returns the shared static array, not a copy.
	 */
	public String[] getFileExtensions() {
		return fileExtensions;
	}

	public String getFileName() {
		return gg.getGridXmlInfo().getFileName();
	}

	public void writeTo(OutputStream os) throws Exception {
		gg.writeTo(os);
	}

	/**
	 * Listener callbacks are left empty; output comes only from GridGenerator through writeTo.
	 */
	public void initAttributes(Map<String, String> attributes) {
		
	}

	public void initBody(GridPartInfo partInfo) throws Exception {				
		
	}

	public void initFooter(GridPartInfo partInfo) throws Exception {
		
	}

	public void initHead(GridPartInfo partInfo) throws Exception {
		
	}
}
