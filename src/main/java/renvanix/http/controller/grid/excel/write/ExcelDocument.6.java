package renvanix.http.controller.grid.excel.write;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import renvanix.exception.PostControllerException;
import renvanix.logging.util.LogUtil;

/**
 * Writes grid parts into a POI sheet. stRowIndex and stColIndex mark where the next block starts,
 * and each block advances stRowIndex by its own height.
 */
public class ExcelDocument {
	private CreationHelper createHelper;
	
	/**
	 * Sheet row where the next block is written. The subtotal writers add partInfo.getMaxRow() to
	 * it only after all their merges are placed.
	 */
	private int stRowIndex = 0;
	private int stColIndex = 0;
	
	private CellStyle cellHeadStyle;
	private CellStyle cellSubtotalStyle;
	private CellStyle rowNumCellSubtotalStyle;
	
	private GridXmlInfo gridXmlInfo;
	
	/**
	 * When above zero, column stColIndex holds the row-number cell and every data column shifts
	 * right by this amount.
	 */
	private int rowNumIdx = 0;
	private int xlsxFlag = 0; 
	
	/**
	 * -1 leaves POI's default row height. Any other value is multiplied by 15 when applied.
	 */
	private int rowHeight = -1;
	
	
	/**
	 * getXSSFFontColor swaps pure black and pure white font colours while this equals "3.10".
	 */
	private String poiVersion = "3.10";
	
	/**
	 * Writes one subtotal block from a row-major flat list, so rowData must hold at least
	 * getMaxRow() * getMaxColumn() entries.
	 */
	private void makeSubTotalRow(GridPartInfo partInfo, ArrayList<String> rowData) throws Exception {
		try {
			// A bottom border of 0 means the subtotal style has not been set up yet, so it is
			// initialised once, lazily.
			if(cellSubtotalStyle.getBorderBottom() == 0) {
				setSubtotalCellStyle();
			}
			for(int i = 0 ; i < partInfo.getMaxRow() ; i++) {
				// 렌더링할 Row에 대한 EtcInfo 정보를 적용
				Vector<Hashtable<String, String>> etcVector = spliceRowEtcInfo(i+stRowIndex);
				applyEtcInfo(etcVector);
				Row row = getRow(i+stRowIndex);
				if(rowHeight != -1)
					row.setHeight((short)(this.rowHeight*15));
				if(rowNumIdx > 0) {
	                Cell cell = null;
	                cell = getCell(row,0+stColIndex,gridXmlInfo.getRowNumWidth());
	                cell.setCellValue("");
	                rowNumCellSubtotalStyle.setAlignment(CellStyle.ALIGN_CENTER);
	                rowNumCellSubtotalStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
	                cell.setCellStyle(rowNumCellSubtotalStyle);
				}
				for(int j = 0 ; j < partInfo.getMaxColumn() ; j++) {
					CellInfo cellInfo = partInfo.getCellInfo(i,j);
					Cell cell = null;
					
					if(cellInfo.getColSpan() > 1) {
						cell = getCell(row,j+stColIndex+rowNumIdx);
					} else {
						cell = getCell(row,j+stColIndex+rowNumIdx,cellInfo.getWidth());
					}
					// Row-major lookup. With 4 columns, i=1 and j=2 read entry 6.
					String cellData = rowData.get(i*partInfo.getMaxColumn()+j);
					short shortDataFormat = -1;
					// 숫자 타입은 EXCEL에서 계산할 수 있도록 숫자 값으로 설정
					
					if("number".equals(cellInfo.getDataType())) {
						String displayFormat = cellInfo.getDisplayFormat();
						String excelFormat = cellInfo.getExcelFormat();
						// A non-empty Excel format replaces the display format for both the cell
						// format and the percent check.
						if(!excelFormat.equals("")) {
							displayFormat = excelFormat;
						}
						
						if(!"".equals(displayFormat)) {
							shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);
						}
						// If the number cannot be parsed (for example, empty data or stray text),
						// the raw string is written instead. Failures there are ignored.
						try {
							cell.setCellValue(getCellNumberValue(cellData,displayFormat));
						} catch (Exception e) {
							try {
								cell.setCellValue(cellData);
							} catch (Exception e1) {
							}
						}
						
					}else if("bigDecimal".equals(cellInfo.getDataType())) {
						// bigdecimal 숫자 처리.
						String displayFormat = cellInfo.getDisplayFormat();
						String excelFormat = cellInfo.getExcelFormat();
						if(!excelFormat.equals("")) {
							displayFormat = excelFormat;
						} else {
							if(gridXmlInfo.getDecimal().equals("auto")){
								displayFormat = createDisplayFormat(cellData);					
							}
						}
						
						// Keeps only digits, '.' and '-', so "1,234.50 원" becomes "1234.50". Text
						// with no digits becomes "".
						cellData = cellData.replaceAll("[^\\d.-]*","");
						cellData = String.valueOf(cellData);
						// With useDataFormat "false" and a format, the cell gets formatted text
						// rather than a number, so Excel cannot calculate with it. With "true" it
						// gets a plain number and no format is set here.
						if("".equals(displayFormat) == false && gridXmlInfo.getUseDataFormat().equals("false")){
							shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);
							 DecimalFormat formatter = new DecimalFormat(displayFormat);
							 cellData=formatter.format(new BigDecimal(cellData));
							 // formmater 설정 끝..
							 cell.setCellValue(cellData);
						}
						else if(gridXmlInfo.getUseDataFormat().equals("true")){
							if(cellData.length()>0){
								cell.setCellValue(Double.parseDouble(cellData));
							}else{
								cell.setCellValue(cellData);									
							}
						} else{
							// Formats without '%' get a trailing "_ " pad. One ending in '0' gets
							// only the pad; otherwise "0_ " is added, so "#,###" becomes "#,###0_
							// ". An empty format becomes "0_ ".
							if(displayFormat.length()>0){
								if(displayFormat.indexOf("%") == -1){
									if(displayFormat.charAt(displayFormat.length() -1) =='0'){
										displayFormat+="_ ";
									}else{
										displayFormat+="0_ ";
									}
								}
							}else
								displayFormat ="0_ ";
							
							if(cellData.length()>0){
								cell.setCellValue(Double.parseDouble(cellData));
							}else{
								cell.setCellValue(cellData);									
							}
							shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);
							// This changes the style object the cell already uses, so every cell
							// sharing that style gets the same data format.
							CellStyle cs = cell.getCellStyle();
							cs.setDataFormat(shortDataFormat);
						}
					}else if("date".equals(cellInfo.getDataType())) {
						setDateCellValue(cellData, cellInfo, cell);
						
					}else {
						cell.setCellValue(createHelper.createRichTextString(cellData));
					}
					setCellSubtotalStyle(cell,cellInfo,cellInfo.getCellTextAlign(),CellStyle.VERTICAL_CENTER,i,j, shortDataFormat, cellData);
					
				}
			}
			
			// A subtotal spanning several rows shows one merged row-number cell down its full
			// height.
			if(rowNumIdx > 0 && partInfo.getMaxRow() > 1) {
				// RowNum에 Merge가 일어나야 할 경우.
				mergeRegion(stRowIndex,stColIndex,partInfo.getMaxRow(),1, CellStyle.ALIGN_CENTER);
			}
			
			Vector<MergeCellInfo> mergeInfoVt = partInfo.getMergeInfo();
			for(int i = 0 ; i < mergeInfoVt.size() ; i++) {
				MergeCellInfo mergeInfo = mergeInfoVt.elementAt(i);
				// Merge coordinates are relative to the block. They are offset by the block start
				// and the row-number column, so stRowIndex must not move until this loop ends.
				mergeRegion(stRowIndex+mergeInfo.getY(),stColIndex+rowNumIdx+mergeInfo.getX(),mergeInfo.getRowSpan(),mergeInfo.getColSpan(), CellStyle.ALIGN_CENTER);
			}
        	
			stRowIndex += partInfo.getMaxRow();
			
    	} catch (PostControllerException pe) {
			throw pe;
    	} catch (Exception e) {
			throw new PostControllerException("Excel",DeniedCode.DENIED_CODE_D501,"Subtotal ocurr Exception.");
		}
	}
	/**
	 * Same layout as makeSubTotalRow, but values come from rowData by each cell's column index,
	 * which may repeat across rows. There is no date branch, and text cells turn <br> tags into
	 * line breaks.
	 */
	private void makeSubTotalRowByUserData(GridPartInfo partInfo, String[] rowData) throws Exception {
		try {
			if(cellSubtotalStyle.getBorderBottom() == 0) {
				setSubtotalCellStyle();
			}
			for(int i = 0 ; i < partInfo.getMaxRow() ; i++) {
				// 렌더링할 Row에 대한 EtcInfo 정보를 적용
				Vector<Hashtable<String, String>> etcVector = spliceRowEtcInfo(i+stRowIndex);
				applyEtcInfo(etcVector);
				Row row = getRow(i+stRowIndex);
				if(rowHeight != -1)
					row.setHeight((short)(this.rowHeight*15));
				if(rowNumIdx > 0) {
	                Cell cell = null;
	                cell = getCell(row,0+stColIndex,gridXmlInfo.getRowNumWidth());
	                cell.setCellValue("");
	                rowNumCellSubtotalStyle.setAlignment(CellStyle.ALIGN_CENTER);
	                rowNumCellSubtotalStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
	                cell.setCellStyle(rowNumCellSubtotalStyle);
				}
				for(int j = 0 ; j < partInfo.getMaxColumn() ; j++) {
					CellInfo cellInfo = partInfo.getCellInfo(i,j);
					Cell cell = null;
					
					if(cellInfo.getColSpan() > 1) {
						cell = getCell(row,j+stColIndex+rowNumIdx);
					} else {
						cell = getCell(row,j+stColIndex+rowNumIdx,cellInfo.getWidth());
					}
					String cellData = rowData[cellInfo.getColIndex()];
					short shortDataFormat = -1;
					// 숫자 타입은 EXCEL에서 계산할 수 있도록 숫자 값으로 설정
					
					if("number".equals(cellInfo.getDataType())) {
						String displayFormat = cellInfo.getDisplayFormat();
						String excelFormat = cellInfo.getExcelFormat();
						if(!excelFormat.equals("")) {
							displayFormat = excelFormat;
						}
						if(!"".equals(displayFormat)) {
							shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);
						}
						try {
							cell.setCellValue(getCellNumberValue(cellData,displayFormat));
						} catch (Exception e) {
							try {
								cell.setCellValue(cellData);
							} catch (Exception e1) {
							}
						}
					}else if("bigDecimal".equals(cellInfo.getDataType())) {
						// bigdecimal 숫자 처리.
						String displayFormat = cellInfo.getDisplayFormat();
	
						String excelFormat = cellInfo.getExcelFormat();
						if(!excelFormat.equals("")) {
							displayFormat = excelFormat;
						} else {
							if(gridXmlInfo.getDecimal().equals("auto")){
								displayFormat = createDisplayFormat(cellData);					
							}
						}
						

						 
						cellData = cellData.replaceAll("[^\\d.-]*","");
						cellData = String.valueOf(cellData);
						if("".equals(displayFormat) == false && gridXmlInfo.getUseDataFormat().equals("false")){
							shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);
							 DecimalFormat formatter = new DecimalFormat(displayFormat);
							 cellData=formatter.format(new BigDecimal(cellData));
							 // formmater 설정 끝..
							 cell.setCellValue(cellData);
						}
						else if(gridXmlInfo.getUseDataFormat().equals("true")){
							if(cellData.length()>0){
								cell.setCellValue(Double.parseDouble(cellData));
							}else{
								cell.setCellValue(cellData);									
							}
						} else{
							if(displayFormat.length()>0){
								if(displayFormat.indexOf("%") == -1){
									if(displayFormat.charAt(displayFormat.length() -1) =='0'){
										displayFormat+="_ ";
									}else{
										displayFormat+="0_ ";
									}
								}
							}else
								displayFormat ="0_ ";
							
							if(cellData.length()>0){
								cell.setCellValue(Double.parseDouble(cellData));
							}else{
								cell.setCellValue(cellData);									
							}
							shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);
							CellStyle cs = cell.getCellStyle();
							cs.setDataFormat(shortDataFormat);
						}
					}else {
	
						// The cheap indexOf test runs before the regex. The replacement matches
						// "br" or "BR" with an optional space and slash, such as "<br />".
						if(cellData.indexOf("<") > -1 && cellData.matches("(?i).*<br.*")){
							cellData = cellData.replaceAll("<(br|BR)(\\s)*(/)?>","\n");
						}
						cell.setCellValue(createHelper.createRichTextString(cellData));
					}
					setCellSubtotalStyle(cell,cellInfo,cellInfo.getCellTextAlign(),CellStyle.VERTICAL_CENTER,i,j, shortDataFormat, cellData);
					
				}
			}
			
			if(rowNumIdx > 0 && partInfo.getMaxRow() > 1) {
				// RowNum에 Merge가 일어나야 할 경우.
				mergeRegion(stRowIndex,stColIndex,partInfo.getMaxRow(),1, CellStyle.ALIGN_CENTER);
			}
			
			Vector<MergeCellInfo> mergeInfoVt = partInfo.getMergeInfo();
			for(int i = 0 ; i < mergeInfoVt.size() ; i++) {
				MergeCellInfo mergeInfo = mergeInfoVt.elementAt(i);
				mergeRegion(stRowIndex+mergeInfo.getY(),stColIndex+rowNumIdx+mergeInfo.getX(),mergeInfo.getRowSpan(),mergeInfo.getColSpan(), CellStyle.ALIGN_CENTER);
			}
        	
			stRowIndex += partInfo.getMaxRow();
			
    	} catch (PostControllerException pe) {
			throw pe;
    	} catch (Exception e) {
			// Non-controller errors from this path are reported as D502, which keeps them apart
			// from makeSubTotalRow.
			throw new PostControllerException("Excel",DeniedCode.DENIED_CODE_D502,"Subtotal ocurr Exception.");
		}
	}

	/**
	 * With the euro locale, parses German grouping: "1.234,5" gives 1234.5, and a parse failure is
	 * logged and returns 0.0. Otherwise, non-numeric characters are stripped, and percent formats
	 * divide by 100, so "12.5%" gives 0.125. Empty input throws NumberFormatException.
	 */
	private double getCellNumberValue(String cellData, String displayFormat) {
		double retValue = 0.0;
		if(gridXmlInfo.getUseEuroLocale().equals("true")) {
			NumberFormat format = 
				NumberFormat.getInstance(
						Locale.GERMAN);
			try {
				Number num = format.parse(cellData);
				retValue =  num.doubleValue();
			} catch (ParseException e) {
				LogUtil.info("[ExcelDocument.getCellNumberValue] locale Number parse Error." + e.getMessage());
			}
		} else {
			cellData = cellData.replaceAll("[^\\d.-]*","");
			if(displayFormat.indexOf("%") > -1) {
				retValue = Double.parseDouble(cellData) / 100;
			} else {
				retValue = Double.parseDouble(cellData);
			}
		}
		return retValue;		
	}
	
	/**
	 * Rounds to cellInfo.getScale() places. "ceil" rounds toward positive infinity and "floor"
	 * toward negative infinity; any other type rounds half up. With scale 1, 2.45 gives 2.5, 2.4
	 * and 2.5 respectively.
	 */
	private double getScaleNumberValue(CellInfo cellInfo, String cellData, String displayFormat) {
		
		
		cellData = cellData.replaceAll("[^\\d.-]*","");
		double retValue = 0.0;
		
		BigDecimal big = new BigDecimal(cellData);
		RoundingMode roundingMode = null;
		
		if(cellInfo.getDecimalType().equals("ceil")){
			roundingMode = RoundingMode.CEILING;
		}else if(cellInfo.getDecimalType().equals("floor")) {
			roundingMode = RoundingMode.FLOOR;
		}else{
			roundingMode = RoundingMode.HALF_UP;
		}
		
		// Dividing by one only applies the scale and rounding mode. The value itself is unchanged.
		BigDecimal bigResult = big.divide(new BigDecimal(1), cellInfo.getScale(), roundingMode);
		
		retValue = bigResult.doubleValue();
		
		return retValue;
	}
	
	private void setHeaderCellStyle() {
		cellHeadStyle.setBorderBottom(CellStyle.BORDER_THIN);
		cellHeadStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		cellHeadStyle.setBorderLeft(CellStyle.BORDER_THIN);
		cellHeadStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		cellHeadStyle.setBorderRight(CellStyle.BORDER_THIN);
		cellHeadStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
		cellHeadStyle.setBorderTop(CellStyle.BORDER_THIN);
		cellHeadStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
		
		String bgColor = gridXmlInfo.getHeaderColor();
		
		// Only xlsx styles accept a "#" hex colour as an exact XSSFColor. Other values, and all
		// xls output, go through getColor.
		if(xlsxFlag == 1) {
			if(bgColor.indexOf("#") == 0) { // 16진 코드 색상
				((XSSFCellStyle)cellHeadStyle).setFillForegroundColor(this.getXSSFColor(bgColor));
			}
			else {
				cellHeadStyle.setFillForegroundColor(getColor(bgColor, 12));
			}
		}
		else
			cellHeadStyle.setFillForegroundColor(getColor(bgColor, 12));
		/**
		 * Header Font 설정
		 */
		String headerFontName = gridXmlInfo.getHeaderFontName();
		String headerFontSize = gridXmlInfo.getHeaderFontSize();
		String headerFontColor = gridXmlInfo.getHeaderFontColor();
		String headerFontBold = gridXmlInfo.getHeaderFontBold();
		if(!headerFontName.equals("") || !headerFontSize.equals("") || !headerFontColor.equals("") || !headerFontBold.equals("")) {
			setFontStyle(cellHeadStyle, headerFontName, headerFontSize, headerFontColor, headerFontBold);
		}
		
		// Background Color

		if(!"none".equals(bgColor.toLowerCase()))
			cellHeadStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		cellHeadStyle.setWrapText(true);
		
	}
	
	private CellStyle setCellBackground(CellStyle cs, String colorStr) {
		if(xlsxFlag == 1) {
			if(colorStr.indexOf("#") == 0) { // 16진 코드 색상
				((XSSFCellStyle)cs).setFillForegroundColor(this.getXSSFColor(colorStr.toUpperCase()));
			}else if(colorStr.toLowerCase().indexOf("rgb(") > -1) {
				// "rgb(255, 0, 10)" splits to {"255","0","10"}, which getRGBString turns into
				// "#FF000A".
				String[] rgbcolor = colorStr.replaceAll("rgb\\(", "").replaceAll("\\)", "").replaceAll(" ", "").split(",");
				String rgb = getRGBString(rgbcolor);
				((XSSFCellStyle)cs).setFillForegroundColor(this.getXSSFColor(rgb));
			}
			else {
				((XSSFCellStyle)cs).setFillForegroundColor(getColor(colorStr.toUpperCase(), 8));
			}
		}
		else {
			if(colorStr.toLowerCase().indexOf("rgb(") > -1) {
				String[] rgbcolor = colorStr.replaceAll("rgb\\(", "").replaceAll("\\)", "").replaceAll(" ", "").split(",");
				String rgb = getRGBString(rgbcolor);
	        	cs.setFillForegroundColor(getColor(rgb, 11));
			}
			else {
				cs.setFillForegroundColor(getColor(colorStr.toUpperCase(), 11));
			}
		}
		return cs;
	}
	
	/**
	 * Each channel is zero-padded to two hex digits and the result is upper-cased. A value above
	 * 255 gives more than two digits.
	 */
	private String getRGBString(String[] rgbcolor) {
		String r = Integer.toHexString(Integer.parseInt(rgbcolor[0]));
		String g = Integer.toHexString(Integer.parseInt(rgbcolor[1]));
		String b = Integer.toHexString(Integer.parseInt(rgbcolor[2]));
		if(r.length() == 1) r = "0" + r;
		if(g.length() == 1) g = "0" + g;
		if(b.length() == 1) b = "0" + b;
		String rgb = "#"+r+g+b;
		return rgb.toUpperCase();
	}
	
	/**
	 * Accepts "#rgb" or "#rrggbb". "#abc" expands to "aabbcc", giving {170, 187, 204}. Input
	 * without a leading "#" returns {0, 0, 0}.
	 */
	private int[] colorToByte(String bgColor) {
		int[] intArr = {0,0,0};
		if(bgColor.indexOf("#") == 0) {
			String colorString = bgColor.substring(1);
			if(colorString.length() == 3) {
				// 3자리 색상 코드를 6자리로 확장
				String shortColor = colorString;
				colorString = String.valueOf(shortColor.charAt(0));
				colorString += String.valueOf(shortColor.charAt(0));
				colorString += String.valueOf(shortColor.charAt(1));
				colorString += String.valueOf(shortColor.charAt(1));
				colorString += String.valueOf(shortColor.charAt(2));
				colorString += String.valueOf(shortColor.charAt(2));
			}
			
			String redColor = colorString.substring(0,2);
			String greenColor = colorString.substring(2,4);
			String blueColor = colorString.substring(4,6);
			intArr[0] = Integer.valueOf(redColor, 16);
			intArr[1] = Integer.valueOf(greenColor, 16);
			intArr[2] = Integer.valueOf(blueColor, 16);
		}
		return intArr ;
	}

	private XSSFColor getXSSFColor(String bgColor) {
		int[] colorArr = this.colorToByte(bgColor);
		XSSFColor color = new XSSFColor(new Color(colorArr[0], colorArr[1], colorArr[2]));
        return color;
		
	}
	private XSSFColor getXSSFFontColor(String bgColor) {

		// Only the exact upper-case forms are swapped, so "#fff" passes through unchanged.
		if(poiVersion.equals("3.10")){
			
			if("#000000".equals(bgColor)||"#000".equals(bgColor)){
				bgColor = "#FFFFFF"; 
			} else if("#FFFFFF".equals(bgColor)||"#FFF".equals(bgColor)){
				bgColor = "#000000";
			}
		}
		
		int[] colorArr = this.colorToByte(bgColor);
		XSSFColor color = new XSSFColor(new Color(colorArr[0], colorArr[1], colorArr[2]));
        return color;
	}

}
