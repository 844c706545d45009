package renvanix.http.controller.datalist.excel.write;

import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import renvanix.RenvaNixConfig;
import renvanix.http.controller.grid.excel.write.ICellDataProvider;
import renvanix.util.ClassUtil;
import renvanix.util.XMLUtil;

/**
 * Writes a dataList XML as one sheet: a header row of the column names, then one row per row
 * element, its c elements in column order.
 */
public class DataListGenerator {

	private Element dataList;

	private DataListXmlInfo dataListXmlInfo;

	private ICellDataProvider cellDataProvider;

	private Workbook workbook;

	public DataListGenerator(String xmlValue) throws Exception {
		dataList = XMLUtil.getDocument(xmlValue).getDocumentElement();
		dataListXmlInfo = new DataListXmlInfo(dataList, XMLUtil.getChildElement(dataList, "userData"));
		// A convertor that fails to load is only logged; the values are then written as they are.
		cellDataProvider = (ICellDataProvider) ClassUtil.newInstance(RenvaNixConfig.getInstance().getExcelDownDataListValueConvertor());
	}

	public DataListXmlInfo getDataListXmlInfo() {
		return dataListXmlInfo;
	}

	/**
	 * @return "xlsx" for a file name ending in .xlsx, otherwise "xls", the extension that the
	 * download appends to a name without one of its extensions
	 */
	public String getExtension() {
		return dataListXmlInfo.getFileName().toLowerCase().endsWith(".xlsx") ? "xlsx" : "xls";
	}

	public void writeTo(OutputStream os) throws Exception {
		if (getExtension().equals("xls")) {
			workbook = new HSSFWorkbook();
		} else {
			workbook = new SXSSFWorkbook(RenvaNixConfig.getInstance().getRowAccessWindowSize());
		}
		String sheetName = dataList.getAttribute("sheetName");
		Sheet sheet = sheetName.equals("") ? workbook.createSheet() : workbook.createSheet(sheetName);
		NodeList columns = XMLUtil.getChildElement(dataList, "columns").getElementsByTagName("column");
		Row header = sheet.createRow(0);
		boolean[] number = new boolean[columns.getLength()];
		for (int i = 0; i < columns.getLength(); i++) {
			Element column = (Element) columns.item(i);
			header.createCell(i).setCellValue(column.getAttribute("name"));
			number[i] = column.getAttribute("dataType").equals("number");
		}
		NodeList rows = XMLUtil.getChildElement(dataList, "rows").getElementsByTagName("row");
		for (int r = 0; r < rows.getLength(); r++) {
			Row row = sheet.createRow(r + 1);
			NodeList values = ((Element) rows.item(r)).getElementsByTagName("c");
			for (int i = 0; i < values.getLength(); i++) {
				String value = values.item(i).getTextContent();
				if (cellDataProvider != null) {
					value = cellDataProvider.convertValue(value);
				}
				Cell cell = row.createCell(i);
				cell.setCellValue(value);
				if (i < number.length && number[i]) {
					try {
						cell.setCellValue(Double.parseDouble(value));
					} catch (NumberFormatException e) {
						// not a number: stays text
					}
				}
			}
		}
		workbook.write(os);
	}

	public void dispose() {
		if (workbook instanceof SXSSFWorkbook) {
			((SXSSFWorkbook) workbook).dispose();
		}
	}

}
