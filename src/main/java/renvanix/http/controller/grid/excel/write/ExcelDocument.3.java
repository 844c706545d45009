package renvanix.http.controller.grid.excel.write;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import renvanix.exception.PostControllerException;
import renvanix.util.StringUtil;
import renvanix.util.XMLUtil;

public class ExcelDocument {

	private CreationHelper createHelper;
	
	/*
	 * 그리드파트 시작지점 설정 변수
	 */
	private int stRowIndex = 0;
	private int stColIndex = 0;

	private CellStyle rowNumCellFooterStyle;
	private GridXmlInfo gridXmlInfo;
	private int rowNumIdx = 0;
	
	private int rowHeight = -1;
	
	// GROUP BY 바디의 로우 데이터
	ArrayList<String[]> rowDataList = null;
    
	
	/*
	 * subtotal 을 그려야 하는지 판단.
	 * Subtotal 을 그린 횟수를 반환한다.
	 */
	private int isSubtotalDraw(String[] curRowData, String[] nextRowData, ArrayList<SubTotalInfo> subTotalInfoList) throws Exception{
		try {
			int drawCount = 0;
			int cellCount = 0;
			for(SubTotalInfo sti:subTotalInfoList){
				ArrayList<String> tmptotalData = sti.getTotalData();
				cellCount = tmptotalData.size();
				int targetId = sti.getTargetCelIndex();
				
				GridPartInfo subPartInfo = sti.getSubPartInfo();
				// A level stays open while the next row has the same value in its target column;
				// only the row count grows. On the last row nextRowData is null, so every level
				// closes and draws its subtotal.
				if(nextRowData != null && curRowData[targetId].equals(nextRowData[targetId])){
					sti.increaseLength();
					continue;
				}
				
				ArrayList<String> totalData = new ArrayList<String>();
        		int offSet = sti.getOffSet();
        		int length = sti.getLength();
        		
        		ArrayList<ArrayList<String>> postfixList = sti.getPostfix();  
        		ArrayList<String> dataTypeList = sti.getSubTotalDataType();
        		
        		for(int i=0 ; i<cellCount ; i++){
        			ArrayList<String> postfix = postfixList.get(i);
        			ArrayList<String> genpostfix = new ArrayList<String>();
        			
        			boolean isTargetColString = false;
        			
        			String postValuestr = "";
        			String subtotalStr = "";
        			if(postfix == null || postfix.size() == 0){
        				totalData.add(sti.getTotalData().get(i));        			
        				continue;
        			}
        			
        			for(int k=0 ; k<postfix.size() ; k++){        				
        				String expStr = postfix.get(k).trim();
        				
        				String expressionTmp = expStr.toLowerCase();
        				String dataType = dataTypeList.get(i).trim();
        				
        				// Functions are found by substring on the lower-cased token, tested in the
        				// order sum, avg, max, min, targetcolvalue. The first match wins.
        				if(expressionTmp.indexOf("sum") > -1){
        					int preidx = expressionTmp.indexOf("\"");
        					int postidx = expressionTmp.lastIndexOf("\"");
        					
        					// The column id is the text between the first and last double quote.
        					// For example, sum("amt") gives amt.
        					String cellString = expStr.substring(preidx + 1, postidx);
        					
        					int targetCellIndex = gridXmlInfo.getBodyIndex(cellString);        					
        					genpostfix.add(calcExpData(getRangeRawCellData(targetCellIndex, offSet, length, dataType, SubTotalInfo.SUBTOTAL_EXP_SUM), SubTotalInfo.SUBTOTAL_EXP_SUM));// 결과값을 구하는 로직
        				} else if(expressionTmp.indexOf("avg") > -1) {
        					int preidx = expressionTmp.indexOf("\"");
        					int postidx = expressionTmp.lastIndexOf("\"");
        					
        					String cellString = expStr.substring(preidx + 1, postidx);
        					
        					int targetCellIndex = gridXmlInfo.getBodyIndex(cellString);
        					genpostfix.add(calcExpData(getRangeRawCellData(targetCellIndex, offSet, length, dataType, SubTotalInfo.SUBTOTAL_EXP_AVG), SubTotalInfo.SUBTOTAL_EXP_AVG));// 결과값을 구하는 로직
        				} else if(expressionTmp.indexOf("max") > -1) {
        					int preidx = expressionTmp.indexOf("\"");
        					int postidx = expressionTmp.lastIndexOf("\"");
        					
        					String cellString = expStr.substring(preidx + 1, postidx);
        					
        					int targetCellIndex = gridXmlInfo.getBodyIndex(cellString);
        					genpostfix.add(calcExpData(getRangeRawCellData(targetCellIndex, offSet, length, dataType, SubTotalInfo.SUBTOTAL_EXP_MAX), SubTotalInfo.SUBTOTAL_EXP_MAX));// 결과값을 구하는 로직
        				} else if(expressionTmp.indexOf("min") > -1) {
        					int preidx = expressionTmp.indexOf("\"");
        					int postidx = expressionTmp.lastIndexOf("\"");
        					
        					String cellString = expStr.substring(preidx + 1, postidx);
        					
        					int targetCellIndex = gridXmlInfo.getBodyIndex(cellString);
        					genpostfix.add(calcExpData(getRangeRawCellData(targetCellIndex, offSet, length, dataType, SubTotalInfo.SUBTOTAL_EXP_MIN), SubTotalInfo.SUBTOTAL_EXP_MIN));// 결과값을 구하는 로직
        				} else if(expressionTmp.indexOf("targetcolvalue") > -1) { // subtotal 위치의 컬럼이 결과값인 경우
        					int targetCellIndex = gridXmlInfo.getBodyIndex(sti.getSubPartInfo().getTargetColumnID());
        					postValuestr = getRawCellData(targetCellIndex,offSet,length);
        					// A numeric target value becomes an operand. Any other text turns this
        					// whole cell into a label instead of a computed value.
        					if(Pattern.matches("[0-9.]+", postValuestr)){ //포스트 값이 숫자라면 그대로 넣는다.
        						genpostfix.add(postValuestr);
        					} else {
        						isTargetColString = true;
        					}
        					subtotalStr += " "+postValuestr;
        				} else { //연산자 및 일반 numberString
        					genpostfix.add(expStr);
        					// Once the cell has become a label, later operators and numbers are no
        					// longer added to it. Pieces added before the target value stay in it.
        					if(!isTargetColString){
        						subtotalStr += " "+expStr;
        					}
        				}
        			}
        			if(isTargetColString){
        				totalData.add(subtotalStr);
        			} else {
        				PostfixNotation pfn = new PostfixNotation();
        				BigDecimal postValue = pfn.calculatePostfix(genpostfix);
        				totalData.add(postValue.toString());
        			}
        			subtotalStr = "";
        		}
				
				// The next group starts right after this one, with the current row already counted
				// as its first, so length restarts at 1 rather than 0.
				sti.setOffSet(offSet+length);
				sti.setLength(1);
				
				sti.setTotalData(totalData);
				
				// subtotal data 에서 removecolumn 을 적용한다.
				ArrayList<String> resultData = new ArrayList<String>();
				int[] removeCol = gridXmlInfo.getRemoveColumns();
				int maxRow = subPartInfo.getMaxRow();
				// totalData holds maxRow rows of colSize values each. For example, 6 values over 2
				// rows give colSize 3.
				int colSize = totalData.size() / maxRow;				
				boolean isRemove = false;
				
				// removecolumns 값이 있을 경우에 총계에 제거되어야 할 셀에 대해서 해당 컬럼 데이터를 모두 제거한다.
				if(removeCol.length > 0){					
					for(int i = 0; i<maxRow ; i++){
						for(int j=0; j<colSize ; j++){
							for(int k=0; k<removeCol.length; k++) {
								// Both sides share i*colSize, so this only tests removeCol[k] ==
								// j. That column is dropped from every subtotal row. With colSize
								// 3 and removeCol {1}, indices 0, 2, 3 and 5 are kept.
								if(i*colSize+removeCol[k] == i*colSize+j){
									isRemove = true;
									break;
								}
							}
							
							if(!isRemove){
								resultData.add(totalData.get(i*colSize+j));
							}
							
							isRemove = false;
						}
					}	
				} else {
					resultData = totalData;
				}
				
				makeSubTotalRow(subPartInfo, resultData);
				drawCount++;
			}
			return drawCount;
		} catch (Exception e) {
			throw e;
		}
	}
	
	private void makeFooterRow(GridPartInfo partInfo, int rowIndex, int oneRowLength) throws Exception {
    	try {
    		int i, j;
    		int makeCnt = 0;
    		Cell cell;
    		String[] data = gridXmlInfo.getFooterData();
    		
    		for(i=0 ; i<partInfo.getMaxRow() ; i++) {
		    	Vector<Hashtable<String, String>> etcVector = spliceRowEtcInfo(makeCnt + stRowIndex);
		    	applyEtcInfo(etcVector);
		    	Row row = getRow(makeCnt + stRowIndex);
		    	if(rowHeight != -1){		
		    		// Row height is set in twentieths of a point. For example, rowHeight 20
		    		// becomes 300, which is 15 points.
		    		row.setHeight((short)(rowHeight*15));
		    	}
		        
		        if(rowNumIdx>0){
		        	cell = null;
		        	cell = getCell(row,0+stColIndex,gridXmlInfo.getRowNumWidth());
		        	
		        	// footer 에 row number 를 그릴경우 입력될 데이터
		        	cell.setCellValue("");
		        	rowNumCellFooterStyle.setAlignment((short)2);
		        	rowNumCellFooterStyle.setVerticalAlignment((short)2);
		        	cell.setCellStyle(rowNumCellFooterStyle); 
		        }
		        
		        for(j=0 ; j<partInfo.getMaxColumn() ; j++) {
		        	CellInfo cellInfo = partInfo.getCellInfo(i,j);
		        	cell = null;
		        	cell = getCell(row,j+stColIndex+rowNumIdx);
		        	
		        	String cellData = "";
		        	if(gridXmlInfo.getCalcFooter().equals("true"))
		        	{	
		        		// With calcFooter, data is laid out footer row by footer row. Otherwise it
		        		// is indexed by the given data row and the cell's column index.
		        		cellData = data[(i*partInfo.getMaxColumn())+cellInfo.getX()];
		        	}
		        	else
		        	{
		        		cellData = data[(rowIndex*oneRowLength)+cellInfo.getColIndex()];
		        	}
		        	short shortDataFormat = -1;
		        	if ("number".equals(cellInfo.getDataType()) && gridXmlInfo.getUseFooterData().equals("false")) {
		        		String displayFormat = cellInfo.getDisplayFormat();
		        		String excelFormat = cellInfo.getExcelFormat();
		        		// A non-empty Excel format overrides the display format.
		        		if (!excelFormat.equals("")) {
		        			displayFormat = excelFormat;
		        		}
		        		if (!"".equals(displayFormat)) {
	    					shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);
	    				}
		        		
		        		try {
		        			String excelExpression = cellInfo.getExcelExpression();
		        			
		        			if(!cellData.equals("")) {
		        				if (excelExpression.equals("")) {
			        				cell.setCellValue(getCellNumberValue(cellData, displayFormat));								        				
			        			} else {
				        			String formulaStr = getExcelFormula("F", i, excelExpression, partInfo);
				        			cell.setCellFormula(formulaStr);								        				
			        			}
		        			}
		        			else {
		        				// A formula is written even when the footer value is empty.
		        				if(excelExpression.length()!=0)
		        				{
		        					String formulaStr = getExcelFormula("F", i, excelExpression, partInfo);
		        					cell.setCellFormula(formulaStr);
		        				}
		        			}

		        		} catch (Exception e) {
							// If the number or formula cannot be written, the raw text is written
							// instead. A failure here is ignored.
							try {
								cell.setCellValue(cellData);
							} catch (Exception e1) {}
		        		}
		        	} else {
		        		if (cellData.indexOf("<") > -1) {
		        			if (cellData.matches("(?i).*<br.*")) {
		        				// Any <br>, <BR>, <br/> or <br /> form becomes a line break inside
		        				// the cell.
		        				cellData = cellData.replaceAll("<(br|BR)(\\s)*(/)?>", "\n");
		        			}
		        		}
		        		
		        		if (cellData.equals("")) {
		        			// null 처리
	        			} else {
	        				if("bigDecimal".equals(cellInfo.getDataType()))
	        				{
	        					String displayFormat = cellInfo.getDisplayFormat();
	    		        		String excelFormat = cellInfo.getExcelFormat();
	    		        		if (!excelFormat.equals("")) {
	    		        			displayFormat = excelFormat;
	    		        		}
	    		        		// excel outputFormat:auto 인 경우 데이터로 포멧을 만든다.
    		        			else if(gridXmlInfo.getDecimal().equals("auto"))
    		        				displayFormat = createDisplayFormat(cellData);
	    		        		
	    		        		// Only digits, '.' and '-' are kept before parsing, so grouping
	    		        		// separators and currency signs are removed.
	    		        		cellData = cellData.replaceAll("[^\\d.-]*","");
	    		        		// With a format and useDataFormat false, the value is written as
	    		        		// formatted text, not as a number.
	    		        		if (!"".equals(displayFormat) && !"".equals(cellData) && gridXmlInfo.getUseDataFormat().equals("false")){ 
		    						// 포멧을 적용한 문자열로 셀에 쓴다.
		    						shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);
		    			            DecimalFormat formatter = new DecimalFormat(displayFormat);
		    			            cellData = formatter.format(new BigDecimal(cellData));
		    			            cell.setCellValue(cellData);
		    					} else if (gridXmlInfo.getUseDataFormat().equals("true")){
		    						if (cellData.length() > 0) {
		    							cell.setCellValue(Double.parseDouble(cellData));
		    						} else {
		    							cell.setCellValue(cellData);
		    						}	    						
		    					} else {
		    						if (displayFormat.length() > 0) {
		    	    		        	if (displayFormat.indexOf("%") == -1) {
		    	    		        		// 퍼센트포멧이 아니면서, 마지막 문자가 0일때는 공백을 붙임
		    	    		        		if (displayFormat.charAt(displayFormat.length()-1) == '0') {
		    	    		        			displayFormat = displayFormat + "_ ";
										} else {
											displayFormat = displayFormat + "0_ ";
										}
										
									}
	    	    		        } else {
	    	    		        	displayFormat = "0_ ";
	    	    		        }
	    	    		        
	    		        		if (cellData.length() > 0) {
	    		        			cell.setCellValue(Double.parseDouble(cellData));
		    					} else {
	    		        			cell.setCellValue(cellData);
		    					}
		    				}
	    		        }
	        			else
	    		        	cell.setCellValue(createHelper.createRichTextString(XMLUtil.XMLDecoder(cellData)));
	        		}
		        	}
		        	setCellFooterStyle(cell, cellInfo, cellInfo.getCellTextAlign(), (short)1, makeCnt, j, shortDataFormat, cellData);
		        }
		        makeCnt++;
		    }
    		// row number 컬럼 merge
    		if(rowNumIdx>0 && partInfo.getMaxRow()>1){
    			mergeRegion(stRowIndex, stColIndex, partInfo.getMaxRow(), 1 , (short)2);
    		}
    		
    		Vector<MergeCellInfo> mergeInfoVt = partInfo.getMergeInfo();
			for (i = 0 ; i < mergeInfoVt.size() ; i++) {
				MergeCellInfo mergeInfo = (MergeCellInfo)mergeInfoVt.elementAt(i);
				mergeRegion(stRowIndex + mergeInfo.getY(), stColIndex + rowNumIdx + mergeInfo.getX(), mergeInfo.getRowSpan(),mergeInfo.getColSpan(),(short)2);
			}
    		
    		/*
    		 * 멀티파트 처리 로직
    		 * stRowIndex에 로우의 길이를 누적시킨다 : 한 파트가 그려질때마다 그 ROW의 크기만큼 추가 연산
    		 */
			stRowIndex += partInfo.getMaxRow();
			
    		
    	// 에러메시지 전문을 등록하도록 예외처리 설정한다.
		} catch (PostControllerException pe) {
			
			throw pe;
			
		// 일반 에러
	    } catch (Exception e) {
	    	
	    	// Any other error is reported as D601, and its cause is not kept.
	    	throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D601, "Footer occur exception.");
	    	
	    }
    }
	
	// Subtotal 값을 지정된 data 에서 뽑아 계산하여 반환한다.
	// target 컬럼 인덱스를 인자로 받아준다.
	private HashMap<String,BigDecimal> getRangeRawCellData(int targetCellIndex,int offSet,int length, String dataType, int subTotalExp) throws Exception {
		HashMap<String,BigDecimal> cellDataHash = new HashMap<String,BigDecimal>();
		
		// date 타입의 MAX, MIN 은 숫자만 남겨서 비교한다.
		for(int j=0 ; j<rowDataList.size(); j++) {
			
			if(j < offSet)
				continue;
			
			if(j > (offSet + length - 1))
				break;
			
			String[] calcData = rowDataList.get(j);
			// This writes back into the shared row array. Later reads of this cell see "0" or the
			// stripped value, not the original text.
			if(calcData[targetCellIndex].equals("")){
				calcData[targetCellIndex]="0";
			}
			
			// For date MAX/MIN, only digits are kept, so a yyyy-MM-dd value compares as one
			// 8-digit number. Other types keep digits, '.' and '-', so "1,234.5" becomes "1234.5".
			String exp = "[^\\d]*";
			if(dataType.equals("date") && (subTotalExp == SubTotalInfo.SUBTOTAL_EXP_MAX || subTotalExp == SubTotalInfo.SUBTOTAL_EXP_MIN)){
            	exp = "[^\\d]*";
        	} else {
        		exp = "[^\\d.-]*";
        	}
			calcData[targetCellIndex] = calcData[targetCellIndex].replaceAll(exp,"");

            // The row index suffix keeps equal values in different rows as separate map entries.
            // Without it, duplicates would collapse and skew sum and avg.
            cellDataHash.put(StringUtil.FillZero(String.valueOf(calcData[targetCellIndex])+"_"+j, 20),new BigDecimal(calcData[targetCellIndex]));
		}
		
		return cellDataHash;
	}	
	
	// Subtotal 값을 지정된 data 에서 뽑아 물리값을 추출하여 반환한다.
	// 결과값이 target column 에 있을 경우 해당 로직을 탄다.
	// target 컬럼 인덱스를 인자로 받아준다.
	private String getRawCellData(int targetCellIndex,int offSet,int length) throws Exception {
		String cellData = "";
		
		for(int j=0 ; j<rowDataList.size(); j++) {
			if(j < offSet)
				continue;
			if(j > (offSet + length - 1))
				break;
			String[] calcData = rowDataList.get(j);
			cellData = calcData[targetCellIndex];
		}
		return cellData;
	}	
	
	/**
	* Subtotal 계산 (sum, avg, max, min)
	*/
private String calcExpData(HashMap<String,BigDecimal> calcHash, int exp) throws Exception {
		
		String val = "";
		// Keys are sorted as strings. MIN takes the first entry and MAX the last, so the key
		// format decides the order.
		TreeMap<String,BigDecimal> tm = new TreeMap<String,BigDecimal>(calcHash);
		Iterator<String> i = tm.keySet().iterator();
		
		BigDecimal value = new BigDecimal(0);
		BigDecimal sumValue = new BigDecimal(0);
		
		int row = 0;
		
    	int subTotalScale = gridXmlInfo.getSubTotalScale();
    	RoundingMode subTotalRoundindMode = gridXmlInfo.getSubTotalRoundindMode();
		
		while(i.hasNext()) {
        	Object key = i.next();
			// On an empty range the loop never runs. MAX and SUM then return "0", while AVG
			// divides by zero and throws ArithmeticException.
			value = (BigDecimal)calcHash.get(key);
			
			sumValue = sumValue.add(value);
			
			// min 은 정렬된 첫번째 값을 반환
			if(exp == SubTotalInfo.SUBTOTAL_EXP_MIN){
				return String.valueOf(value);
			}
			row++;
        }
		
		if(exp == SubTotalInfo.SUBTOTAL_EXP_MAX){
			val = String.valueOf(value);
			
		}else if(exp == SubTotalInfo.SUBTOTAL_EXP_SUM){
			val = String.valueOf(sumValue);
			
		}else if(exp == SubTotalInfo.SUBTOTAL_EXP_AVG){
			/**
			 * Subtotal Average 처리 적용
			 */
	    	if(subTotalScale>-1 && subTotalRoundindMode!=null) {
				val = String.valueOf(sumValue.divide(new BigDecimal(row), subTotalScale, subTotalRoundindMode));
	    	} else {
	    		// Without a scale, BigDecimal.divide throws ArithmeticException when the quotient
	    		// does not terminate. For example, a sum of 1 over 3 rows throws.
	    		val = String.valueOf(sumValue.divide(new BigDecimal(row)));
	    	}
		}
		
		return val;
	}
	
	// group by 인 경우 body 를 그리는 method
	private void makeGroupByBody() {
		try {
			GridPartInfo bodyInfo = gridXmlInfo.getBodyInfo();
			String[] data = gridXmlInfo.getData();
			
			// 그리드 바디데이터
			// group by 타입 컬럼 수만큼 one row length 를 늘린다.
			int oneRowLength = gridXmlInfo.getOneRowLength();
			int addColumn = gridXmlInfo.getGroupbyTypeCnt();
			oneRowLength += addColumn;
			// The row width includes the group-by type columns. Integer division drops any
			// trailing values that do not fill a whole row.
			for(int i=0 ; i<data.length/oneRowLength ; i++)
			{
				String[] rowData = new String[oneRowLength];
				System.arraycopy(data, i*oneRowLength, rowData, 0, oneRowLength);				
				rowDataList.add(rowData);
			}
			
			// The flat array is released once it has been split into rowDataList.
			gridXmlInfo.setData(null);
			data = null;
			
			int bodyDrawCount = 0;
			int groupbyHeaderDrawCount = 0;
			int groupbyFooterDrawCount = 0;
        	
        	setBodyCellStyle();
			
			String[] headerValue = gridXmlInfo.getGroupByHeaderValue();
			String[] footerValue = gridXmlInfo.getGroupByFooterValue();
			String[] statusValue = gridXmlInfo.getGroupByStatusValue();
			
			
			String headerType= "";
			int headerDepth = 0;
			
			String depthColumn = "";
			int depthIdx = -1;
			
			//find depthColumn 
			for(int i=0 ; i<bodyInfo.getMaxRow() ; i++) {
				for(int j=0 ; j<bodyInfo.getMaxColumn() ; j++) {
					CellInfo cellInfo = bodyInfo.getCellInfo(i,j);
					if	(cellInfo.getInputType().equals("drilldown"))
					{
						depthColumn = cellInfo.getDepthColumn();
						break;
					}
				}
				//find depthColumn index
				for(int j=0 ; j<bodyInfo.getMaxColumn() ; j++) {
					CellInfo cellInfo = bodyInfo.getCellInfo(i,j);
					if	(cellInfo.getId().equals(depthColumn))
					{
						depthIdx = j;
						break;
					}
				}
			}
			
				
			for(int i=0 ; i<statusValue.length ; i++)
			{
				// The first character is the depth and must be a single digit. The rest is H, B or
				// F; any other type writes nothing.
				headerDepth = Integer.parseInt(statusValue[i].substring(0, 1));
				headerType = statusValue[i].substring(1);
				//CASE: HEADER
				if(headerType.equals("H")) {
					makeGBHeader(headerValue, groupbyHeaderDrawCount, headerDepth);
					groupbyHeaderDrawCount++;
				//CASE: BODY
				} else if(headerType.equals("B")) {
					// Group-by body rows are drawn without a row-number column.
					rowNumIdx = 0;
					makeBodyRow(bodyInfo, bodyDrawCount, oneRowLength, 1, depthIdx);
					bodyDrawCount++;
				//CASE: FOOTER
				} else if(headerType.equals("F")) {
					makeGBFooter(footerValue, groupbyFooterDrawCount, headerDepth);
					groupbyFooterDrawCount++;
				}
			}

			
		} catch (Exception e) {
			// Errors are only printed, so the rows already written stay in the sheet.
			e.printStackTrace();
		}
	}
	
	// group by type 인 그리드를 위한 프린트 메서드
	private void makeGBHeader(String[] headerValue, int groupbyHeaderDrawCount, int headerDepth) throws Exception {
    	try {
    		Cell cell = null;
    		String indent = "";
    		String cellValue = "";
    		// Each depth level adds two spaces of indent.
    		for(int i=0 ; i<headerDepth ; i++) {
    			indent += "  ";
    		}

    		int addColumn = gridXmlInfo.getGroupbyTypeCnt();
    		// With groupbyRowNone true, the leading group-by columns get no blank cells, so data
    		// starts at the first column.
    		if(gridXmlInfo.getGroupbyRowNone().equals("true")) {
    			addColumn=0;
    		}
    		
    		GridPartInfo groupbyHeaderInfo = gridXmlInfo.getGroupByHeaderPartInfo();
    		int oneRowLength = groupbyHeaderInfo.getDataColumnSize() - addColumn;
    		
			for(int i=0 ; i<groupbyHeaderInfo.getMaxRow() ; i++) {
				Vector<Hashtable<String, String>> etcVector = spliceRowEtcInfo(i + stRowIndex);
		    	applyEtcInfo(etcVector);
		    	
		    	// group by 헤더 로우 쓰기

		    	Row row = getRow(i + stRowIndex);

		        
		        for(int j=0 ; j<groupbyHeaderInfo.getMaxColumn() ; j++) {
		        	CellInfo cellInfo = groupbyHeaderInfo.getCellInfo(i,j);
		        	cell = null;
		        	// Width is set only for cells that span a single column.
		        	if(cellInfo.getColSpan() > 1){
		        		cell = getCell(row,j+stColIndex);
		        	} else {
		        		cell = getCell(row,j+stColIndex,cellInfo.getWidth()); // 셀 너비 지정
		        	}
		        	
		        	int textalign = 0;
		        	String cellData;
		        	
		        	if(addColumn > j){
		        		cellData = "";
		        	} else {
		        		// Header values are stored per header row without the group-by columns, so
		        		// the index subtracts addColumn from colIndex.
		        		cellData = headerValue[groupbyHeaderDrawCount*oneRowLength+cellInfo.getColIndex()-addColumn];
		            	
		        		String[] cellDT = cellData.split("\\|\\|");
		        		// A value reads as marker||text. "-" and "+" become arrow symbols with
		        		// alignment 1, and any other first part keeps the cell's own alignment and
		        		// drops the indent.
		        		if(cellDT[0].equals("-"))
		        		{
		        			cellDT[0] = "▼ ";
		        			textalign = 1;
		        		}
		        		else if(cellDT[0].equals("+")){
		        			cellDT[0] = "▶ ";
		        			textalign = 1;
		        		}else{
		        			indent = "";
		        			textalign = cellInfo.getCellTextAlign();
		        		}
		        		if(cellDT.length > 1) cellValue = indent+cellDT[0]+cellDT[1];
		        		else                  cellValue = indent+cellDT[0];
		        	}
		        	// 노드 타입 -, + 를 "▼ ","▶ " 로 바꾸어 쓰고
		        	// setCellGroupByStyle 에서 해당 스타일을 적용한다.

		        	cell.setCellValue(cellValue);
		            setCellGroupByStyle(cell, cellInfo, (short)textalign, (short)1, headerDepth); 
		        }
		    }
			
			Vector<MergeCellInfo> mergeInfoVt = groupbyHeaderInfo.getMergeInfo();
			for (int i = 0 ; i < mergeInfoVt.size() ; i++) {
				MergeCellInfo mergeInfo = (MergeCellInfo)mergeInfoVt.elementAt(i);
				mergeRegion(stRowIndex + mergeInfo.getY(), stColIndex + mergeInfo.getX(), mergeInfo.getRowSpan(),mergeInfo.getColSpan(),(short)2);
			}
    		
    		/*
    		 * 멀티파트 처리 로직
    		 * stRowIndex에 로우의 길이를 누적시킨다 : 한 파트가 그려질때마다 그 ROW의 크기만큼 추가 연산
    		 */
			stRowIndex += groupbyHeaderInfo.getMaxRow();

    	// 에러메시지 전문을 등록하도록 예외처리 설정한다.
		} catch (PostControllerException pe) {
			
			throw pe;
			
		// 일반 에러
	    } catch (Exception e) {
	    	
	    	throw e;
	    	
	    }
    }
}
