package renvanix.http.controller.grid.write;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import au.com.bytecode.opencsv.CSVWriter;
import renvanix.RenvaNixConfig;
import renvanix.http.controller.grid.excel.write.GridToExcel2;

/**
 * xmlToCSV.wq: the grid download of xmlToExcel2.wq as .csv. The grid is laid out as the workbook
 * GridGenerator makes, and its rows (header, body, footer) are written with each cell as the sheet
 * shows it, in csv/encoding with a BOM when csv/useBOM is "true".
 */
public class GridToCSV extends GridToExcel2 {

	/**
	 * Whether this download is CSV; GridToFile decides by the file name.
	 */
	protected boolean isCSV() {
		return true;
	}

	public String[] getFileExtensions() {
		return isCSV() ? new String[] { "csv" } : super.getFileExtensions();
	}

	public void writeTo(OutputStream os) throws Exception {
		if (!isCSV()) {
			super.writeTo(os);
			return;
		}
		ByteArrayOutputStream excel = new ByteArrayOutputStream();
		// .xlsx whatever the name, for its row limit
		gg.writeTo(excel, "xlsx");
		Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(excel.toByteArray()));
		DataFormatter formatter = new DataFormatter();
		FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		OutputStreamWriter out = new OutputStreamWriter(os, RenvaNixConfig.getInstance().getCSVEncoding());
		if (RenvaNixConfig.getInstance().getCSVBOM().equals("true")) {
			out.write('\uFEFF');
		}
		CSVWriter writer = new CSVWriter(out);
		for (Sheet sheet : workbook) {
			for (Row row : sheet) {
				String[] line = new String[Math.max(row.getLastCellNum(), 0)];
				for (int c = 0; c < line.length; c++) {
					line[c] = row.getCell(c) == null ? "" : formatter.formatCellValue(row.getCell(c), evaluator);
				}
				writer.writeNext(line);
			}
		}
		writer.flush();
	}
}
