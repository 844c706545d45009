package renvanix.http.controller.grid.read;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.input.BOMInputStream;

import au.com.bytecode.opencsv.CSVParser;
import au.com.bytecode.opencsv.CSVReader;
import renvanix.RenvaNixConfig;
import renvanix.exception.PostControllerException;
import renvanix.http.controller.grid.excel.read.AdvancedExcelToGrid;
import renvanix.http.controller.grid.excel.read.AdvancedExcelToGridPOI;

/**
 * csvToXML.wq: a .csv upload handed to the page's callback as excelToGrid2.wq does in POI mode,
 * each line a sheet row. Read in csv/encoding, split at the first character of delim (default ",").
 */
public class CSVToGrid extends AdvancedExcelToGrid {

	// one reader for CSV: answer as in POI mode whatever loadingMode says
	protected void initRequest(Map params) throws PostControllerException {
		params.put("loadingMode", "POI");
		super.initRequest(params);
	}

	protected void readDocument(StringBuffer buffer, FileItem file, ByteArrayOutputStream os, OutputStream ots) throws Exception {
		final char delim = getReqInfo().getDelim().charAt(0);
		new AdvancedExcelToGridPOI() {
			protected void load(InputStream is, int sheetNo) throws Exception {
				// quotes as in RFC 4180: no escape character, so a backslash stays as it is
				CSVReader reader = new CSVReader(new InputStreamReader(new BOMInputStream(is), RenvaNixConfig.getInstance().getCSVEncoding()), delim, '"', CSVParser.NULL_CHARACTER);
				String[] line;
				while ((line = reader.readNext()) != null) {
					Map<Integer, String> cells = new HashMap<Integer, String>();
					for (int c = 0; c < line.length; c++) {
						cells.put(c, line[c]);
					}
					rows.put(rows.size(), cells);
				}
			}
		}.readDocument(buffer, file, getReqInfo(), gInfos, body, req);
	}
}
