package renvanix.http.controller.grid.excel.write;

/**
 * A span inside a grid part: its top-left position and its size, relative to the part.
 */
public class MergeCellInfo {
	private int x;
	private int y;
	private int colSpan;
	private int rowSpan;

	public MergeCellInfo(int x, int y, int colSpan, int rowSpan) {
		this.x = x;
		this.y = y;
		this.colSpan = colSpan;
		this.rowSpan = rowSpan;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getColSpan() {
		return colSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}
}
