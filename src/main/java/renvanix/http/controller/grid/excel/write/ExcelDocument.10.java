package renvanix.http.controller.grid.excel.write;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;
import renvanix.exception.PostControllerException;
import renvanix.logging.util.LogUtil;
import renvanix.util.XMLUtil;

public class ExcelDocument {

	private Workbook workbook;

	private CreationHelper createHelper;

	private Sheet workingSheet = null;

	private CellStyle cellStyle = null;

	private String sheetName = "01";


	private int stColIndex = 0;

	private CellStyle cellBodyStyle;

	
	private Hashtable<String,String> usedCol=null; 

	
	private GridXmlInfo gridXmlInfo;

	/**
	 * Rows per sheet before output moves on to an overflow sheet. This stays under the .xlsx limit
	 * of 1,048,576.
	 */
	private int maxExcelRowSize = 1000000;
	private int lastSheetIndex = 0;

	/**
	 * Caches styles built by setCellGroupByStyle, keyed by style string plus data format.
	 */
	private Hashtable<String, CellStyle> userCellStyle = null;

	private int rowNumIdx = 0;
	/**
	 * 1 selects the XSSF casts and "#" RGB colors. Any other value is treated as .xls.
	 */
	private int xlsxFlag =0;

	

	

	/**
	 * When true, the workbook is an SXSSFWorkbook, and document properties are reached through
	 * getXSSFWorkbook.
	 */
	private boolean isSXSSWorkbook = false;
	
	/**
	 * The row offset added to every etc entry's rowIndex.
	 */
	private int totalRowCount = 0;

	private Vector<Hashtable<String,String>> remainingEtcVector;

	private void setCellGroupByStyle(Cell cell, CellInfo cellInfo,short valign, short shortDataFormat, int debth){
		CellStyle cs = null;
		short halign=cellInfo.getCellTextAlign();
		Hashtable<String,String> hash = gridXmlInfo.getExcelStyle();
		String cellStyle = hash.get("DEPTH"+debth);
		if(valign==HSSFCellStyle.ALIGN_CENTER)
			cellStyle = "text-align:center;"+cellStyle;
		else if(valign==HSSFCellStyle.ALIGN_LEFT)
			cellStyle= "text-align:left;"+cellStyle;
		else if(valign==HSSFCellStyle.ALIGN_RIGHT)
			cellStyle = "text-align:right;"+cellStyle;
	
		// background color by group depth
		if(gridXmlInfo.getGroupbyColor()!=null && gridXmlInfo.getGroupbyColor().length>0){
			int colorLen = gridXmlInfo.getGroupbyColor().length-1;
			int colorIdx=debth;
			// Depths past the color list reuse its last color. For example, 3 colors and depth 5
			// give index 2.
			if(debth>=colorLen)	
				colorIdx=colorLen;
			cellStyle+="background-color:"+gridXmlInfo.getGroupbyColor()[colorIdx]+";";
		}
		if(gridXmlInfo.getGroupbyFontName().length()>0)
			cellStyle+="font-family:"+gridXmlInfo.getGroupbyFontName()+";";
		if(gridXmlInfo.getGroupbyFontSize().length()>0)
			cellStyle+="font-size:"+gridXmlInfo.getGroupbyFontSize()+";";
		if(gridXmlInfo.getGroupbyFontColor().length()>0)
			cellStyle+="color:"+gridXmlInfo.getGroupbyFontColor()+";";

		// The cache key is the full style string plus the data format. Cells with the same look
		// share one CellStyle instead of adding a new style per cell.
		String csKey = cellStyle;
		csKey+= "format:"+shortDataFormat;
		
		CellStyle tmpcs = userCellStyle.get(csKey);

		if(tmpcs==null){
			cs = getExcelCellStyle(csKey,cellStyle,cellBodyStyle,halign, valign, shortDataFormat);
			applyStyle(cell, cs, cellStyle, ";", "group");

			// The text format is set only when the style is first created. Later cells reuse it
			// through the cache.
			if( gridXmlInfo.getUseDataFormat().equals("true") &&  "text".equals(cellInfo.getDataType())   ){
				cs.setDataFormat(HSSFDataFormat.getBuiltinFormat("@"));	
			}
			
			if(cs!=null && userCellStyle.get(csKey)==null){
				userCellStyle.put(csKey,  cs);
			}
		}else{
			cs = tmpcs;
		}
		
		
		cell.setCellStyle(cs);
	}



	private void setFontStyle(CellStyle cs, String fontName, String fontSize, String fontColor, String bold){
		Font font = null;
		
		Object  o;
		XSSFFont xfont = null;
		if(xlsxFlag==1){
			xfont = (XSSFFont) workbook.createFont();
			o = xfont;
		}else{
			o = workbook.createFont();
		}
		

		if (!fontName.equals("")) {
			((Font) o).setFontName(fontName);
		}
		if (!fontSize.equals("")) {
			// fontSize must be a plain integer such as "10". Text like "10px" throws
			// NumberFormatException.
			int nFontSize = Integer.parseInt(fontSize);
			((Font) o).setFontHeightInPoints((short) nFontSize);
		}
		if (!fontColor.equals("")) {
			
			if(xlsxFlag == 1){
				// For .xlsx, a color starting with "#" becomes an RGB font color. A name is mapped
				// by getColor, falling back to black.
				if (fontColor.indexOf("#") == 0) {
					xfont.setColor(getXSSFFontColor(fontColor.toUpperCase()));
				}else{
					xfont.setColor(getColor(fontColor.toUpperCase(),IndexedColors.BLACK.getIndex()));
				}	
			}else{
				((Font) o).setColor(getColor(fontColor.toUpperCase(),IndexedColors.BLACK.getIndex()));
			}
			
			
		}
		if (bold.equals("true")) {
			((Font) o).setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		}

	
		cs.setFont((Font) o);
	}
	
	/**
	 * Changes the shared cellStyle, so every cell using that style gets the color.
	 */
	private void setCellColor(Cell cell, String color){
		if(xlsxFlag == 1){
			if (color.indexOf("#") == 0) {
				((XSSFCellStyle) (cellStyle)).setFillForegroundColor(getXSSFColor(color
						.toUpperCase()));
			}else{
				((XSSFCellStyle) (cellStyle)).setFillForegroundColor(getColor(color.toUpperCase(),
						IndexedColors.BLACK.getIndex()));
			}
		}else{
			// For .xls, an unmatched name falls back to indexed color 15.
			cellStyle.setFillForegroundColor(getColor(color, 15));	
		}
		
		cell.setCellStyle(cellStyle);
	}



	private Row getRow(int index) {
		Sheet sheet = getWorkingSheet();
		
		// Rows past maxExcelRowSize go to an overflow sheet, with the index made local to it. For
		// example, index 2,500,000 with the default 1,000,000 gives local row 500,000 on the sheet
		// named sheetName + "_" + lastSheetIndex. The computed sheetIndex only decides whether to
		// switch sheets; getWorkingSheet(int) ignores its argument.
		int sheetIndex = Math.abs(index / (maxExcelRowSize));
		if(sheetIndex>0){
			sheet = getWorkingSheet(sheetIndex);
			index -= (maxExcelRowSize*sheetIndex);
		}
		Row row = sheet.getRow(index);
		if (row == null) {
			row = sheet.createRow(index);
		}
		return row;
	}

	/**
	 * The width is set only the first time a column index is seen, and on workingSheet, not on the
	 * row's sheet.
	 */
	private Cell getCell(Row row, int index, int width) {
		Cell cell = getCell(row, index);
		if(usedCol.get("COL"+index)==null){
			workingSheet.setColumnWidth(index, width);
			usedCol.put("COL"+index, "");
		}
		return cell;
	}
	
	private Cell getCell(Row row, int index) {
		Cell cell = row.getCell(index);
		if (cell == null) {
			cell = row.createCell(index);
		}
		return cell;
	}

	
	/**
	 * Reassigns workingSheet. getCell with a width, mergeRegion and write all read that field.
	 */
	private Sheet getWorkingSheet() {
		workingSheet = getSheet(sheetName);
		return workingSheet;
	}

	private Sheet getWorkingSheet(int sheetIndex) {
		workingSheet = getSheet(sheetName+"_"+lastSheetIndex);
		return workingSheet;
	}

	
	public void write(OutputStream os) {
		try {

			PrintSetup printSetup =  workingSheet.getPrintSetup();
			if (gridXmlInfo.getFitToPage().equals("true")) {
				
				if(xlsxFlag == 1){
				
					workingSheet.setFitToPage(true);
					
				}else{
					// .xls uses autobreaks where .xlsx uses fit-to-page.
					workingSheet.setAutobreaks(true);
				}
				
				// Fit width, fit height and scale must be integer strings. Only IOException is
				// caught here, so bad values propagate.
				int fitWidth = Integer.parseInt(gridXmlInfo
						.getFitWidth());
				int fitHeight = Integer.parseInt(gridXmlInfo
						.getFitHeight());
				
				printSetup.setFitWidth((short) fitWidth);
				printSetup.setFitHeight((short) fitHeight);
			} else {
				if (!gridXmlInfo.getExcelScale().equals("100")) {
					int scale = Integer.parseInt(gridXmlInfo.getExcelScale());
					
					printSetup.setScale( (short) scale);
				}
			}
			String sPageSize = gridXmlInfo.getPageSize();
			
			// Excel paper size codes: A4 = 9, A3 = 8, A5 = 11, B4 = 12
			int nPageSize = 9;
			if(sPageSize.equals("A4")){
				nPageSize = 9;
			}else if(sPageSize.equals("A3")){
				nPageSize = 8;
			}else if(sPageSize.equals("A5")){
				nPageSize = 11;
			}else if(sPageSize.equals("B4")){
				nPageSize = 12;
			}
			
			
			printSetup.setPaperSize((short) nPageSize);
			if (gridXmlInfo.getlandScape().equals("true")) {
				printSetup.setLandscape(true);
			}
			
			// Blanks the creator and application metadata. A failure is only logged and the
			// workbook is still written.
			try{
				if(xlsxFlag == 1){
					if(isSXSSWorkbook){
						((SXSSFWorkbook)workbook).getXSSFWorkbook().getProperties().getCoreProperties().setCreator("");
						((SXSSFWorkbook)workbook).getXSSFWorkbook().getProperties().getExtendedProperties().getUnderlyingProperties().setApplication("");
					}else{
						((XSSFWorkbook)workbook).getProperties().getCoreProperties().setCreator("");
						((XSSFWorkbook)workbook).getProperties().getExtendedProperties().getUnderlyingProperties().setApplication("");
					}
					
				}else{
					((HSSFWorkbook)workbook).getSummaryInformation().setAuthor("");
					((HSSFWorkbook)workbook).getSummaryInformation().setApplicationName("");
				}
			}catch(Exception e){
				LogUtil.fine("Exception Occurred during Author, Application defined.");
			}
			
			workbook.write(os);
			
		} catch (IOException e) {
			// A write failure is printed, not rethrown, so the caller is not told.
			e.printStackTrace();
		}
		
		
		
	}

	public void hideColumns(int[] foldColumns) {

		for (int i = 0; i < foldColumns.length; i++) {
			hideColumn(foldColumns[i]);
		}
	}

	/**
	 * Negative indexes are ignored. The index is shifted by stColIndex and rowNumIdx. For example,
	 * 2 with both at 1 hides sheet column 4.
	 */
	public void hideColumn(int columnIndex) {
		if (columnIndex < 0)
			return;

		Sheet sheet = getWorkingSheet();

		sheet.setColumnHidden(columnIndex+stColIndex+rowNumIdx, true);
	}

	/**
	 * Takes out of remainingEtcVector every entry whose rowIndex plus totalRowCount equals index,
	 * and returns them. For example, rowIndex "3" with totalRowCount 100 matches index 103.
	 * removeAll compares by equals, so another entry with identical content is removed too.
	 */
	private Vector<Hashtable<String, String>> spliceRowEtcInfo(int index){
		Vector<Hashtable<String, String>> result = new Vector<Hashtable<String, String>>();
		for(int i=0; i<remainingEtcVector.size();i++){
			Hashtable<String, String> etcHash = remainingEtcVector.elementAt(i);
			int rowIndex = Integer.parseInt(etcHash.get("rowIndex"))+totalRowCount;
			if(rowIndex == index)
				result.add(etcHash);
		}
		remainingEtcVector.removeAll(result);
		
		return result;
	}
	
	
	public void applyEtcInfo(Vector<Hashtable<String, String>> etcVector) throws Exception {
		try{
			
			Vector<MergeCellInfo> mergeVt = new Vector<MergeCellInfo>();
				
			for(int i=0; i<etcVector.size();i++){
				Hashtable<String, String> etcHash = etcVector.elementAt(i);
				// Entry rows are relative to the current block and are shifted by totalRowCount. A
				// missing rowIndex, colIndex, rowSpan or colSpan makes parseInt fail, and that
				// ends in the PostControllerException below.
				int rowIndex = Integer.parseInt(etcHash.get("rowIndex"))+totalRowCount;
				int colIndex = Integer.parseInt(etcHash.get("colIndex"));

				int rowSpan = Integer.parseInt(etcHash.get("rowSpan"));
				int colSpan = Integer.parseInt(etcHash.get("colSpan"));

				int height = 0;
				
				String textAlign = etcHash.get("textAlign");
				
				String text = etcHash.get("text");
								
				if(text==null) text = "";

				text = XMLUtil.XMLDecoderExt(text);
				
				String bgColor = etcHash.get("bgColor");
				String fontSize = etcHash.get("fontSize");
				String fontName = etcHash.get("fontName");
				String color = etcHash.get("color");
				String fontWeight = etcHash.get("fontWeight");
				String drawBorder = etcHash.get("drawBorder");
				String wordWrap = etcHash.get("wordWrap");
				String heightStr = etcHash.get("height");
				String borderWidth = etcHash.get("borderWidth");
				String borderColor = etcHash.get("borderColor");
				
				String excelExpression = etcHash.get("excelExpression");				
				String excelFormat = etcHash.get("excelFormat");
				String dataType = etcHash.get("dataType");
				
				
				
				if(textAlign==null) textAlign = "";
				if(bgColor==null) bgColor = "";
				if(borderWidth==null) borderWidth = "";
				if(borderColor==null) borderColor = "";
				if(rowSpan==0) rowSpan = 1;
				if(colSpan==0) colSpan = 1;
				if(fontSize==null) fontSize = "";
				if(fontName==null) fontName = "";
				if(color==null) color = "";
				if(fontWeight==null) fontWeight = "";
				if(drawBorder==null) drawBorder = "true";
				if(wordWrap==null) wordWrap = "";
				if(heightStr!=null) height = Integer.parseInt(heightStr);
				
				if(excelExpression==null) excelExpression="";
				if(excelFormat==null) excelFormat="";
				if(dataType==null) dataType="";
				
				// Called for each entry before any of the cellStyle changes that follow, since
				// they all modify this shared field.
				setEtcCellStyle();


				if (drawBorder.equals("true")) {
					//set inner border color : inner color of cell band
					cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
					cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
					cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
					cellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
					cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
					cellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
					cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
					cellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());		
													
					
					if(!"".equals(borderColor)){
						// RGB colors starting with "#" are set per side only for .xlsx. Otherwise
						// the color goes through getColor with black as the fallback.
						if(xlsxFlag == 1 && borderColor.indexOf("#")==0){
							XSSFColor c = getXSSFColor(borderColor.toUpperCase());
							((XSSFCellStyle)cellStyle).setBorderColor(XSSFCellBorder.BorderSide.TOP, c);
							((XSSFCellStyle)cellStyle).setBorderColor(XSSFCellBorder.BorderSide.RIGHT, c);
							((XSSFCellStyle)cellStyle).setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, c);
							((XSSFCellStyle)cellStyle).setBorderColor(XSSFCellBorder.BorderSide.LEFT, c);
							
						}else{
							cellStyle.setTopBorderColor(getColor(borderColor.toUpperCase(),IndexedColors.BLACK.getIndex()));
							cellStyle.setRightBorderColor(getColor(borderColor.toUpperCase(),IndexedColors.BLACK.getIndex()));
							cellStyle.setBottomBorderColor(getColor(borderColor.toUpperCase(),IndexedColors.BLACK.getIndex()));
							cellStyle.setLeftBorderColor(getColor(borderColor.toUpperCase(),IndexedColors.BLACK.getIndex()));
						}

					}

					if(!"".equals(borderWidth)){
						//thin medium thick
						short borderType = HSSFCellStyle.BORDER_THIN;
						if("thin".equals(borderWidth)){
							borderType = HSSFCellStyle.BORDER_THIN;
						}else if("medium".equals(borderWidth)){
							borderType = HSSFCellStyle.BORDER_MEDIUM;
						}else if("thick".equals(borderWidth)){
							borderType = HSSFCellStyle.BORDER_THICK;
						}
						cellStyle.setBorderTop(borderType);
						cellStyle.setBorderRight(borderType);
						cellStyle.setBorderBottom(borderType);
						cellStyle.setBorderLeft(borderType);
						
					}
					
				}

				// Every entry starts with a solid white fill. A bgColor is applied later by
				// setCellColor, which must stay after setCellStyle.
				cellStyle.setFillForegroundColor(IndexedColors.WHITE
						.getIndex());
				cellStyle
				.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
				if(wordWrap.equals("true"))cellStyle.setWrapText(true);

				
				short textAlignValue = HSSFCellStyle.ALIGN_CENTER;
				if("right".equals(textAlign.toLowerCase())){
					textAlignValue = HSSFCellStyle.ALIGN_RIGHT;
				}
				if("left".equals(textAlign.toLowerCase())){
					textAlignValue = HSSFCellStyle.ALIGN_LEFT;
				}
				
				getWorkingSheet();
				Row row = getRow(rowIndex);
				if(height>0) row.setHeight((short) height);
				

				
				Cell cell = getCell(row, colIndex);
				
				// A formula takes priority over text. The number branches also skip setting the
				// value when a formula is present.
				if(!excelExpression.equals("")){
					cell.setCellFormula(excelExpression);
				}else{
					cell.setCellValue(text);
				}
				

			    if(!color.equals("") || !fontSize.equals("") || !fontName.equals("") || !fontWeight.equals("")){
					Font font = null;
					XSSFFont xfont = null;
					Object o;
					if(xlsxFlag==1){
					 	xfont = (XSSFFont) workbook.createFont();
					 	o = xfont;
					}else{
					 	o = workbook.createFont();
					}
						
				    if(!color.equals("") ){
						if(xlsxFlag==1){
							if(color.indexOf("#")==0){
								xfont.setColor(getXSSFColor(color.toUpperCase()));
							}else{
								((Font)o).setColor(getColor(color.toUpperCase(),IndexedColors.BLACK.getIndex()));
							}						
						}else{
							((Font)o).setColor(getColor(color.toUpperCase(),IndexedColors.BLACK.getIndex()));	
						}							
					}
			    
					if(!fontSize.equals("")){
						// Strips a "px" suffix, so "12px" becomes 12 points. Any other non-numeric
						// text throws.
						String size = fontSize.replaceAll("px","");
						int fontsize = Integer.parseInt(size.replaceAll("px",""),10);
							
						((Font)o).setFontHeightInPoints((short)fontsize);
					}
					if(!fontName.equals("")){
						((Font)o).setFontName(fontName);
					}
					if(!fontWeight.equals("")){
						// Either "bold" or "700" sets boldweight 700.
						if(fontWeight.toLowerCase().equals("bold") || fontWeight.toLowerCase().equals("700"))
							((Font)o).setBoldweight((short)700);
					}
					cellStyle.setFont((Font)o);
				}
				
						
				short shortDataFormat = -1;	
				if("text".equals(dataType)){
					cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("@"));	
				}else if("number".equals(dataType)){
					// 데이터 타입에 따라 type 변
					
					try{
						if(excelExpression.equals(""))
							cell.setCellValue(getCellNumberValue(text, excelFormat));
						if(! "".equals(excelFormat)){
							if (excelFormat.indexOf("%") == -1) {
		
								// A format without "%" gets "_ " padding after a trailing zero
								// digit. If the last character is not '0', that character is
								// replaced by "0_ ". For example, "#,##0" becomes "#,##0_ " and
								// "#,###" also becomes "#,##0_ ". A "%" format such as "0.0%" is
								// kept unchanged.
								if (excelFormat.charAt(excelFormat.length() - 1) == '0') {
									excelFormat += "_ ";
								} else {
									excelFormat = excelFormat.substring(0,
											excelFormat.length() - 1);
									excelFormat += "0_ ";
								}
							}
						}else{
							excelFormat = "0_ ";
						}
						
						shortDataFormat = createHelper.createDataFormat().getFormat(excelFormat);
						cellStyle.setDataFormat(shortDataFormat);
					}catch(Exception e){
						// When parsing or format lookup fails, the raw text is stored as a string.
						try{cell.setCellValue(text);}catch(Exception ex){}
					}
	
				}else if("bigDecimal".equals(dataType)){
					//숫자형
					text = text.replaceAll("[^\\d.-]*", "");	
					text = String.valueOf(text);
	
					if(excelFormat.length()>0){
						if (excelFormat.indexOf("%") == -1) {
							if (excelFormat.charAt(excelFormat.length() - 1) == '0') {
								excelFormat += "_ ";
							} else {
								excelFormat = excelFormat.substring(0,
										excelFormat.length() - 1);
								excelFormat += "0_ ";
							}
						}
					}else{
						excelFormat = "0_ ";
					}
					
					try{
						if(excelExpression.equals("")){
							if(text.length()>0){
								cell.setCellValue(Double.parseDouble(text));
							}else{
								cell.setCellValue(text);
							}
						}
					}catch(Exception e){
						cell.setCellValue(text);
					}
					shortDataFormat = createHelper.createDataFormat().getFormat(excelFormat);
					cellStyle.setDataFormat(shortDataFormat);
					
				}
				setCellStyle(cell, textAlignValue, HSSFCellStyle.VERTICAL_CENTER);
	
				if(! "".equals(bgColor)){
					setCellColor(cell, bgColor.toUpperCase());
				}
				
				// initMergeRegion styles the covered cells right away. The merged regions
				// themselves are added only after every entry is written, always centered.
				if(rowSpan>1 || colSpan>1){
				    MergeCellInfo mergeInfo = new MergeCellInfo(colIndex, rowIndex, colSpan, rowSpan);		
					initMergeRegion(mergeInfo.getY(), mergeInfo.getX(), mergeInfo.getRowSpan(), mergeInfo.getColSpan(),  textAlignValue);
					mergeVt.addElement(mergeInfo);
					
					
				}
			
			}
			
			
			
			for (int i = 0; i < mergeVt.size(); i++) {
				MergeCellInfo mergeInfo = mergeVt.elementAt(i);
				mergeRegion(mergeInfo.getY(), mergeInfo.getX(), mergeInfo.getRowSpan(), mergeInfo.getColSpan(),   HSSFCellStyle.ALIGN_CENTER);
			}
		}catch(Exception e){
			// Every failure in the loop becomes the same D302 code, and the cause is not passed
			// on.
			throw new PostControllerException("Excel",DeniedCode.DENIED_CODE_D302,"InfoArr occur Exception.");
		}

		
	}

	private void initMergeRegion(int rowIndex, int colIndex, int rowSpan, int colSpan, short textAlignValue) {
		if (rowSpan == 0)
			rowSpan = 1;
		if (colSpan == 0)
			colSpan = 1;
		// every cell of the region except the first one gets the style
		boolean styled = false;
		for (int i = 0; i < rowSpan; i++) {
			Row mergeRow = getRow(rowIndex+i);
			for (int j = 0; j < colSpan; j++) {
				Cell mergeCell = getCell(mergeRow, colIndex + j);
				if (styled){
					setCellStyle(mergeCell, textAlignValue,HSSFCellStyle.VERTICAL_CENTER);
				}
				styled = true;
			}
		}

	}
	
	/**
	 * Adds the merge to workingSheet, so the sheet last fetched by getRow or getWorkingSheet
	 * decides the target. Rows are made local only when the start or end exceeds maxExcelRowSize.
	 * For example, start 1,000,005 becomes 5.
	 */
	private void mergeRegion(int rowIndex, int colIndex, int rowSpan, int colSpan, short textAlignValue) {
		if (rowSpan == 0)
			rowSpan = 1;
		if (colSpan == 0)
			colSpan = 1;		
		Sheet sheet = workingSheet;
		if(rowIndex>maxExcelRowSize || (rowIndex+rowSpan-1)>maxExcelRowSize){
			int sheetIndex = Math.abs(rowIndex / (maxExcelRowSize));
			rowIndex-=(sheetIndex*maxExcelRowSize);
		}

		sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex + rowSpan
				- 1, colIndex, colIndex + colSpan - 1));

	}
}
