package renvanix.http.controller.grid.excel.write;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.util.IOUtils;

import renvanix.RenvaNixConfig;
import renvanix.exception.PostControllerException;
import renvanix.logging.util.LogUtil;

/**
 * Writes grid body records into a POI sheet. stRowIndex is the shared row cursor, and each record
 * advances it by its part's row count.
 */
public class ExcelDocument {
    private CreationHelper createHelper;
    private ICellDataProvider cellDataProvider = null;
    private ICustomProvider customProvider = null;
    private Sheet workingSheet = null;
    private int stRowIndex = 0;
    private int stColIndex = 0;

    private CellStyle rowNumCellBodyStyle;

    private GridXmlInfo gridXmlInfo;

    private int subTotalCnt = 0;
    private String indentStr = "";

    private int rowNum = 0;
    private int rowNumIdx = 0;
    private String cellValueConvertor = "";
    private int rowHeight = -1;
    private boolean isTrim = false;

    int[][] preStRowIndex = (int[][]) null;
    Hashtable<String, String> skipColHash = null;
    Hashtable<String, Vector<String>> colMergeHash = null;
    Hashtable<String, String> dupHash = null;
    private Hashtable<String, Integer> imgHash = new Hashtable();

    ArrayList<String[]> rowDataList = null;

    /**
     * Writes record rowIndex of rowDataList as partInfo.getMaxRow() sheet rows starting at
     * stRowIndex. dupHash is cleared per record, so each spanned source column gives its data to
     * one cell of the record only.
     */
    @SuppressWarnings({ "deprecation", "deprecation" })
    private void makeBodyRow(GridPartInfo partInfo, int rowIndex, int oneRowLength, int gform, int depthIdx) throws Exception {
        try{
            String indent = "";
            String depthStr = "";
            int depthValue = 1;

            dupHash.clear();
            for(int i = 0; i < partInfo.getMaxRow(); i++) {
                // The flag decides whether extra per-row info is applied before or after this
                // row's cells are written.
                if(gridXmlInfo.getLazyInfoArr().equals("false")) {
                    Vector<Hashtable<String, String>> etcVector = spliceRowEtcInfo(i + stRowIndex);

                    applyEtcInfo(etcVector);
                }

                Row row = getRow(i + stRowIndex);

                if(rowHeight != -1) {
                    // setHeight takes units of 1/20 point, so 20 becomes 300, which is 15 points.
                    row.setHeight((short)(rowHeight * 15));
                }

                if(rowNumIdx > 0) {
                    Cell cell = null;
                    cell = getCell(row, 0 + stColIndex, gridXmlInfo.getRowNumWidth());

                    // Only a record's first sheet row advances the number. Later rows repeat it,
                    // and those cells are merged vertically after the loop.
                    if(i == 0) {
                        cell.setCellValue(++rowNum);
                    } else {
                        cell.setCellValue(rowNum);
                    }

                    rowNumCellBodyStyle.setAlignment((short) 2);
                    rowNumCellBodyStyle.setVerticalAlignment((short) 1);
                    cell.setCellStyle(rowNumCellBodyStyle);
                }

                if(depthIdx > -1) {
                    depthStr = rowDataList.get(rowIndex)[depthIdx];
                    try{
                        depthValue = Integer.parseInt(depthStr);
                    } catch(Exception e) {
                        depthValue = 1;
                    }
                    // Builds depth-1 copies of indentStr. A missing or non-numeric depth counts as
                    // 1 and gives no indent. The indent is reset after each sheet row so it does
                    // not build up.
                    for(int j = 0; j < depthValue - 1; j++) {
                        indent = indent + indentStr;
                    }
                }

                for(int j = 0; j < partInfo.getMaxColumn(); j++) {
                    CellInfo cellInfo = partInfo.getCellInfo(i, j);
                    Cell cell = null;
					boolean isSkip = false;

                    cell = getCell(row, j + stColIndex + rowNumIdx, cellInfo.getWidth());

                    String cellData = "";

                    // A spanned cell takes its data only the first time its column index appears
                    // in this record. Later occurrences stay empty.
                    if(cellInfo.getColSpan() <= 1 && cellInfo.getRowSpan() <= 1) {
                        cellData = rowDataList.get(rowIndex)[cellInfo.getColIndex()];
                    }else if(dupHash.get("C" + cellInfo.getColIndex()) == null) {
                        cellData = rowDataList.get(rowIndex)[cellInfo.getColIndex()];
                        dupHash.put("C" + cellInfo.getColIndex(), "Y");
                    }

                    if(cellData.indexOf("\t") > -1){
                        cellData = cellData.replaceAll("\t", " ");
                    }

                    try{
                        // Conversion runs only when a converter name is set and a provider exists.
                        // On failure it is logged and the unconverted value is kept.
                        if(!this.cellValueConvertor.equals("") && cellDataProvider != null) {
                            cellData = cellDataProvider.convertValue(cellData);
                        }
                    } catch(Exception ce) {
                        LogUtil.exception("cellValueConvert fail..", ce);
                    }

                    if(isTrim) {
                        cellData = cellData.trim();
                    }

                    if(cellInfo.getInputType().equals("drilldown")) {
                        // The indent is added after trimming, so trim cannot remove it.
                        cellData = indent + cellData;
                    }

                    if(gridXmlInfo.getColMerge().equals("true") && cellInfo.isColMerge()) {
                        String preCellData = null;

                        if(rowIndex == 0) {
                        } else {
                            preCellData = rowDataList.get(rowIndex - 1)[cellInfo.getColIndex()];
                        }
                        
                        int upperColumnIndex = -1;
                        String upperColumnData = null;
                        String preUpperColumnData = "";
                        String upperColumn = cellInfo.getUpperColumn();
						if(!upperColumn.equals("")){
							upperColumnIndex = gridXmlInfo.getBodyIndex(upperColumn);
							upperColumnData = rowDataList.get(rowIndex)[upperColumnIndex];

							if(rowIndex != 0){
								preUpperColumnData = rowDataList.get(rowIndex - 1)[upperColumnIndex];
							}
						}

                        // colMergeHash is keyed by sheet column and holds a flat list of "col,row"
                        // strings, added in pairs that close one merge run and open the next.
                        // skipColHash below is keyed by part column j instead.
                        Vector<String> colMergeVt = colMergeHash.get("COL" + (j + stColIndex + rowNumIdx));

                        if(colMergeVt == null) {
                            colMergeVt = new Vector<String>();
                        }

                        String skipColStr = skipColHash.get("COL" + j);

						if(skipColStr == null) {
							skipColStr = "";
						}

						if(skipColStr.equals("true")){
							isSkip = true;
						}

						// A cell spanning several columns marks the following part columns as
						// skipped, so they add no merge entries of their own. A span of 3 at j=2
						// marks COL3 and COL4. Entries are only added here.
						if (cellInfo.getColSpan() > 1 && !isSkip) {
							int skipCnt = j + cellInfo.getColSpan() - 1;

							for (int k = j; k < skipCnt; k++) {
								skipColHash.put("COL" + (k + 1), "true");
							}
						}
						
						// Run bookkeeping happens only on a record's first sheet row. The first
						// record always opens a run at stRowIndex.
						if(i == 0 && !isSkip) {
							if(preCellData == null) {
								colMergeVt.addElement((j + stColIndex + rowNumIdx) + "," + stRowIndex);
							} else {
								// A run continues while the value repeats, no subtotal is pending
								// and the upper column's value is unchanged. A change in the upper
								// column breaks the run even when this value repeats. With
								// colMergeValue "false" the repeated value is blanked, so only the
								// run's first cell shows it.
								if(cellData.equals(preCellData) && subTotalCnt <= 0) {
                                    	if(preUpperColumnData != null && upperColumnIndex >= 0){
                                    		if(!upperColumnData.equals(preUpperColumnData)){
        										// Close the previous run and open a new one: the end
        										// cell is the last column of the span and the last
        										// row the previous record used, where preStRowIndex
        										// holds that record's start row. A previous start of
        										// 10 with row span 2 gives end "c,11".
        										colMergeVt.addElement((j + stColIndex + rowNumIdx + cellInfo.getColSpan() - 1) + "," + (preStRowIndex[i][j] + cellInfo.getRowSpan() - 1));
        										colMergeVt.addElement((j + stColIndex + rowNumIdx) + "," + stRowIndex);
        									}else{
        									  if(gridXmlInfo.getColMergeValue().equals("false")){
        									    cellData = "";
        									  }
        									}
                                    	}else{
                                            if(gridXmlInfo.getColMergeValue().equals("false")){
                                                cellData = "";
                                            }
                                    	}
									
								} else {
									colMergeVt.addElement((j + stColIndex + rowNumIdx + cellInfo.getColSpan() - 1) + "," + (preStRowIndex[i][j] + cellInfo.getRowSpan() - 1));
									colMergeVt.addElement((j + stColIndex + rowNumIdx) + "," + stRowIndex);
								}

								// The last record closes its open run at its own rows.
								if(rowIndex == (rowDataList.size() - 1)) {
									colMergeVt.addElement((j + stColIndex + rowNumIdx + cellInfo.getColSpan() - 1) + "," + (stRowIndex + cellInfo.getRowSpan() - 1));
								}
							}
						}

						// Must be set after the entries above are built, because they read the
						// previous record's start row from the same slot.
						preStRowIndex[i][j] = stRowIndex;

						if(!isSkip){
							colMergeHash.put("COL" + (j + stColIndex + rowNumIdx), colMergeVt);
						}
						
						isSkip = false;
                    }

                    try {
						if (customProvider != null && gridXmlInfo.getCustomProviderIdex().get(cellInfo.getColIndex() + "") != null) {
							// The definer may replace dataType and displayFormat on the shared
							// CellInfo. The change then stays in effect for later records until
							// another call overwrites it. A failure is printed and the cell keeps
							// its current settings.
							Map cellTypeHash = customProvider.definer(rowDataList.get(rowIndex), cellData, rowIndex, cellInfo.getColIndex());

							if ((String) cellTypeHash.get("dataType") != null) {
								cellInfo.setDataType((String) cellTypeHash.get("dataType"));
							}

							if ((String) cellTypeHash.get("displayFormat") != null) {
								cellInfo.setDisplayFormat((String) cellTypeHash.get("displayFormat"));
							}
						}
						
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }

                    // -1 means no data format was chosen, and it is passed on to the style step as
                    // such.
                    short shortDataFormat = -1;

                    if(cellInfo.getInputType().equals("custom") && gridXmlInfo.getCustomToDataType().equals("false")) {
                        if(!cellData.equals("")) {
                            cell.setCellValue(createHelper.createRichTextString(cellData));
                        }
                    }
                    else if("number".equals(cellInfo.getDataType())) {
                        String displayFormat =  cellInfo.getDisplayFormat();
                        String excelFormat =  cellInfo.getExcelFormat();

                        // A non-empty Excel format overrides the display format.
                        if(!excelFormat.equals("")) {
                            displayFormat = excelFormat;
                        }
                        
                        if(!"".equals(displayFormat)) {
                            shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);
                        }
                        
                        try {
                            String excelExpression = cellInfo.getExcelExpression();
                            if(excelExpression.equals("")) {
                                String bodyNumberDefaultValue = gridXmlInfo.getBodyNumberDefaultValue();

                                if(cellData.length() > 0) {
                                    if(gridXmlInfo.getNumberToText().equals("true")) {
                                        cell.setCellValue(createHelper.createRichTextString(cellData));
                                    } else {
                                        if(cellInfo.getDecimalType().length() > 0 && cellInfo.getScale() > 1) {
                                            cell.setCellValue(getScaleNumberValue(cellInfo, cellData, displayFormat));
                                        }else{
                                            cell.setCellValue(getCellNumberValue(cellData, displayFormat));
                                        }
                                    }
                                } else {
                                    // Empty data gets the configured default number, or stays
                                    // blank when none is set.
                                    if(bodyNumberDefaultValue.length() > 0) {
                                        cell.setCellValue(Double.parseDouble(bodyNumberDefaultValue));
                                    }
                                }
                            } else {
                                String formulaStr = getExcelFormula("B", i, excelExpression, partInfo);
                                cell.setCellFormula(formulaStr);
                            }
                        } catch(Exception cne) {
                            try{
                                cell.setCellValue(cellData);
                            } catch (Exception cne1) {
                            }
                        }
                    }
                    else if("bigDecimal".equals(cellInfo.getDataType())) {
                        try{
                            String displayFormat =  cellInfo.getDisplayFormat();
                            String excelFormat =  cellInfo.getExcelFormat();

                            if(!excelFormat.equals("")) {
                                displayFormat = excelFormat;
                            } else if (gridXmlInfo.getDecimal().equals("auto")) {
                                displayFormat = createDisplayFormat(cellData);
                            }

                            // Drops every character that is not a digit, dot or minus, so
                            // "$1,234.50" becomes "1234.50". Automatic format detection above runs
                            // on the raw text, before this stripping.
                            cellData = cellData.replaceAll("[^\\d.-]*", "");

                            // The value is formatted through BigDecimal and DecimalFormat and
                            // stored as text, so digits beyond double precision are kept.
                            if(!"".equals(displayFormat) && !"".equals(cellData) && gridXmlInfo.getUseDataFormat().equals("false")) {
                                shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);
                                cellData = cellData.replaceAll("[^\\d.-]*", "");
                                if(!"".equals(displayFormat) && !"".equals(cellData)) {
                                    DecimalFormat formatter = new DecimalFormat(displayFormat);
                                    cellData = formatter.format(new BigDecimal(cellData));
                                }
                                cell.setCellValue(cellData);
                            } else {
                                if(gridXmlInfo.getUseDataFormat().equals("true")) {
                                    if(cellData.length() > 0) {
                                        cell.setCellValue(getCellNumberValue(cellData, displayFormat));
                                    } else {
                                        cell.setCellValue(cellData);
                                    }
                                } else {
                                    // Appends "_ " so numbers keep the space an Excel "_x" format
                                    // reserves. "#,##0" becomes "#,##0_ ", "#,###" becomes
                                    // "#,###0_ ", an empty format becomes "0_ ", and percent
                                    // formats stay unchanged.
                                    if(displayFormat.length() > 0) {
                                        if ( displayFormat.indexOf("%") == -1 ) {
                                            if(displayFormat.charAt(displayFormat.length() - 1) == '0') {
                                                displayFormat = displayFormat + "_ ";
                                            } else {
                                                displayFormat = displayFormat + "0_ ";
                                            }
                                        }
                                    } else {
                                        displayFormat = "0_ ";
                                    }

                                    if(cellData.length() > 0) {
                                        cell.setCellValue(getCellNumberValue(cellData, displayFormat));
                                    } else {
                                        cell.setCellValue(cellData);
                                    }
                                    shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);

                                    CellStyle cs = cell.getCellStyle();

                                    cs.setDataFormat(shortDataFormat);
                                }
                            }
                        } catch(Exception nfe) {
                            cell.setCellValue(cellData);
                        }
                    }
                    else if(gridXmlInfo.getBodyWordwrap().equals("true") && "textarea".equals(cellInfo.getInputType())) {
                    	if(cellData.indexOf("<") > -1 && cellData.matches(("(?i).*<br.*"))){

                            // Turns br, br/ and "br /" tags in lower or upper case into line
                            // breaks.
                            cellData=cellData.replaceAll("<(br|BR)(\\s)*(/)?>", "\n");
                    	}

                        if(!cellData.equals("")) {
                            cell.setCellValue(createHelper.createRichTextString(cellData));
                        }

                    }
                    else if(gridXmlInfo.getUseDataFormat().equals("true") && "date".equals(cellInfo.getDataType())) {
                        setDateCellValue(cellData, cellInfo, cell);
                    }
                    else if("image".equals(cellInfo.getInputType())) {
                        try {
                            String excelBaseDir = RenvaNixConfig.getInstance().getExcelBaseDir();
                            String filepath = excelBaseDir+cellData;
                            File imgFile = new File(filepath);
                            // The cell text is a path relative to the configured base directory.
                            // The picture is embedded only for a regular file, with images
                            // enabled, that resolves inside that directory. Otherwise the text
                            // itself is written.
                            if(imgFile.isFile() && gridXmlInfo.getUseImage().equals("true") && isInsideBaseDir(excelBaseDir, imgFile)) {
                                if(filepath.endsWith(".png") || filepath.endsWith(".jpg") || filepath.endsWith(".jpeg")) {
                                    Short imageType = -1;
                                    if(filepath.endsWith(".png")) {
                                        imageType = 6;
                                    } else if (filepath.endsWith(".jpg") || filepath.endsWith(".jpeg")) {
                                        imageType = 5;
                                    }
                                    int pictureIdx = -1;
                                    // Picture bytes are added to the workbook once per path, and
                                    // later cells reuse the stored index.
                                    if(imgHash.get(filepath) != null) {
                                        pictureIdx = imgHash.get(filepath);
                                    }

                                    CreationHelper helper = createHelper;
                                    Drawing drawing = workingSheet.createDrawingPatriarch();
                                    ClientAnchor anchor = helper.createClientAnchor();
                                    anchor.setAnchorType(0);
                                    anchor.setDx1(j + stColIndex + rowNumIdx);
                                    anchor.setDx2(j + stColIndex + rowNumIdx);
                                    anchor.setDy1(i + stRowIndex);
                                    anchor.setDy2(i + stRowIndex);
                                    anchor.setCol1(j + stColIndex + rowNumIdx);
                                    anchor.setCol2(j + stColIndex + rowNumIdx + 1);

                                    anchor.setRow1(i + stRowIndex);
                                    // The anchor covers one column and rowSpan rows with an
                                    // exclusive end. Row 5 with row span 2 gives rows 5 to 7.
                                    anchor.setRow2(i + stRowIndex + 1 + cellInfo.getRowSpan() - 1);

                                    if(pictureIdx == -1) {
                                        pictureIdx = workingSheet.getWorkbook()
                                                .addPicture(IOUtils.toByteArray(imgFile.toURI().toURL().openStream()), imageType);
                                        imgHash.put(filepath, pictureIdx);
                                    }
                                    drawing.createPicture(anchor, pictureIdx);


                                } else {
                                    if(!cellData.equals("")) {
                                        cell.setCellValue(createHelper.createRichTextString(cellData));
                                    }
                                }
                            } else {
                                if(!cellData.equals("")) {
                                    cell.setCellValue(createHelper.createRichTextString(cellData));
                                }
                            }
                        } catch(Exception fe) {
                            fe.printStackTrace();
                        }
                    }
                    else {
                        if(!cellData.equals("")) {
                            cell.setCellValue(createHelper.createRichTextString(cellData));
                        }
                    }


                    // top, center and bottom map to 0, 1 and 2. Any other value uses 1, the same
                    // as cells without column merge.
                    if(cellInfo.isColMerge()) {
                        String colMergeAling = gridXmlInfo.getColMergeTextAlign();

                        if(colMergeAling.equals("top")) {
                            setCellBodyStyle(cell, cellInfo, (short) 0, i, j, shortDataFormat, rowIndex, j + stColIndex + rowNumIdx, cellData);
                        } else if(colMergeAling.equals("center")) {
                            setCellBodyStyle(cell, cellInfo, (short) 1, i, j, shortDataFormat, rowIndex, j + stColIndex + rowNumIdx, cellData);
                        } else if(colMergeAling.equals("bottom")) {
                            setCellBodyStyle(cell, cellInfo, (short) 2, i, j, shortDataFormat, rowIndex, j + stColIndex + rowNumIdx, cellData);
                        } else {
                            setCellBodyStyle(cell, cellInfo, (short) 1, i, j,shortDataFormat, rowIndex, j + stColIndex + rowNumIdx, cellData);
                        }
                    } else {
                        setCellBodyStyle(cell, cellInfo, (short) 1, i, j,shortDataFormat, rowIndex, j + stColIndex + rowNumIdx, cellData);
                    }
                }

                if(gridXmlInfo.getLazyInfoArr().equals("true")) {
                    Vector<Hashtable<String, String>> etcVector = spliceRowEtcInfo(i + stRowIndex);

                    applyEtcInfo(etcVector);
                }

                depthValue = 1;
                indent = "";
            }
            if(rowNumIdx > 0 && partInfo.getMaxRow() > 1) {
                mergeRegion(stRowIndex, stColIndex, partInfo.getMaxRow(), 1, (short) 2);
            }
			boolean isColMerge = false;

            if(gridXmlInfo.getNoMerge().equals("false")) {
                Vector<MergeCellInfo> mergeInfoVt = partInfo.getMergeInfo();
                
                for(int i = 0; i < mergeInfoVt.size(); i++) {
                    MergeCellInfo mergeInfo = mergeInfoVt.elementAt(i);
					
					// Static merges from the part layout are skipped for columns that already have
					// column-merge runs, so the two kinds of merge never overlap.
					if(colMergeHash.size() > 0){
						Enumeration<String> enumerationKey = colMergeHash.keys();

						while(enumerationKey.hasMoreElements()){
							String colKey = enumerationKey.nextElement();
							colKey = colKey.replaceAll("COL", "");
							
							if(colKey.equals((stColIndex + rowNumIdx + mergeInfo.getX()) + "")){
								isColMerge = true;
								break;
							}
						}

						if(isColMerge){
						}else{
							mergeRegion(stRowIndex + mergeInfo.getY(), stColIndex + rowNumIdx + mergeInfo.getX(), mergeInfo.getRowSpan(), mergeInfo.getColSpan(), (short) 2);
						}
					}else{
						mergeRegion(stRowIndex + mergeInfo.getY(), stColIndex + rowNumIdx + mergeInfo.getX(), mergeInfo.getRowSpan(), mergeInfo.getColSpan(), (short) 2);
					}
					
					isColMerge = false;
                }  
            }
            
            // Advances the row cursor past this record. The merge-cell step below reads the new
            // value.
            stRowIndex += partInfo.getMaxRow();

            if(gridXmlInfo.getNoMerge().equals("false") && gridXmlInfo.getMergeCell().equals("true")) {
                Vector<Hashtable<String,Integer>> mergeVector = spliceRowMergCellInfo(stRowIndex, "body");
                setMergeCell(mergeVector, "body");
            }

        } catch (PostControllerException pe) {
            throw pe;
        } catch (Exception e) {
            throw e;
        }
    }

    private static boolean isInsideBaseDir(String baseDir, File file) throws IOException {
        String base = baseDir == null ? "" : baseDir;
        // Canonical paths resolve ".." and symbolic links before the prefix test. A null base
        // becomes "", which File resolves against the working directory.
        String basePath = new File(base).getCanonicalPath();
        // getCanonicalPath drops a trailing separator. It is put back when the configured base had
        // one, so the test needs a full directory prefix.
        if((base.endsWith("/") || base.endsWith("\\")) && !basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
}
