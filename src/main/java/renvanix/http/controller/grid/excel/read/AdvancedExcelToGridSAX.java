/*
 * Reads one sheet of an uploaded .xlsx workbook with a SAX parser and sends the sheet handler's
 * buffered output, then closing script markup, to the response stream. readDocument may first
 * write the upload to a temp directory and decrypt it through the configured decrypt definer. It
 * then works out row and column offsets from the request info and opens the package from either
 * the decrypted file or the upload stream. After parsing it checks row and cell counts against
 * configured limits before writing the output, and its finally block reverts the package and
 * deletes temp files.
 */
package renvanix.http.controller.grid.excel.read;

import au.com.bytecode.opencsv.CSVReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.apache.poi.xssf.model.StylesTable;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import renvanix.RenvaNixConfig;
import renvanix.exception.PostControllerException;
import renvanix.logging.util.LogUtil;
import renvanix.upload.MultiPartResolver;
import renvanix.upload.handl.UploadFileManager;
import renvanix.util.DateUtil;
import renvanix.util.FileUtil;

public class AdvancedExcelToGridSAX {

	/**
	 * Starts true and is set false only when the configured DataRefine value is "false"; as an
	 * instance field it stays false for later calls on the same instance.
	 */
	private boolean dataRefine = true;
	
	private HttpServletRequest req = null;

	@SuppressWarnings("resource")
	protected void readDocument(StringBuffer buffer, FileItem file, SimpleGridRequestInfo reqInfo, GridInfos gInfos, GridPartInfo body, ByteArrayOutputStream os, OutputStream ots, HttpServletRequest request) throws PostControllerException, IOException, Exception {
		File decryptedFile = null;
		File uploadFile = null;
		String decryptDefinerName = "";
		String tempDir = "";
		CSVReader reader = null;
		String delim = "";
		OPCPackage pkg = null;
		
		try {

			if (RenvaNixConfig.getInstance().getDataRefine().equals("false")) {
				// xml 문서의 invalid char 제거하지 않는다.
				dataRefine = false;
			}
			
			decryptDefinerName = RenvaNixConfig.getInstance().getDecryptDefiner();
			tempDir = RenvaNixConfig.getInstance().getDecryptTempDir();
			delim = reqInfo.getDelim();

			// 업로드 파일 해독 처리
			if (decryptDefinerName.length()>0 && tempDir.length()>0) {

				// Runs only when both the decrypt definer name and the temp dir are non-empty; the
				// same test later chooses decryptedFile and guards the cleanup.
				try{
					String uploadFileName = "";
					// Converts separators to the platform form and keeps only the last path part,
					// dropping any directory the client sent.
					String realFileName = new File(FileUtil.toPlatform(file.getName())).getName();
					String[] nameParts = new String[2];
			
					if (realFileName.indexOf(".") > 0) {
						// For "report.xlsx" the split gives "report" and "xlsx", so nameParts[1]
						// becomes ".xlsx"; a name starting with a dot fails the indexOf test and
						// is kept whole with no extension.
						nameParts = realFileName.split("[.]");
						int sepIndex = nameParts[0].lastIndexOf(File.separator);
						if(sepIndex > 0) {
							nameParts[0] = nameParts[0].substring(sepIndex+1);
						}
						nameParts[1] = "." + nameParts[1];
					}else{
						nameParts[0] = realFileName;
						nameParts[1] = "";
					}

					// Appends the current time to the base name, so the same upload name yields a
					// different temp path at a different time.
					nameParts[0] = nameParts[0] + DateUtil.getCurrentTime();

					File tempFolder = new File(tempDir);
					// Creates the temp directory and any parents before the upload is written into
					// it.
					if (!tempFolder.exists())	tempFolder.mkdirs();

					uploadFileName = RenvaNixConfig.getInstance().getDecryptTempDir() + File.separator + nameParts[0] + nameParts[1];

					uploadFile = new File(uploadFileName);
					// Copies the uploaded content to the temp file, which is the file handed to
					// the decrypter.
					file.write(uploadFile);
			
					HashMap params = new HashMap();
					// optionParam from the request is the only entry passed to the decrypter.
					params.put("optionParam",reqInfo.getOptionParam());
			
					decryptedFile = UploadFileManager.getInstance().getUploadDecryptDefiner().decrypt(uploadFile, params, request);
				}catch(PostControllerException pce){
					throw pce;
				}catch(Exception e){
					e.printStackTrace();
					throw new PostControllerException(getClass().getName(), MultiPartResolver.DENIED_CODE_200, "decrypt fail..");
				}
			}
			
			int start = 0;
			
			if (reqInfo.getHeader()) {
				start = reqInfo.getHeaderRows();
			}

			int startRow = 0;
			
			if (reqInfo.getIgnoreStartRowIndexInSAX().equals("false")) 
				startRow = reqInfo.getGridStartRow();
			
			// A negative grid start row is clamped to 0; with a 2-row header and start row 3,
			// start becomes 5.
			if (startRow <= 0)
				startRow = 0;
			
			start = start + startRow;
	
			int startCol = 0;
			
			// startCol is read from the request only when the ignore flag is "false", and it is
			// passed on to the sheet handler.
			if (reqInfo.getIgnoreStartColumnIndexInSAX().equals("false")) {
				startCol = reqInfo.getGridStartCol();
			}
	
			int footersize = 0;
			
			if (reqInfo.getFooter() == true) {
				
				if (gInfos.getFooterInfo() != null) {
					
					// footersize is the number of rows in the footer info table.
					footersize = gInfos.getFooterInfo().getInfoTable().length;
					
				} else if(gInfos.getFooterInfo() == null) {
					
					footersize = 0;
				}
			} 
	
			boolean isHidden = true;
	
			boolean[] expColumns = reqInfo.getExpressionColumns();
			boolean[] hiddenColumns = reqInfo.getHiddenColumns();

			String[] removeColumns = null;
	
			if (!reqInfo.getRemoveColumns().equals("")) {
	
				removeColumns = reqInfo.getRemoveColumns().split(",");
	
			} else {
	
				removeColumns = new String[0];
			}
	
			isHidden = reqInfo.getHidden();
	
			boolean isFillHidden = reqInfo.getFillHidden();
	
			int gridEndCol = reqInfo.getGridEndCol();
			
			String insertColumns = reqInfo.getInsertColumns();

			CellInfo[][] cellTable = body.getInfoTable();
			// Reads the first row, so the body info table must have at least one row.
			int cellTablecolLength = cellTable[0].length;
			
			// Must use the same condition as the decryption block, since decryptedFile is only set
			// there.
			if (decryptDefinerName.length()>0 && tempDir.length()>0) {
				pkg  = OPCPackage.open(decryptedFile);
			} else {
				// Without decryption the package is opened straight from the upload's input
				// stream.
				pkg  = OPCPackage.open(file.getInputStream());
			}
			
			XSSFReader xssfReader = new XSSFReader(pkg);
			StylesTable styletable = xssfReader.getStylesTable();
			SharedStringsTable sst = xssfReader.getSharedStringsTable();
			
			// Creates the Xerces SAX parser by class name, so Xerces must be on the classpath.
			XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			
			// disallow-doctype-decl to block external entities (XXE)
			try {
				parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch(SAXNotRecognizedException snre) { // if the feature is not supported
				// Failure to set the feature is only logged, and parsing continues.
				LogUtil.exception("[AdvancedExcelToGridSAX.readDocument] SAXNotRecognizedException was thrown.", snre);
			} catch(Exception e) {
			    // catch other type exception
				LogUtil.exception("[AdvancedExcelToGridSAX.readDocument] Exception(XXE) was thrown", e);
			}	
			

			// The shared strings and styles let the handler resolve cell values; the column count
			// passed is the length of the expression-column flags.
			AdvancedExcelToGridSheetHandler handler = new AdvancedExcelToGridSheetHandler(sst, styletable, startCol, expColumns.length, reqInfo, body, os, ots);
			parser.setContentHandler(handler);

			int sheetNo = reqInfo.getGridSheetNo();
			
			// Sheets are counted from zero in iteration order, so sheetNo 1 parses the second
			// sheet; an out-of-range sheetNo parses nothing.
			int i = 0;
			// parse only the requested sheet
			Iterator<InputStream> sheets = xssfReader.getSheetsData();
			while (sheets.hasNext()) {
				InputStream sheet = sheets.next();
				if (sheetNo == i) {
					InputSource sheetSource = new InputSource(sheet);
					parser.parse(sheetSource);
					sheet.close();
					break;
				}
				i = i + 1;
			}

			// max cnt limit check
			int nRowCount = handler.getRowCount();
			int nColCount = handler.getColCount();
			
			String sMaxCnt = RenvaNixConfig.getInstance().getMaxRowCount();
			// An unparseable value falls back to 1000; an empty setting skips the row check.
			int maxCnt = 1000;
			if(!sMaxCnt.equals("")){
				try{
					maxCnt = Integer.parseInt(sMaxCnt);
				}catch(Exception ne){
					maxCnt = 1000;
				}
				
				if(maxCnt < nRowCount){
					throw new PostControllerException(getClass().getName(), MultiPartResolver.DENIED_CODE_201, "exceeding the limit. [" + nRowCount + "]");
				}
			}

			// max cell cnt limit check
			String sMaxCellCnt = RenvaNixConfig.getInstance().getMaxCellCount();
			if(!sMaxCellCnt.equals("")){
				try{
					// maxCnt is reused for the cell limit: 200 rows by 10 columns gives 2000
					// cells, which fails when the limit falls back to 1000.
					maxCnt = Integer.parseInt(sMaxCellCnt);
				}catch(Exception ne){
					maxCnt = 1000;
				}
				
				if(maxCnt < nRowCount * nColCount){
					throw new PostControllerException(getClass().getName(), MultiPartResolver.DENIED_CODE_205, "exceeding the limit. [" + (nRowCount * nColCount) + "]");
				}
			}
			
			// Closing markup is appended to the handler's buffer only after both limit checks
			// pass.
			ByteArrayOutputStream bos = handler.getWriteStream();
			
			String script = "]]]></array>')";

			script += "</script>\n";
			bos.write(script.getBytes("UTF-8"));
			
			// In multi mode the windowClose script is written only for the end sheet; otherwise it
			// is always written.
			if (reqInfo.getMulti() != null && reqInfo.getMulti().equals("true")) {
				if (reqInfo.getEndSheet() == true) {
					bos.write("<script>parent.windowClose();</script>".getBytes("UTF-8"));				
				}
			} else {
				bos.write("<script>parent.windowClose();</script>".getBytes("UTF-8"));
			}		
			bos.writeTo(ots);
			
			// The handler and its buffer are released, and ots is closed, so the caller cannot
			// write to it afterwards.
			handler.dispose();
			bos.reset();
			bos.flush();
			bos.close();
			
			ots.flush();
			ots.close();

		} catch (PostControllerException e) {
			throw e;
		} catch (Exception e) {
			// Non-PostControllerException errors are printed, then rethrown unchanged.
			e.printStackTrace();
			throw e;
		} finally{
			// Closes the package without saving it, then removes both the written upload and the
			// decrypted copy, even when parsing or a limit check fails.
			if (pkg != null) pkg.revert();
			// Only in decrypt mode were temp files written, so deletion is limited to that case.
			if (decryptDefinerName.length()>0 && tempDir.length()>0) {
	
				if(decryptedFile!=null && decryptedFile.exists()) decryptedFile.delete();
				if(uploadFile!=null && uploadFile.exists()) uploadFile.delete();
				
				if(reader!=null) reader.close();
			}
		
		}

	}

}
