package renvanix.http.controller.grid.excel.write;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

import renvanix.util.XMLUtil;

/**
 * Reads the grid XML of an Excel download (root excel, one grid element per grid) and writes the
 * grids into one workbook, each on its sheet and below the grids before it on the same sheet.
 */
public class GridGenerator {
	private final Element root;
	private final ArrayList<GridXmlInfo> grids = new ArrayList<GridXmlInfo>();
	private ExcelDocument document;

	public GridGenerator(String xml) throws Exception {
		root = XMLUtil.getDocument(xml).getDocumentElement();
		for (Element grid : XMLUtil.getChildElements(root, "grid")) {
			grids.add(new GridXmlInfo(root, grid));
		}
		if (grids.isEmpty()) {
			throw new IllegalArgumentException("the excel element holds no grid");
		}
	}

	/**
	 * The first grid; it answers the document-level attributes too.
	 */
	public GridXmlInfo getGridXmlInfo() {
		return grids.get(0);
	}

	/**
	 * "xlsx" when the file name ends with .xlsx, else "xls", the extension that the download
	 * appends to a name without one of its extensions.
	 */
	public String getExtension() {
		return getGridXmlInfo().getFileName().toLowerCase().endsWith(".xlsx") ? "xlsx" : "xls";
	}

	public void writeTo(OutputStream os) throws Exception {
		writeTo(os, getExtension());
	}

	/**
	 * Writes the workbook as extension ("xls" or "xlsx") whatever the file name.
	 */
	public void writeTo(OutputStream os, String extension) throws Exception {
		document = new ExcelDocument(extension, root.getAttribute("rowAccess"));
		HashMap<String, Integer> sheetEnds = new HashMap<String, Integer>();
		for (GridXmlInfo grid : grids) {
			document.initExcelInfo(grid);
			Integer end = sheetEnds.get(grid.getSheetName());
			grid.offset = end == null ? 0 : end;
			int startRow = grid.offset + grid.getStartRowIndex();
			document.setStartRowIndex(startRow);
			document.setStartPreRowIndex(startRow);
			// etc rows count from the grid's block
			document.setTotalRowCount(grid.offset);
			if (grid.getGroupByStatusValue().length > 0) {
				document.makeGroupbyExcel();
			} else {
				document.makeExcel();
			}
			document.hideColumns(grid.getFoldColumns());
			document.applyPrintSetup();
			sheetEnds.put(grid.getSheetName(), startRow + document.getTotalRowCount());
		}
		document.write(os);
	}

	public void dispose() {
		if (document != null) {
			document.dispose();
		}
	}
}
