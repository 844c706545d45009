package renvanix.http.controller.grid.excel.read;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A part (body or footer) of a gridStyle: its row elements and their cell elements.
 */
public class GridPartInfo {
	private CellInfo[][] infoTable;

	public GridPartInfo(Element part) {
		NodeList rows = part.getElementsByTagName("row");
		int width = 0;
		for (int r = 0; r < rows.getLength(); r++) {
			width = Math.max(width, ((Element) rows.item(r)).getElementsByTagName("cell").getLength());
		}
		// at least one row, as wide as the widest one
		infoTable = new CellInfo[Math.max(rows.getLength(), 1)][width];
		for (CellInfo[] row : infoTable) {
			for (int c = 0; c < width; c++) {
				row[c] = new CellInfo();
			}
		}
	}

	/**
	 * @return [row][column]
	 */
	public CellInfo[][] getInfoTable() {
		return infoTable;
	}
}
