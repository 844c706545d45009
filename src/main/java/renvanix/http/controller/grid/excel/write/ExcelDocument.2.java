package renvanix.http.controller.grid.excel.write;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import renvanix.exception.PostControllerException;
import renvanix.logging.util.LogUtil;
import renvanix.util.ClassUtil;
import renvanix.util.XMLUtil;

/**
 * The Class ExcelDocument.
 */
public class ExcelDocument {

    /** poi creation helper */
    private CreationHelper createHelper;
    /** 셀 정보 데이터영역 사용자 정의 인터페이스 */
    private ICellDataProvider cellDataProvider = null;
    /** poi excel sheet */
    private Sheet workingSheet = null;
    /** 현재 출력 시작 row index */
    private int stRowIndex = 0;
    /** 출력 시작 column index */
    private int stColIndex = 0;
    /** 행번호 header 셀 스타일 */
    private CellStyle rowNumCellHeadStyle;
    /** gridXmlInfo */
    private GridXmlInfo gridXmlInfo;
    
    /**
     * Subtotal rows drawn after the current body row.
     */
    private int subTotalCnt = 0;
    /**
     * Subtotal rows drawn so far in the whole body.
     */
    private int subTotalDrawCount = 0;
    /** 행번호 컬럼 출력 여부 */
    private int rowNumIdx = 0;
    /** 셀정보 데이터영역 사용자 정의 인터페이스를 처리하는 사용자 javaclass  */
    private String cellValueConvertor = "";
    /** xlsx 형식 여부 플래그 */
    private int xlsxFlag = 0;
    /** body row height */
    private int rowHeight = -1;
    /** header row height */
    private int headerRowHeight = -1;

    /** preStRowIndex[i][j] = i : y row , j : x column */
    int[][] preStRowIndex = null;
    /** 컬럼 merge 데이터 hash */
    Hashtable<String, Vector<String>> colMergeHash = null;
    /** SXSSFWorkbook class load 여부 */
    private static Class<?> clazz = null;
    static {
        // If SXSSFWorkbook cannot be loaded, any Throwable is swallowed and clazz stays null.
        try {
            clazz = ClassUtil.get("org.apache.poi.xssf.streaming.SXSSFWorkbook");
        }catch (Throwable t) {
        }
    }
    /** row data 정보 Array List */
    ArrayList<String[]> rowDataList = null;
    /** Regexp 표현식  */
    static Pattern expressionPattern = Pattern.compile("'\\#*\\w*'");
	
    
    /**
     * Header row를 생성한다.
     * @param partInfo the part info
     * @throws Exception the exception
     */
    private void makeHeaderRow(GridPartInfo partInfo) throws Exception {
        try {
            int[] removeHeaderRows = gridXmlInfo.getRemoveHeaderRows();
            int makeCnt = 0;
            int skipCnt = 0;
            for (int i = 0; i < partInfo.getMaxRow(); i++) {
                if (removeHeaderRows.length > 0) {
                    boolean isSkip = false;
                    for (int s = 0; s < removeHeaderRows.length; s++) {
                        if (removeHeaderRows[s] == i) {
                            isSkip = true;
                            break;
                        }
                    }
                    if (isSkip) {
                        isSkip = false;
                        skipCnt++;
                        continue;
                    }
                }
                Row row = getRow((makeCnt + stRowIndex));
                // The height is indexed by makeCnt, the count of rows written, not by the layout
                // row i. A value outside the short range throws NumberFormatException, and the
                // outer catch reports it as D303.
                short headerRowHeightByRowIndex = Short.valueOf(Long.toString(gridXmlInfo.getHeaderRowHeightByRowIndex(makeCnt)));
                if (headerRowHeightByRowIndex != -1) {
                    // POI row height is in 1/20 points, so the value is multiplied by 15. For
                    // example, 20 gives 300, which is 15 points. The per-row header height comes
                    // first, then the header height, then the body row height.
                    row.setHeight((short) (headerRowHeightByRowIndex * 15));
                } else if (headerRowHeight != -1) {
                    row.setHeight((short) (headerRowHeight * 15));
                } else if (rowHeight != -1) {
                    row.setHeight((short) (rowHeight * 15));
                }

                if (rowNumIdx > 0) {
                    String headerStr = XMLUtil.XMLDecoder(gridXmlInfo.getRowNumHeaderValue());
                    headerStr = headerStr.replaceAll("<(br|BR)(\\s)*(/)?>", "\n");
                    Cell cell = null;
                    cell = getCell(row, (0 + stColIndex), gridXmlInfo.getRowNumWidth());
                    cell.setCellValue(headerStr);
                    // The one shared row number header style is re-centred on every header row.
                    rowNumCellHeadStyle.setAlignment(CellStyle.ALIGN_CENTER);
                    rowNumCellHeadStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
                    cell.setCellStyle(rowNumCellHeadStyle);
                }

                for (int j = 0; j < partInfo.getMaxColumn(); j++) {
                    CellInfo cellInfo = partInfo.getCellInfo(i, j);
                    Cell cell = null;
                    // Cells spanning several columns are created without a width, so a span never
                    // sets a single column's width.
                    if (cellInfo.getColSpan() > 1) {
                        cell = getCell(row, (j + stColIndex + rowNumIdx));
                    } else {
                        if (xlsxFlag == 1) {
                            cell = getCell(row, (j + stColIndex + rowNumIdx), cellInfo.getWidth());
                        }else {
                            // Outside xlsx the width grows by 12.5%, rounded up. For example, 100
                            // becomes 100 + 13 = 113.
                            int cellWidth = cellInfo.getWidth()+(int)Math.ceil(cellInfo.getWidth()*0.125);
                            cell = getCell(row, (j + stColIndex + rowNumIdx), cellWidth);
                        }
                    }

                    String cellValue = "";
                    if (cellInfo.getExcelLabel().equals("")) {
                        cellValue = XMLUtil.XMLDecoder(cellInfo.getValue());
                    } else {
                        cellValue = XMLUtil.XMLDecoder(cellInfo.getExcelLabel());
                    }

                    try {
                        if (!cellValueConvertor.equals("")) {
                            if (cellDataProvider != null) {
                                cellValue = cellDataProvider.convertValue(cellValue);
                            }
                        }
                    } catch (Exception e) {                        
                        // If conversion fails, the unconverted value is logged and kept.
                        LogUtil.exception("cellValueConvert fail..",e);
                    }

                    if (gridXmlInfo.getUseHeaderDataFormat().equals("true")) {
                        // numberFormatter 이용시작.
                        short shortDataFormat = -1;
                        if ("number".equals(cellInfo.getDataType()) || "float".equals(cellInfo.getDataType())) {
                            String displayFormat = cellInfo.getDisplayFormat();
                            String excelFormat = cellInfo.getExcelFormat();
                            if (!excelFormat.equals("")) {
                                displayFormat = excelFormat;
                            }
                            if (!"".equals(displayFormat)) {
                                shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);
                            }

                            try {
                                if (cellValue.length() > 0) {
                                    if (gridXmlInfo.getNumberToText().equals("true")) {
                                        cell.setCellValue(createHelper.createRichTextString(cellValue));

                                    } else {
                                        if (cellInfo.getDecimalType().length() > 0 && cellInfo.getScale() > 1) {
                                            cell.setCellValue(getScaleNumberValue(cellInfo, cellValue, displayFormat));
                                        } else {
                                            cell.setCellValue(getCellNumberValue(cellValue, displayFormat));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // If the numeric value cannot be set, the raw text is written. If
                                // that also fails, the cell stays empty.
                                try {
                                    cell.setCellValue(cellValue);
                                } catch (Exception e2) {
                                }
                            }

                        } else if ("bigDecimal".equals(cellInfo.getDataType())) {
                            // 숫자 이외의 문자를 제거하고 double 값으로 셀에 넣는다. 값이 비면 문자열로 넣는다.
                            try {
                                String displayFormat = cellInfo.getDisplayFormat();
                                String excelFormat = cellInfo.getExcelFormat();
                                if (!excelFormat.equals("")) {
                                    displayFormat = excelFormat;
                                } else {
                                    if (gridXmlInfo.getDecimal().equals("auto")) {
                                        displayFormat = createDisplayFormat(cellValue);
                                    }
                                }
                                // Everything except digits, '.' and '-' is stripped. For example,
                                // "1,234.5" becomes 1234.5. If nothing is left, an empty string is
                                // written.
                                cellValue = cellValue.replaceAll("[^\\d.-]*", "");
                                if (cellValue.length() > 0) {
                                    cell.setCellValue(Double.parseDouble(cellValue));
                                } else {
                                    cell.setCellValue(cellValue);
                                }
                            } catch (Exception e) {
                                cell.setCellValue(cellValue);
                            }
                        } else if ("textarea".equals(cellInfo.getInputType())) {
                            if (cellValue.indexOf("<") > -1 && cellValue.matches("(?i).*<br.*")) {
                                cellValue = cellValue.replaceAll("<(br|BR)(\\s)*(/)?>", "\n");
                            }

                            // An empty textarea value leaves the cell without a value, so it keeps
                            // only the style set below.
                            if (!cellValue.equals("")) {
                                cell.setCellValue(createHelper.createRichTextString(cellValue));
                            }

                        } else if ("date".equals(cellInfo.getDataType())) {
                            setDateCellValue(cellValue, cellInfo, cell);
                        } else {
                            cell.setCellValue(cellValue);
                        }
                    } else {
                        cell.setCellValue(cellValue);
                    }
                    // cellTextAlign 셀 정보에 설정된 속성을 사용
                    setCellHeaderStyle(cell, cellInfo, cellInfo.getCellTextAlign(), CellStyle.VERTICAL_CENTER, makeCnt, j, cellValue);
                }
                // Extra row info is looked up by the sheet row just written.
                Vector<Hashtable<String, String>> etcVector = spliceRowEtcInfo(makeCnt + stRowIndex);
                applyEtcInfo(etcVector);

                makeCnt++;
            }

            // The row number header is merged down across all header rows of the part.
            if (rowNumIdx > 0 && partInfo.getMaxRow() > 1) {
                mergeRegion(stRowIndex, stColIndex, partInfo.getMaxRow(), 1, CellStyle.ALIGN_CENTER);
            }

            Vector<MergeCellInfo> mergeInfoVt = partInfo.getMergeInfo();
            if (removeHeaderRows.length > 0) {
                int loopcnt = removeHeaderRows.length;
                int removeIndex = 0;
                // Each pass shifts this and every later entry down by one, so later indices match
                // the header once the earlier rows are gone. This assumes the array is sorted
                // ascending. For example, removing {1,3} first drops row 1, leaving {0,2}; the
                // next pass then drops 2, which is the original row 3.
                for (int i = 0; i < loopcnt; i++) {
                    removeIndex = removeHeaderRows[i];
                    // -- 이후 삭제 대상 행 index를 한 칸씩 당긴다.
                    for (int j = i; j < loopcnt; j++) {
                        removeHeaderRows[j] = (removeHeaderRows[j] - 1);
                    }

                    for (int j = 0; j < mergeInfoVt.size(); j++) {
                        MergeCellInfo mergeInfo = (MergeCellInfo) mergeInfoVt.elementAt(j);

                        // A merge that starts on the removed row keeps its Y and loses one row of
                        // span if it spans several rows. A single-row merge gets Y -1, and the
                        // loop below never draws it.
                        if (removeIndex == mergeInfo.getY()) {

                            if (mergeInfo.getRowSpan() > 1 && mergeInfo.getColSpan() > 1) {
                                mergeInfo.setRowSpan(mergeInfo.getRowSpan() - 1);

                            } else if (mergeInfo.getRowSpan() > 1) {
                                mergeInfo.setRowSpan(mergeInfo.getRowSpan() - 1);

                            } else if (mergeInfo.getColSpan() > 1) {
                                mergeInfo.setY(-1);

                            } else {
                                mergeInfo.setY(-1);
                            }
                        } else if (removeIndex < mergeInfo.getY()) {
                            mergeInfo.setY(mergeInfo.getY() - 1);

                        } else {
                            // A merge that starts above the removed row and reaches into it loses
                            // one row of span. Merges wholly above it are left unchanged.
                            if (removeIndex > mergeInfo.getY() && removeIndex <= mergeInfo.getY() + mergeInfo.getRowSpan() - 1) {
                                mergeInfo.setRowSpan(mergeInfo.getRowSpan() - 1);
                            }
                        }
                    }
                }
                for (int j = 0; j < mergeInfoVt.size(); j++) {
                    MergeCellInfo mergeInfo = (MergeCellInfo) mergeInfoVt.elementAt(j);

                    if (mergeInfo.getY() >= 0) {
                        mergeRegion(stRowIndex + mergeInfo.getY(), (stColIndex + rowNumIdx + mergeInfo.getX()), mergeInfo.getRowSpan(),
                                mergeInfo.getColSpan(), CellStyle.ALIGN_CENTER);
                    }
                }

            } else {
                for (int i = 0; i < mergeInfoVt.size(); i++) {
                    MergeCellInfo mergeInfo = (MergeCellInfo) mergeInfoVt.elementAt(i);
                    mergeRegion(stRowIndex + mergeInfo.getY(), stColIndex + (rowNumIdx) + mergeInfo.getX(), mergeInfo.getRowSpan(), mergeInfo
                            .getColSpan(), CellStyle.ALIGN_CENTER);
                }
            }
            // Advance only by the rows actually written, so the body starts right under the last
            // kept header row.
            stRowIndex += partInfo.getMaxRow() - skipCnt;

            if (gridXmlInfo.getMergeCell().equals("true")) {
                // This runs after stRowIndex has moved past the header.
                Vector<Hashtable<String, Integer>> mergeVector = this.spliceRowMergCellInfo(stRowIndex, "head");
                setMergeCell(mergeVector, "header");
            }

            if (gridXmlInfo.getHeaderAutoFilter().equals("true")){
                int startY = 0;
                int endY = 0;
                int startX = 0;
                int endX = 0;


                if (gridXmlInfo.getFilterRowIndex() != -1){
                    // This is based on the grid's start row, not stRowIndex, and is pulled up by
                    // the number of header rows removed.
                    startY = gridXmlInfo.getStartRowIndex() + gridXmlInfo.getFilterRowIndex() - skipCnt;
                    endY = startY;
                }else{
                    startY = gridXmlInfo.getStartRowIndex();
                    endY = startY + partInfo.getMaxRow();
                }

                startX = stColIndex;
                endX = stColIndex + partInfo.getMaxColumn() - 1 ;

                workingSheet.setAutoFilter(new CellRangeAddress(startY, endY, startX, endX));
            }
            
        } catch (Exception e) {
            // Any failure while building the header, including the height and number conversions,
            // surfaces as D303.
            throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D303, "Head occur exception.");
        }
    }
    
    
    /**
     * Body를 생성한다.
     * @throws Exception the exception
     */
    public void makeBody() throws Exception {

        try {
            GridPartInfo bodyInfo = gridXmlInfo.getBodyInfo(); // 정보 객채 생성
            String[] data = gridXmlInfo.getData(); // data 정보 저장
            int oneRowLength = gridXmlInfo.getOneRowLength();

            // Integer division drops a trailing partial row. For example, 10 values with a row
            // length of 4 give 2 rows. A row length of 0 throws, which is reported as D402.
            for (int i = 0; i < data.length / oneRowLength; i++) {
                String[] rowData = new String[oneRowLength];
                System.arraycopy(data, i * oneRowLength, rowData, 0, oneRowLength);
                rowDataList.add(rowData);
            }

            // From here on, the copied rows in rowDataList are the only row data this method uses.
            gridXmlInfo.setData(null);
            data = null;

            String depthColumn = "";
            int depthIdx = bodyInfo.getDrillDwonDepthIndex();

            // drawTotalCount is a running offset into the flat subtotal data. It is reset once per
            // body, not once per row.
            drawTotalCount = 0;
            subTotalDrawCount = 0;
            //preStRowIndex[i][j] = i :row index,  j : column index
            preStRowIndex = new int[bodyInfo.getMaxRow()][bodyInfo.getMaxColumn()];
            for (int i = 0; i < rowDataList.size(); i++) {
                makeBodyRow(bodyInfo, i, oneRowLength, 1, depthIdx);
                if (gridXmlInfo.getColMerge().equals("true")) {
                   // This reset runs after the row is drawn, so when the subtotal step below does
                   // not run, the next row sees 0.
                   subTotalCnt = 0;
                }
                if (gridXmlInfo.getUseSubTotal().equals("true")) {
                    try {
                        if(gridXmlInfo.getUseSubTotalData().equals("true")){
                            // The last row is compared against null, so every open subtotal group
                            // is closed at the end.
                            if (i == rowDataList.size() - 1) {
                                subTotalCnt = isSubtotalDrawBySubTotalData(rowDataList.get(i), null, gridXmlInfo.getSubTotalInfolist());
                                subTotalDrawCount += subTotalCnt;
                            } else {
                                subTotalCnt = isSubtotalDrawBySubTotalData(rowDataList.get(i), rowDataList.get(i + 1),
                                    gridXmlInfo.getSubTotalInfolist());
                                subTotalDrawCount += subTotalCnt;
                            }
                            
                        }else{
                            
                            if (i == rowDataList.size() - 1) {
                                subTotalCnt = isSubtotalDraw(rowDataList.get(i), null, gridXmlInfo.getSubTotalInfolist());
                                subTotalDrawCount += subTotalCnt;
                            } else {
                                subTotalCnt = isSubtotalDraw(rowDataList.get(i), rowDataList.get(i + 1), gridXmlInfo.getSubTotalInfolist());
                                subTotalDrawCount += subTotalCnt;
                            }                            
                        }
                    } catch (Exception e) {
                        throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D501,
                                "Subtotal ocurr Exception.");
                    }
                }

                if (gridXmlInfo.getUseFooter().equals("true")) {
                    // 계산식이 들어있으면 계산한다.
                    if (gridXmlInfo.getCalcFooter().equals("true")) {
                        footerCalc(rowDataList.get(i));
                    }
                }
            }

            //사이즈 자동 조절 처리. 
            if (gridXmlInfo.getAutoSizeColumn().equals("true")) {
                int maxCol =gridXmlInfo.getBodyInfo().getMaxColumn();
                if(gridXmlInfo.getRowNumVisible().equals("true")){
                    maxCol++;
                }
                for (int i=0;i<maxCol;i++){
                    // Columns are counted from sheet column 0, with one extra column when the row
                    // number column is visible.
                    workingSheet.autoSizeColumn(i,true);
                    int width = workingSheet.getColumnWidth(i);
                    // Width is in 1/256 of a character, so 512 adds two characters. It is applied
                    // only while the result stays below 65280, which is 255 characters.
                    if((width+512)<65280){
                        workingSheet.setColumnWidth(i, width+512);                        
                    }                           
                }
            }
            // 컬럼 merge 처리
            if (gridXmlInfo.getNoMerge().equals("false")) {
                Enumeration<String> enumerationKey = colMergeHash.keys();
                while (enumerationKey.hasMoreElements()) {
                    String colKey = (String) enumerationKey.nextElement();
                    Vector<String> colMergeVt = (Vector<String>) colMergeHash.get(colKey);
                    String[] colArr = null;
                    int startX = 0, startY = 0, endX = 0, endY = 0;
                    // Entries alternate between a start and an end as "x,y". A pair is merged only
                    // when it covers more than one cell. A trailing start without an end is
                    // ignored.
                    for (int i = 0; i < colMergeVt.size(); i++) {
                        colArr = ((String) colMergeVt.get(i)).split(",");
                        if (i % 2 == 0) {
                            startX = Integer.parseInt(colArr[0]);
                            startY = Integer.parseInt(colArr[1]);
                        } else {
                            endX = Integer.parseInt(colArr[0]);
                            endY = Integer.parseInt(colArr[1]);
                            if (startX != endX || startY != endY) {
                                workingSheet.addMergedRegion(new CellRangeAddress(startY, endY, startX, endX));
                            }
                        }
                    }
                }
            }
            
        } catch (PostControllerException pe){
            // A PostControllerException passes through as is, so a D501 from the subtotal step is
            // not turned into D402.
            throw pe;
        } catch (Exception e) {
        	e.printStackTrace();
            throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D402, "Body occur exception.");
        }
    }

    /**
     * Read position in the flat subtotal data, advanced by each drawn subtotal's column count.
     */
    int drawTotalCount = 0;
    /**
     * This returns how many subtotal rows were drawn after curRowData. A group closes when its
     * target column differs from the next row, or when there is no next row.
     */
    private int isSubtotalDrawBySubTotalData(String[] curRowData, String[] nextRowData, ArrayList<SubTotalInfo> subTotalInfoList) throws Exception {
        int drawCount = 0;
        for (SubTotalInfo sti : subTotalInfoList) {
            GridPartInfo subPartInfo = sti.getSubPartInfo();
            int dataColumnSize = subPartInfo.getDataColumnSize();
            int targetId = sti.getTargetCelIndex();
            if (nextRowData != null) {
                if (curRowData[targetId].equals(nextRowData[targetId]))continue;
            }

            String[] subTotalData = gridXmlInfo.getSubtotalData();
            String[] subDataArr = new String[dataColumnSize];
            for (int i = 0; i < dataColumnSize; i++) {
                // Values are consumed in draw order from the running offset. Too few subtotal
                // values throws, which the caller reports as D501.
                subDataArr[i] = subTotalData[drawTotalCount + i];
            }

            makeSubTotalRowByUserData(subPartInfo, subDataArr);
            sti.increaseLength();
            drawCount++;
            drawTotalCount += dataColumnSize;
        }

        return drawCount;
    }
    
}
