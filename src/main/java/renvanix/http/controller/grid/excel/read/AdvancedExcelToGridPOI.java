package renvanix.http.controller.grid.excel.read;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.OldExcelFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import renvanix.RenvaNixConfig;
import renvanix.exception.PostControllerException;
import renvanix.upload.MultiPartResolver;
import renvanix.upload.handl.UploadFileManager;
import renvanix.util.DateUtil;
import renvanix.util.FileUtil;

/**
 * Reads one sheet of an .xls or .xlsx file through POI's user model and appends its rows to the
 * buffer as ["a","b"],["c","d"], each cell as the sheet shows it.
 */
public class AdvancedExcelToGridPOI {

	// the characters XML does not allow
	private static final Pattern NOT_XML = Pattern.compile("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]");

	// Excel row index -> (Excel column index -> cell text) of the sheet read
	protected TreeMap<Integer, Map<Integer, String>> rows = new TreeMap<Integer, Map<Integer, String>>();

	public void readDocument(StringBuffer buffer, FileItem file, SimpleGridRequestInfo reqInfo, GridInfos gInfos, GridPartInfo body, HttpServletRequest req) throws Exception {
		File[] temp = new File[2];
		InputStream is = null;
		try {
			is = open(file, reqInfo, req, temp);
			load(is, reqInfo.getGridSheetNo());
		} catch (PostControllerException e) {
			throw e;
		} catch (EncryptedDocumentException e) {
			throw new PostControllerException(getClass().getName(), MultiPartResolver.DENIED_CODE_202, "password protected.");
		} catch (OldExcelFormatException e) {
			throw new PostControllerException(getClass().getName(), MultiPartResolver.DENIED_CODE_207, "Excel 5.0/7.0 format.");
		} catch (Exception e) {
			throw new PostControllerException(getClass().getName(), MultiPartResolver.DENIED_CODE_206, "not an excel file.");
		} finally {
			if (is != null) {
				is.close();
			}
			for (File f : temp) {
				if (f != null) {
					f.delete();
				}
			}
		}

		int footer = reqInfo.getFooter() && gInfos.getFooterInfo() != null ? gInfos.getFooterInfo().getInfoTable().length : 0;
		int first = reqInfo.getFirstRow(false);
		int last = rows.isEmpty() ? -1 : rows.lastKey() - footer;
		int[] columnMap = reqInfo.getColumnMap(reqInfo.getGridStartCol());
		int count = Math.max(last - first + 1, 0);
		checkLimit(RenvaNixConfig.getInstance().getMaxRowCount(), count, MultiPartResolver.DENIED_CODE_201);
		checkLimit(RenvaNixConfig.getInstance().getMaxCellCount(), count * columnMap.length, MultiPartResolver.DENIED_CODE_205);
		for (int i = first; i <= last; i++) {
			buffer.append(i > first ? "," : "").append(toRow(columnMap, rows.get(i)));
		}
	}

	/**
	 * The upload, or with excel/upload/decrypt set, what its definer makes of a copy of it in the
	 * decrypt temp folder; temp gets both files to delete.
	 */
	private InputStream open(FileItem file, SimpleGridRequestInfo reqInfo, HttpServletRequest req, File[] temp) throws Exception {
		String tempDir = RenvaNixConfig.getInstance().getDecryptTempDir();
		if (RenvaNixConfig.getInstance().getDecryptDefiner().length() == 0 || tempDir.length() == 0) {
			return file.getInputStream();
		}
		try {
			new File(tempDir).mkdirs();
			temp[0] = new File(tempDir, DateUtil.getCurrentTime() + "_" + new File(FileUtil.toPlatform(file.getName())).getName());
			try (InputStream in = file.getInputStream()) {
				Files.copy(in, temp[0].toPath());
			}
			HashMap params = new HashMap();
			params.put("optionParam", reqInfo.getOptionParam());
			temp[1] = UploadFileManager.getInstance().getUploadDecryptDefiner().decrypt(temp[0], params, req);
			return new FileInputStream(temp[1]);
		} catch (PostControllerException e) {
			throw e;
		} catch (Exception e) {
			throw new PostControllerException(getClass().getName(), MultiPartResolver.DENIED_CODE_200, "decrypt fail..");
		}
	}

	/**
	 * Fills rows from the sheet sheetNo (counted from 0).
	 */
	protected void load(InputStream is, int sheetNo) throws Exception {
		Workbook workbook = WorkbookFactory.create(is);
		checkSheet(sheetNo < workbook.getNumberOfSheets(), sheetNo);
		DataFormatter formatter = new DataFormatter();
		FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		for (Row row : workbook.getSheetAt(sheetNo)) {
			Map<Integer, String> cells = new HashMap<Integer, String>();
			for (Cell cell : row) {
				cells.put(cell.getColumnIndex(), formatter.formatCellValue(cell, evaluator));
			}
			rows.put(row.getRowNum(), cells);
		}
	}

	protected void checkSheet(boolean found, int sheetNo) throws PostControllerException {
		if (sheetNo < 0 || !found) {
			throw new PostControllerException(getClass().getName(), MultiPartResolver.DENIED_CODE_208, "not found Sheet. [" + sheetNo + "]");
		}
	}

	// As AdvancedExcelToGridSAX: an empty setting means no check, an unparseable one 1000.
	private void checkLimit(String setting, int count, String code) throws PostControllerException {
		if (setting.equals("")) {
			return;
		}
		int max = 1000;
		try {
			max = Integer.parseInt(setting);
		} catch (NumberFormatException e) {
		}
		if (max < count) {
			throw new PostControllerException(getClass().getName(), code, "exceeding the limit. [" + count + "]");
		}
	}

	/**
	 * One output row ["a","b"]: the cell of each Excel column of columnMap (see
	 * SimpleGridRequestInfo.getColumnMap), "" for -1 or a missing cell. Used by all readers.
	 */
	static String toRow(int[] columnMap, Map<Integer, String> cells) {
		boolean refine = !RenvaNixConfig.getInstance().getDataRefine().equals("false");
		StringBuilder sb = new StringBuilder("[");
		for (int c = 0; c < columnMap.length; c++) {
			String text = cells == null ? null : cells.get(columnMap[c]);
			sb.append(c > 0 ? "," : "").append(quote(text == null ? "" : text, refine));
		}
		return sb.append(']').toString();
	}

	/**
	 * A cell as a JSON string, escaped again for the single-quoted script string that carries the
	 * array; < and > become \\u003c and \\u003e so that no </script> or ]]> can form. refine drops
	 * NOT_XML (excel/upload/dataRefine).
	 */
	private static String quote(String text, boolean refine) {
		if (refine) {
			text = NOT_XML.matcher(text).replaceAll("");
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : text.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append("\\\\").append(ch == '"' ? "\"" : "\\\\");
			} else if (ch == '\'') {
				sb.append("\\'");
			} else if (ch == '\n') {
				sb.append("\\\\n");
			} else if (ch == '\r') {
				sb.append("\\\\r");
			} else if (ch == '\t') {
				sb.append("\\\\t");
			} else if (ch < 0x20 || ch == '<' || ch == '>' || ch == '\u2028' || ch == '\u2029') {
				sb.append(String.format("\\\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
