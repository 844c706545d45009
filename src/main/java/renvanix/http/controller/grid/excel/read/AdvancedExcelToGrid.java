/*
 * Handles an Excel workbook upload and answers with an HTML script that hands either grid data or
 * an <Exception> block to the parent window. doHandle checks the request and calls the
 * three-argument uploadAfter. That method enforces the size limit and can pass large xlsx files
 * through AdvancedExcelClean in a temporary folder. For one sheet, or for each sheet in the
 * gridStyle XML, it builds a SimpleGridRequestInfo, loads the grid layout with initRequest and
 * reads the rows with readDocument. The fields reqInfo, gInfos, body and callbackMethod hold that
 * state between steps and are read by the three writers; error codes become messages in
 * writeException.
 */
package renvanix.http.controller.grid.excel.read;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.w3c.dom.Document;

import renvanix.RenvaNixConfig;
import renvanix.exception.PostControllerException;
import renvanix.http.DefaultRequestDispatcher;
import renvanix.http.MultiPartHttpServletRequest;
import renvanix.http.controller.AbstractUploadController;
import renvanix.http.controller.IDisposable;
import renvanix.logging.Logger;
import renvanix.logging.util.LogUtil;
import renvanix.upload.KeyGenerator;
import renvanix.upload.MultiPartResolver;
import renvanix.util.XMLUtil;
import renvanix.xml.util.XmlUtil;

/**
 * The fields carry state between the steps of one upload, and in multi-sheet mode between sheets;
 * dispose clears them.
 */
public class AdvancedExcelToGrid extends AbstractUploadController implements IDisposable {
	/**
	 * Settings of the current request or sheet; it is replaced for each sheet, and the writers
	 * read its MSA name and domain.
	 */
	private SimpleGridRequestInfo reqInfo;
	protected GridInfos gInfos;
	protected GridPartInfo body;
	/**
	 * Name of the parent-window function the answer calls; each writer swaps it for "returnData"
	 * when it is empty or doesn't match [\w$.]+.
	 */
	private String callbackMethod;
	private IExcelDocument excelDocument = null;
	private FormulaEvaluator evaluator;
	protected HttpServletRequest req = null;

	private boolean multiSheet = false;
	/**
	 * Origin header of the upload request, escaped and passed as the target origin of postMessage.
	 */
	private String origin ="";
	
	/**
	 * Output goes to a ByteArrayOutputStream first, and each writer copies it to the response
	 * stream with writeTo.
	 */
	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws PostControllerException {
		req = request;
		// Only a multipart request carries the file and its multipart parameters, so anything else
		// is refused.
		if (!(request instanceof MultiPartHttpServletRequest))
			throw new PostControllerException(getClass().getName(), "reuqest is not MultiPartHttpServletRequest.");

		MultiPartHttpServletRequest multiPartRequest = (MultiPartHttpServletRequest) request;

		// Headers are written before any body byte, since the writers flush straight to the
		// response stream.
		writeHttpHeader(request, response);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			// The two-argument overload has an empty body, so all output comes from the next call.
			uploadAfter(multiPartRequest, baos);
			uploadAfter(multiPartRequest, baos, response.getOutputStream()); 
		} catch (Exception e) {
			// Any failure that escapes uploadAfter is logged and rethrown with a generic message;
			// the cause appears only in the log.
			LogUtil.exception("[AbstractUploadController.doHandle] ", e);
			throw new PostControllerException(getClass().getName(), "Exception during uploadAfter..");
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Only the first file name from the iterator is used, so extra files are ignored. It returns
	 * null when the request has no file, which uploadAfter answers through writeError.
	 */
	private FileItem getFileItem(MultiPartHttpServletRequest multiPartRequest) throws IOException {
		Iterator fileNames = multiPartRequest.getFileNames();
		String fileName = null;
		if (fileNames.hasNext()) {
			fileName = (String) fileNames.next();
		}

		if (fileName == null)
			return null;

		return multiPartRequest.getFile(fileName);
	}

	/**
	 * Parses the gridStyle XML of reqInfo into GridInfos and its body part. A parse failure is
	 * only printed, so fields not yet assigned keep their earlier values, and callbackMethod is
	 * still read from params.
	 */
	protected void initRequest(Map params) throws PostControllerException {

		// loading GridInfo.
		try {
			String xml = reqInfo.getGridStyle();
			Document doc = XMLUtil.getDocument(xml);
			gInfos = new GridInfos(doc);
			body = gInfos.getBodyInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		callbackMethod = (String) params.get("callbackMethod");
	}

	/**
	 * doHandle calls this before the three-argument overload, on the same buffer.
	 */
	public void uploadAfter(MultiPartHttpServletRequest multiPartRequest, ByteArrayOutputStream os) throws Exception {		
		// output is produced by the three-argument overload.
	}

	public void uploadAfter(MultiPartHttpServletRequest multiPartRequest, ByteArrayOutputStream os, OutputStream ots) throws Exception {
		// The configured limit is in bytes; a value that won't parse as a long, such as "10M",
		// falls back to 50*1024*1024 = 52428800.
		String maxUploadSize = RenvaNixConfig.getInstance().getExcelMaxUploadSize();
		long maxSize = 0;
		try {
			maxSize = Long.parseLong(maxUploadSize);
		} catch (Exception e) {
			maxSize = 50 * 1024 * 1024; // 50M
		}

		// These collect the rejected file name and its code for writeException.
		StringBuffer strDeniedFiles = new StringBuffer();
		StringBuffer strDeniedCodes = new StringBuffer();

		FileItem fileItem = this.getFileItem(multiPartRequest);

		String fileName = "";
		String extension = "";
		
		// With no file item, fileName stays "", so the size check, extension and cleaning are all
		// skipped.
		if (fileItem != null) fileName = fileItem.getName();
		boolean limitUpload = false;
		long fileSize = 0;
		String outputPath = "";
		File outFile;
		
		// Check file size.
		try {
			origin = multiPartRequest.getHeader("origin");
			if (fileName != null && !fileName.equals("")) {
				fileSize = fileItem.getSize();
				// Only a size strictly above the limit is refused; a file exactly at the limit
				// passes. Processing continues so the branches below can report the refusal.
				if (maxSize < fileSize) {
					strDeniedFiles.append(fileName);
					strDeniedCodes.append(MultiPartResolver.DENIED_CODE_102);
					limitUpload = true;
					LogUtil.severe("[AdvancedExcelToGrid.uploadAfter] [" + fileName + "(" + fileSize + "byte)]This file has been rejected by the server. Please check the settings renvanix.xml[/renvanix/excel/upload/maxUploadSize]");
				}
				// The extension is taken after the last dot and lowercased, so "Report.v2.XLSX"
				// gives "xlsx"; a name without a dot gives "".
				if(fileName.indexOf(".")>-1 ){
					extension = fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
				}
				
			}
			
			//xlsx빈값제거  
			if(extension.equals("xlsx") && limitUpload == false){
				
				if (RenvaNixConfig.getInstance().getExcelUploadClean().equals("true")) {
					
					//엑셀업로드빈값제거 처리기준 엑셀파일 사이즈
					int cleanSize = 0;
					// The threshold string is upper-cased, defaults to "3M" when empty and loses
					// its spaces. "5 m" becomes "5M", then 5 * 1024 * 1024 = 5242880 bytes; "5MB"
					// becomes "5B", fails to parse and falls back to 3145728 (3 MB); a value
					// without M counts as bytes.
					String sCleanSize = RenvaNixConfig.getInstance().getExcelUploadCleanSize().toUpperCase();
					if(sCleanSize.length() == 0) sCleanSize = "3M";
					sCleanSize = sCleanSize.replaceAll(" ", "");
					
					if(sCleanSize.indexOf("M")>-1) {
						sCleanSize = sCleanSize.replaceAll("M", "");
						try {
				cleanSize =  Integer.parseInt(sCleanSize); 
				cleanSize = cleanSize * 1024 * 1024;
			} catch (Exception e) {
				cleanSize = 3145728;
			}
						
					} else {
						try {
				cleanSize =  Integer.parseInt(sCleanSize); 
			} catch (Exception e) {
				cleanSize = 3145728;
			}
					}
					
					// Files at or above the threshold are cleaned; smaller ones are read as
					// uploaded.
					if( cleanSize <= fileSize) {
		
						File tmpDir = null;
						String tmpPath = "";
						
						File inputFile = null;
						File outputFile = null;
						
						try {
					        // A random key gives each upload its own folder under the base
					        // directory; the input and output copies sit in it, and
					        // AdvancedExcelClean works in its "excel" subfolder.
					        String folder = KeyGenerator.getRandomKey();						
					        
					        String tmpFileName = fileItem.getName();
					        // Strips any client path with either separator, so "C:\data\a.xlsx"
					        // gives "a.xlsx".
					        tmpFileName = tmpFileName.substring(Math.max(tmpFileName.lastIndexOf('/'), tmpFileName.lastIndexOf('\\')) + 1);
							String baseDir = RenvaNixConfig.getInstance().getExcelUploadCleanTempDir();
							// An empty configured directory means the "temp" folder under the
							// Renvanix home.
							if(baseDir.equals("")) baseDir = DefaultRequestDispatcher.getRenvanixHome() + File.separator + "temp";
		   
							tmpPath = baseDir + File.separator + folder + File.separator + "excel";
					        outputPath = baseDir + File.separator + folder;
							tmpDir = new File(tmpPath);
				            if (!tmpDir.exists()) {
								tmpDir.mkdirs();
			            }
							
							inputFile = new File(outputPath + File.separator + tmpFileName);
							// The upload is written to disk for cleaning; from then on the
							// FileItem returned by process is the one read.
							fileItem.write(inputFile);
							outputFile = new File(outputPath + File.separator + "output_" + tmpFileName);  
							
							//xlsx 빈값 제거
							fileItem = new AdvancedExcelClean().process(fileItem, inputFile, outputFile, tmpPath);
								
						} catch (Exception e) {
							// Removes the temporary folder at once; the exception thrown below is
							// caught by the PostControllerException handler, which writes the
							// DENIED_CODE_210 message.
							clean(outputPath);
							outFile = new File(outputPath);
							if(outFile.exists()){
								outFile.delete();
							}
							// the answer needs the request's settings, which are read only further on
							reqInfo = new SimpleGridRequestInfo(multiPartRequest.getMultipartParameters());
							callbackMethod = (String) multiPartRequest.getMultipartParameters().get("callbackMethod");
							
							throw new PostControllerException(getClass().getName(), MultiPartResolver.DENIED_CODE_210, "Error while deleting blank values \u200b\u200bin Excel xlsx.");
						}
						
					}
				}
			}

			// Parameters may arrive as a String[] or a String; for an array the first element is
			// used.
			Map reqMap = multiPartRequest.getMultipartParameters();
			callbackMethod = (String) reqMap.get("callbackMethod");
			Object paramValue = reqMap.get("multi");
			String multi = "";
			if(paramValue instanceof String[]){
				multi = (((String[]) paramValue)[0]);
			} else {
				multi = (String)paramValue;
			}

			if (fileItem != null) {
				
				StringBuffer buffer = new StringBuffer();
				// multisheet
				if (multi != null && multi.equals("true")){
					multiSheet = true;
					paramValue = reqMap.get("gridStyle");
					String gridStyle = "";
					if(paramValue instanceof String[]){
						gridStyle = (((String[]) paramValue)[0]);
					} else {
						gridStyle = (String)paramValue;
					}
					// gridStyle holds one entry per sheet. toVector yields a Hashtable per sheet
					// whose "style" Document is serialized back under "gridStyle", so each sheet
					// is read through the same key as a single sheet.
					Document excelDoc = XMLUtil.getDocument(gridStyle);
					Vector excelVt = XMLUtil.toVector(excelDoc);
					
					buffer.append("<data>");
					
					// sheet길이만큼 loop
					for ( int i =0; i < excelVt.size(); i++) {
						
						Hashtable sheetParams = (Hashtable) excelVt.get(i);
						
						Document doc = (Document) sheetParams.get("style");
						
						sheetParams.put("gridStyle", XMLUtil.serialize(doc));
						
						reqInfo = new SimpleGridRequestInfo(sheetParams);
						reqInfo.setMulti(multi);  // reqInfo에 set
						
						// On an oversized file, the item is deleted and the loop ends at the first
						// sheet before anything is read.
						if (!limitUpload){
							this.initRequest(sheetParams);
						} else {
							fileItem.delete();
							fileItem = null;					
							break;
						}
							
						// POI 와 xls일 때만 value에 String[][]형태로 담는다.
						if (reqInfo.getLoadingMode().equals("POI") || (extension.equals("xls"))) {
							buffer.append("<array><![CDATA[[");
						}
						
						// 마지막 시트체크
						if (excelVt.size()-1 == i) {
							reqInfo.setEndSheet(true);
						}
						
						// do loading document.
						this.readDocument(buffer, fileItem, os, ots);
						
						// POI 와 xls일 때만 value에 String[][]형태로 담는다.
						if (reqInfo.getLoadingMode().equals("POI") || (extension.equals("xls"))) {
							buffer.append("]]]></array>");
						}		
					}
					
					if (limitUpload) {
						writeException(os, ots, strDeniedFiles.toString(), strDeniedCodes.toString(), fileSize + "", maxSize + "", "", "maxupload", "");
					} else {
						// POI 와 xls일 때만 value에 String[][]형태로 담는다.
						if (reqInfo.getLoadingMode().equals("POI") || (extension.equals("xls"))) {
							buffer.append("</data>");
							writeContent(os, ots, buffer);
						}
					}
				
   				// singleSheet
				} else {
					// reqInfo is built before the size check, because writeException reads its MSA
					// name and domain.
					reqInfo = new SimpleGridRequestInfo(multiPartRequest.getMultipartParameters()); 
					if (limitUpload) {
						fileItem.delete();
						fileItem = null;
						writeException(os, ots, strDeniedFiles.toString(), strDeniedCodes.toString(), fileSize + "", maxSize + "", "", "maxupload", "");
					} else 	{
						this.initRequest(multiPartRequest.getMultipartParameters());
						// POI 와 xls일 때만 value에 String[][]형태로 담는다.
						if (reqInfo.getLoadingMode().equals("POI") || (extension.equals("xls"))) {
							buffer.append("<array><![CDATA[[");
						}
						// do loading document.
						this.readDocument(buffer, fileItem, os, ots);
						// POI 와 xls일 때만 value에 String[][]형태로 담는다.
						if (reqInfo.getLoadingMode().equals("POI") || (extension.equals("xls"))) {
							buffer.append("]]]></array>");
							writeContent(os, ots, buffer);
						}
					}
					
				}
				// Empties the buffer once the answer is written.
				buffer.delete(0, buffer.length());
			} else {
				// No file arrived, so the answer lists the files the multipart resolver denied.
				reqInfo = new SimpleGridRequestInfo(reqMap);
				writeError(os, ots, multiPartRequest.getDeniedFiles());
			}

		} catch (PostControllerException e) {
			// Each known code adds the file name and code and picks a message type for
			// writeException. Any other non-empty code is sent with the type "exteral", so the
			// exception's own message is shown. An empty code writes nothing.
			String errorCode = e.getErrorCode();
			if (errorCode.equals(MultiPartResolver.DENIED_CODE_200)) { // excel decryting error.
				strDeniedFiles.append(fileName);	
				strDeniedCodes.append(MultiPartResolver.DENIED_CODE_200);
				writeException(os, ots, strDeniedFiles.toString(), strDeniedCodes.toString(), fileSize + "", maxSize + "", "", "decrypt", "");
			} else if (errorCode.equals(MultiPartResolver.DENIED_CODE_201)) { // upload count limit error.
				strDeniedFiles.append(fileName);
				strDeniedCodes.append(MultiPartResolver.DENIED_CODE_201);
				writeException(os, ots, strDeniedFiles.toString(), strDeniedCodes.toString(), fileSize + "", maxSize + "", "", "limit", "");
			} else if (errorCode.equals(MultiPartResolver.DENIED_CODE_202)) { // excel password exception.
				strDeniedFiles.append(fileName);
				strDeniedCodes.append(MultiPartResolver.DENIED_CODE_202);
				writeException(os, ots, strDeniedFiles.toString(), strDeniedCodes.toString(), fileSize + "", maxSize + "", "", "password", "");
			} else if (errorCode.equals(MultiPartResolver.DENIED_CODE_205)) { // cell upload count limit error.
				strDeniedFiles.append(fileName);
				strDeniedCodes.append(MultiPartResolver.DENIED_CODE_205);
				writeException(os, ots, strDeniedFiles.toString(), strDeniedCodes.toString(), fileSize + "", maxSize + "", "", "cellLimit", "");
			} else if (errorCode.equals(MultiPartResolver.DENIED_CODE_206)) { // invalid excel format (drm).
				strDeniedFiles.append(fileName);
				strDeniedCodes.append(MultiPartResolver.DENIED_CODE_206);
				writeException(os, ots, strDeniedFiles.toString(), strDeniedCodes.toString(), fileSize + "", maxSize + "", "", "drm", "");
			} else if (errorCode.equals(MultiPartResolver.DENIED_CODE_207)) { // not support excel version.
				strDeniedFiles.append(fileName);
				strDeniedCodes.append(MultiPartResolver.DENIED_CODE_207);
				writeException(os, ots, strDeniedFiles.toString(), strDeniedCodes.toString(), fileSize + "", maxSize + "", "", "notSupportExcel", "");
			} else if (errorCode.equals(MultiPartResolver.DENIED_CODE_208)) { // not found Sheet.
				strDeniedFiles.append(fileName);
				strDeniedCodes.append(MultiPartResolver.DENIED_CODE_208);
				writeException(os, ots, strDeniedFiles.toString(), strDeniedCodes.toString(), fileSize + "", maxSize + "", "", MultiPartResolver.DENIED_CODE_208, "");
			} else if (errorCode.equals(MultiPartResolver.DENIED_CODE_210)) { // excel xlsx error.
				strDeniedFiles.append(fileName);
				strDeniedCodes.append(MultiPartResolver.DENIED_CODE_210);
				writeException(os, ots, strDeniedFiles.toString(), strDeniedCodes.toString(), fileSize + "", maxSize + "", "",  MultiPartResolver.DENIED_CODE_210, "");
			} else if (!errorCode.equals("")) { // external error
				strDeniedFiles.append(fileName);
				strDeniedCodes.append(errorCode);
				writeException(os, ots, strDeniedFiles.toString(), strDeniedCodes.toString(), fileSize + "", maxSize + "", "", "exteral", e.getMsg());
			}
		} catch (Exception e) {
			// Other exceptions are printed and rethrown, and doHandle wraps them.
			e.printStackTrace();
			throw e;
		} finally {
			//excel clean 처리된 임시파일을 삭제하기위한 로직.
			if(extension.equals("xlsx") && limitUpload == false){
				
				if (RenvaNixConfig.getInstance().getExcelUploadClean().equals("true")) {
					// 임시폴더 삭제 
					clean(outputPath);
					outFile = new File(outputPath);
					if(outFile.exists()){
						outFile.delete();
					}
				}
			}			
		}
	}
	
	/**
	 * 임시저장된 폴더삭제
	 * @param path
	 */
	protected void clean(String path ){
	    // Deletes the contents of path depth-first, subfolders included, but not path itself; the
	    // callers delete that afterwards. A missing path does nothing.
	    File dir = new File(path);
	    if(dir.exists()){
	    	File[] files = dir.listFiles();
	    	for(int i=0; i < files.length; i++){
	    		
	    		if(files[i].exists()){
	    			
			    	if(files[i].isFile()){
			    		files[i].delete();				    		
			    	}else if(files[i].list().length==0){
			    		files[i].delete();
			    	}else{
			    		clean(files[i].getAbsolutePath());
			    		files[i].delete();
			    	}		    	
	    		}
	    	}
	    }
    }

	/**
	 * The client mode overrides the server mode, and anything but POI or SAX becomes POI. Server
	 * "sax" with client "" gives SAX; server "SAX" with client "poi" gives POI; both empty give
	 * POI.
	 */
	protected void readDocument(StringBuffer buffer, FileItem file, ByteArrayOutputStream os, OutputStream ots)	throws PostControllerException, Exception {

		try {

			// Excel Loading Mode SAX, POI(default)
			String loadingModeServer = 	RenvaNixConfig.getInstance().getExcelUploadLoadingMode().toUpperCase(); 
			String loadingModeClient = 	reqInfo.getLoadingMode().toUpperCase();
			String loadingMode = "";
			if (loadingModeServer.length() > 0)
				loadingMode = loadingModeServer;

			if (loadingModeClient.length() > 0)
				loadingMode = loadingModeClient;

			// 값이 없을 때 디폴트 POI
			// 값이 있는데 POI, SAX가 아니면 디폴트 POI
			if (!(loadingMode.equals("POI")) && !(loadingMode.equals("SAX")))
				loadingMode = "POI";			
			
			//확장자
			String extension = "";
			// The extension is taken again from the item passed in, which may be the one returned
			// by the xlsx cleaner.
			String fileName = file.getName();
			if(fileName.indexOf(".")>-1 ){
				extension = fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
			}
			
			Logger.info("[loadingMode] server[" + loadingModeServer + "] client[" + loadingModeClient + "] apply [" + loadingMode + "]");
			
			// create proper Document instance
			if ("SAX".equals(loadingMode)) {
				// outside the try below, whose fallback would read any other name through POI
				if (!extension.equals("xlsx") && !extension.equals("xls")) {
					throw new PostControllerException(getClass().getName(), MultiPartResolver.DENIED_CODE_206, "not an excel file.");
				}
				try {
					// select proper driver
					// xlsx일 때
					if ( extension.equals("xlsx")) {
						// read document
						AdvancedExcelToGridSAX saxReadDoc = new AdvancedExcelToGridSAX();
						saxReadDoc.readDocument(buffer, file, reqInfo, gInfos, body, os, ots, req);
					
					// xls일 때
					} else if ( extension.equals("xls") ) {
						// read document
						AdvancedExcelToGridEVENT eventReadDoc = new AdvancedExcelToGridEVENT();
						eventReadDoc.readDocument(buffer, file, reqInfo, gInfos, body, req);
					}
				} catch (Exception e) {
					// Any SAX or event failure rereads the same file with POI and records POI on
					// reqInfo, which uploadAfter checks when closing the array.
					Logger.info("[SAX] loading error occurred. loadingMode : [POI]");
					// the caller opens the array of an .xls itself, and closes and writes it as in POI mode
					if (extension.equals("xlsx")) buffer.append("<array><![CDATA[[");
					reqInfo.setLoadingMode("POI");
					AdvancedExcelToGridPOI poiReadDoc = new AdvancedExcelToGridPOI();
					poiReadDoc.readDocument(buffer, file, reqInfo, gInfos, body, req);
				}
			} else if ("POI".equals(loadingMode)) {	 // read document						
				AdvancedExcelToGridPOI poiReadDoc = new AdvancedExcelToGridPOI();
				poiReadDoc.readDocument(buffer, file, reqInfo, gInfos, body, req);	
			} else {
				AdvancedExcelToGridPOI poiReadDoc = new AdvancedExcelToGridPOI();
				poiReadDoc.readDocument(buffer, file, reqInfo, gInfos, body, req);	
			}
			
		} catch (PostControllerException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}

	}

	// 스크립트 문자열 리터럴에 넣을 값을 이스케이프한다.
	public static String escapeScriptString(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("<", "\\x3c").replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * Builds an <Exception> XML block and wraps it in a script that runs on load, as a
	 * double-quoted JavaScript string argument.
	 */
	protected void writeException(ByteArrayOutputStream os, OutputStream ots, String deniedFiles, String deniedCodes, String filesSize, String maxSize, String domain, String type, String msg)
			throws IOException, UnsupportedEncodingException {
		if (callbackMethod == null || callbackMethod.equals("") || !callbackMethod.matches("[\\w$.]+"))
			callbackMethod = "returnData";

		StringBuffer content = new StringBuffer();
		String message = "";
		// type picks a fixed message; any other type, "exteral" included, uses msg.
		if (type.equals("extendsion")) message = "허용된 파일 확장자자가 아닙니다.(" + deniedFiles.toString() + ")";
		else if (type.equals("maxupload")) message = "파일 사이즈가 제한 용량을 초과 하였습니다.";
		else if (type.equals("decrypt")) message = "엑셀 업로드 복호화 연계시 오류가 발생하였습니다.";
		else if (type.equals("limit")) message = "업로드 건수가 제한 설정을 초과 하였습니다.";
		else if (type.equals("cellLimit")) message = "업로드 cell 건수가 제한 설정을 초과 하였습니다.";
		else if (type.equals("password")) message = "비밀번호가 일치하지 않습니다.";
		else if (type.equals("drm")) message = "잘못된 형식의 엑셀파일입니다.";
		else if (type.equals("notSupportExcel")) message = "Excel 5.0/7.0 형식의 excel은 지원하지 않습니다.";
		else if (type.equals(MultiPartResolver.DENIED_CODE_208)) message = "지정한 Sheet가 존재하지 않습니다.";
		else if (type.equals(MultiPartResolver.DENIED_CODE_210)) message = "Excel xlsx 빈값 삭제 도중 오류가 발생하였습니다.";
		else message = msg;
		
		// 파일 경로의 역슬래시 이스케이프
		if (deniedFiles.indexOf("\\") > -1) {
			// Backslashes in file paths are doubled so they survive the double-quoted script
			// string: "C:\a.xlsx" becomes "C:\\a.xlsx".
			deniedFiles = deniedFiles.replaceAll("\\\\", "\\\\\\\\");
		}
			
		// Every value is XML-encoded before being placed in the block.
		String retString = "<Exception>" +
			"<fileSizeList>" + XmlUtil.XMLEncoder(filesSize) +	"</fileSizeList>" +
			"<maxUploadSize>" + XmlUtil.XMLEncoder(maxSize) + "</maxUploadSize>" +
			"<deniedList>" + XmlUtil.XMLEncoder(deniedFiles) + "</deniedList>" +
			"<deniedCodeList>" + XmlUtil.XMLEncoder(deniedCodes) + "</deniedCodeList>" +
			"<message>" + XmlUtil.XMLEncoder(message) + "</message>" +
			"</Exception>";

		
		
		// With an MSA name the block goes to the parent through postMessage to the upload's
		// origin; otherwise the script sets document.domain if one is given and calls the
		// callback.
		if (reqInfo.getMSAName() != null && !reqInfo.getMSAName().equals("")) {
			content.append("<script>");
			content.append("window.onload = doInit;");
			content.append("function doInit() {");
			content.append("parent." + "postMessage(" + "\"" + retString + "\", \"" + escapeScriptString(origin) + "\")");
			content.append("}");
			content.append("</script>");
		
		} else {
			content.append("<script>");
			if (reqInfo.getDomain() != null && reqInfo.getDomain().trim().length() > 0)
				content.append("document.domain = '" + escapeScriptString(reqInfo.getDomain()) + "'; ");

			content.append("window.onload = doInit;");
			content.append("function doInit() {");
			content.append("parent." + callbackMethod + "(" + "\"" + retString + "\")");
			content.append("}");
			content.append("</script>");
		}
		
		
		// The script is appended to os, and then all of os, including anything written earlier, is
		// copied to the response stream.
		os.write(content.toString().getBytes("UTF-8"));
		os.writeTo(ots);
	}
	
	/**
	 * Reports refused files as "upload denied", using the list's toString output escaped for a
	 * single-quoted script string.
	 */
	protected void writeError(ByteArrayOutputStream os, OutputStream ots, List deniedList) throws IOException, UnsupportedEncodingException {
		if (callbackMethod == null || callbackMethod.equals("") || !callbackMethod.matches("[\\w$.]+")) {
			callbackMethod = "returnData";
		}
		
		List<String> content = new ArrayList<String>();
		
		if (reqInfo.getMSAName() != null && !reqInfo.getMSAName().equals("")) {
			content.add("<script>");
			content.add("window.onload = doInit;");
			content.add("function doInit() {");
			content.add("parent.postMessage('<Exception>" + "<message>See \"" + "//upload/allowedExtension" + "\" --> upload denied:" + escapeScriptString(deniedList.toString())
					+ "</message>" + "</Exception>', '" + escapeScriptString(origin) + "')");
			content.add("}");
			content.add("</script>");
		} else {
			content.add("<script>");
			if (reqInfo.getDomain() != null && reqInfo.getDomain().trim().length() > 0) {
				content.add("document.domain = '" + escapeScriptString(reqInfo.getDomain()) + "'; ");
			}
	
			content.add("window.onload = doInit;");
			content.add("function doInit() {");
			content.add("parent." + callbackMethod + "('<Exception>" + "<message>See \"" + "//upload/allowedExtension" + "\" --> upload denied:" + escapeScriptString(deniedList.toString()) + "</message>"
					+ "</Exception>')");
			content.add("}");
			content.add("</script>");
		}
		
		for ( int i = 0 ; i< content.size(); i++) {
			os.write((content.get(i)).toString().getBytes("UTF-8"));
		}
		os.writeTo(ots);
	}

	/**
	 * Sends the buffered grid data as a single-quoted string argument, using the same
	 * parent-window routes as writeException.
	 */
	protected void writeContent(ByteArrayOutputStream os, OutputStream ots, StringBuffer buffer) throws IOException, UnsupportedEncodingException {
		if (callbackMethod == null || callbackMethod.equals("") || !callbackMethod.matches("[\\w$.]+")) {
			callbackMethod = "returnData";
		}
		
		List<String> content = new ArrayList<String>();
		
		if (reqInfo.getMSAName() != null && !reqInfo.getMSAName().equals("")) {
			content.add("<script>");
			content.add("window.onload = doInit;");	 
			content.add("function doInit() {"); 
			content.add("parent." + "postMessage('" + buffer.toString() + "', '" + escapeScriptString(origin) + "'); ");
			content.add("}");
			content.add("</script>");
		} else {
			content.add("<script>");
			if (reqInfo.getDomain() != null && reqInfo.getDomain().trim().length() > 0) {
				content.add("document.domain = '" + escapeScriptString(reqInfo.getDomain()) + "'; ");
			}
	
			content.add("window.onload = doInit;");	
			content.add("function doInit() {"); 
			content.add("parent." + callbackMethod + "('" + buffer.toString() + "'); ");
			content.add("}");
			content.add("</script>");
		}
		
		for ( int i = 0 ; i< content.size(); i++) {
			os.write((content.get(i)).toString().getBytes("UTF-8"));
		}
		
		os.writeTo(ots);
	}

	

	/**
	 * Returns the request info last assigned, which in multi-sheet mode belongs to the last sheet
	 * reached.
	 */
	public SimpleGridRequestInfo getReqInfo() {
		return reqInfo;
	}

	/**
	 * Drops the request state so a later upload starts from null fields.
	 */
	public void dispose() {
		callbackMethod = null;
		reqInfo = null;
		gInfos = null;
		body = null;
		excelDocument = null;
		evaluator = null;
	}
}
