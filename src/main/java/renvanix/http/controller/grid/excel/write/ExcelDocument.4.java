package renvanix.http.controller.grid.excel.write;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import renvanix.exception.PostControllerException;

public class ExcelDocument {
	private CreationHelper createHelper;
	
	private int stRowIndex = 0;
	
	private int stColIndex = 0;
	
	private GridXmlInfo gridXmlInfo;
	
	private Hashtable<String, Hashtable<String,BigDecimal>> footerResult =
		new Hashtable<String, Hashtable<String,BigDecimal>>();
	
	ArrayList<String[]> rowDataList = null;

	/**
	 * <p><b>목적:</b></p>
	 * 	<ul>
	 * 		<li>Excel Grouby by Footer 파트 생성.</li>
	 * 	</ul>
	 * @param footerValue
	 * @param groupbyFooterDrawCount
	 * @param  footerDepth Group by Footer Depth.(0: Root Group by Footer Depth)
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void makeGBFooter(
		String[] footerValue, int groupbyFooterDrawCount, int footerDepth)
		throws Exception 
	{
		try 
		{
			GridPartInfo groupbyFooterInfo = gridXmlInfo.getGroupByFooterPartInfo();
			String cellData = "";
			
			int addColumn = gridXmlInfo.getGroupbyTypeCnt();
			
			// Group by 컬럼중 None여부가 True 일경우.
			if(gridXmlInfo.getGroupbyRowNone().equals("true"))
				addColumn = 0;

			int oneRowLength = groupbyFooterInfo.getDataColumnSize() - addColumn;

			// Group by Footer Body Row.
			for(int i = 0; i < groupbyFooterInfo.getMaxRow(); i++) 
			{
				Vector<Hashtable<String,String>> etcVector = spliceRowEtcInfo( i + stRowIndex );
				applyEtcInfo(etcVector);

				// 보여줘야할 부분
				Row  row = getRow(i + stRowIndex);
				
				// Group by Footer Body Row Cell.
				for(int j=0; j<groupbyFooterInfo.getMaxColumn(); j++) 
				{
					// 각각 셀의 정보
					CellInfo cellInfo = groupbyFooterInfo.getCellInfo(i, j);
					Cell cell = null;
					
					// 머지 일경우에는 넓이 필요 없음
					if(cellInfo.getColSpan() > 1)
						cell = getCell( row, j + stColIndex );
					else
						cell = getCell( row, j + stColIndex, cellInfo.getWidth() );	
					
					// The first addColumn positions are the group-by columns and are left blank.
					if( addColumn > j )
						cellData = "";
					else 	
					{
						// Footer values are laid out one group per block of oneRowLength values,
						// and the leading group-by columns have no values. Example: 6 data columns
						// and 2 group-by columns give oneRowLength 4, so draw count 3 and column
						// index 3 read index 3*4+3-2 = 13.
						cellData = 
							footerValue[groupbyFooterDrawCount * oneRowLength +
							 	cellInfo.getColIndex() - addColumn ];
					}
					
					// Set Cell Value.
					cell.setCellValue( cellData );
					
					// Set Cell Style.
					setCellGroupByStyle( cell, cellInfo, cellInfo.getCellTextAlign(), (short) 1, footerDepth );
				}
			}

			// Group by Footer Cell Merge.
			Vector<MergeCellInfo> mergeInfoVt = groupbyFooterInfo.getMergeInfo();

			for(int i = 0; i < mergeInfoVt.size(); i++) 
			{
				// 머지의 정보받아오기 
				MergeCellInfo mergeInfo = (MergeCellInfo) mergeInfoVt.elementAt(i);

				//해당하는 머지정보를 셀에 지정해 준다.
				mergeRegion(
						stRowIndex + mergeInfo.getY(),
						stColIndex + mergeInfo.getX(),
						mergeInfo.getRowSpan(),
						mergeInfo.getColSpan(),
						(short) 2);
			}
			
			// Group by Footer Row 총개수.
			stRowIndex += groupbyFooterInfo.getMaxRow();

		} catch (PostControllerException pe) {
			throw pe;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * <p><b>목적:</b></p>
	 * 	<ul>
	 * 		<li>Excel Footer 파트 생성.</li>
	 * 	</ul>
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void makeGroupByFooter() throws Exception
	{
		try 
		{
			GridPartInfo footerInfo = gridXmlInfo.getFooterInfo();
			
			/*
			 * Footer 미사용시 패스.
			 */			
			if(!footerInfo.isExist())
				return;
			
			String[] data = gridXmlInfo.getFooterData();
			// Because oneRowLength equals data.length, the loop below runs exactly once for
			// non-empty data. Empty data makes the division throw ArithmeticException.
			int oneRowLength = data.length;
			
			setFooterCellStyle();
			int l = 0;
			for( ;l < data.length / oneRowLength; l++) 
			{
				int[] removeHeaderColumns = gridXmlInfo.getRemoveHeaderRows();
				int makeCnt = 0;
				int skipCnt = 0;
				// i walks the template rows, while makeCnt counts rows actually written, so rows
				// after a removed row move up to close the gap.
				for( int i=0; i<footerInfo.getMaxRow(); i++) 
				{
					/*
					 * Remove Columns 처리.
					 */
					if (removeHeaderColumns.length > 0) {
						boolean isSkip = false;
						
						for (int s = 0; s < removeHeaderColumns.length; s++) 
						{
							if (removeHeaderColumns[s] == i) {
								isSkip = true;
								break;
							}
						}
						if(isSkip) {
							isSkip = false;
							skipCnt++;
							continue;
						}
					}
					
					Vector<Hashtable<String,String>> etcVector = spliceRowEtcInfo( makeCnt + stRowIndex );
					applyEtcInfo(etcVector);

					// 보여줘야할 부분
					Row  row = getRow(makeCnt + stRowIndex);
					

					//데이터 세팅해줄 부분
					for( int j=0; j<footerInfo.getMaxColumn(); j++) 
					{
						// 각각 셀의 정보
						CellInfo cellInfo = footerInfo.getCellInfo(i , j);
						Cell cell = null;
						
						// 머지 일경우에는 넓이 필요 없음
						if(cellInfo.getColSpan() > 1)
							cell = getCell( row, j + stColIndex );
						else
							cell = getCell( row, j + stColIndex, cellInfo.getWidth() );

						// 데이터 잇으면 들어감.
						String cellData = data[l * oneRowLength + cellInfo.getColIndex()];

						short shortDataFormat = -1;

						if("number".equals(cellInfo.getDataType())) 
						{
							String displayFormat = cellInfo.getDisplayFormat();
							String excelFormat = cellInfo.getExcelFormat();
							// A non-empty Excel format takes precedence over the display format. A
							// shortDataFormat of -1 means no number format is applied.
							if(!excelFormat.equals(""))
								displayFormat = excelFormat;

							if(!"".equals(displayFormat))
								shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);

							try 
							{
								cell.setCellValue( getCellNumberValue(cellData, displayFormat) );
							} catch(Exception e) 
							{
								// When the value cannot be read as a number, it is written as text
								// instead. A failure here is ignored, and the cell keeps only its
								// style.
								try 
								{
									cell.setCellValue( cellData );
								} catch(Exception ex) 
								{
								}
							}
						} else
						{
							cell.setCellValue(createHelper.createRichTextString(cellData));
						}

						setCellFooterStyle(cell, cellInfo, cellInfo.getCellTextAlign(), (short) 1, makeCnt, j, shortDataFormat, cellData);
					}
					
					makeCnt++;
				}
				
				int skipRowCnt = 0;

				Vector<MergeCellInfo> mergeInfoVt = footerInfo.getMergeInfo();

				for(int i = 0; i < mergeInfoVt.size(); i++) 
				{
					// 머지의 정보받아오기 
					MergeCellInfo mergeInfo = (MergeCellInfo) mergeInfoVt.elementAt(i);

					/*
					 * Row Span Skip 처리.
					 */
					// Remove Columns가 있는 경우.
					if(removeHeaderColumns.length > 0) 
					{
						int posY = mergeInfo.getY();
						int rowSpan = mergeInfo.getRowSpan();
						// The row span is reduced by every removed row it covers. Example: a merge
						// at row 0 with span 3 and row 1 removed becomes span 2.
						int loop = posY + ( rowSpan - 1 );
						for (int j = posY; j <= loop; j++) 
						{
							for (int k = 0; k < removeHeaderColumns.length; k++) 
							{
								if (j == removeHeaderColumns[k]) 
								{
									skipRowCnt++;
								}
							}	
						}						
					}
					
					//해당하는 머지정보를 셀에 지정해 준다.
					mergeRegion(
							stRowIndex + mergeInfo.getY(),
							stColIndex + mergeInfo.getX(),
							mergeInfo.getRowSpan() - skipRowCnt,
							mergeInfo.getColSpan(),
							(short) 2);
					
					// Reset the count so the next merge starts from zero.
					skipRowCnt = 0;
				}
				
				// 작성된 Footer Row 수만큼 이동 (제거된 Row 제외).
				stRowIndex += footerInfo.getMaxRow() - skipCnt;
			}
		} catch (PostControllerException pe) {
			throw pe;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Excel Footer 파트 생성. 오류는 출력만 하고 넘어간다.
	 */
	@SuppressWarnings("unchecked")
	private void makeFooter() 
	{
		try 
		{
			GridPartInfo footerInfo = gridXmlInfo.getFooterInfo();

			/*
			 * Footer 미사용시 패스.
			 */
			if(!footerInfo.isExist())
				return;

			//총계 컬럼 추가(Calc footer)
			String[] data = null;

			if(gridXmlInfo.getCalcFooter().equals("true"))
			{
				footerCalcData();

				if(gridXmlInfo.getUseFooter().equals("true") &&
						gridXmlInfo.getCalcFooter().equals("true"))
				{
					// 합계 값에 대한 정보를 저장
					ArrayList<SubTotalInfo> footerCalcInfo = gridXmlInfo.getFooterInfolist();

					// Each entry overwrites data, so only the last entry's totals become the
					// footer data.
					for (int i = 0; i < footerCalcInfo.size(); i++) 
					{
						SubTotalInfo footerObj = footerCalcInfo.get(i);

						ArrayList<String> footerValue = footerObj.getTotalData();
						data = new String[footerValue.size()];

						for(int j = 0; j < footerValue.size(); j++) 
						{
							data[j] = footerValue.get(j);
						}
					}
					gridXmlInfo.setFooterData(data);
				}
			}
			else
			{
				data = gridXmlInfo.getFooterData();
			}
			
			int oneRowLength = data.length;
			
			setFooterCellStyle();	
								
			if(gridXmlInfo.getRowNumVisible().equals("true"))
				setRowNumFooterCellStyle();		// Set Row No Footer Cell Style.

			// 페이건수 만큼 돌린다.
			for(int i = 0; i < data.length / oneRowLength; i++)
			{
				makeFooterRow(footerInfo, i, oneRowLength);
			}		
		} catch(Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * 한 데이터 Row에 대해 참조 컬럼별 sum, max, min 값을 누적한다.
	 * 
	 * @param calcData
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private void footerCalc(String[] calcData) throws Exception {
		
		ArrayList<SubTotalInfo> footerInfoList = gridXmlInfo.getFooterInfolist();
		SubTotalInfo sti = (SubTotalInfo) footerInfoList.get(0);
		ArrayList<String> tmptotalData = sti.getTotalData();
		int cellCount = tmptotalData.size();

		ArrayList<ArrayList<String>> postfixList = sti.getPostfix();
		ArrayList<String> dataTypeList = sti.getSubTotalDataType();

		Hashtable<String, String> footerRow = new Hashtable<String, String>();

		for (int i = 0; i < cellCount; i++) 
		{
			ArrayList<String> postfix = (ArrayList<String>) postfixList.get(i);
			for (int k = 0; postfix != null && k < postfix.size(); k++) 
			{
				String expStr = ((String) postfix.get(k)).trim();
				String expressionTmp = expStr.toLowerCase();
				String dataType = ((String) dataTypeList.get(i)).trim();

				if (expressionTmp.indexOf("sum") > -1 || 
						expressionTmp.indexOf("avg") > -1 || 
						expressionTmp.indexOf("max") > -1 || 
						expressionTmp.indexOf("min") > -1 ||
						expressionTmp.indexOf("targetcolvalue") > -1) 
				{
					int preidx = expressionTmp.indexOf("\"");
					int postidx = expressionTmp.lastIndexOf("\"");

					String cellString = expStr.substring(preidx + 1, postidx);
					int targetCellIndex = gridXmlInfo.getBodyIndex(cellString);

					// A column referenced by several expressions in the same row is accumulated
					// only once for that row.
					if (footerRow.get(cellString) != null)
						continue;

					Hashtable<String, BigDecimal> cellHash = (Hashtable<String, BigDecimal>) footerResult.get(cellString);

					// An empty value counts as zero, so it does not break the BigDecimal parse.
					if (calcData[targetCellIndex].equals(""))
						calcData[targetCellIndex] = "0";

					// 숫자가 아닌 모든 문자열을 삭제한다.
					String expression = "[^\\d.-]*";
					if (dataType.equals("date") &&
							(expressionTmp.indexOf("max") > -1 || expressionTmp.indexOf("min") > -1 )) 
					{
						// For date max/min, only digits are kept, so a value such as "12-31"
						// compares as the number 1231.
						expression = "[^\\d]*";
					} 
					calcData[targetCellIndex] = calcData[targetCellIndex].replaceAll(expression, "");
					BigDecimal currData = new BigDecimal(calcData[targetCellIndex]);

					// The first row seeds sum, max and min with its own value. avg is derived
					// later from the sum, and nothing is stored for it here.
					if (cellHash == null) 
					{
						Hashtable<String, BigDecimal> footerHash = new Hashtable<String, BigDecimal>();

						footerHash.put("sum(\"" + cellString + "\")", currData);
						footerHash.put("max(\"" + cellString + "\")", currData);
						footerHash.put("min(\"" + cellString + "\")", currData);
						footerResult.put(cellString, footerHash);
					} else 
					{
						BigDecimal footerData = cellHash.get("sum(\"" + cellString + "\")");
						footerData = footerData.add(currData);
						cellHash.put("sum(\"" + cellString + "\")", footerData);

						footerData = cellHash.get("max(\"" + cellString + "\")");
						if (footerData.compareTo(currData) > 0) 
						{
							cellHash.put("max(\"" + cellString + "\")", footerData);
						} else 
						{
							cellHash.put("max(\"" + cellString + "\")", currData);
						}
						footerData = cellHash.get("min(\"" + cellString + "\")");
						if (footerData.compareTo(currData) < 0) 
						{
							cellHash.put("min(\"" + cellString + "\")", footerData);
						} else 
						{
							cellHash.put("min(\"" + cellString + "\")", currData);
						}
					}

					footerRow.put(cellString, "Y");
				}
			}
		}
	}

	/**
	 * 누적된 footer 결과로 각 셀의 후위표기식을 계산해 합계 데이터를 채운다.
	 * 
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private int footerCalcData() throws Exception{
		int drawCount = 0;
		int cellCount = 0;

		ArrayList<SubTotalInfo> footerInfoList = gridXmlInfo.getFooterInfolist();
		// Only the first SubTotalInfo is used for the footer totals.
		SubTotalInfo sti = (SubTotalInfo) footerInfoList.get(0);
		ArrayList<String> tmptotalData = sti.getTotalData();
		cellCount = tmptotalData.size();

		ArrayList<String> totalData = new ArrayList<String>();
		ArrayList<ArrayList<String>> postfixList = sti.getPostfix();

		for (int i = 0; i < cellCount; i++) 
		{

			ArrayList<String> postfix = (ArrayList<String>) postfixList.get(i);
			ArrayList<String> genpostfix = new ArrayList<String>();

			// A cell without an expression keeps its existing total value.
			if (postfix == null || postfix.size() == 0) 
			{
				totalData.add(sti.getTotalData().get(i));
				continue;
			}
			
			for (int k = 0; k < postfix.size(); k++) 
			{
				String expStr = ((String) postfix.get(k)).trim();

				String expressionTmp = expStr.toLowerCase();
				if (expressionTmp.indexOf("sum") > -1 
						|| expressionTmp.indexOf("max") > -1 
						|| expressionTmp.indexOf("min") > -1) 
				{
					int preidx = expressionTmp.indexOf("\"");
					int postidx = expressionTmp.lastIndexOf("\"");

					String cellString = expStr.substring(preidx + 1, postidx);

					Hashtable<String, BigDecimal> hash = (Hashtable<String, BigDecimal>) footerResult.get(cellString);

					// Matching is by substring in this order, so an expression containing "sum" is
					// treated as sum even if it also contains max or min.
					String tmp = expressionTmp.indexOf("sum") > -1 ? "sum" :
								expressionTmp.indexOf("max") > -1 ? "max" :
								expressionTmp.indexOf("min") > -1 ? "min" : "";

					BigDecimal cellData = hash.get((String) tmp + "(\"" + cellString + "\")");

					// A statistic that was never accumulated contributes "0".
					if (cellData != null)
						genpostfix.add(String.valueOf(cellData));
					else
						genpostfix.add("0");
				} 
				else if (expressionTmp.indexOf("avg") > -1) 
				{
					int preidx = expressionTmp.indexOf("\"");
					int postidx = expressionTmp.lastIndexOf("\"");

					String cellString = expStr.substring(preidx + 1, postidx);

					Hashtable<String, BigDecimal> hash = (Hashtable<String, BigDecimal>) footerResult.get(cellString);
					
					BigDecimal cellData = hash.get("sum(\"" + cellString + "\")");

					if (cellData != null) 
					{
						// avg is the accumulated sum divided by the number of data rows, using the
						// footer scale and rounding mode. Example: sum 10 over 4 rows at scale 2
						// gives 2.50. An empty rowDataList makes this divide by zero.
						String avgData = String.valueOf(cellData.divide(new BigDecimal(rowDataList.size()),
								gridXmlInfo.getFooterScale(), gridXmlInfo.getFooterRoundindMode()));
						genpostfix.add(avgData);
					}
					else
						genpostfix.add("0");
				}
				else
				{
					// Operators and literals pass through unchanged to the postfix evaluation.
					genpostfix.add(expStr);
				}
			}

			PostfixNotation pfn = new PostfixNotation();
			BigDecimal postValue = pfn.calculatePostfix(genpostfix);

			totalData.add(postValue.toString());
		}
		//결과 값
		sti.setTotalData(totalData);

		// drawCount is never changed, so this always returns 0.
		return drawCount;
	}
}
