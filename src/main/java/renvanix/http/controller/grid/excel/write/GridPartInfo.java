package renvanix.http.controller.grid.excel.write;

import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Element;

import renvanix.util.XMLUtil;

/**
 * A part of a grid (header, body, footer, group-by header or footer, one subtotal level): a layout
 * of maxRow x maxColumn positions taken from its cell elements. A cell that spans several positions
 * answers for each of them and is listed once in getMergeInfo.
 */
public class GridPartInfo {
	private final Element part;
	private final CellInfo[][] cells;
	private final Vector<MergeCellInfo> mergeInfo = new Vector<MergeCellInfo>();
	private int dataColumnSize = 0;

	GridPartInfo(Element part) {
		this.part = part;
		ArrayList<CellInfo> list = new ArrayList<CellInfo>();
		int maxRow = 0, maxColumn = 0;
		for (Element e : XMLUtil.getChildElements(part, "cell")) {
			CellInfo cell = new CellInfo(e);
			list.add(cell);
			maxRow = Math.max(maxRow, cell.getY() + cell.getRowSpan());
			maxColumn = Math.max(maxColumn, cell.getX() + cell.getColSpan());
			dataColumnSize = Math.max(dataColumnSize, cell.getColIndex() + 1);
			if (cell.getColSpan() > 1 || cell.getRowSpan() > 1) {
				mergeInfo.add(new MergeCellInfo(cell.getX(), cell.getY(), cell.getColSpan(), cell.getRowSpan()));
			}
		}
		cells = new CellInfo[maxRow][maxColumn];
		for (CellInfo cell : list) {
			for (int i = 0; i < cell.getRowSpan(); i++) {
				for (int j = 0; j < cell.getColSpan(); j++) {
					cells[cell.getY() + i][cell.getX() + j] = cell;
				}
			}
		}
	}

	public boolean isExist() {
		return part != null;
	}

	public int getMaxRow() {
		return cells.length;
	}

	public int getMaxColumn() {
		return cells.length == 0 ? 0 : cells[0].length;
	}

	public CellInfo getCellInfo(int row, int col) {
		return cells[row][col];
	}

	public Vector<MergeCellInfo> getMergeInfo() {
		return mergeInfo;
	}

	/**
	 * Values per record of the part; defaults to the highest colIndex + 1.
	 */
	public int getDataColumnSize() {
		return GridXmlInfo.number(part, "dataColumnSize", dataColumnSize);
	}

	/**
	 * Body: index in the record of the drill-down depth, -1 for none.
	 */
	public int getDrillDwonDepthIndex() {
		return GridXmlInfo.number(part, "drillDwonDepthIndex", -1);
	}

	/**
	 * Subtotal level: id of the body column whose change closes a group.
	 */
	public String getTargetColumnID() {
		return part.getAttribute("targetColumnID");
	}
}
