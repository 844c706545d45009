package renvanix.http.controller.grid.excel.write;

import java.util.ArrayList;

/**
 * One subtotal level (or the calculated footer): for every position of its part, row by row, the
 * static text, the expression in postfix order and the data type; and the window of body records
 * of the group being summed.
 */
public class SubTotalInfo {
	public static final int SUBTOTAL_EXP_SUM = 1;
	public static final int SUBTOTAL_EXP_AVG = 2;
	public static final int SUBTOTAL_EXP_MAX = 3;
	public static final int SUBTOTAL_EXP_MIN = 4;

	private final GridPartInfo subPartInfo;
	private final int targetCelIndex;
	private int offSet = 0;
	private int length = 1;
	private ArrayList<String> totalData = new ArrayList<String>();
	private final ArrayList<ArrayList<String>> postfix = new ArrayList<ArrayList<String>>();
	private final ArrayList<String> subTotalDataType = new ArrayList<String>();

	SubTotalInfo(GridPartInfo part, int targetCelIndex) {
		this.subPartInfo = part;
		this.targetCelIndex = targetCelIndex;
		for (int i = 0; i < part.getMaxRow(); i++) {
			for (int j = 0; j < part.getMaxColumn(); j++) {
				CellInfo cell = part.getCellInfo(i, j);
				totalData.add(cell.getValue());
				postfix.add(PostfixNotation.toPostfix(cell.getExpression()));
				subTotalDataType.add(cell.getDataType());
			}
		}
	}

	public GridPartInfo getSubPartInfo() {
		return subPartInfo;
	}

	/**
	 * Index in the body record of the column that groups the records.
	 */
	public int getTargetCelIndex() {
		return targetCelIndex;
	}

	public int getOffSet() {
		return offSet;
	}

	public void setOffSet(int offSet) {
		this.offSet = offSet;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void increaseLength() {
		length++;
	}

	public ArrayList<String> getTotalData() {
		return totalData;
	}

	public void setTotalData(ArrayList<String> totalData) {
		this.totalData = totalData;
	}

	public ArrayList<ArrayList<String>> getPostfix() {
		return postfix;
	}

	public ArrayList<String> getSubTotalDataType() {
		return subTotalDataType;
	}
}
