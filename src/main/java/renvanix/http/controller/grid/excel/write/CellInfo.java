package renvanix.http.controller.grid.excel.write;

import org.w3c.dom.Element;

/**
 * A cell of a grid part, read from the attributes of its cell element; an absent text attribute
 * reads "".
 */
public class CellInfo {
	private final Element cell;

	CellInfo(Element cell) {
		this.cell = cell;
	}

	private int number(String name, int defaultValue) {
		return GridXmlInfo.number(cell, name, defaultValue);
	}

	public int getX() {
		return number("x", 0);
	}

	public int getY() {
		return number("y", 0);
	}

	public int getColSpan() {
		return number("colSpan", 1);
	}

	public int getRowSpan() {
		return number("rowSpan", 1);
	}

	/**
	 * Index of the cell's value in a record; defaults to x.
	 */
	public int getColIndex() {
		return number("colIndex", getX());
	}

	/**
	 * Column width in 1/256 of a character.
	 */
	public int getWidth() {
		return number("width", 2048);
	}

	/**
	 * POI horizontal alignment: 0 general, 1 left, 2 center, 3 right.
	 */
	public short getCellTextAlign() {
		return (short) number("cellTextAlign", 0);
	}

	public int getScale() {
		return number("scale", 0);
	}

	public boolean isColMerge() {
		return cell.getAttribute("colMerge").equals("true");
	}

	public String getId() {
		return cell.getAttribute("id");
	}

	public String getValue() {
		return cell.getAttribute("value");
	}

	public String getExcelLabel() {
		return cell.getAttribute("excelLabel");
	}

	public String getTextAlign() {
		return cell.getAttribute("textAlign");
	}

	public String getStyle() {
		return cell.getAttribute("style");
	}

	public String getDataType() {
		return cell.getAttribute("dataType");
	}

	public void setDataType(String dataType) {
		cell.setAttribute("dataType", dataType);
	}

	public String getDisplayFormat() {
		return cell.getAttribute("displayFormat");
	}

	public void setDisplayFormat(String displayFormat) {
		cell.setAttribute("displayFormat", displayFormat);
	}

	public String getExcelFormat() {
		return cell.getAttribute("excelFormat");
	}

	public String getExcelCellType() {
		return cell.getAttribute("excelCellType");
	}

	public String getExcelExpression() {
		return cell.getAttribute("excelExpression");
	}

	public String getInputType() {
		return cell.getAttribute("inputType");
	}

	public String getDecimalType() {
		return cell.getAttribute("decimalType");
	}

	public String getUpperColumn() {
		return cell.getAttribute("upperColumn");
	}

	public String getDepthColumn() {
		return cell.getAttribute("depthColumn");
	}

	/**
	 * The footer or subtotal formula, e.g. sum("amt") / 2.
	 */
	String getExpression() {
		return cell.getAttribute("expression");
	}
}
