/*
 * Streams an .xls workbook record by record and keeps only the records of the chosen worksheet.
 * Each cell record is turned into the text the user model would show and stored in the inherited
 * rows map. FormatTrackingHSSFListener sees each record first to track number formats, then passes
 * it on to processRecord.
 */
package renvanix.http.controller.grid.excel.read;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.eventusermodel.FormatTrackingHSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BoolErrRecord;
import org.apache.poi.hssf.record.CellValueRecordInterface;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.hssf.record.StringRecord;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaError;

/**
 * Reads one sheet of an .xls file through POI's event model, record by record, into the rows that
 * AdvancedExcelToGridPOI writes. Formulas give their cached results.
 */
public class AdvancedExcelToGridEVENT extends AdvancedExcelToGridPOI implements HSSFListener {
	private FormatTrackingHSSFListener formats = new FormatTrackingHSSFListener(this);
	private SSTRecord sst;
	private int sheetNo;
	/**
	 * Starts at -1 so that the first worksheet BOF makes it 0; the workbook-global records before
	 * it match no valid sheetNo.
	 */
	private int sheet = -1;
	// the formula cell whose text result the next StringRecord holds
	private FormulaRecord stringFormula;

	protected void load(InputStream is, int sheetNo) throws Exception {
		this.sheetNo = sheetNo;
		HSSFRequest request = new HSSFRequest();
		request.addListenerForAllRecords(formats);
		new HSSFEventFactory().processWorkbookEvents(request, new POIFSFileSystem(is));
		// After the whole file, sheet is the index of the last worksheet: with sheetNo 2 and two
		// worksheets it is 1, so 2 <= 1 fails and code 208 is thrown.
		checkSheet(sheetNo <= sheet, sheetNo);
	}

	public void processRecord(Record record) {
		if (record instanceof BOFRecord && ((BOFRecord) record).getType() == BOFRecord.TYPE_WORKSHEET) {
			sheet++;
		} else if (record instanceof SSTRecord) {
			sst = (SSTRecord) record;
		}
		if (sheet != sheetNo) {
			return;
		}
		if (record instanceof RowRecord) {
			// A row record creates an entry even when the row has no cells, so such a row still
			// counts for rows.lastKey and so for the last row read.
			cells(((RowRecord) record).getRowNumber());
		} else if (record instanceof StringRecord && stringFormula != null) {
			// A string formula's result arrives in the StringRecord after its FormulaRecord;
			// text() has stored "" for that cell and remembered the formula.
			cells(stringFormula.getRow()).put((int) stringFormula.getColumn(), ((StringRecord) record).getString());
		} else if (record instanceof CellValueRecordInterface) {
			CellValueRecordInterface cell = (CellValueRecordInterface) record;
			// Any later cell record ends the wait, so a StringRecord is never put into the cell of
			// an older formula.
			stringFormula = null;
			cells(cell.getRow()).put((int) cell.getColumn(), text(cell));
		}
	}

	private Map<Integer, String> cells(int row) {
		Map<Integer, String> cells = rows.get(row);
		if (cells == null) {
			cells = new HashMap<Integer, String>();
			rows.put(row, cells);
		}
		return cells;
	}

	// the text DataFormatter gives the same cell in the user model
	private String text(CellValueRecordInterface cell) {
		if (cell instanceof LabelSSTRecord) {
			return sst.getString(((LabelSSTRecord) cell).getSSTIndex()).getString();
		} else if (cell instanceof LabelRecord) {
			return ((LabelRecord) cell).getValue();
		} else if (cell instanceof BoolErrRecord) {
			BoolErrRecord value = (BoolErrRecord) cell;
			return value.isBoolean() ? String.valueOf(value.getBooleanValue()) : FormulaError.forInt(value.getErrorValue()).getString();
		} else if (cell instanceof FormulaRecord) {
			FormulaRecord formula = (FormulaRecord) cell;
			switch (formula.getCachedResultType()) {
			case Cell.CELL_TYPE_STRING:
				stringFormula = formula;
				return "";
			case Cell.CELL_TYPE_BOOLEAN:
				return String.valueOf(formula.getCachedBooleanValue());
			case Cell.CELL_TYPE_ERROR:
				return FormulaError.forInt(formula.getCachedErrorValue()).getString();
			}
		}
		// Numbers, and formulas whose cached result is numeric (they fall through the switch), are
		// formatted with their cell's number or date format.
		return cell instanceof NumberRecord || cell instanceof FormulaRecord ? formats.formatNumberDateCell(cell) : "";
	}
}
