package renvanix.http.controller.grid.excel.write;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItem;
import org.apache.poi.Version;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import renvanix.RenvaNixConfig;
import renvanix.exception.PostControllerException;
import renvanix.logging.util.LogUtil;
import renvanix.util.ClassUtil;

// Writes grid data into an Excel workbook.
public class ExcelDocument {
	private Workbook workbook = null;
	private CreationHelper createHelper;
	private ICellDataProvider cellDataProvider = null;
	private IExternalSplitProvider splitProvider = null;
	private ICustomProvider customProvider = null;
	private IDescHandler descHandler = null;
	private Sheet workingSheet = null; // working sheet, 최초 sheet 부터 마지막 sheet 까지
	private CellStyle cellStyle = null;
	private String sheetName = "01";
	private int stRowIndex = 0;
	private int stPreRowIndex = 0;
	private int stColIndex = 0;
	private CellStyle cellHeadStyle = null;
	private CellStyle cellBodyStyle;
	private CellStyle cellBodyStyleT;
	private CellStyle cellBodyStyleM;
	private CellStyle cellBodyStyleB;
	private CellStyle cellSubtotalStyle;
	private CellStyle cellFooterStyle;
	private CellStyle cellEtcStyle;
	private Vector borderVt = new Vector<>();
	private CellStyle rowNumCellHeadStyle;
	private CellStyle rowNumCellBodyStyle;
	private CellStyle rowNumCellSubtotalStyle;
	private CellStyle rowNumCellFooterStyle;
	private Hashtable<String, String> usedCol = null;
	private GridXmlInfo gridXmlInfo;
	private int maxExcelRowSize = 1000000;
	private int lastSheetIndex = 0;
	private Hashtable<String, CellStyle> userCellStyle = null;
	private Hashtable<String, CellStyle> noneUserCellStyle = null;
	private int subTotalCnt = 0;
	private int subTotalDrawCount = 0;
	private String indentStr = "";
	private int rowNum = 0;
	private int rowNumIdx = 0;
	private String cellValueConvertor = "";
	private String splitPackage = "";
	private int xlsxFlag = 0;
	private boolean isSXSSWorkbook = false;
	private int rowHeight = -1;
	private int headerRowHeight = -1;
	private int totalRowCount = 0;
	private boolean isTrim = false;
	private String poiVersion = "3.10";
	DataFormat dtFormat = null;
	int[][] preStRowIndex = (int[][]) null;
	Hashtable<String, String> skipColHash = null;
	Hashtable<String, Vector<String>> colMergeHash = null;
	Hashtable<String, String> dupHash = null;
	private Vector<Hashtable<String, String>> remainingEtcVector;
	private Vector<Hashtable<String, String>> remainingMergeCellHeadVector;
	private Vector<Hashtable<String, String>> remainingMergeCellBodyVector;
	private Hashtable<String, Integer> imgHash = new Hashtable<>();
	private Hashtable<String, Hashtable<String, BigDecimal>> footerResult = new Hashtable<>();
	private static Class<?> clazz;
	ArrayList<String[]> rowDataList = null;
	static Pattern expressionPattern;
	Hashtable<String, String> expressionHash = new Hashtable<>();

	/**
	 * "xlsx" and "cell" both produce an XLSX workbook; any other value, including null, produces
	 * an HSSF (.xls) workbook.
	 */
	public ExcelDocument(String extend, String rowAccess) {
		if("xlsx".equals(extend) || "cell".equals(extend)) {
			xlsxFlag = 1;
			int rowAccessCnt = 0;
			try {
				// A null, empty or non-numeric rowAccess leaves rowAccessCnt at 0, which means the
				// configured row access window size is used.
				if(!rowAccess.equals("")) {
					rowAccessCnt = Integer.parseInt(rowAccess);
				}
			}catch(Exception e) {
				rowAccessCnt = 0;
			}
			try{
			// When clazz is set, the workbook is built through its (int) constructor with the row
			// access window, so only that many rows stay in memory. Otherwise a plain XSSFWorkbook
			// holds every row.
			if(clazz == null) {
				workbook = new XSSFWorkbook();
			} else {
				int rowAccessWindowSize = RenvaNixConfig.getInstance().getRowAccessWindowSize();
				if(rowAccessCnt != 0) {
					rowAccessWindowSize = rowAccessCnt;
				}
				Constructor<?> con = clazz.getConstructor(int.class);
				workbook = (Workbook) con.newInstance(rowAccessWindowSize);
				LogUtil.fine("create SXSSWorkbook for supporting large XSLX file.");
				isSXSSWorkbook = true;
			}
		} catch(Exception e) {
			workbook = new XSSFWorkbook();
			e.printStackTrace();
		}
		} else {
			workbook = new HSSFWorkbook();
		}
		createHelper = workbook.getCreationHelper();
		cellHeadStyle = workbook.createCellStyle();
		cellBodyStyle = workbook.createCellStyle();
		cellBodyStyleT = workbook.createCellStyle();
		cellBodyStyleM = workbook.createCellStyle();
		cellBodyStyleB = workbook.createCellStyle();
		cellSubtotalStyle = workbook.createCellStyle();
		cellFooterStyle = workbook.createCellStyle();
		cellEtcStyle = workbook.createCellStyle();

		// A convertor that fails to load is only logged. cellDataProvider stays null and the
		// export goes on without it.
		try {
			// 사용자가 직접 웹스퀘어 다운로드 후 셀값을 가공할수 있는 핸들러와 연동 되는 부분
			cellValueConvertor = RenvaNixConfig.getInstance().getExcelDownCellValueConvertor();
			if(!cellValueConvertor.equals("")) {
				Class<?> dataProviderObj = ClassUtil.get(cellValueConvertor);
				cellDataProvider = (ICellDataProvider)dataProviderObj.newInstance();
			}
		} catch (ClassNotFoundException ce) {
			LogUtil.exception("Does not exist cellDataProvider.. ClassNotFoundException", ce);			
		} catch (Exception e) {
			LogUtil.exception("Does not exist cellDataProvider..", e);	
		}

		try {
			poiVersion = Version.getVersion();
			// Keeps only digits and dots, e.g. "3.10-FINAL" becomes "3.10". If Version fails, the
			// default "3.10" is kept.
			poiVersion = poiVersion.replaceAll("[^0-9.]", "");
		}catch(Exception poe) {poe.printStackTrace();}

	}
	
	public ExcelDocument(File file) throws FileNotFoundException,IOException{
		workbook = (Workbook)new HSSFWorkbook(new FileInputStream(file));
	}

	public ExcelDocument(FileItem file) throws IOException{
		workbook = new HSSFWorkbook(file.getInputStream());
	}
	/**
	 * SXSSF 사용 시 메모리 해제를 위해 Dispose 호출하여야 한다.
	 */
	public void dispose() {
		try {
			if(isSXSSWorkbook) {
				// Called through reflection because the field is typed as Workbook. It runs only
				// for a workbook created with the row access window.
				Method m = workbook.getClass().getMethod("dispose");
				m.invoke(workbook);
				LogUtil.fine("SXSSWorkbook.dispose()");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get the sheet.
	 */
	public Sheet getSheet(String sheetName) {
		Sheet sheet = workbook.getSheet(sheetName);

		// usedCol is reset only when a new sheet is created. Asking again for an existing sheet
		// keeps its column usage.
		if(sheet == null) {
			sheet = workbook.createSheet(sheetName);
			usedCol = new Hashtable<String, String>();
		}
		return sheet;
	}

	/**
	 * initialize the xmlInfo
	 * set default style.
	 */
	public void initExcelInfo(GridXmlInfo gridInfo) throws Exception{
		// Every per-grid table is recreated here, so this must run before makeExcel or
		// makeGroupbyExcel for each grid.
		rowDataList = new ArrayList<String[]>();
		usedCol = new Hashtable<String, String>();
		userCellStyle = new Hashtable<String, CellStyle>();
		noneUserCellStyle = new Hashtable<String, CellStyle>();
		skipColHash = new Hashtable<String, String>();
		colMergeHash = new Hashtable<String, Vector<String>>();
		dupHash = new Hashtable<String, String>();
		gridXmlInfo = gridInfo;
		sheetName = gridInfo.getSheetName();
		stRowIndex = gridInfo.getStartRowIndex();
		stColIndex = gridInfo.getStartColIndex();
		rowHeight = gridInfo.getRowHeight();
		headerRowHeight = gridInfo.getHeaderRowHeight();
		
		// The row number styles exist only when rowNumVisible is "true". Their setters must stay
		// behind the same check, or they would use null styles.
		if(gridXmlInfo.getRowNumVisible().equals("true")) {
			rowNumCellHeadStyle = workbook.createCellStyle();
			rowNumCellBodyStyle = workbook.createCellStyle();
			rowNumCellSubtotalStyle = workbook.createCellStyle();
			rowNumCellFooterStyle = workbook.createCellStyle();
			rowNumIdx = 1;
			rowNum = 0;
		}
		if(gridXmlInfo.getTrim().equals("true")) {
			isTrim = true;
		}

		try {
			// 사용자가 splitProvider 를 지정하여 연동할 수 있도록 한다.
			splitPackage = gridXmlInfo.getSplitProvider();
			if(splitPackage != null&& !splitPackage.equals("")) {
				Class<?> splitProviderObj = ClassUtil.get(splitPackage);
				splitProvider = (IExternalSplitProvider)splitProviderObj.newInstance();
			}
			
			String customProviderNM = gridXmlInfo.getCustomProvider();
			if(!customProviderNM.equals("")) {
				Class<?> customProviderObj = ClassUtil.get(customProviderNM);
				customProvider = (ICustomProvider)customProviderObj.newInstance();
			}
			
		} catch (ClassNotFoundException ce) {
			LogUtil.exception("Does not exist splitProvider.. ClassNotFoundException", ce);			
			throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D204, "ClassNotFoundException splitProvider");
		} catch (Exception e) {
			LogUtil.exception("Does not exist splitProvider..", e);
			throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D205, "splitProvider Exception occurs");
		}
		
		try {
			// DescHandler 연동
			String desc = RenvaNixConfig.getInstance().getExcelDownDescHandler();
			if(!desc.equals("")) {			
				Class<?> logHandle = ClassUtil.get(desc);
				descHandler = (IDescHandler)logHandle.newInstance();
				// The handler receives the grid description once, before any sheet content is
				// written.
				descHandler.handle(gridInfo.getDesc());
			}
		}catch(ClassNotFoundException ce) {
			LogUtil.exception("Does not exist descHandler. ClassNotFoundException", ce);
			throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D705, "DescHandler Exception occurs");
		}catch(Exception e) {
			LogUtil.exception("Exception Occurred.", e);
			throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D706, "DescHandler interface Exception occurs");
		}
	}
	
	@SuppressWarnings("unchecked")
	public void makeExcel() throws Exception{
		try {
			// Works on a copy, so splicing out applied entries leaves the grid info's own etc
			// vector unchanged.
			remainingEtcVector = new Vector(gridXmlInfo.getEtcVector());
			if(gridXmlInfo.getMergeCell().equals("true")) {
				initMergeCell(gridXmlInfo.getMergeCellHeaderInfo(), "head");
				initMergeCell(gridXmlInfo.getMergeCellInfo(), "body");
			}
			
			// Etc entries for the rows above the start row are applied before the header, footer
			// and body are drawn below them.
			for(int i = 0; i< stRowIndex; i++) {
				Vector<Hashtable<String,String>> etcVector = spliceRowEtcInfo(i);
				applyEtcInfo(etcVector);
			}
			if(gridXmlInfo.getUseHeader().equals("true"))
				makeHeader();

			if(gridXmlInfo.getUseFooter().equals("true") && gridXmlInfo.getFooterTop().equals("true"))
				makeFooter();
			
			// Builds one space per indent level, e.g. an indent of 3 gives "   ".
			for(int i=0;i<gridXmlInfo.getIndent();i++) {
				indentStr += " ";
			}
			setBodyCellStyle();
			if(gridXmlInfo.getRowNumVisible().equals("true")) {
				setRowNumBodyCellStyle();
				if(gridXmlInfo.getUseSubTotal().equals("true")) {
					setRowNumSubtotalCellStyle();
				}
			}
			if(splitPackage.equals("")) {
				makeBody();
			} else {
				try {
					int maxRowCount = RenvaNixConfig.getInstance().getExcelMaxRowCount();
					// Pulls chunks until the provider reports completion or the start row index
					// reaches the configured maximum row count. An empty chunk writes nothing.
					while(!splitProvider.sendCompleted() && maxRowCount > stRowIndex) {
						String[] data = splitProvider.getData(gridXmlInfo.getProviderDocument());
						gridXmlInfo.setData(data);
						if(data.length > 0)
							makeBody();			
						// A new list for each chunk, so rows already written are not carried into
						// the next chunk.
						rowDataList = null;
						rowDataList = new ArrayList<String[]>();
					}

				} catch (Exception e) {
					throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D401, "SplitProvider occur exception.");
				}
			}
			// The footer goes either above the body (footerTop "true") or below it, never both.
			if(gridXmlInfo.getUseFooter().equals("true") && !gridXmlInfo.getFooterTop().equals("true"))
				makeFooter();
			// Whatever etc entries were not spliced out by row are applied last.
			applyEtcInfo(remainingEtcVector);
			if(gridXmlInfo.getDisplayGridlines().equals("false"))
				workingSheet.setDisplayGridlines(false);
			//Chart start
			try {
				//Chart존재 여부 확인 
				if(!gridXmlInfo.getChartName().equals("")) {
					ChartGenerator cgt = new ChartGenerator();
					cgt.makeChart(workingSheet, gridXmlInfo);

				}
			} catch(Exception e) {
				throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D703, "Chart ocurr Exception.");
			}
			//Chart end

			// Freeze Pane start 
			try {
				String freezePane = gridXmlInfo.getFreezePane();
				// Two values give the split column and row. Four values also give the leftmost
				// visible column and top visible row. Any other count, such as an empty string,
				// adds no freeze pane.
				String[] freezeArr = freezePane.split(","); //freezePane=주어진 값에 의해 배열도 4개가 될 수도 있고 2개가 될 수도 있어 처리 따로함. 
				int x =0; 
				int y = 0;
				int xOffset = 0; 
				int yOffset = 0; 

				if(freezeArr.length ==2)
				{
					x = Integer.parseInt(freezeArr[0].trim());
					y = Integer.parseInt(freezeArr[1].trim());
					workingSheet.createFreezePane(x, y);
				}
				else if(freezeArr.length ==4)
				{	
					x = Integer.parseInt(freezeArr[0].trim());
					y = Integer.parseInt(freezeArr[1].trim());
					xOffset = Integer.parseInt(freezeArr[2].trim());
					yOffset = Integer.parseInt(freezeArr[3].trim());
					workingSheet.createFreezePane(x, y, xOffset, yOffset);
				}
			} catch(Exception e) {
				throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D704, "createFreezePane ocurr Exception.");
			}
			// Freeze Pane end 

		} catch (PostControllerException pe){
			throw pe;
		} catch (Exception e) {
			throw e;
		}

		//Log file
		try {
			int headerCnt = 0, bodyCnt = 0, footerCnt = 0;
			//header
			if(gridXmlInfo.getUseHeader().equals("true")) {
				GridPartInfo headerInfo = gridXmlInfo.getHeaderInfo();
				headerCnt = headerInfo.getMaxRow();
			}
			GridPartInfo bodyInfo = gridXmlInfo.getBodyInfo();
			// Each data row spans the body's maximum row count, e.g. 100 data rows with a 2-row
			// body count as 200 rows.
			bodyCnt = rowDataList.size() * bodyInfo.getMaxRow();
			if(gridXmlInfo.getUseFooter().equals("true")) {
				GridPartInfo footerInfo = gridXmlInfo.getFooterInfo();
				footerCnt = footerInfo.getMaxRow();
			}
			totalRowCount = headerCnt + bodyCnt + subTotalDrawCount + footerCnt;
			LogUtil.severe("[ExcelDocument] Header rows : [" + headerCnt +
					"], Body rows : [" + bodyCnt +
					"], SubTotal rows : [" + subTotalDrawCount +
					"], Footer rows : " + footerCnt);
			// Frees the collected rows once they are counted.
			rowDataList = null; //processing end
		} catch (Exception e) {
			throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D701, "print log Exception.");
		}
	}
	public void makeGroupbyExcel() throws Exception{
		try {
			remainingEtcVector = new Vector(gridXmlInfo.getEtcVector());

			if(gridXmlInfo.getUseHeader().equals("true")) {
				// Resets the row number index before the group-by header is drawn.
				rowNumIdx = 0;
				makeHeader();
			}

			makeGroupByBody();

			if(gridXmlInfo.getUseFooter().equals("true"))
				makeGroupByFooter();

			applyEtcInfo(remainingEtcVector);
			if(gridXmlInfo.getDisplayGridlines().equals("false"))
				workingSheet.setDisplayGridlines(false);

			int headerCnt = 0, bodyCnt = 0, footerCnt = 0;

			if(gridXmlInfo.getUseHeader().equals("true")) {
				GridPartInfo headerInfo = gridXmlInfo.getHeaderInfo();
				headerCnt = headerInfo.getMaxRow();
			}

			String[] statusValue = gridXmlInfo.getGroupByStatusValue();
			// Each group-by status value counts as one body row.
			bodyCnt = statusValue.length;
			if(gridXmlInfo.getUseFooter().equals("true")) {
				GridPartInfo footerInfo = gridXmlInfo.getFooterInfo();
				footerCnt = footerInfo.getMaxRow();
			}
			totalRowCount = headerCnt + bodyCnt + footerCnt;
		} catch (PostControllerException pe){
			throw pe;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 헤더 파싱
	 * @throws Exception
	 */
	public void makeHeader() throws Exception {
		try {
			GridPartInfo headerInfo = gridXmlInfo.getHeaderInfo();
			// Header styles are created before the header rows that use them are written.
			setHeaderCellStyle();
			if(gridXmlInfo.getRowNumVisible().equals("true")) {
				setRowNumHeaderCellStyle();
			}
			makeHeaderRow(headerInfo);
		} catch (PostControllerException pe){
			throw pe;
		} catch (Exception e) {
			throw e;
		}
	}
}
