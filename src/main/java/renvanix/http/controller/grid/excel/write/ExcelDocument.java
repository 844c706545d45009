/*
 * Builds one Excel workbook from grid descriptions held in GridXmlInfo objects, as .xls through
 * HSSF or as .xlsx through XSSF or the streaming SXSSF. Each grid can have a header, body records,
 * subtotal rows, a footer, group-by header and footer parts, free-positioned "etc" cells, merges,
 * a chart, freeze panes and print settings. A caller builds the document, runs initExcelInfo to
 * reset the per-grid state, then runs makeExcel or makeGroupbyExcel, and finally applyPrintSetup,
 * write and, for a streaming workbook, dispose. The drawing methods share the row cursor
 * stRowIndex: each part is drawn at the cursor and then moves it down by the rows it wrote, so
 * parts must be drawn in sheet order. Cell styles are built from base styles and cached in
 * userCellStyle and noneUserCellStyle under keys made of their settings, so cells that look alike
 * share one CellStyle. Rows at or past maxExcelRowSize go to overflow sheets named after the
 * grid's sheet with "_1", "_2" and so on.
 */
package renvanix.http.controller.grid.excel.write;
import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItem;
import org.apache.poi.Version;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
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
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import renvanix.RenvaNixConfig;
import renvanix.exception.PostControllerException;
import renvanix.http.controller.util.StyleUtil;
import renvanix.logging.util.LogUtil;
import renvanix.util.ClassUtil;
import renvanix.util.StringUtil;
import renvanix.util.XMLUtil;

// Writes grid data into an Excel workbook.
@SuppressWarnings("unchecked")
public class ExcelDocument {
	/**
	 * The concrete workbook type is chosen once in the constructor: HSSFWorkbook for .xls, and
	 * SXSSFWorkbook or XSSFWorkbook for .xlsx. Every later cast to XSSFCellStyle, XSSFFont,
	 * SXSSFWorkbook or HSSFWorkbook is chosen by xlsxFlag or isSXSSFWorkbook, so those flags have
	 * to stay in step with this field.
	 */
	private Workbook workbook = null;
	/**
	 * Taken from the workbook by the extension constructor and used for rich text values, data
	 * formats and picture anchors; the two constructors that read an existing file leave it unset.
	 */
	private CreationHelper createHelper;
	/**
	 * Created once per document from the configured class name. When it is set, every header label
	 * and body value passes through convertValue before it is written; a failing conversion is
	 * logged and the unconverted value is used.
	 */
	private ICellDataProvider cellDataProvider = null;
	/**
	 * Set by initExcelInfo when the grid names a split provider; makeExcel then pulls the body
	 * data from it batch by batch instead of using the grid's data in one piece.
	 */
	private IExternalSplitProvider splitProvider = null;
	/**
	 * Cleared for every grid by initExcelInfo and set again when the grid names a custom provider;
	 * makeBodyRow asks it for a data type and display format for the columns listed in the grid's
	 * custom provider index.
	 */
	private ICustomProvider customProvider = null;
	/**
	 * Created by initExcelInfo from the configured class name and handed the grid's description
	 * text right away.
	 */
	private IDescHandler descHandler = null;
	/**
	 * Reassigned by every getRow and getWorkingSheet call, so merges, column widths, drawings and
	 * auto filters go to whichever sheet, main or overflow, was fetched last.
	 */
	private Sheet workingSheet = null; // working sheet, 최초 sheet 부터 마지막 sheet 까지
	/**
	 * The "current" style used by setCellStyle and setCellColor; setFooterCellStyle,
	 * setSubtotalCellStyle, setRowNumFooterCellStyle and setEtcCellStyle each switch it to their
	 * own style, and etc cells are styled through it.
	 */
	private CellStyle cellStyle = null;
	/**
	 * Replaced per grid by initExcelInfo; getWorkingSheet(int) appends "_" and an overflow number
	 * to it.
	 */
	private String sheetName = "01";
	/**
	 * Absolute sheet row where the next part is drawn. makeHeaderRow, makeBodyRow,
	 * makeSubTotalRow, makeSubTotalRowByUserData, makeFooterRow and the group-by part methods each
	 * add the number of rows they wrote, so the next part starts directly below.
	 */
	private int stRowIndex = 0;
	/**
	 * Set only from outside through setStartPreRowIndex; setMergeCell adds it to the row of every
	 * mergeCell entry.
	 */
	private int stPreRowIndex = 0;
	/**
	 * First sheet column of the grid; every grid column is shifted right by it, and by rowNumIdx
	 * when the row number column is shown.
	 */
	private int stColIndex = 0;
	/**
	 * Base styles per part, set up by the matching set...CellStyle methods; per-cell styles are
	 * clones of these, so changing a base style after cells were cloned from it does not reach
	 * those cells.
	 */
	private CellStyle cellHeadStyle = null;
	/**
	 * With innerBorder "false", setBodyCellStyle gives these top, middle and bottom variants
	 * borders only on the outside of a multi-row record.
	 */
	private CellStyle cellBodyStyle;
	private CellStyle cellBodyStyleT;
	private CellStyle cellBodyStyleM;
	private CellStyle cellBodyStyleB;
	private CellStyle cellSubtotalStyle;
	private CellStyle cellFooterStyle;
	private CellStyle cellEtcStyle;
	/**
	 * Queue of border sides that applyStyle clears on the neighbouring cell; it holds only the
	 * value "left".
	 */
	private Vector borderVt = new Vector<>();
	/**
	 * Row number column styles; initExcelInfo creates them only when the row number column is
	 * visible, and only then do the drawing methods use them, because rowNumIdx is then 1.
	 */
	private CellStyle rowNumCellHeadStyle;
	private CellStyle rowNumCellBodyStyle;
	private CellStyle rowNumCellSubtotalStyle;
	private CellStyle rowNumCellFooterStyle;
	/**
	 * Columns whose width has already been set on the current sheet, keyed "COL" plus the sheet
	 * column index. getCell(row, index, width) sets a width only the first time, so the first part
	 * drawn decides each column's width. getSheet clears it when it creates a sheet, and
	 * initExcelInfo clears it per grid.
	 */
	private Hashtable<String, String> usedCol = null;
	private GridXmlInfo gridXmlInfo;
	/**
	 * Rows per sheet before getRow and mergeRegion move to an overflow sheet.
	 */
	private int maxExcelRowSize = 1000000;
	private int lastSheetIndex = 0;
	/**
	 * Cache of styles built from style strings when the grid uses user styles, keyed by the
	 * normalized style text plus format and type; it also holds the copies without a right border
	 * that setCellBodyStyle makes for left neighbours, under "noRightBorder:" keys.
	 */
	private Hashtable<String, CellStyle> userCellStyle = null;
	/**
	 * Cache of styles used when the grid does not use user styles, keyed "ID" plus the part's
	 * colour, font, alignment and format settings.
	 */
	private Hashtable<String, CellStyle> noneUserCellStyle = null;
	/**
	 * Number of subtotal rows drawn after the latest body record. makeBodyRow's column merge joins
	 * a cell to the one above only while this is 0, so a subtotal row between two records with
	 * equal values ends the vertical merge.
	 */
	private int subTotalCnt = 0;
	/**
	 * Subtotal rows drawn during the current makeBody call; it only goes into the row count that
	 * makeExcel logs.
	 */
	private int subTotalDrawCount = 0;
	/**
	 * One drilldown indent step, made in makeExcel of getIndent() spaces; a drilldown cell at
	 * depth d gets d - 1 of these before its text.
	 */
	private String indentStr = "";
	/**
	 * Running number written in the row number column; initExcelInfo resets it only when row
	 * numbers are shown, and makeBodyRow raises it once per record.
	 */
	private int rowNum = 0;
	/**
	 * 1 when the row number column is shown and 0 otherwise; it is added to every grid column
	 * index so the grid starts to the right of the row number column.
	 */
	private int rowNumIdx = 0;
	/**
	 * Class name of the configured value converter; empty means none, and the header and body
	 * loops test this before using cellDataProvider.
	 */
	private String cellValueConvertor = "";
	private String splitProviderName = "";
	/**
	 * 1 when the extension is "xlsx" or "cell"; every style, colour and font branch between XSSF
	 * and HSSF objects is chosen by this value.
	 */
	private int xlsxFlag = 0;
	/**
	 * True only when the streaming workbook was created; write and dispose check it before casting
	 * to SXSSFWorkbook or calling dispose.
	 */
	private boolean isSXSSFWorkbook = false;
	/**
	 * Row height from the grid, -1 when not set. A set height h is written as h * 15 in POI's
	 * twentieths of a point, so 20 becomes 300, or 15 points.
	 */
	private int rowHeight = -1;
	/**
	 * Header row height, -1 when not set; makeHeaderRow uses it when a header row has no height of
	 * its own and before rowHeight.
	 */
	private int headerRowHeight = -1;
	/**
	 * Offset added to the rowIndex of every etc entry in spliceRowEtcInfo and applyEtcInfo. It is
	 * set from outside and is overwritten at the end of makeExcel and makeGroupbyExcel with the
	 * rows that grid drew.
	 */
	private int totalRowCount = 0;
	/**
	 * Set from the grid's trim flag; body values are trimmed after conversion and before drilldown
	 * indentation.
	 */
	private boolean isTrim = false;
	/**
	 * POI version reduced to digits and dots in the constructor; getXSSFFontColor compares it with
	 * "3.10".
	 */
	private String poiVersion = "3.10";
	/**
	 * Created on the first date format setCellType builds and reused for the later ones.
	 */
	DataFormat dtFormat = null;
	/**
	 * Sized per makeBody call to the body part's rows and columns; for each part cell it keeps the
	 * sheet row where that cell was last drawn, which makeBodyRow uses as the end row of the
	 * previous column-merge run.
	 */
	int[][] preStRowIndex = (int[][]) null;
	/**
	 * Part columns covered by the colspan of an earlier column-merged body cell, keyed "COL" plus
	 * the part column; those cells add no column-merge entries of their own.
	 */
	Hashtable<String, String> skipColHash = null;
	/**
	 * Column-merge runs per sheet column, keyed "COL" plus the sheet column index. Each vector
	 * holds "x,y" strings in pairs, a start and then an end, which makeBody turns into merged
	 * regions after all records are drawn.
	 */
	Hashtable<String, Vector<String>> colMergeHash = null;
	/**
	 * Cleared for every record; marks data columns already written by a spanning cell, so a data
	 * value under a span is written only into the first cell that maps to it.
	 */
	Hashtable<String, String> dupHash = null;
	/**
	 * Etc entries not yet drawn. spliceRowEtcInfo takes out those whose row has been reached, and
	 * makeExcel draws whatever is left after the grid.
	 */
	private Vector<Hashtable<String, String>> remainingEtcVector;
	/**
	 * Merge entries parsed from the grid's mergeCell info; spliceRowMergeCellInfo takes them out
	 * as their rows are passed.
	 */
	private Vector<Hashtable<String, String>> remainingMergeCellHeadVector;
	private Vector<Hashtable<String, String>> remainingMergeCellBodyVector;
	/**
	 * Picture index per image file path, so each file is added to the workbook once and later
	 * cells only place another picture of it.
	 */
	private Hashtable<String, Integer> imgHash = new Hashtable<>();
	/**
	 * Running footer aggregates per referenced body column id, each a table with the keys
	 * sum("id"), max("id") and min("id"); footerCalc fills it and footerCalcData reads it.
	 */
	private Hashtable<String, Hashtable<String, BigDecimal>> footerResult = new Hashtable<>();
    /** SXSSFWorkbook class load 여부 */
    private static Class<?> sxssfWorkbookClass = null;
    static {
        // If SXSSFWorkbook cannot be loaded, any Throwable is swallowed and sxssfWorkbookClass stays null.
        try {
            // When the class is found, the xlsx constructor builds a streaming workbook through
            // its int constructor; when it is not, XSSFWorkbook is used.
            sxssfWorkbookClass = ClassUtil.get("org.apache.poi.xssf.streaming.SXSSFWorkbook");
        }catch (Throwable t) {
        }
    }
	/**
	 * Records of the current body, one String[] of oneRowLength values each. initExcelInfo creates
	 * it, takeRowData and makeGroupByBody fill it, subtotal and footer calculations read it, and
	 * makeExcel sets it to null when it ends.
	 */
	ArrayList<String[]> rowDataList = null;
    /** Regexp 표현식  */
    static Pattern expressionPattern = Pattern.compile("'\\#*\\w*'");
	/**
	 * Cache for getExcelFormula: Excel column letters keyed by part type and column id, plus the
	 * part row for references to the same row.
	 */
	Hashtable<String, String> expressionHash = new Hashtable<>();

	/**
	 * extension selects the format: "xlsx" or "cell" gives an .xlsx workbook and any other value
	 * an .xls one. rowAccess is the number of rows a streaming workbook keeps in memory; null,
	 * empty or non-numeric values fall back to the configured window size.
	 */
	public ExcelDocument(String extension, String rowAccess) {
		if("xlsx".equals(extension) || "cell".equals(extension)) {
			xlsxFlag = 1;
			int rowAccessCnt = 0;
			try {
				// A null rowAccess throws inside this try and ends the same way as a non-number: a
				// count of 0, which keeps the configured window.
				if(!rowAccess.equals("")) {
					rowAccessCnt = Integer.parseInt(rowAccess);
				}
			}catch(Exception e) {
				rowAccessCnt = 0;
			}
			try{
			// When sxssfWorkbookClass is set, the workbook is built through its (int) constructor with the row
			// access window, so only that many rows stay in memory. Otherwise a plain XSSFWorkbook
			// holds every row.
			if(sxssfWorkbookClass == null) {
				workbook = new XSSFWorkbook();
			} else {
				// The grid's own count, when given, replaces the configured window; with a window
				// of 100 only the latest 100 rows stay in memory while the rest are flushed.
				int rowAccessWindowSize = RenvaNixConfig.getInstance().getRowAccessWindowSize();
				if(rowAccessCnt != 0) {
					rowAccessWindowSize = rowAccessCnt;
				}
				// Built reflectively through the class found in the static block, with the window
				// size as its single int argument.
				Constructor<?> con = sxssfWorkbookClass.getConstructor(int.class);
				workbook = (Workbook) con.newInstance(rowAccessWindowSize);
				LogUtil.fine("create SXSSWorkbook for supporting large XSLX file.");
				isSXSSFWorkbook = true;
			}
		} catch(Exception e) {
			// Any failure to build the streaming workbook falls back to a plain XSSFWorkbook, with
			// isSXSSFWorkbook left false, so write and dispose take the non-streaming path.
			workbook = new XSSFWorkbook();
			e.printStackTrace();
		}
		} else {
			workbook = new HSSFWorkbook();
		}
		// From here on, only the extension constructor sets createHelper, cellDataProvider and
		// poiVersion.
		createHelper = workbook.getCreationHelper();

		try {
			// 사용자가 직접 웹스퀘어 다운로드 후 셀값을 가공할수 있는 핸들러와 연동 되는 부분
			cellValueConvertor = RenvaNixConfig.getInstance().getExcelDownCellValueConvertor();
			// An empty class name means no conversion. A class that cannot be loaded or created is
			// logged and leaves cellDataProvider null, so values are written unconverted.
			if(!cellValueConvertor.equals("")) {
				Class<?> dataProviderClass = ClassUtil.get(cellValueConvertor);
				cellDataProvider = (ICellDataProvider)dataProviderClass.newInstance();
			}
		} catch (ClassNotFoundException ce) {
			LogUtil.exception("Does not exist cellDataProvider.. ClassNotFoundException", ce);			
		} catch (Exception e) {
			LogUtil.exception("Does not exist cellDataProvider..", e);	
		}

		try {
			// Everything but digits and dots is removed from the version text; for example
			// "3.10-FINAL" becomes "3.10", which getXSSFFontColor then matches.
			poiVersion = Version.getVersion();
			poiVersion = poiVersion.replaceAll("[^0-9.]", "");
		}catch(Exception poe) {poe.printStackTrace();}

	}
	
	/**
	 * Reads an existing .xls file into an HSSFWorkbook; only the workbook field is set, and the
	 * stream is passed straight to the workbook.
	 */
	public ExcelDocument(File file) throws FileNotFoundException,IOException{
		workbook = (Workbook)new HSSFWorkbook(new FileInputStream(file));
	}

	/**
	 * Reads an uploaded .xls file into an HSSFWorkbook; only the workbook field is set.
	 */
	public ExcelDocument(FileItem file) throws IOException{
		workbook = new HSSFWorkbook(file.getInputStream());
	}
	/**
	 * SXSSF 사용 시 메모리 해제를 위해 Dispose 호출하여야 한다.
	 */
	public void dispose() {
		// The call is reflective, so it is made only for a streaming workbook; failures are
		// printed and not rethrown.
		try {
			if(isSXSSFWorkbook) {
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
		// A missing sheet is created, and usedCol is then replaced so column widths are set afresh
		// on the new sheet.
		Sheet sheet = workbook.getSheet(sheetName);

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
		// Every per-grid table, value and base style is reset here, so this must run before
		// makeExcel or makeGroupbyExcel for each grid.
		rowDataList = new ArrayList<String[]>();
		// New base styles are created for every grid, so styles built for an earlier grid on the
		// same workbook keep their look.
		cellHeadStyle = workbook.createCellStyle();
		cellBodyStyle = workbook.createCellStyle();
		cellBodyStyleT = workbook.createCellStyle();
		cellBodyStyleM = workbook.createCellStyle();
		cellBodyStyleB = workbook.createCellStyle();
		cellSubtotalStyle = workbook.createCellStyle();
		cellFooterStyle = workbook.createCellStyle();
		cellEtcStyle = workbook.createCellStyle();
		// Every per-grid cache and table is replaced here; styles cached for an earlier grid are
		// not reused.
		usedCol = new Hashtable<String, String>();
		userCellStyle = new Hashtable<String, CellStyle>();
		noneUserCellStyle = new Hashtable<String, CellStyle>();
		skipColHash = new Hashtable<String, String>();
		colMergeHash = new Hashtable<String, Vector<String>>();
		dupHash = new Hashtable<String, String>();
		footerResult = new Hashtable<String, Hashtable<String, BigDecimal>>();
		expressionHash = new Hashtable<String, String>();
		customProvider = null;
		indentStr = "";
		isTrim = false;
		rowNumIdx = 0;
		gridXmlInfo = gridInfo;
		sheetName = gridInfo.getSheetName();
		// The header, body and footer parts start at the grid's start row and move down from
		// there.
		stRowIndex = gridInfo.getStartRowIndex();
		stColIndex = gridInfo.getStartColIndex();
		rowHeight = gridInfo.getRowHeight();
		headerRowHeight = gridInfo.getHeaderRowHeight();
		
		// rowNumIdx becomes 1 here, shifting every grid column one place to the right for the row
		// number column; rowNum starts again at 0.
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
			splitProviderName = gridXmlInfo.getSplitProvider();
			// A split provider class that cannot be loaded is reported as D204, any other failure
			// while creating either provider as D205.
			if(splitProviderName != null&& !splitProviderName.equals("")) {
				Class<?> splitProviderClass = ClassUtil.get(splitProviderName);
				splitProvider = (IExternalSplitProvider)splitProviderClass.newInstance();
			}
			
			String customProviderNM = gridXmlInfo.getCustomProvider();
			if(!customProviderNM.equals("")) {
				Class<?> customProviderClass = ClassUtil.get(customProviderNM);
				customProvider = (ICustomProvider)customProviderClass.newInstance();
			}
			
		} catch (ClassNotFoundException ce) {
			LogUtil.exception("Does not exist splitProvider.. ClassNotFoundException", ce);			
			throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D204, "ClassNotFoundException splitProvider");
		} catch (Exception e) {
			LogUtil.exception("Does not exist splitProvider..", e);
			throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D205, "splitProvider Exception occurs");
		}
		
		// An empty configured name means no handler. A load failure is reported as D705, and a
		// failure while creating the handler or in its handle call as D706.
		try {
			// DescHandler 연동
			String descHandlerName = RenvaNixConfig.getInstance().getExcelDownDescHandler();
			if(!descHandlerName.equals("")) {			
				Class<?> descHandlerClass = ClassUtil.get(descHandlerName);
				descHandler = (IDescHandler)descHandlerClass.newInstance();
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
			// A copy, so spliceRowEtcInfo can remove entries without changing the grid info's own
			// list.
			remainingEtcVector = new Vector(gridXmlInfo.getEtcVector());
			// mergeCell info arrives as JSON strings, parsed once here into the head and body
			// merge vectors.
			if(gridXmlInfo.getMergeCell().equals("true")) {
				initMergeCell(gridXmlInfo.getMergeCellHeaderInfo(), "head");
				initMergeCell(gridXmlInfo.getMergeCellInfo(), "body");
			}
			
			// Etc entries above the grid's first row are drawn before the header, row by row from
			// the top.
			for(int i = 0; i< stRowIndex; i++) {
				Vector<Hashtable<String,String>> etcVector = spliceRowEtcInfo(i);
				applyEtcInfo(etcVector);
			}
			if(gridXmlInfo.getUseHeader().equals("true"))
				makeHeader();

			if(gridXmlInfo.getUseFooter().equals("true") && gridXmlInfo.getFooterTop().equals("true")) {
				// The footer above the body needs the records summed first: they are taken into
				// rowDataList here and summed on copies, and makeBody draws them without summing.
				takeRowData();
				// The footer above the body reads the aggregates, so the sum, max and min of every
				// record are collected before makeFooter draws.
				if(gridXmlInfo.getCalcFooter().equals("true")) {
					for(String[] rowData : rowDataList)
						footerCalc(rowData.clone());
				}
				makeFooter();
			}
			
			// makeExcel adds to indentStr without clearing it; initExcelInfo resets it to empty
			// for each grid.
			for(int i=0;i<gridXmlInfo.getIndent();i++) {
				indentStr += " ";
			}
			// Body styles must exist before makeBody clones them; row number body and subtotal
			// styles are set up only when the row number column is shown.
			setBodyCellStyle();
			if(gridXmlInfo.getRowNumVisible().equals("true")) {
				setRowNumBodyCellStyle();
				if(gridXmlInfo.getUseSubTotal().equals("true")) {
					setRowNumSubtotalCellStyle();
				}
			}
			// Without a split provider the whole body is drawn in one makeBody call.
			if(splitProviderName.equals("")) {
				makeBody();
			} else {
				try {
					int maxRowCount = RenvaNixConfig.getInstance().getExcelMaxRowCount();
					// Batches are drawn until the provider reports completion or the row cursor
					// reaches the configured maximum row count. Each batch becomes the grid's
					// data, makeBody takes it into rowDataList and draws it, and the list is then
					// replaced by an empty one so the next batch is not drawn twice; stRowIndex
					// and rowNum carry on across batches.
					while(!splitProvider.sendCompleted() && maxRowCount > stRowIndex) {
						String[] data = splitProvider.getData(gridXmlInfo.getProviderDocument());
						gridXmlInfo.setData(data);
						if(data.length > 0)
							makeBody();			
						rowDataList = null;
						rowDataList = new ArrayList<String[]>();
					}

				} catch (Exception e) {
					// Any failure in the batch loop, including a PostControllerException from
					// makeBody, is reported as D401.
					throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D401, "SplitProvider occur exception.");
				}
			}
			// With the footer at the bottom, the aggregates were collected record by record inside
			// makeBody.
			if(gridXmlInfo.getUseFooter().equals("true") && !gridXmlInfo.getFooterTop().equals("true"))
				makeFooter();
			// Etc entries whose rows were never reached by a part are drawn here, each at its own
			// row.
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
				// "1,2" freezes one column and two rows; "1,2,3,4" also sets the first visible
				// column and row of the lower right pane. An empty value splits to one entry and
				// any other count of entries freezes nothing, while a non-number is reported as
				// D704.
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
			// Row counts for the log: header rows, records times body rows per record, subtotal
			// rows drawn and footer rows.
			int headerCnt = 0, bodyCnt = 0, footerCnt = 0;
			//header
			if(gridXmlInfo.getUseHeader().equals("true")) {
				GridPartInfo headerInfo = gridXmlInfo.getHeaderInfo();
				headerCnt = headerInfo.getMaxRow();
			}
			GridPartInfo bodyInfo = gridXmlInfo.getBodyInfo();
			// rowDataList holds the records taken by the last makeBody call, so with a split
			// provider this counts the last batch.
			bodyCnt = rowDataList.size() * bodyInfo.getMaxRow();
			if(gridXmlInfo.getUseFooter().equals("true")) {
				GridPartInfo footerInfo = gridXmlInfo.getFooterInfo();
				footerCnt = footerInfo.getMaxRow();
			}
			// Stored for getTotalRowCount; until it is changed, later etc entries are shifted down
			// by this many rows.
			totalRowCount = headerCnt + bodyCnt + subTotalDrawCount + footerCnt;
			LogUtil.severe("[ExcelDocument] Header rows : [" + headerCnt +
					"], Body rows : [" + bodyCnt +
					"], SubTotal rows : [" + subTotalDrawCount +
					"], Footer rows : " + footerCnt);
			// Dropping the records means initExcelInfo has to run before another makeExcel on this
			// document.
			rowDataList = null; //processing end
		} catch (Exception e) {
			throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D701, "print log Exception.");
		}
	}
	public void makeGroupbyExcel() throws Exception{
		try {
			// Same copy of the etc entries as in makeExcel, so splicing leaves the grid's list
			// intact.
			remainingEtcVector = new Vector(gridXmlInfo.getEtcVector());

			if(gridXmlInfo.getUseHeader().equals("true")) {
				// Group-by grids never show the row number column, so the header is drawn without
				// it.
				rowNumIdx = 0;
				makeHeader();
			}

			makeGroupByBody();

			// makeGroupByFooter returns at once when the footer part does not exist.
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
			// Each group-by status value counts the rows of the part it draws, as makeGroupByBody
			// does: H the group header, B the body, F the group footer.
			for(int i=0 ; i<statusValue.length ; i++) {
				// The first character of each status value is the group depth, and the rest
				// selects the part.
				if(statusValue[i].substring(1).equals("H"))
					bodyCnt += gridXmlInfo.getGroupByHeaderPartInfo().getMaxRow();
				else if(statusValue[i].substring(1).equals("B"))
					bodyCnt += gridXmlInfo.getBodyInfo().getMaxRow();
				else if(statusValue[i].substring(1).equals("F"))
					bodyCnt += gridXmlInfo.getGroupByFooterPartInfo().getMaxRow();
			}
			if(gridXmlInfo.getUseFooter().equals("true")) {
				GridPartInfo footerInfo = gridXmlInfo.getFooterInfo();
				footerCnt = footerInfo.getMaxRow();
			}
			// No subtotal rows are drawn for group-by grids, so the total is header, group parts
			// and footer.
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
			// The header base style and, with row numbers, the row number header style are set up
			// before any header cell clones them.
			GridPartInfo headerInfo = gridXmlInfo.getHeaderInfo();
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

    /**
     * Header row를 생성한다.
     * @param partInfo the part info
     * @throws Exception the exception
     */
    private void makeHeaderRow(GridPartInfo partInfo) throws Exception {
        try {
            // Header part rows listed here are left out of the sheet; skipCnt counts them and the
            // rows below move up to close the gap.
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
                // makeCnt counts only the rows written, so removed rows leave no empty sheet row.
                Row row = getRow((makeCnt + stRowIndex));
                // The per-row height is read for the written row and converted through text into a
                // short. It wins over the header height, which wins over the general row height;
                // -1 means not set, and a set value is multiplied by 15.
                short headerRowHeightByRowIndex = Short.valueOf(Long.toString(gridXmlInfo.getHeaderRowHeightByRowIndex(makeCnt)));
                if (headerRowHeightByRowIndex != -1) {
                    row.setHeight((short) (headerRowHeightByRowIndex * 15));
                } else if (headerRowHeight != -1) {
                    row.setHeight((short) (headerRowHeight * 15));
                } else if (rowHeight != -1) {
                    row.setHeight((short) (rowHeight * 15));
                }

                if (rowNumIdx > 0) {
                    // HTML line breaks in any case and with or without a closing slash become
                    // newlines; the text is written in every header row and merged down
                    // afterwards.
                    String headerStr = XMLUtil.XMLDecoder(gridXmlInfo.getRowNumHeaderValue());
                    headerStr = headerStr.replaceAll("<(br|BR)(\\s)*(/)?>", "\n");
                    Cell cell = null;
                    cell = getCell(row, (0 + stColIndex), gridXmlInfo.getRowNumWidth());
                    cell.setCellValue(headerStr);
                    rowNumCellHeadStyle.setAlignment(CellStyle.ALIGN_CENTER);
                    rowNumCellHeadStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
                    cell.setCellStyle(rowNumCellHeadStyle);
                }

                for (int j = 0; j < partInfo.getMaxColumn(); j++) {
                    CellInfo cellInfo = partInfo.getCellInfo(i, j);
                    Cell cell = null;
                    // A spanning cell's width is not set here, because the span's width belongs to
                    // the merged range, not to its first column.
                    if (cellInfo.getColSpan() > 1) {
                        cell = getCell(row, (j + stColIndex + rowNumIdx));
                    } else {
                        if (xlsxFlag == 1) {
                            cell = getCell(row, (j + stColIndex + rowNumIdx), cellInfo.getWidth());
                        }else {
                            // For .xls, 12.5% rounded up is added to the width; a width of 1000
                            // becomes 1000 + 125 = 1125.
                            int cellWidth = cellInfo.getWidth()+(int)Math.ceil(cellInfo.getWidth()*0.125);
                            cell = getCell(row, (j + stColIndex + rowNumIdx), cellWidth);
                        }
                    }

                    String cellValue = "";
                    // An Excel label, when given, replaces the grid's header text.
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
                        LogUtil.exception("cellValueConvert fail..",e);
                    }

                    // With header data formats on, header cells are written by the column's data
                    // type the same way body cells are; otherwise every header cell holds its
                    // text.
                    if (gridXmlInfo.getUseHeaderDataFormat().equals("true")) {
                        // numberFormatter 이용시작.
                        short shortDataFormat = -1;
                        if ("number".equals(cellInfo.getDataType()) || "float".equals(cellInfo.getDataType())) {
                            String displayFormat = cellInfo.getDisplayFormat();
                            String excelFormat = cellInfo.getExcelFormat();
                            // The Excel format, when given, replaces the display format for number
                            // parsing.
                            if (!excelFormat.equals("")) {
                                displayFormat = excelFormat;
                            }
                            if (!"".equals(displayFormat)) {
                                shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);
                            }

                            try {
                                if (cellValue.length() > 0) {
                                    // numberToText keeps numbers as rich text, so Excel does not
                                    // calculate with them.
                                    if (gridXmlInfo.getNumberToText().equals("true")) {
                                        cell.setCellValue(createHelper.createRichTextString(cellValue));

                                    } else {
                                        // A decimal type with a scale above 1 rounds the value;
                                        // otherwise the value is parsed as it stands.
                                        if (cellInfo.getDecimalType().length() > 0 && cellInfo.getScale() > 1) {
                                            cell.setCellValue(getScaleNumberValue(cellInfo, cellValue, displayFormat));
                                        } else {
                                            cell.setCellValue(getCellNumberValue(cellValue, displayFormat));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A value that cannot be parsed as a number is written as text; a
                                // second failure is ignored and leaves the cell as it was.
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
                                    // With automatic decimals the format is derived from the text,
                                    // but here it is only computed and the value is written as a
                                    // plain number.
                                    if (gridXmlInfo.getDecimal().equals("auto")) {
                                        displayFormat = createDisplayFormat(cellValue);
                                    }
                                }
                                // Everything except digits, dots and minus signs is removed;
                                // "$-1,234.5" becomes "-1234.5".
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
                            // <br> tags become newlines only when the text contains a <br; an
                            // empty text leaves the cell blank.
                            if (cellValue.indexOf("<") > -1 && cellValue.matches("(?i).*<br.*")) {
                                cellValue = cellValue.replaceAll("<(br|BR)(\\s)*(/)?>", "\n");
                            }

                            if (!cellValue.equals("")) {
                                cell.setCellValue(createHelper.createRichTextString(cellValue));
                            }

                        } else if ("date".equals(cellInfo.getDataType())) {
                            // Dates go through setDateCellValue, which writes either a Date or
                            // formatted text depending on configuration.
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
                // Etc entries for this sheet row are drawn after its cells, so an entry at the
                // same cell replaces the header content.
                Vector<Hashtable<String, String>> etcVector = spliceRowEtcInfo(makeCnt + stRowIndex);
                applyEtcInfo(etcVector);

                makeCnt++;
            }

            // The row number header is merged down across the header rows written.
            if (rowNumIdx > 0 && makeCnt > 1) {
                mergeRegion(stRowIndex, stColIndex, makeCnt, 1, CellStyle.ALIGN_CENTER);
            }

            // With removed rows the merge infos are corrected in place before they are drawn;
            // otherwise they are drawn as defined.
            Vector<MergeCellInfo> mergeInfoVt = partInfo.getMergeInfo();
            if (removeHeaderRows.length > 0) {
                int loopcnt = removeHeaderRows.length;
                int removeIndex = 0;
                for (int i = 0; i < loopcnt; i++) {
                    removeIndex = removeHeaderRows[i];
                    // -- 이후 삭제 대상 행 index를 한 칸씩 당긴다.
                    for (int j = i; j < loopcnt; j++) {
                        // This entry and all later ones move up by one, because the row just
                        // removed shifts the rows below it; for removed rows {1,3}, after row 1
                        // the list becomes {0,2}, and the second removal then hits the old row 3
                        // at its new place. The order assumes the list is sorted ascending.
                        removeHeaderRows[j] = (removeHeaderRows[j] - 1);
                    }

                    for (int j = 0; j < mergeInfoVt.size(); j++) {
                        MergeCellInfo mergeInfo = mergeInfoVt.elementAt(j);

                        // A merge starting on the removed row keeps its start, which now points at
                        // the next row, and loses one row of span; a single-row merge there is
                        // dropped by setting y to -1.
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
                            // A merge entirely below the removed row moves up by one.
                            mergeInfo.setY(mergeInfo.getY() - 1);

                        } else {
                            // A merge that starts above and spans across the removed row loses one
                            // row of span.
                            if (removeIndex > mergeInfo.getY() && removeIndex <= mergeInfo.getY() + mergeInfo.getRowSpan() - 1) {
                                mergeInfo.setRowSpan(mergeInfo.getRowSpan() - 1);
                            }
                        }
                    }
                }
                for (int j = 0; j < mergeInfoVt.size(); j++) {
                    MergeCellInfo mergeInfo = mergeInfoVt.elementAt(j);

                    // Merges dropped above have y -1 and are skipped.
                    if (mergeInfo.getY() >= 0) {
                        mergeRegion(stRowIndex + mergeInfo.getY(), (stColIndex + rowNumIdx + mergeInfo.getX()), mergeInfo.getRowSpan(),
                                mergeInfo.getColSpan(), CellStyle.ALIGN_CENTER);
                    }
                }

            } else {
                for (int i = 0; i < mergeInfoVt.size(); i++) {
                    MergeCellInfo mergeInfo = mergeInfoVt.elementAt(i);
                    mergeRegion(stRowIndex + mergeInfo.getY(), stColIndex + (rowNumIdx) + mergeInfo.getX(), mergeInfo.getRowSpan(), mergeInfo
                            .getColSpan(), CellStyle.ALIGN_CENTER);
                }
            }
            // The cursor moves by the rows written, header rows minus removed ones.
            stRowIndex += partInfo.getMaxRow() - skipCnt;

            if (gridXmlInfo.getMergeCell().equals("true")) {
                // mergeCell header entries whose rows end at or above the new cursor are applied
                // now.
                Vector<Hashtable<String, Integer>> mergeVector = this.spliceRowMergeCellInfo(stRowIndex, "head");
                setMergeCell(mergeVector, "header");
            }

            if (gridXmlInfo.getHeaderAutoFilter().equals("true")){
                int startY = 0;
                int endY = 0;
                int startX = 0;
                int endX = 0;


                // A filter row index puts the filter on that one header row, counted from the
                // grid's start and corrected by the removed rows.
                if (gridXmlInfo.getFilterRowIndex() != -1){
                    startY = gridXmlInfo.getStartRowIndex() + gridXmlInfo.getFilterRowIndex() - skipCnt;
                    endY = startY;
                }else{
                    startY = gridXmlInfo.getStartRowIndex();
                    // Without one, the range runs from the grid's start row to start plus header
                    // rows, inclusive; with 2 header rows from row 0, rows 0 to 2.
                    endY = startY + partInfo.getMaxRow();
                }

                startX = stColIndex + rowNumIdx;
                endX = stColIndex + rowNumIdx + partInfo.getMaxColumn() - 1 ;

                workingSheet.setAutoFilter(new CellRangeAddress(startY, endY, startX, endX));
            }
            
        } catch (Exception e) {
            // Every failure in the header, including a PostControllerException, is reported as
            // D303.
            throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D303, "Head occur exception.");
        }
    }
    
    
    /**
     * Moves the grid's flat data into rowDataList, one array per record, unless an earlier call
     * (a footer on top) has already taken it.
     */
    private void takeRowData() {
        // After a footer on top has taken the records, the data is null and this returns without
        // adding anything.
        String[] data = gridXmlInfo.getData(); // data 정보 저장
        if (data == null) {
            return;
        }
        int oneRowLength = gridXmlInfo.getOneRowLength();

        // Integer division drops a trailing partial record; 10 values with 4 per record give 2
        // records and the last 2 values are ignored. A record length of 0 throws.
        for (int i = 0; i < data.length / oneRowLength; i++) {
            String[] rowData = new String[oneRowLength];
            System.arraycopy(data, i * oneRowLength, rowData, 0, oneRowLength);
            rowDataList.add(rowData);
        }

        // From here on, the copied rows in rowDataList are the only row data.
        gridXmlInfo.setData(null);
    }

    /**
     * Body를 생성한다.
     * @throws Exception the exception
     */
    public void makeBody() throws Exception {

        try {
            GridPartInfo bodyInfo = gridXmlInfo.getBodyInfo(); // 정보 객채 생성
            int oneRowLength = gridXmlInfo.getOneRowLength();
            // Records are taken here unless a footer on top took them already; in that case
            // rowDataList is already filled.
            takeRowData();

            String depthColumn = "";
            // depthIdx selects the record value holding each record's drilldown depth; a negative
            // value turns indentation off.
            int depthIdx = bodyInfo.getDrillDwonDepthIndex();

            // drawTotalCount is the read position in user subtotal data, so each makeBody call
            // reads that data from the start.
            drawTotalCount = 0;
            subTotalDrawCount = 0;
            //preStRowIndex[i][j] = i :row index,  j : column index
            preStRowIndex = new int[bodyInfo.getMaxRow()][bodyInfo.getMaxColumn()];
            for (int i = 0; i < rowDataList.size(); i++) {
                makeBodyRow(bodyInfo, i, oneRowLength, 1, depthIdx);
                // With column merge on, the count from the previous record is cleared before the
                // subtotal check below sets it again; otherwise a count left from a previous
                // record would stop the next merge.
                if (gridXmlInfo.getColMerge().equals("true")) {
                   subTotalCnt = 0;
                }
                if (gridXmlInfo.getUseSubTotal().equals("true")) {
                    try {
                        // useSubTotalData "true" takes subtotal rows from values sent with the
                        // grid; otherwise they are calculated from the records.
                        if(gridXmlInfo.getUseSubTotalData().equals("true")){
                            // On the last record the next record is null, which closes every
                            // subtotal level.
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
                        // Any failure while drawing subtotals is reported as D501.
                        throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D501,
                                "Subtotal ocurr Exception.");
                    }
                }

                if (gridXmlInfo.getUseFooter().equals("true")) {
                    // 계산식이 들어있으면 계산한다.
                    if (gridXmlInfo.getCalcFooter().equals("true") && !gridXmlInfo.getFooterTop().equals("true")) {
                        // With the footer at the bottom, each record is added to the footer
                        // aggregates after it is drawn, so the in-place cleanup footerCalc does on
                        // it has no effect on the sheet.
                        footerCalc(rowDataList.get(i));
                    }
                }
            }

            //사이즈 자동 조절 처리. 
            if (gridXmlInfo.getAutoSizeColumn().equals("true")) {
                // The row number column, when shown, is one more column to size.
                int maxCol =gridXmlInfo.getBodyInfo().getMaxColumn();
                if(gridXmlInfo.getRowNumVisible().equals("true")){
                    maxCol++;
                }
                for (int i=stColIndex;i<stColIndex+maxCol;i++){
                    // Columns are counted from the grid's first column, with one extra column when
                    // the row number column is visible.
                    workingSheet.autoSizeColumn(i,true);
                    int width = workingSheet.getColumnWidth(i);
                    // After auto-sizing, 512 is added to each width unless the result would reach
                    // 65280; a width of 3000 becomes 3512.
                    if((width+512)<65280){
                        workingSheet.setColumnWidth(i, width+512);                        
                    }                           
                }
            }
            // 컬럼 merge 처리
            if (gridXmlInfo.getNoMerge().equals("false")) {
                // Even entries of each vector are run starts and odd ones run ends; a run whose
                // start and end are the same cell is not merged. The pair "2,5" and "2,8" merges
                // column 2 from row 5 to row 8.
                Enumeration<String> enumerationKey = colMergeHash.keys();
                while (enumerationKey.hasMoreElements()) {
                    String colKey = enumerationKey.nextElement();
                    Vector<String> colMergeVt = colMergeHash.get(colKey);
                    String[] colArr = null;
                    int startX = 0, startY = 0, endX = 0, endY = 0;
                    for (int i = 0; i < colMergeVt.size(); i++) {
                        colArr = colMergeVt.get(i).split(",");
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
            throw pe;
        } catch (Exception e) {
        	e.printStackTrace();
            // The exception is printed and reported as D402; a PostControllerException from a
            // deeper method keeps its own code.
            throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D402, "Body occur exception.");
        }
    }

    /**
     * Read position in getSubtotalData for user subtotal rows; each drawn row moves it on by its
     * part's data column size.
     */
    int drawTotalCount = 0;
    /**
     * This returns how many subtotal rows were drawn after curRowData. A group closes when its
     * target column or that of a level after it (an outer one) differs from the next row, or when
     * there is no next row.
     */
    private int isSubtotalDrawBySubTotalData(String[] curRowData, String[] nextRowData, ArrayList<SubTotalInfo> subTotalInfoList) throws Exception {
        int drawCount = 0;
        for (SubTotalInfo sti : subTotalInfoList) {
            GridPartInfo subPartInfo = sti.getSubPartInfo();
            int dataColumnSize = subPartInfo.getDataColumnSize();
            // A level whose group continues into the next record draws nothing now.
            if (isSameGroup(curRowData, nextRowData, subTotalInfoList, sti)) continue;

            String[] subTotalData = gridXmlInfo.getSubtotalData();
            String[] subDataArr = new String[dataColumnSize];
            for (int i = 0; i < dataColumnSize; i++) {
                // The next dataColumnSize values are this subtotal row; with 3 values per row and
                // 6 already used, values 6, 7 and 8 are taken.
                subDataArr[i] = subTotalData[drawTotalCount + i];
            }

            makeSubTotalRowByUserData(subPartInfo, subDataArr);
            // The level's length is raised only when its row is drawn; the calculated path below
            // keeps its own length and offset.
            sti.increaseLength();
            drawCount++;
            drawTotalCount += dataColumnSize;
        }

        return drawCount;
    }

	/**
	 * Whether nextRowData is in the same group of level sti as curRowData: the same value in the
	 * target column of sti and of every level after it (the outer ones).
	 */
	private boolean isSameGroup(String[] curRowData, String[] nextRowData, ArrayList<SubTotalInfo> subTotalInfoList, SubTotalInfo sti) {
		// No next record means every group ends here.
		if (nextRowData == null)
			return false;
		// The check runs from sti's position to the end of the list; for levels [A, B, C] and sti
		// B it compares the target columns of B and C.
		for (SubTotalInfo level : subTotalInfoList.subList(subTotalInfoList.indexOf(sti), subTotalInfoList.size())) {
			if (!curRowData[level.getTargetCelIndex()].equals(nextRowData[level.getTargetCelIndex()]))
				return false;
		}
		return true;
	}

	/*
	 * subtotal 을 그려야 하는지 판단.
	 * Subtotal 을 그린 횟수를 반환한다.
	 */
	private int isSubtotalDraw(String[] curRowData, String[] nextRowData, ArrayList<SubTotalInfo> subTotalInfoList) throws Exception{
		try {
			int drawCount = 0;
			int cellCount = 0;
			for(SubTotalInfo sti:subTotalInfoList){
				// One total value per subtotal part cell; cells without an expression keep their
				// stored total text.
				cellCount = sti.getTotalData().size();
				GridPartInfo subPartInfo = sti.getSubPartInfo();
				// A level stays open while the next row has the same value in its target column and
				// in those of the levels after it, the outer ones: an inner level closes whenever an
				// outer one does. Only the row count grows. On the last row nextRowData is null, so
				// every level closes and draws its subtotal.
				if(isSameGroup(curRowData, nextRowData, subTotalInfoList, sti)){
					sti.increaseLength();
					continue;
				}
				
				ArrayList<String> totalData = new ArrayList<String>();
        		// The group under this level is the records from offSet for length records in
        		// rowDataList.
        		int offSet = sti.getOffSet();
        		int length = sti.getLength();
        		
        		// Each cell's expression comes as postfix tokens; for example sum("price") 2 * is
        		// three tokens.
        		ArrayList<ArrayList<String>> postfixList = sti.getPostfix();  
        		ArrayList<String> dataTypeList = sti.getSubTotalDataType();
        		
        		for(int i=0 ; i<cellCount ; i++){
        			ArrayList<String> postfix = postfixList.get(i);
        			ArrayList<String> genpostfix = new ArrayList<String>();
        			
        			boolean isTargetColString = false;
        			
        			String targetColValue = "";
        			String subtotalStr = "";
        			if(postfix == null || postfix.size() == 0){
        				// A cell without an expression keeps its stored value, such as a label.
        				totalData.add(sti.getTotalData().get(i));        			
        				continue;
        			}
        			
        			for(int k=0 ; k<postfix.size() ; k++){        				
        				String expStr = postfix.get(k).trim();
        				
        				String lowerExpStr = expStr.toLowerCase();
        				String dataType = dataTypeList.get(i).trim();
        				
        				// Functions are found by the start of the lower-cased token, tested in the
        				// order sum, avg, max, min, targetcolvalue. The first match wins.
        				if(lowerExpStr.startsWith("sum")){
        					int preidx = lowerExpStr.indexOf("\"");
        					int postidx = lowerExpStr.lastIndexOf("\"");
        					
        					// The column id is the text between the first and the last double
        					// quote; sum("price") gives price.
        					String cellString = expStr.substring(preidx + 1, postidx);
        					
        					int targetCellIndex = gridXmlInfo.getBodyIndex(cellString);        					
        					// The group's values of that column are collected, then summed; the
        					// result string becomes an operand for the postfix evaluation.
        					genpostfix.add(calcExpData(getRangeRawCellData(targetCellIndex, offSet, length, dataType, SubTotalInfo.SUBTOTAL_EXP_SUM), SubTotalInfo.SUBTOTAL_EXP_SUM));// 결과값을 구하는 로직
        				} else if(lowerExpStr.startsWith("avg")) {
        					int preidx = lowerExpStr.indexOf("\"");
        					int postidx = lowerExpStr.lastIndexOf("\"");
        					
        					String cellString = expStr.substring(preidx + 1, postidx);
        					
        					int targetCellIndex = gridXmlInfo.getBodyIndex(cellString);
        					genpostfix.add(calcExpData(getRangeRawCellData(targetCellIndex, offSet, length, dataType, SubTotalInfo.SUBTOTAL_EXP_AVG), SubTotalInfo.SUBTOTAL_EXP_AVG));// 결과값을 구하는 로직
        				} else if(lowerExpStr.startsWith("max")) {
        					int preidx = lowerExpStr.indexOf("\"");
        					int postidx = lowerExpStr.lastIndexOf("\"");
        					
        					String cellString = expStr.substring(preidx + 1, postidx);
        					
        					int targetCellIndex = gridXmlInfo.getBodyIndex(cellString);
        					genpostfix.add(calcExpData(getRangeRawCellData(targetCellIndex, offSet, length, dataType, SubTotalInfo.SUBTOTAL_EXP_MAX), SubTotalInfo.SUBTOTAL_EXP_MAX));// 결과값을 구하는 로직
        				} else if(lowerExpStr.startsWith("min")) {
        					int preidx = lowerExpStr.indexOf("\"");
        					int postidx = lowerExpStr.lastIndexOf("\"");
        					
        					String cellString = expStr.substring(preidx + 1, postidx);
        					
        					int targetCellIndex = gridXmlInfo.getBodyIndex(cellString);
        					genpostfix.add(calcExpData(getRangeRawCellData(targetCellIndex, offSet, length, dataType, SubTotalInfo.SUBTOTAL_EXP_MIN), SubTotalInfo.SUBTOTAL_EXP_MIN));// 결과값을 구하는 로직
        				} else if(lowerExpStr.indexOf("targetcolvalue") > -1) { // subtotal 위치의 컬럼이 결과값인 경우
        					int targetCellIndex = gridXmlInfo.getBodyIndex(sti.getSubPartInfo().getTargetColumnID());
        					targetColValue = getRawCellData(targetCellIndex,offSet,length);
        					if(Pattern.matches("[0-9.]+", targetColValue)){ //포스트 값이 숫자라면 그대로 넣는다.
        						genpostfix.add(targetColValue);
        					} else {
        						isTargetColString = true;
        					}
        					// With tokens "Total" and then targetcolvalue for a group valued
        					// "East", the text becomes " Total East".
        					subtotalStr += " "+targetColValue;
        				} else { //연산자 및 일반 numberString
        					genpostfix.add(expStr);
        					if(!isTargetColString){
        						subtotalStr += " "+expStr;
        					}
        				}
        			}
        			if(isTargetColString){
        				totalData.add(subtotalStr);
        			} else {
        				// Function results and operators are evaluated in postfix order, and the
        				// result is written in BigDecimal text form.
        				PostfixNotation pfn = new PostfixNotation();
        				BigDecimal postValue = pfn.calculatePostfix(genpostfix);
        				totalData.add(postValue.toString());
        			}
        			subtotalStr = "";
        		}
				
				// The next group starts after this one with one record; if records 0 and 1 matched
				// and record 2 differed, the group was offset 0 length 2 and the next is offset 2
				// length 1.
				sti.setOffSet(offSet+length);
				sti.setLength(1);
				
				// The calculated values replace the level's stored totals, so a later cell without
				// an expression takes the value stored here.
				sti.setTotalData(totalData);
				
				// subtotal data 에서 removecolumn 을 적용한다.
				ArrayList<String> resultData = new ArrayList<String>();
				int[] removeCol = gridXmlInfo.getRemoveColumns();
				int maxRow = subPartInfo.getMaxRow();
				// Values are laid out row after row, so colSize is the number of values per
				// subtotal part row.
				int colSize = totalData.size() / maxRow;				
				boolean isRemove = false;
				
				// With removeColumns, the listed columns of every subtotal row are left empty, so the
				// other values keep their columns.
				if(removeCol.length > 0){					
					for(int i = 0; i<maxRow ; i++){
						for(int j=0; j<colSize ; j++){
							for(int k=0; k<removeCol.length; k++) {
								// Both sides share i*colSize, so this only tests removeCol[k] ==
								// j. With colSize 3 and removeCol {1}, indices 1 and 4 are empty.
								if(i*colSize+removeCol[k] == i*colSize+j){
									isRemove = true;
									break;
								}
							}
							
							resultData.add(isRemove ? "" : totalData.get(i*colSize+j));
							
							isRemove = false;
						}
					}	
				} else {
					resultData = totalData;
				}
				
				// Drawing moves the row cursor down by the subtotal part's rows.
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
    		// Footer values come from the grid's footer data, which makeFooter replaces with the
    		// calculated totals when the footer is calculated.
    		String[] data = gridXmlInfo.getFooterData();
    		
    		for(i=0 ; i<partInfo.getMaxRow() ; i++) {
		    	// Etc entries for each footer row are drawn before its cells, so footer cells at
		    	// the same place replace them.
		    	Vector<Hashtable<String, String>> etcVector = spliceRowEtcInfo(makeCnt + stRowIndex);
		    	applyEtcInfo(etcVector);
		    	Row row = getRow(makeCnt + stRowIndex);
		    	if(rowHeight != -1){		
		    		row.setHeight((short)(rowHeight*15));
		    	}
		        
		        if(rowNumIdx>0){
		        	cell = null;
		        	cell = getCell(row,0+stColIndex,gridXmlInfo.getRowNumWidth());
		        	
		        	// footer 에 row number 를 그릴경우 입력될 데이터
		        	cell.setCellValue("");
		        	rowNumCellFooterStyle.setAlignment(CellStyle.ALIGN_CENTER);
		        	rowNumCellFooterStyle.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
		        	cell.setCellStyle(rowNumCellFooterStyle); 
		        }
		        
		        for(j=0 ; j<partInfo.getMaxColumn() ; j++) {
		        	CellInfo cellInfo = partInfo.getCellInfo(i,j);
		        	cell = null;
		        	cell = getCell(row,j+stColIndex+rowNumIdx);
		        	
		        	String cellData = "";
		        	if(gridXmlInfo.getCalcFooter().equals("true"))
		        	{	
		        		// Calculated totals are laid out by footer part position: maxColumn values
		        		// per footer row, so row 1, cell x 2, with 5 columns reads index 7.
		        		cellData = data[(i*partInfo.getMaxColumn())+cellInfo.getX()];
		        	}
		        	else
		        	{
		        		// Sent footer data is laid out like records, oneRowLength values per
		        		// footer record, read by the cell's column index.
		        		cellData = data[(rowIndex*oneRowLength)+cellInfo.getColIndex()];
		        	}
		        	short shortDataFormat = -1;
		        	// Numbers are handled as numbers only when no footer data is used; an Excel
		        	// expression makes the cell a formula even when its data is empty.
		        	if ("number".equals(cellInfo.getDataType()) && gridXmlInfo.getUseFooterData().equals("false")) {
		        		String displayFormat = cellInfo.getDisplayFormat();
		        		String excelFormat = cellInfo.getExcelFormat();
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
				        			// Footer formulas use part type "F" and the footer part row
				        			// for references.
				        			String formulaStr = getExcelFormula("F", i, excelExpression, partInfo);
				        			cell.setCellFormula(formulaStr);								        				
			        			}
		        			}
		        			else {
		        				if(excelExpression.length()!=0)
		        				{
		        					String formulaStr = getExcelFormula("F", i, excelExpression, partInfo);
		        					cell.setCellFormula(formulaStr);
		        				}
		        			}

		        		} catch (Exception e) {
							// A value that is not a number is written as text, and a second
							// failure is ignored.
							try {
								cell.setCellValue(cellData);
							} catch (Exception e1) {}
		        		}
		        	} else {
		        		if (cellData.indexOf("<") > -1) {
		        			if (cellData.matches("(?i).*<br.*")) {
		        				// HTML line breaks in footer text become newlines.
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
	    		        			// The Excel format wins; with automatic decimals the format is
	    		        			// derived from the value instead, before non-numeric
	    		        			// characters are removed.
	    		        			displayFormat = excelFormat;
	    		        		}
	    		        		// excel outputFormat:auto 인 경우 데이터로 포멧을 만든다.
    		        			else if(gridXmlInfo.getDecimal().equals("auto"))
    		        				displayFormat = createDisplayFormat(cellData);
	    		        		
	    		        		cellData = cellData.replaceAll("[^\\d.-]*","");
	    		        		// Without data formats, a formatted value is written as text made
	    		        		// by DecimalFormat; "#,##0.00" turns 1234.5 into "1,234.50".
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
		        	// The footer style is picked by the cell's alignment and format after the
		        	// value is written.
		        	setCellFooterStyle(cell, cellInfo, cellInfo.getCellTextAlign(), CellStyle.VERTICAL_CENTER, makeCnt, j, shortDataFormat, cellData);
		        }
		        makeCnt++;
		    }
    		// row number 컬럼 merge
    		if(rowNumIdx>0 && partInfo.getMaxRow()>1){
    			// The row number cell is merged down across all footer rows.
    			mergeRegion(stRowIndex, stColIndex, partInfo.getMaxRow(), 1 , CellStyle.ALIGN_CENTER);
    		}
    		
    		Vector<MergeCellInfo> mergeInfoVt = partInfo.getMergeInfo();
			for (i = 0 ; i < mergeInfoVt.size() ; i++) {
				MergeCellInfo mergeInfo = mergeInfoVt.elementAt(i);
				mergeRegion(stRowIndex + mergeInfo.getY(), stColIndex + rowNumIdx + mergeInfo.getX(), mergeInfo.getRowSpan(),mergeInfo.getColSpan(),CellStyle.ALIGN_CENTER);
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
	    	
	    	// Every other failure is reported as D601.
	    	throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D601, "Footer occur exception.");
	    	
	    }
    }
	
	// Subtotal 값을 지정된 data 에서 뽑아 계산하여 반환한다.
	// target 컬럼 인덱스를 인자로 받아준다.
	private HashMap<String,BigDecimal> getRangeRawCellData(int targetCellIndex,int offSet,int length, String dataType, int subTotalExp) throws Exception {
		// Keys are the value and the record index, so two records with the same value stay
		// separate entries in the map.
		HashMap<String,BigDecimal> cellDataHash = new HashMap<String,BigDecimal>();
		
		// date 타입의 MAX, MIN 은 숫자만 남겨서 비교한다.
		for(int j=0 ; j<rowDataList.size(); j++) {
			
			// Only records offSet to offSet + length - 1 are read, so the first record after the
			// range stops the loop.
			if(j < offSet)
				continue;
			
			if(j > (offSet + length - 1))
				break;
			
			String[] calcData = rowDataList.get(j);
			if(calcData[targetCellIndex].equals("")){
				// An empty value counts as 0, and the change is written back into the record.
				calcData[targetCellIndex]="0";
			}
			
			String exp = "[^\\d]*";
			// For MAX and MIN of a date column only digits stay, so a date compares as one number;
			// otherwise digits, dots and minus signs stay.
			if(dataType.equals("date") && (subTotalExp == SubTotalInfo.SUBTOTAL_EXP_MAX || subTotalExp == SubTotalInfo.SUBTOTAL_EXP_MIN)){
            	exp = "[^\\d]*";
        	} else {
        		exp = "[^\\d.-]*";
        	}
			calcData[targetCellIndex] = calcData[targetCellIndex].replaceAll(exp,"");

            // The key is built by StringUtil.FillZero with length 20 from the cleaned value and
            // record index; the map value is the cleaned value as a BigDecimal.
            cellDataHash.put(StringUtil.FillZero(String.valueOf(calcData[targetCellIndex])+"_"+j, 20),new BigDecimal(calcData[targetCellIndex]));
		}
		
		return cellDataHash;
	}	
	
	// Subtotal 값을 지정된 data 에서 뽑아 물리값을 추출하여 반환한다.
	// 결과값이 target column 에 있을 경우 해당 로직을 탄다.
	// target 컬럼 인덱스를 인자로 받아준다.
	private String getRawCellData(int targetCellIndex,int offSet,int length) throws Exception {
		// Returns the value in the last record of the range, or an empty string when the range
		// holds no records.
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
		
		// An empty map makes SUM and MAX "0", MIN "" and AVG a division by zero.
		String val = "";
		// Keys are sorted by their values. MIN takes the first entry and MAX the last.
		ArrayList<String> sortedKeys = new ArrayList<String>(calcHash.keySet());
		sortedKeys.sort((a, b) -> calcHash.get(a).compareTo(calcHash.get(b)));
		Iterator<String> i = sortedKeys.iterator();
		
		BigDecimal value = new BigDecimal(0);
		BigDecimal sumValue = new BigDecimal(0);
		
		int rowCount = 0;
		
    	// The grid's subtotal scale and rounding mode are read for averages.
    	int subTotalScale = gridXmlInfo.getSubTotalScale();
    	RoundingMode subTotalRoundingMode = gridXmlInfo.getSubTotalRoundindMode();
		
		while(i.hasNext()) {
        	Object key = i.next();
			value = calcHash.get(key);
			
			sumValue = sumValue.add(value);
			
			// min 은 정렬된 첫번째 값을 반환
			if(exp == SubTotalInfo.SUBTOTAL_EXP_MIN){
				// Sorted ascending, the first value is the minimum, so MIN returns before the loop
				// goes further.
				return String.valueOf(value);
			}
			rowCount++;
        }
		
		// After the loop the last value seen is the largest.
		if(exp == SubTotalInfo.SUBTOTAL_EXP_MAX){
			val = String.valueOf(value);
			
		}else if(exp == SubTotalInfo.SUBTOTAL_EXP_SUM){
			val = String.valueOf(sumValue);
			
		}else if(exp == SubTotalInfo.SUBTOTAL_EXP_AVG){
			/**
			 * Subtotal Average 처리 적용
			 */
	    	if(subTotalScale>-1 && subTotalRoundingMode!=null) {
				// With scale 2 and HALF_UP, a sum of 10 over 3 records gives 3.33.
				val = String.valueOf(sumValue.divide(new BigDecimal(rowCount), subTotalScale, subTotalRoundingMode));
	    	} else {
	    		// Without a scale, a quotient that does not terminate is cut to 34 significant
	    		// digits. For example, a sum of 1 over 3 rows gives 0.3333...
	    		val = String.valueOf(sumValue.divide(new BigDecimal(rowCount), java.math.MathContext.DECIMAL128));
	    	}
		}
		
		return val;
	}
	
	// group by 인 경우 body 를 그리는 method
	private void makeGroupByBody() throws Exception {
		try {
			// Group-by data holds records and group parts together; the status values decide what
			// each drawn row is.
			GridPartInfo bodyInfo = gridXmlInfo.getBodyInfo();
			String[] data = gridXmlInfo.getData();
			
			// 그리드 바디데이터
			// group by 타입 컬럼 수만큼 one row length 를 늘린다.
			int oneRowLength = gridXmlInfo.getOneRowLength();
			int addColumn = gridXmlInfo.getGroupbyTypeCnt();
			oneRowLength += addColumn;
			// Each record carries one extra value per group-by type column; with 5 columns and 2
			// group types a record is 7 values. Trailing values that do not make a whole record
			// are dropped.
			for(int i=0 ; i<data.length/oneRowLength ; i++)
			{
				String[] rowData = new String[oneRowLength];
				System.arraycopy(data, i*oneRowLength, rowData, 0, oneRowLength);				
				rowDataList.add(rowData);
			}
			
			// The flat data is released once it is copied into rowDataList.
			gridXmlInfo.setData(null);
			data = null;
			
			int bodyDrawCount = 0;
			int groupbyHeaderDrawCount = 0;
			int groupbyFooterDrawCount = 0;
        	
        	// Body styles must exist before any group row clones them.
        	setBodyCellStyle();
			
			// Header and footer values are flat arrays of all group header and group footer rows;
			// statusValue lists, in drawing order, a depth digit followed by H, B or F.
			String[] headerValue = gridXmlInfo.getGroupByHeaderValue();
			String[] footerValue = gridXmlInfo.getGroupByFooterValue();
			String[] statusValue = gridXmlInfo.getGroupByStatusValue();
			
			
			String statusType= "";
			int groupDepth = 0;
			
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
			
				
			// Each part kind has its own counter, which selects the next header, record or footer
			// values.
			for(int i=0 ; i<statusValue.length ; i++)
			{
				// Only the first character is the depth, so depths above 9 cannot be expressed.
				groupDepth = Integer.parseInt(statusValue[i].substring(0, 1));
				statusType = statusValue[i].substring(1);
				//CASE: HEADER
				if(statusType.equals("H")) {
					makeGBHeader(headerValue, groupbyHeaderDrawCount, groupDepth);
					groupbyHeaderDrawCount++;
				//CASE: BODY
				} else if(statusType.equals("B")) {
					// rowNumIdx is set to 0 before each record, so group-by bodies never shift for
					// a row number column.
					rowNumIdx = 0;
					makeBodyRow(bodyInfo, bodyDrawCount, oneRowLength, 1, depthIdx);
					bodyDrawCount++;
				//CASE: FOOTER
				} else if(statusType.equals("F")) {
					makeGBFooter(footerValue, groupbyFooterDrawCount, groupDepth);
					groupbyFooterDrawCount++;
				}
			}

			
		} catch (Exception e) {
			// Reported as D402, as makeBody does.
			e.printStackTrace();
			// Every failure, including a PostControllerException, is reported as D402.
			throw new PostControllerException("Excel", DeniedCode.DENIED_CODE_D402, "Body occur exception.");
		}
	}
	
	// group by type 인 그리드를 위한 프린트 메서드
	private void makeGBHeader(String[] headerValue, int groupbyHeaderDrawCount, int headerDepth) throws Exception {
    	try {
    		Cell cell = null;
    		String indent = "";
    		String cellValue = "";
    		// Two spaces per depth level, used only on expand and collapse markers.
    		for(int i=0 ; i<headerDepth ; i++) {
    			indent += "  ";
    		}

    		// The leftmost group-by type columns are left blank; with groupbyRowNone "true" no
    		// columns are left blank.
    		int addColumn = gridXmlInfo.getGroupbyTypeCnt();
    		if(gridXmlInfo.getGroupbyRowNone().equals("true")) {
    			addColumn=0;
    		}
    		
    		GridPartInfo groupbyHeaderInfo = gridXmlInfo.getGroupByHeaderPartInfo();
    		// Values per group header row in headerValue: the part's data columns minus the blank
    		// ones.
    		int oneRowLength = groupbyHeaderInfo.getDataColumnSize() - addColumn;
    		
			for(int i=0 ; i<groupbyHeaderInfo.getMaxRow() ; i++) {
				Vector<Hashtable<String, String>> etcVector = spliceRowEtcInfo(i + stRowIndex);
		    	applyEtcInfo(etcVector);
		    	
		    	// group by 헤더 로우 쓰기

		    	Row row = getRow(i + stRowIndex);

		        
		        for(int j=0 ; j<groupbyHeaderInfo.getMaxColumn() ; j++) {
		        	CellInfo cellInfo = groupbyHeaderInfo.getCellInfo(i,j);
		        	cell = null;
		        	if(cellInfo.getColSpan() > 1){
		        		cell = getCell(row,j+stColIndex);
		        	} else {
		        		cell = getCell(row,j+stColIndex,cellInfo.getWidth()); // 셀 너비 지정
		        	}
		        	
		        	int textalign = 0;
		        	String cellData;
		        	String cellIndent = indent;
		        	
		        	if(addColumn > j){
		        		cellValue = "";
		        	} else {
		        		// The value of the n-th header row is read at n * oneRowLength + colIndex
		        		// - addColumn; with 4 values per row, the second header, column 3 and 1
		        		// blank column reads index 6.
		        		cellData = headerValue[groupbyHeaderDrawCount*oneRowLength+cellInfo.getColIndex()-addColumn];
		            	
		        		// A value is "marker||text". A "-" marker becomes a down triangle and "+"
		        		// a right triangle, both left aligned and indented; any other marker is
		        		// written as text without indent and keeps the cell's alignment.
		        		String[] cellParts = cellData.split("\\|\\|");
		        		if(cellParts[0].equals("-"))
		        		{
		        			cellParts[0] = "▼ ";
		        			textalign = 1;
		        		}
		        		else if(cellParts[0].equals("+")){
		        			cellParts[0] = "▶ ";
		        			textalign = 1;
		        		}else{
		        			cellIndent = "";
		        			textalign = cellInfo.getCellTextAlign();
		        		}
		        		if(cellParts.length > 1) cellValue = cellIndent+cellParts[0]+cellParts[1];
		        		else                     cellValue = cellIndent+cellParts[0];
		        	}
		        	// 노드 타입 -, + 를 "▼ ","▶ " 로 바꾸어 쓰고
		        	// setCellGroupByStyle 에서 해당 스타일을 적용한다.

		        	cell.setCellValue(cellValue);
		            // The group style depends on the depth, so each group level gets its own
		            // colour.
		            setCellGroupByStyle(cell, cellInfo, (short)textalign, CellStyle.VERTICAL_CENTER, headerDepth); 
		        }
		    }
			
			Vector<MergeCellInfo> mergeInfoVt = groupbyHeaderInfo.getMergeInfo();
			for (int i = 0 ; i < mergeInfoVt.size() ; i++) {
				MergeCellInfo mergeInfo = mergeInfoVt.elementAt(i);
				// Group-by merges use no row number offset, unlike the body.
				mergeRegion(stRowIndex + mergeInfo.getY(), stColIndex + mergeInfo.getX(), mergeInfo.getRowSpan(),mergeInfo.getColSpan(),CellStyle.ALIGN_CENTER);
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
			// Group footers are laid out like group headers: blank group-by columns, then values
			// read by draw count and column index.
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
					
					if( addColumn > j )
						cellData = "";
					else 	
					{
						// The n-th footer row's value sits at n * oneRowLength + colIndex -
						// addColumn in the flat footer values.
						cellData = 
							footerValue[groupbyFooterDrawCount * oneRowLength +
							 	cellInfo.getColIndex() - addColumn ];
					}
					
					// Set Cell Value.
					cell.setCellValue( cellData );
					
					// Set Cell Style.
					setCellGroupByStyle( cell, cellInfo, cellInfo.getCellTextAlign(), CellStyle.VERTICAL_CENTER, footerDepth );
				}
			}

			// Group by Footer Cell Merge.
			Vector<MergeCellInfo> mergeInfoVt = groupbyFooterInfo.getMergeInfo();

			// Merges are placed relative to the cursor before it moves.
			for(int i = 0; i < mergeInfoVt.size(); i++) 
			{
				// 머지의 정보받아오기 
				MergeCellInfo mergeInfo = mergeInfoVt.elementAt(i);

				//해당하는 머지정보를 셀에 지정해 준다.
				mergeRegion(
						stRowIndex + mergeInfo.getY(),
						stColIndex + mergeInfo.getX(),
						mergeInfo.getRowSpan(),
						mergeInfo.getColSpan(),
						CellStyle.ALIGN_CENTER);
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
			// The grid footer of a group-by grid, drawn once after all groups.
			GridPartInfo footerInfo = gridXmlInfo.getFooterInfo();
			
			/*
			 * Footer 미사용시 패스.
			 */			
			if(!footerInfo.isExist())
				return;
			
			String[] data = gridXmlInfo.getFooterData();
			// The record length is the whole array, so the loop below runs once for a non-empty
			// array; an empty array divides by zero and a null one throws.
			int oneRowLength = data.length;
			
			setFooterCellStyle();
			int l = 0;
			for( ;l < data.length / oneRowLength; l++) 
			{
				// The header's removed rows apply to the footer rows too: the same part row
				// indexes are left out.
				int[] removeHeaderRows = gridXmlInfo.getRemoveHeaderRows();
				int makeCnt = 0;
				int skipCnt = 0;
				for( int i=0; i<footerInfo.getMaxRow(); i++) 
				{
					/*
					 * Remove Columns 처리.
					 */
					if (removeHeaderRows.length > 0) {
						boolean isSkip = false;
						
						for (int s = 0; s < removeHeaderRows.length; s++) 
						{
							if (removeHeaderRows[s] == i) {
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

						// Numbers are written as numbers, formatted by the cell style; any other
						// value goes in as rich text.
						if("number".equals(cellInfo.getDataType())) 
						{
							String displayFormat = cellInfo.getDisplayFormat();
							String excelFormat = cellInfo.getExcelFormat();
							if(!excelFormat.equals(""))
								displayFormat = excelFormat;

							if(!"".equals(displayFormat))
								shortDataFormat = createHelper.createDataFormat().getFormat(displayFormat);

							try 
							{
								cell.setCellValue( getCellNumberValue(cellData, displayFormat) );
							} catch(Exception e) 
							{
								// A value that is not a number is written as text, and a second
								// failure is ignored.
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

						setCellFooterStyle(cell, cellInfo, cellInfo.getCellTextAlign(), CellStyle.VERTICAL_CENTER, makeCnt, j, shortDataFormat, cellData);
					}
					
					makeCnt++;
				}
				
				int skipRowCnt = 0;

				Vector<MergeCellInfo> mergeInfoVt = footerInfo.getMergeInfo();

				for(int i = 0; i < mergeInfoVt.size(); i++) 
				{
					// 머지의 정보받아오기 
					MergeCellInfo mergeInfo = mergeInfoVt.elementAt(i);
					int upRowCnt = 0;

					/*
					 * Row Span Skip 처리.
					 */
					// Remove Columns가 있는 경우.
					if(removeHeaderRows.length > 0) 
					{
						int posY = mergeInfo.getY();
						int rowSpan = mergeInfo.getRowSpan();
						int lastRow = posY + ( rowSpan - 1 );
						for (int j = posY; j <= lastRow; j++) 
						{
							for (int k = 0; k < removeHeaderRows.length; k++) 
							{
								if (j == removeHeaderRows[k]) 
								{
									skipRowCnt++;
								}
							}	
						}						
						// Removed rows above the merge move it up with the rows it covers.
						for (int k = 0; k < removeHeaderRows.length; k++)
							if (removeHeaderRows[k] < posY) upRowCnt++;
					}
					
					//해당하는 머지정보를 셀에 지정해 준다.
					mergeRegion(
							stRowIndex + mergeInfo.getY() - upRowCnt,
							stColIndex + mergeInfo.getX(),
							mergeInfo.getRowSpan() - skipRowCnt,
							mergeInfo.getColSpan(),
							CellStyle.ALIGN_CENTER);
					
					// The span count restarts for each merge.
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
			// Footer errors are printed and ignored, so the rest of the grid is still produced.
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
				// Totals are evaluated from the collected aggregates and then written into the
				// grid's footer data.
				footerCalcData();

				if(gridXmlInfo.getUseFooter().equals("true") &&
						gridXmlInfo.getCalcFooter().equals("true"))
				{
					// 합계 값에 대한 정보를 저장
					ArrayList<SubTotalInfo> footerCalcInfo = gridXmlInfo.getFooterInfolist();

					// The data of the last footer info entry is the one stored.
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
				// Without calculation, the footer shows the footer data sent with the grid.
				data = gridXmlInfo.getFooterData();
			}
			
			// The record length is the whole array, so one footer record is drawn.
			int oneRowLength = data.length;
			
			setFooterCellStyle();	
								
			// The row number footer style is set up only when row numbers are shown.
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
		
		// Only the first footer info entry defines which columns are collected.
		ArrayList<SubTotalInfo> footerInfoList = gridXmlInfo.getFooterInfolist();
		SubTotalInfo sti = footerInfoList.get(0);
		int cellCount = sti.getTotalData().size();

		ArrayList<ArrayList<String>> postfixList = sti.getPostfix();
		ArrayList<String> dataTypeList = sti.getSubTotalDataType();

		// Columns already collected for this record; a column named by several tokens or cells is
		// added once per record.
		Hashtable<String, String> footerRow = new Hashtable<String, String>();

		for (int i = 0; i < cellCount; i++) 
		{
			ArrayList<String> postfix = postfixList.get(i);
			for (int k = 0; postfix != null && k < postfix.size(); k++) 
			{
				String expStr = postfix.get(k).trim();
				String lowerExpStr = expStr.toLowerCase();
				String dataType = dataTypeList.get(i).trim();

				// Any token naming a function anywhere in it counts; the column id is the text
				// between the first and last double quote.
				if (lowerExpStr.indexOf("sum") > -1 || 
						lowerExpStr.indexOf("avg") > -1 || 
						lowerExpStr.indexOf("max") > -1 || 
						lowerExpStr.indexOf("min") > -1 ||
						lowerExpStr.indexOf("targetcolvalue") > -1) 
				{
					int preidx = lowerExpStr.indexOf("\"");
					int postidx = lowerExpStr.lastIndexOf("\"");

					String cellString = expStr.substring(preidx + 1, postidx);
					int targetCellIndex = gridXmlInfo.getBodyIndex(cellString);

					if (footerRow.get(cellString) != null)
						continue;

					Hashtable<String, BigDecimal> cellHash = footerResult.get(cellString);

					// An empty value counts as 0 and is written back into the record.
					if (calcData[targetCellIndex].equals(""))
						calcData[targetCellIndex] = "0";

					// 숫자가 아닌 모든 문자열을 삭제한다.
					String expression = "[^\\d.-]*";
					// For max and min on a date column only digits stay, so a date compares as one
					// number.
					if (dataType.equals("date") &&
							(lowerExpStr.indexOf("max") > -1 || lowerExpStr.indexOf("min") > -1 )) 
					{
						expression = "[^\\d]*";
					} 
					calcData[targetCellIndex] = calcData[targetCellIndex].replaceAll(expression, "");
					BigDecimal currData = new BigDecimal(calcData[targetCellIndex]);

					// The first record seeds sum, max and min with its own value.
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
						// Values 5 and then 3 give sum 8, max 5 and min 3.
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

					// Marks the column as collected for this record.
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
		// The result is left in the first footer info entry's total data; the returned count is 0.
		int drawCount = 0;
		int cellCount = 0;

		ArrayList<SubTotalInfo> footerInfoList = gridXmlInfo.getFooterInfolist();
		SubTotalInfo sti = footerInfoList.get(0);
		cellCount = sti.getTotalData().size();

		ArrayList<String> totalData = new ArrayList<String>();
		ArrayList<ArrayList<String>> postfixList = sti.getPostfix();

		for (int i = 0; i < cellCount; i++) 
		{

			ArrayList<String> postfix = postfixList.get(i);
			ArrayList<String> genpostfix = new ArrayList<String>();

			// Cells without an expression keep their stored value.
			if (postfix == null || postfix.size() == 0) 
			{
				totalData.add(sti.getTotalData().get(i));
				continue;
			}
			
			for (int k = 0; k < postfix.size(); k++) 
			{
				String expStr = postfix.get(k).trim();

				String lowerExpStr = expStr.toLowerCase();
				if (lowerExpStr.startsWith("sum") 
						|| lowerExpStr.startsWith("max") 
						|| lowerExpStr.startsWith("min")) 
				{
					int preidx = lowerExpStr.indexOf("\"");
					int postidx = lowerExpStr.lastIndexOf("\"");

					String cellString = expStr.substring(preidx + 1, postidx);

					// A column that was never collected counts as 0 in the expression.
					Hashtable<String, BigDecimal> cellHash = footerResult.get(cellString);

					// The function is the start of the token, so a column id such as "summary"
					// does not change it.
					String functionName = lowerExpStr.startsWith("sum") ? "sum" :
								lowerExpStr.startsWith("max") ? "max" :
								lowerExpStr.startsWith("min") ? "min" : "";

					BigDecimal cellData = cellHash == null ? null : cellHash.get(functionName + "(\"" + cellString + "\")");

					if (cellData != null)
						genpostfix.add(String.valueOf(cellData));
					else
						genpostfix.add("0");
				} 
				else if (lowerExpStr.indexOf("avg") > -1) 
				{
					int preidx = lowerExpStr.indexOf("\"");
					int postidx = lowerExpStr.lastIndexOf("\"");

					String cellString = expStr.substring(preidx + 1, postidx);

					Hashtable<String, BigDecimal> cellHash = footerResult.get(cellString);
					
					BigDecimal cellData = cellHash == null ? null : cellHash.get("sum(\"" + cellString + "\")");

					if (cellData != null) 
					{
						// The average is the sum divided by the number of records in rowDataList,
						// at the footer's scale and rounding mode; a sum of 10 over 4 records at
						// scale 1 with HALF_UP gives 2.5.
						String avgData = String.valueOf(cellData.divide(new BigDecimal(rowDataList.size()),
								gridXmlInfo.getFooterScale(), gridXmlInfo.getFooterRoundindMode()));
						genpostfix.add(avgData);
					}
					else
						genpostfix.add("0");
				}
				else
				{
					genpostfix.add(expStr);
				}
			}

			// Operands and operators are evaluated in postfix order into one BigDecimal per footer
			// cell.
			PostfixNotation pfn = new PostfixNotation();
			BigDecimal postValue = pfn.calculatePostfix(genpostfix);

			totalData.add(postValue.toString());
		}
		//결과 값
		sti.setTotalData(totalData);

		return drawCount;
	}

    @SuppressWarnings({ "deprecation", "deprecation" })
    private void makeBodyRow(GridPartInfo partInfo, int rowIndex, int oneRowLength, int gform, int depthIdx) throws Exception {
        try{
            // Indentation is built per row and cleared at the end of each row.
            String indent = "";
            String depthStr = "";
            int depthValue = 1;

            // Spanning cells write their data column once per record, so the marks start empty for
            // each record.
            dupHash.clear();
            for(int i = 0; i < partInfo.getMaxRow(); i++) {
                // lazyInfoArr "false" draws a row's etc entries before the cells, so cells placed
                // on them replace them; "true" draws them afterwards, so the entries replace the
                // cells.
                if(gridXmlInfo.getLazyInfoArr().equals("false")) {
                    Vector<Hashtable<String, String>> etcVector = spliceRowEtcInfo(i + stRowIndex);

                    applyEtcInfo(etcVector);
                }

                Row row = getRow(i + stRowIndex);

                if(rowHeight != -1) {
                    row.setHeight((short)(rowHeight * 15));
                }

                if(rowNumIdx > 0) {
                    Cell cell = null;
                    cell = getCell(row, 0 + stColIndex, gridXmlInfo.getRowNumWidth());

                    // The number goes up on a record's first row; later rows of the same record
                    // repeat it, and the cells are merged down afterwards.
                    if(i == 0) {
                        cell.setCellValue(++rowNum);
                    } else {
                        cell.setCellValue(rowNum);
                    }

                    rowNumCellBodyStyle.setAlignment(CellStyle.ALIGN_CENTER);
                    rowNumCellBodyStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
                    cell.setCellStyle(rowNumCellBodyStyle);
                }

                // The depth is read from the record; text that is not a number counts as depth 1.
                // Depth 3 with a two-space step gives four spaces.
                if(depthIdx > -1) {
                    depthStr = rowDataList.get(rowIndex)[depthIdx];
                    try{
                        depthValue = Integer.parseInt(depthStr);
                    } catch(Exception e) {
                        depthValue = 1;
                    }
                    for(int j = 0; j < depthValue - 1; j++) {
                        indent = indent + indentStr;
                    }
                }

                for(int j = 0; j < partInfo.getMaxColumn(); j++) {
                    CellInfo cellInfo = partInfo.getCellInfo(i, j);
                    Cell cell = null;
					boolean isSkip = false;

                    // The width is offered on every cell, but getCell sets it only the first time
                    // a column is used on the sheet.
                    cell = getCell(row, j + stColIndex + rowNumIdx, cellInfo.getWidth());

                    String cellData = "";

                    // A cell with a row or column span writes its data column only once per
                    // record; later cells on the same data column stay empty.
                    if(cellInfo.getColSpan() <= 1 && cellInfo.getRowSpan() <= 1) {
                        cellData = rowDataList.get(rowIndex)[cellInfo.getColIndex()];
                    }else if(dupHash.get("C" + cellInfo.getColIndex()) == null) {
                        cellData = rowDataList.get(rowIndex)[cellInfo.getColIndex()];
                        dupHash.put("C" + cellInfo.getColIndex(), "Y");
                    }

                    // Tabs become spaces before conversion and trimming.
                    if(cellData.indexOf("\t") > -1){
                        cellData = cellData.replaceAll("\t", " ");
                    }

                    try{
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
                        cellData = indent + cellData;
                    }

                    // Vertical column merge collects run starts and ends per sheet column;
                    // makeBody merges them after all records.
                    if(gridXmlInfo.getColMerge().equals("true") && cellInfo.isColMerge()) {
                        String preCellData = null;

                        if(rowIndex == 0) {
                        } else {
                            preCellData = rowDataList.get(rowIndex - 1)[cellInfo.getColIndex()];
                        }
                        
                        int upperColumnIndex = -1;
                        String upperColumnData = null;
                        String preUpperColumnData = "";
                        // With an upper column, a run also ends when that column's value changes,
                        // even if this column's value repeats.
                        String upperColumn = cellInfo.getUpperColumn();
						if(!upperColumn.equals("")){
							upperColumnIndex = gridXmlInfo.getBodyIndex(upperColumn);
							upperColumnData = rowDataList.get(rowIndex)[upperColumnIndex];

							if(rowIndex != 0){
								preUpperColumnData = rowDataList.get(rowIndex - 1)[upperColumnIndex];
							}
						}

                        Vector<String> colMergeVt = colMergeHash.get("COL" + (j + stColIndex + rowNumIdx));

                        if(colMergeVt == null) {
                            colMergeVt = new Vector<String>();
                        }

                        // Columns covered by an earlier cell's colspan add no run entries of their
                        // own.
                        String skipColStr = skipColHash.get("COL" + j);

						if(skipColStr == null) {
							skipColStr = "";
						}

						if(skipColStr.equals("true")){
							isSkip = true;
						}

						// All columns after this one up to the end of its span are marked as
						// covered.
						if (cellInfo.getColSpan() > 1 && !isSkip) {
							int lastSpanCol = j + cellInfo.getColSpan() - 1;

							for (int k = j; k < lastSpanCol; k++) {
								skipColHash.put("COL" + (k + 1), "true");
							}
						}
						
						// Runs are tracked only on a record's first part row; the first record
						// always opens a run at its row.
						if(i == 0 && !isSkip) {
							if(preCellData == null) {
								colMergeVt.addElement((j + stColIndex + rowNumIdx) + "," + stRowIndex);
							} else {
								// An equal value with no subtotal in between continues the run;
								// with colMergeValue "false" the repeated value is left blank.
								if(rowDataList.get(rowIndex)[cellInfo.getColIndex()].equals(preCellData) && subTotalCnt <= 0) {
                                    	if(preUpperColumnData != null && upperColumnIndex >= 0){
                                    		if(!upperColumnData.equals(preUpperColumnData)){
        										// The run closes at the previous record's last row
        										// for this cell and a new run opens at this record's
        										// row. For values A, A, B in column 2 from row 5,
        										// one row each, runs 5 to 6 and 7 to 7 result, and
        										// the second is not merged.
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
									// A different value closes the previous run the same way and
									// opens a new one here.
									colMergeVt.addElement((j + stColIndex + rowNumIdx + cellInfo.getColSpan() - 1) + "," + (preStRowIndex[i][j] + cellInfo.getRowSpan() - 1));
									colMergeVt.addElement((j + stColIndex + rowNumIdx) + "," + stRowIndex);
								}
							}

							// The last record always closes its run at its own last row.
							if(rowIndex == (rowDataList.size() - 1)) {
								colMergeVt.addElement((j + stColIndex + rowNumIdx + cellInfo.getColSpan() - 1) + "," + (stRowIndex + cellInfo.getRowSpan() - 1));
							}
						}

						// Kept for the next record, which closes a run at this record's row.
						preStRowIndex[i][j] = stRowIndex;

						if(!isSkip){
							colMergeHash.put("COL" + (j + stColIndex + rowNumIdx), colMergeVt);
						}
						
						isSkip = false;
                    }

                    try {
						// The provider may change the data type and display format of the cell
						// info; the change stays on the shared cell info for later records unless
						// the provider sets it again.
						if (customProvider != null && gridXmlInfo.getCustomProviderIdex().get(cellInfo.getColIndex() + "") != null) {
							Map cellTypeHash = customProvider.definer(rowDataList.get(rowIndex), cellData, rowIndex, cellInfo.getColIndex());

							if (cellTypeHash.get("dataType") != null) {
								cellInfo.setDataType((String) cellTypeHash.get("dataType"));
							}

							if (cellTypeHash.get("displayFormat") != null) {
								cellInfo.setDisplayFormat((String) cellTypeHash.get("displayFormat"));
							}
						}
						
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }

                    short shortDataFormat = -1;

                    // Custom cells keep their text unless customToDataType is "true".
                    if(cellInfo.getInputType().equals("custom") && gridXmlInfo.getCustomToDataType().equals("false")) {
                        if(!cellData.equals("")) {
                            cell.setCellValue(createHelper.createRichTextString(cellData));
                        }
                    }
                    else if("number".equals(cellInfo.getDataType())) {
                        String displayFormat =  cellInfo.getDisplayFormat();
                        String excelFormat =  cellInfo.getExcelFormat();

                        if(!excelFormat.equals("")) {
                            displayFormat = excelFormat;
                        }
                        
                        // The Excel format wins over the display format; shortDataFormat carries
                        // it into the style lookup.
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
                                    // An empty number writes the grid's default value when one is
                                    // set; otherwise the cell stays empty.
                                    if(bodyNumberDefaultValue.length() > 0) {
                                        cell.setCellValue(Double.parseDouble(bodyNumberDefaultValue));
                                    }
                                }
                            } else {
                                // A column with an Excel expression gets a formula for this part
                                // row instead of its value.
                                String formulaStr = getExcelFormula("B", i, excelExpression, partInfo);
                                cell.setCellFormula(formulaStr);
                            }
                        } catch(Exception cne) {
                            // A value that is not a number is written as text, and a second
                            // failure is ignored.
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

                            // The Excel format wins; with automatic decimals the format comes from
                            // the value before non-numeric characters are removed.
                            cellData = cellData.replaceAll("[^\\d.-]*", "");

                            // Without data formats, a formatted value is written as text made by
                            // DecimalFormat.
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
                                    // A format without "%" gets "_ ", which leaves one space's
                                    // width after the number: one ending in 0 gets "_ ", another
                                    // gets "0_ ", and an empty one becomes "0_ "; "#,##0" becomes
                                    // "#,##0_ ".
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
                            // Any failure in the decimal handling writes the cleaned text as it
                            // stands.
                            cell.setCellValue(cellData);
                        }
                    }
                    else if(gridXmlInfo.getBodyWordwrap().equals("true") && "textarea".equals(cellInfo.getInputType())) {
                    	if(cellData.indexOf("<") > -1 && cellData.matches(("(?i).*<br.*"))){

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
                            // The cell value is a path under the configured Excel base directory.
                            String filepath = excelBaseDir+cellData;
                            File imgFile = new File(filepath);
                            // A picture is placed only when the path is an existing file, images
                            // are enabled and the canonical path stays inside the base directory;
                            // otherwise the path is written as text.
                            if(imgFile.isFile() && gridXmlInfo.getUseImage().equals("true") && isInsideBaseDir(excelBaseDir, imgFile)) {
                                if(filepath.endsWith(".png") || filepath.endsWith(".jpg") || filepath.endsWith(".jpeg")) {
                                    Short imageType = -1;
                                    if(filepath.endsWith(".png")) {
                                        imageType = Workbook.PICTURE_TYPE_PNG;
                                    } else if (filepath.endsWith(".jpg") || filepath.endsWith(".jpeg")) {
                                        imageType = Workbook.PICTURE_TYPE_JPEG;
                                    }
                                    int pictureIdx = -1;
                                    // Each file's bytes are added to the workbook once; later
                                    // cells reuse its picture index.
                                    if(imgHash.get(filepath) != null) {
                                        pictureIdx = imgHash.get(filepath);
                                    }

                                    Drawing drawing = workingSheet.createDrawingPatriarch();
                                    ClientAnchor anchor = createHelper.createClientAnchor();
                                    anchor.setAnchorType(ClientAnchor.MOVE_AND_RESIZE);
                                    anchor.setDx1(j + stColIndex + rowNumIdx);
                                    anchor.setDx2(j + stColIndex + rowNumIdx);
                                    anchor.setDy1(i + stRowIndex);
                                    anchor.setDy2(i + stRowIndex);
                                    anchor.setCol1(j + stColIndex + rowNumIdx);
                                    // The picture fills this cell: from its column to the next,
                                    // and from its row down through its row span.
                                    anchor.setCol2(j + stColIndex + rowNumIdx + 1);

                                    anchor.setRow1(i + stRowIndex);
                                    anchor.setRow2(i + stRowIndex + 1 + cellInfo.getRowSpan() - 1);

                                    if(pictureIdx == -1) {
                                        pictureIdx = workingSheet.getWorkbook()
                                                .addPicture(java.nio.file.Files.readAllBytes(imgFile.toPath()), imageType);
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


                    // Column-merged cells take their vertical alignment from the grid's
                    // colMergeTextAlign; unknown values centre.
                    if(cellInfo.isColMerge()) {
                        String colMergeAlign = gridXmlInfo.getColMergeTextAlign();

                        if(colMergeAlign.equals("top")) {
                            setCellBodyStyle(cell, cellInfo, CellStyle.VERTICAL_TOP, i, j, shortDataFormat, rowIndex, j + stColIndex + rowNumIdx, cellData);
                        } else if(colMergeAlign.equals("center")) {
                            setCellBodyStyle(cell, cellInfo, CellStyle.VERTICAL_CENTER, i, j, shortDataFormat, rowIndex, j + stColIndex + rowNumIdx, cellData);
                        } else if(colMergeAlign.equals("bottom")) {
                            setCellBodyStyle(cell, cellInfo, CellStyle.VERTICAL_BOTTOM, i, j, shortDataFormat, rowIndex, j + stColIndex + rowNumIdx, cellData);
                        } else {
                            setCellBodyStyle(cell, cellInfo, CellStyle.VERTICAL_CENTER, i, j,shortDataFormat, rowIndex, j + stColIndex + rowNumIdx, cellData);
                        }
                    } else {
                        setCellBodyStyle(cell, cellInfo, CellStyle.VERTICAL_CENTER, i, j,shortDataFormat, rowIndex, j + stColIndex + rowNumIdx, cellData);
                    }
                }

                // With lazy etc info, this row's entries are drawn after its cells and so sit on
                // top of them.
                if(gridXmlInfo.getLazyInfoArr().equals("true")) {
                    Vector<Hashtable<String, String>> etcVector = spliceRowEtcInfo(i + stRowIndex);

                    applyEtcInfo(etcVector);
                }

                depthValue = 1;
                indent = "";
            }
            // The row number cell is merged down across the record's rows.
            if(rowNumIdx > 0 && partInfo.getMaxRow() > 1) {
                mergeRegion(stRowIndex, stColIndex, partInfo.getMaxRow(), 1, CellStyle.ALIGN_CENTER);
            }
			boolean isColMerge = false;

            // Part merges are skipped for columns that have column-merge runs, which makeBody
            // merges itself.
            if(gridXmlInfo.getNoMerge().equals("false")) {
                Vector<MergeCellInfo> mergeInfoVt = partInfo.getMergeInfo();
                
                for(int i = 0; i < mergeInfoVt.size(); i++) {
                    MergeCellInfo mergeInfo = mergeInfoVt.elementAt(i);
					
					if(colMergeHash.size() > 0){
						Enumeration<String> enumerationKey = colMergeHash.keys();

						while(enumerationKey.hasMoreElements()){
							String colKey = enumerationKey.nextElement();
							colKey = colKey.replaceAll("COL", "");
							
							// The run key's column number is compared with the merge's first sheet
							// column.
							if(colKey.equals((stColIndex + rowNumIdx + mergeInfo.getX()) + "")){
								isColMerge = true;
								break;
							}
						}

						if(isColMerge){
						}else{
							mergeRegion(stRowIndex + mergeInfo.getY(), stColIndex + rowNumIdx + mergeInfo.getX(), mergeInfo.getRowSpan(), mergeInfo.getColSpan(), CellStyle.ALIGN_CENTER);
						}
					}else{
						mergeRegion(stRowIndex + mergeInfo.getY(), stColIndex + rowNumIdx + mergeInfo.getX(), mergeInfo.getRowSpan(), mergeInfo.getColSpan(), CellStyle.ALIGN_CENTER);
					}
					
					isColMerge = false;
                }  
            }
            
            // The cursor moves down by one record's rows.
            stRowIndex += partInfo.getMaxRow();

            // mergeCell body entries that end above the new cursor are applied now.
            if(gridXmlInfo.getNoMerge().equals("false") && gridXmlInfo.getMergeCell().equals("true")) {
                Vector<Hashtable<String,Integer>> mergeVector = spliceRowMergeCellInfo(stRowIndex, "body");
                setMergeCell(mergeVector, "body");
            }

        } catch (PostControllerException pe) {
            throw pe;
        } catch (Exception e) {
            throw e;
        }
    }

    private static boolean isInsideBaseDir(String baseDir, File file) throws IOException {
        // A null base counts as the empty path, which canonicalizes to the working directory.
        String base = baseDir == null ? "" : baseDir;
        String basePath = new File(base).getCanonicalPath();
        // When the base text ends with a separator, the canonical base gets one back, so a base
        // "/img/" matches "/img/a.png" but not "/imgx/a.png".
        if((base.endsWith("/") || base.endsWith("\\")) && !basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Canonical paths resolve ".." and links, so "/img/../x.png" is compared as "/x.png" and
        // does not match.
        return file.getCanonicalPath().startsWith(basePath);
    }

	private void makeSubTotalRow(GridPartInfo partInfo, ArrayList<String> rowData) throws Exception {
		try {
			// A bottom border of 0 means the subtotal base style has not been set up yet for this
			// grid, so it is set up on first use.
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
	                // The row number column stays empty on subtotal rows.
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
					// Calculated values are laid out by part position, maxColumn values per
					// subtotal row.
					String cellData = rowData.get(i*partInfo.getMaxColumn()+j);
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
							// Numbers are parsed with the locale and percent handling of
							// getCellNumberValue; a failure writes text.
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
							// The Excel format wins; with automatic decimals the format is derived
							// from the value.
							if(gridXmlInfo.getDecimal().equals("auto")){
								displayFormat = createDisplayFormat(cellData);					
							}
						}
						
						cellData = cellData.replaceAll("[^\\d.-]*","");
						cellData = String.valueOf(cellData);
						// With useDataFormat "false", a format and a value, the cell gets formatted
						// text rather than a number, so Excel cannot calculate with it. With "true"
						// it gets a plain number and no format is set here.
						if("".equals(displayFormat) == false && !"".equals(cellData) && gridXmlInfo.getUseDataFormat().equals("false")){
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
							// A format without "%" gets "_ " or "0_ " appended, and an empty one
							// becomes "0_ ", as in the body.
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
					}else if("date".equals(cellInfo.getDataType())) {
						setDateCellValue(cellData, cellInfo, cell);
						
					}else {
						cell.setCellValue(createHelper.createRichTextString(cellData));
					}
					// The subtotal style is chosen from the cell's alignment, data format and
					// value.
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
        	
			// The cursor moves down by the subtotal part's rows.
			stRowIndex += partInfo.getMaxRow();
			
    	} catch (PostControllerException pe) {
			throw pe;
    	} catch (Exception e) {
			// Other failures are reported as D501.
			throw new PostControllerException("Excel",DeniedCode.DENIED_CODE_D501,"Subtotal ocurr Exception.");
		}
	}
	private void makeSubTotalRowByUserData(GridPartInfo partInfo, String[] rowData) throws Exception {
		try {
			// Same lazy setup as for calculated subtotal rows.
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
					// User subtotal values are read by the cell's column index, not by its part
					// position.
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
							// Numbers go through getCellNumberValue; a failure writes the value as
							// text.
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
						if("".equals(displayFormat) == false && !"".equals(cellData) && gridXmlInfo.getUseDataFormat().equals("false")){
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
	
						// Text gets its <br> tags turned into newlines; there is no date branch
						// here.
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
        	
			// The cursor moves down by the subtotal part's rows.
			stRowIndex += partInfo.getMaxRow();
			
    	} catch (PostControllerException pe) {
			throw pe;
    	} catch (Exception e) {
			// Other failures are reported as D502.
			throw new PostControllerException("Excel",DeniedCode.DENIED_CODE_D502,"Subtotal ocurr Exception.");
		}
	}

	private double getCellNumberValue(String cellData, String displayFormat) {
		double retValue = 0.0;
		// With the euro setting, text is parsed with German number conventions, so "1.234,5"
		// becomes 1234.5; a parse failure is logged and gives 0.0.
		if(gridXmlInfo.getUseEuroLocale().equals("true")) {
			NumberFormat format = 
				NumberFormat.getInstance(
						Locale.GERMAN);
			try {
				retValue =  format.parse(cellData).doubleValue();
			} catch (ParseException e) {
				LogUtil.info("[ExcelDocument.getCellNumberValue] locale Number parse Error." + e.getMessage());
			}
		} else {
			// Otherwise only digits, dots and minus signs stay; an empty result throws, and
			// callers then write the text.
			cellData = cellData.replaceAll("[^\\d.-]*","");
			if(displayFormat.indexOf("%") > -1) {
				// A percent format divides by 100, so "50%" with format "0%" becomes 0.5, which
				// Excel shows as 50%.
				retValue = Double.parseDouble(cellData) / 100;
			} else {
				retValue = Double.parseDouble(cellData);
			}
		}
		return retValue;		
	}
	
	private double getScaleNumberValue(CellInfo cellInfo, String cellData, String displayFormat) {
		
		
		cellData = cellData.replaceAll("[^\\d.-]*","");
		double retValue = 0.0;
		
		// Digits, dots and minus signs stay; an empty result throws.
		BigDecimal big = new BigDecimal(cellData);
		RoundingMode roundingMode = null;
		
		// "ceil" rounds up, "floor" rounds down and any other type rounds half up; 1234.567 at
		// scale 2 gives 1234.57, 1234.56 and 1234.57.
		if(cellInfo.getDecimalType().equals("ceil")){
			roundingMode = RoundingMode.CEILING;
		}else if(cellInfo.getDecimalType().equals("floor")) {
			roundingMode = RoundingMode.FLOOR;
		}else{
			roundingMode = RoundingMode.HALF_UP;
		}
		
		BigDecimal bigResult = big.divide(new BigDecimal(1), cellInfo.getScale(), roundingMode);
		
		retValue = bigResult.doubleValue();
		
		return retValue;
	}
	
	private void setHeaderCellStyle() {
		// Header cells have thin black borders on all sides.
		cellHeadStyle.setBorderBottom(CellStyle.BORDER_THIN);
		cellHeadStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		cellHeadStyle.setBorderLeft(CellStyle.BORDER_THIN);
		cellHeadStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		cellHeadStyle.setBorderRight(CellStyle.BORDER_THIN);
		cellHeadStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
		cellHeadStyle.setBorderTop(CellStyle.BORDER_THIN);
		cellHeadStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
		
		String bgColor = gridXmlInfo.getHeaderColor();
		
		if(xlsxFlag == 1) {
			// A "#" colour is used as RGB for .xlsx; names and all .xls colours go through
			// getColor.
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
		// A font is made only when at least one header font setting is given.
		if(!headerFontName.equals("") || !headerFontSize.equals("") || !headerFontColor.equals("") || !headerFontBold.equals("")) {
			setFontStyle(cellHeadStyle, headerFontName, headerFontSize, headerFontColor, headerFontBold);
		}
		
		// Background Color

		if(!"none".equals(bgColor.toLowerCase()))
			cellHeadStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		// Wrapping lets header text with newlines show on several lines.
		cellHeadStyle.setWrapText(true);
		
	}
	
	private CellStyle setCellBackground(CellStyle cs, String colorStr) {
		// For .xlsx, "#rrggbb" is used directly, rgb(r,g,b) is turned into hex first, and names go
		// through getColor.
		if(xlsxFlag == 1) {
			if(colorStr.indexOf("#") == 0) { // 16진 코드 색상
				((XSSFCellStyle)cs).setFillForegroundColor(this.getXSSFColor(colorStr.toUpperCase()));
			}else if(colorStr.toLowerCase().indexOf("rgb(") > -1) {
				// "rgb(255, 8, 0)" becomes the parts "255", "8" and "0".
				String[] rgbcolor = colorStr.replaceAll("rgb\\(", "").replaceAll("\\)", "").replaceAll(" ", "").split(",");
				String rgb = getRGBString(rgbcolor);
				((XSSFCellStyle)cs).setFillForegroundColor(this.getXSSFColor(rgb));
			}
			else {
				((XSSFCellStyle)cs).setFillForegroundColor(getColor(colorStr.toUpperCase(), 8));
			}
		}
		else {
			// For .xls, rgb text becomes hex, and getColor then picks the nearest palette colour.
			if(colorStr.toLowerCase().indexOf("rgb(") > -1) {
				String[] rgbcolor = colorStr.replaceAll("rgb\\(", "").replaceAll("\\)", "").replaceAll(" ", "").split(",");
				String rgb = getRGBString(rgbcolor);
	        	cs.setFillForegroundColor(getColor(rgb, 11));
			}
			else {
				cs.setFillForegroundColor(getColor(colorStr.toUpperCase(), 11));
			}
		}
		// A fill colour shows only with a fill pattern, which a base style with colour none lacks.
		cs.setFillPattern(CellStyle.SOLID_FOREGROUND);
		return cs;
	}
	
	/**
	 * Each part is written in two hex digits; ["255", "8", "0"] becomes "#FF0800".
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
	
	private int[] colorToByte(String bgColor) {
		// A colour that does not start with "#" gives black, 0, 0, 0.
		int[] intArr = {0,0,0};
		if(bgColor.indexOf("#") == 0) {
			String colorString = bgColor.substring(1);
			// Three digits are doubled, so "#abc" reads as "aabbcc".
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
			// "#1A2B3C" gives 26, 43 and 60.
			intArr[0] = Integer.valueOf(redColor, 16);
			intArr[1] = Integer.valueOf(greenColor, 16);
			intArr[2] = Integer.valueOf(blueColor, 16);
		}
		return intArr ;
	}

	/**
	 * The RGB parts from colorToByte become an XSSF colour, so a colour without "#" is black.
	 */
	private XSSFColor getXSSFColor(String bgColor) {
		int[] colorArr = this.colorToByte(bgColor);
		return new XSSFColor(new Color(colorArr[0], colorArr[1], colorArr[2]));
		
	}
	private XSSFColor getXSSFFontColor(String fontColor) {

		// Only when the POI version text is exactly "3.10" are black and white font colours
		// swapped before the colour is built; callers pass the colour in upper case.
		if(poiVersion.equals("3.10")){
			
			if("#000000".equals(fontColor)||"#000".equals(fontColor)){
				fontColor = "#FFFFFF"; 
			} else if("#FFFFFF".equals(fontColor)||"#FFF".equals(fontColor)){
				fontColor = "#000000";
			}
		}
		
		int[] colorArr = this.colorToByte(fontColor);
		return new XSSFColor(new Color(colorArr[0], colorArr[1], colorArr[2]));
	}

    /**
     * Returns the palette index for a colour. A "#rrggbb" value is matched to the nearest
     * colour of the xls palette (black for xlsx); a name is looked up among the indexed
     * colours. Unknown names give 0.
     *
     * @param bgColor colour name or "#rrggbb" value
     * @param codeColor not used
     * @return palette index
     */
    private short getColor(String bgColor, int codeColor) {
        // For .xlsx any "#" colour gives the black index, because callers set .xlsx hex colours as
        // XSSFColor themselves.
        if(bgColor.indexOf("#") == 0) {
            if(xlsxFlag == 1) {
                return HSSFColor.BLACK.index;
            }else {
                int[] arr;
                arr = colorToByte(bgColor);
                // The nearest colour in the workbook's palette is chosen.
                HSSFPalette palette = ((HSSFWorkbook)workbook).getCustomPalette();
                HSSFColor color = palette.findSimilarColor((byte)arr[0], (byte)arr[1], (byte)arr[2]);
                return color.getIndex();
            }
        }else {
            // Names must be upper case and match an HSSFColor constant name exactly.
            if("BLACK".equals(bgColor)) {
                return HSSFColor.BLACK.index;
            }else if("WHITE".equals(bgColor)) {
                return HSSFColor.WHITE.index;
            }else if("RED".equals(bgColor)) {
                return HSSFColor.RED.index;
            }else if("BRIGHT_GREEN".equals(bgColor)) {
                return HSSFColor.BRIGHT_GREEN.index;
            }else if("BLUE".equals(bgColor)) {
                return HSSFColor.BLUE.index;
            }else if("YELLOW".equals(bgColor)) {
                return HSSFColor.YELLOW.index;
            }else if("PINK".equals(bgColor)) {
                return HSSFColor.PINK.index;
            }else if("TURQUOISE".equals(bgColor)) {
                return HSSFColor.TURQUOISE.index;
            }else if("DARK_RED".equals(bgColor)) {
                return HSSFColor.DARK_RED.index;
            }else if("GREEN".equals(bgColor)) {
                return HSSFColor.GREEN.index;
            }else if("DARK_BLUE".equals(bgColor)) {
                return HSSFColor.DARK_BLUE.index;
            }else if("DARK_YELLOW".equals(bgColor)) {
                return HSSFColor.DARK_YELLOW.index;
            }else if("VIOLET".equals(bgColor)) {
                return HSSFColor.VIOLET.index;
            }else if("TEAL".equals(bgColor)) {
                return HSSFColor.TEAL.index;
            }else if("GREY_25_PERCENT".equals(bgColor)) {
                return HSSFColor.GREY_25_PERCENT.index;
            }else if("GREY_50_PERCENT".equals(bgColor)) {
                return HSSFColor.GREY_50_PERCENT.index;
            }else if("CORNFLOWER_BLUE".equals(bgColor)) {
                return HSSFColor.CORNFLOWER_BLUE.index;
            }else if("MAROON".equals(bgColor)) {
                return HSSFColor.MAROON.index;
            }else if("LEMON_CHIFFON".equals(bgColor)) {
                return HSSFColor.LEMON_CHIFFON.index;
            }else if("ORCHID".equals(bgColor)) {
                return HSSFColor.ORCHID.index;
            }else if("CORAL".equals(bgColor)) {
                return HSSFColor.CORAL.index;
            }else if("ROYAL_BLUE".equals(bgColor)) {
                return HSSFColor.ROYAL_BLUE.index;
            }else if("LIGHT_CORNFLOWER_BLUE".equals(bgColor)) {
                return HSSFColor.LIGHT_CORNFLOWER_BLUE.index;
            }else if("SKY_BLUE".equals(bgColor)) {
                return HSSFColor.SKY_BLUE.index;
            }else if("LIGHT_TURQUOISE".equals(bgColor)) {
                return HSSFColor.LIGHT_TURQUOISE.index;
            }else if("LIGHT_GREEN".equals(bgColor)) {
                return HSSFColor.LIGHT_GREEN.index;
            }else if("LIGHT_YELLOW".equals(bgColor)) {
                return HSSFColor.LIGHT_YELLOW.index;
            }else if("PALE_BLUE".equals(bgColor)) {
                return HSSFColor.PALE_BLUE.index;
            }else if("ROSE".equals(bgColor)) {
                return HSSFColor.ROSE.index;
            }else if("LAVENDER".equals(bgColor)) {
                return HSSFColor.LAVENDER.index;
            }else if("TAN".equals(bgColor)) {
                return HSSFColor.TAN.index;
            }else if("LIGHT_BLUE".equals(bgColor)) {
                return HSSFColor.LIGHT_BLUE.index;
            }else if("AQUA".equals(bgColor)) {
                return HSSFColor.AQUA.index;
            }else if("LIME".equals(bgColor)) {
                return HSSFColor.LIME.index;
            }else if("GOLD".equals(bgColor)) {
                return HSSFColor.GOLD.index;
            }else if("LIGHT_ORANGE".equals(bgColor)) {
                return HSSFColor.LIGHT_ORANGE.index;
            }else if("ORANGE".equals(bgColor)) {
                return HSSFColor.ORANGE.index;
            }else if("BLUE_GREY".equals(bgColor)) {
                return HSSFColor.BLUE_GREY.index;
            }else if("GREY_40_PERCENT".equals(bgColor)) {
                return HSSFColor.GREY_40_PERCENT.index;
            }else if("DARK_TEAL".equals(bgColor)) {
                return HSSFColor.DARK_TEAL.index;
            }else if("SEA_GREEN".equals(bgColor)) {
                return HSSFColor.SEA_GREEN.index;
            }else if("DARK_GREEN".equals(bgColor)) {
                return HSSFColor.DARK_GREEN.index;
            }else if("OLIVE_GREEN".equals(bgColor)) {
                return HSSFColor.OLIVE_GREEN.index;
            }else if("BROWN".equals(bgColor)) {
                return HSSFColor.BROWN.index;
            }else if("PLUM".equals(bgColor)) {
                return HSSFColor.PLUM.index;
            }else if("INDIGO".equals(bgColor)) {
                return HSSFColor.INDIGO.index;
            }else if("GREY_80_PERCENT".equals(bgColor)) {
                return HSSFColor.GREY_80_PERCENT.index;
            }else if("AUTOMATIC".equals(bgColor)) {
                return HSSFColor.AUTOMATIC.index;
            }
        }
        // Unknown names fall through to index 0.
        return 0;
    }

    /**
     * Sets up the body cell style and, when inner borders are off, the top, middle and
     * bottom body styles.
     */
    @SuppressWarnings("deprecation")
    private void setBodyCellStyle() {
        // Body cells have thin black borders on all sides unless the inner-border variants below
        // replace them.
        cellBodyStyle.setBorderBottom(CellStyle.BORDER_THIN);
        cellBodyStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellBodyStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellBodyStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellBodyStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellBodyStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellBodyStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellBodyStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        String bgColor = gridXmlInfo.getBodyColor();
        // A "#" colour is used as RGB for .xlsx; names and all .xls colours go through getColor.
        if(xlsxFlag == 1) {
            if(bgColor.indexOf("#") == 0) {
                ((XSSFCellStyle)cellBodyStyle).setFillForegroundColor(getXSSFColor(bgColor));
            }else {
                cellBodyStyle.setFillForegroundColor(getColor(bgColor, HSSFColor.YELLOW.index));
            }
        }else {
            cellBodyStyle.setFillForegroundColor(getColor(bgColor, HSSFColor.YELLOW.index));
        }

        String bodyFontName = gridXmlInfo.getBodyFontName();
        String bodyFontSize = gridXmlInfo.getBodyFontSize();
        String bodyFontColor = gridXmlInfo.getBodyFontColor();
        String bodyFontBold = gridXmlInfo.getBodyFontBold();
        // A body font is made only when at least one body font setting is given.
        if(!bodyFontName.equals("") || !bodyFontSize.equals("") || !bodyFontColor.equals("") || !bodyFontBold.equals("")) {
            setFontStyle(cellBodyStyle, bodyFontName, bodyFontSize, bodyFontColor, bodyFontBold);
        }

        if(gridXmlInfo.getBodyWordwrap().equals("true")) {
            cellBodyStyle.setWrapText(true);
        }

        // A colour of "none" in any case leaves the fill pattern unset, so no background shows.
        if(!"none".equals(bgColor.toLowerCase())) {
            cellBodyStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        }

        // With inner borders off, a record of several rows gets T on its first row, M on middle
        // rows and B on its last row, so only the record's outline is drawn; a 3-row record uses
        // T, M and B.
        if(gridXmlInfo.getInnerBorder().equals("false")) {
            //-----------------------------Top---------------------------------------------
            cellBodyStyleT.setBorderBottom(CellStyle.BORDER_NONE);
            cellBodyStyleT.setBottomBorderColor(IndexedColors.WHITE.getIndex());
            cellBodyStyleT.setBorderLeft(CellStyle.BORDER_THIN);
            cellBodyStyleT.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleT.setBorderRight(CellStyle.BORDER_THIN);
            cellBodyStyleT.setRightBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleT.setBorderTop(CellStyle.BORDER_THIN);
            cellBodyStyleT.setTopBorderColor(IndexedColors.BLACK.getIndex());

            bgColor = gridXmlInfo.getBodyColor();
            if(xlsxFlag == 1) {
                if(bgColor.indexOf("#") == 0) {
                    ((XSSFCellStyle)cellBodyStyleT).setFillForegroundColor(getXSSFColor(bgColor));
                }else {
                    cellBodyStyleT.setFillForegroundColor(getColor(bgColor, HSSFColor.YELLOW.index));
                }
            }else {
                cellBodyStyleT.setFillForegroundColor(getColor(bgColor, HSSFColor.YELLOW.index));
            }


            bodyFontName = gridXmlInfo.getBodyFontName();
            bodyFontSize = gridXmlInfo.getBodyFontSize();
            bodyFontColor = gridXmlInfo.getBodyFontColor();
            bodyFontBold = gridXmlInfo.getBodyFontBold();
            if(!bodyFontName.equals("") || !bodyFontSize.equals("") || !bodyFontColor.equals("") || !bodyFontBold.equals("")) {
                setFontStyle(cellBodyStyleT, bodyFontName, bodyFontSize, bodyFontColor, bodyFontBold);
            }

            if(gridXmlInfo.getBodyWordwrap().equals("true")) {
                cellBodyStyleT.setWrapText(true);
            }

            if(!"none".equals(bgColor.toLowerCase())) {
                cellBodyStyleT.setFillPattern(CellStyle.SOLID_FOREGROUND);
            }

            //-----------------------------Middle---------------------------------------------
            cellBodyStyleM.setBorderBottom(CellStyle.BORDER_NONE);
            cellBodyStyleM.setBottomBorderColor(IndexedColors.WHITE.getIndex());
            cellBodyStyleM.setBorderLeft(CellStyle.BORDER_THIN);
            cellBodyStyleM.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleM.setBorderRight(CellStyle.BORDER_THIN);
            cellBodyStyleM.setRightBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleM.setBorderTop(CellStyle.BORDER_NONE);
            cellBodyStyleM.setTopBorderColor(IndexedColors.WHITE.getIndex());

            bgColor = gridXmlInfo.getBodyColor();
            if(xlsxFlag == 1) {
                if(bgColor.indexOf("#") == 0) {
                    ((XSSFCellStyle)cellBodyStyleM).setFillForegroundColor(getXSSFColor(bgColor));
                }else {
                    cellBodyStyleM.setFillForegroundColor(getColor(bgColor, HSSFColor.YELLOW.index));
                }
            }else {
                cellBodyStyleM.setFillForegroundColor(getColor(bgColor, HSSFColor.YELLOW.index));
            }

            bodyFontName = gridXmlInfo.getBodyFontName();
            bodyFontSize = gridXmlInfo.getBodyFontSize();
            bodyFontColor = gridXmlInfo.getBodyFontColor();
            bodyFontBold = gridXmlInfo.getBodyFontBold();
            if(!bodyFontName.equals("") || !bodyFontSize.equals("") || !bodyFontColor.equals("") || !bodyFontBold.equals("")) {
                setFontStyle(cellBodyStyleM, bodyFontName, bodyFontSize, bodyFontColor, bodyFontBold);
            }

            if(gridXmlInfo.getBodyWordwrap().equals("true")) {
                cellBodyStyleM.setWrapText(true);
            }

            if(!"none".equals(bgColor.toLowerCase())) {
                cellBodyStyleM.setFillPattern(CellStyle.SOLID_FOREGROUND);
            }

            //-----------------------------Bottom---------------------------------------------
            cellBodyStyleB.setBorderBottom(CellStyle.BORDER_THIN);
            cellBodyStyleB.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleB.setBorderLeft(CellStyle.BORDER_THIN);
            cellBodyStyleB.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleB.setBorderRight(CellStyle.BORDER_THIN);
            cellBodyStyleB.setRightBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleB.setBorderTop(CellStyle.BORDER_NONE);
            cellBodyStyleB.setTopBorderColor(IndexedColors.WHITE.getIndex());

            bgColor = gridXmlInfo.getBodyColor();
            if(xlsxFlag == 1) {
                if(bgColor.indexOf("#") == 0) {
                    ((XSSFCellStyle)cellBodyStyleB).setFillForegroundColor(getXSSFColor(bgColor));
                }else {
                    cellBodyStyleB.setFillForegroundColor(getColor(bgColor, HSSFColor.YELLOW.index));
                }
            }else {
                cellBodyStyleB.setFillForegroundColor(getColor(bgColor, HSSFColor.YELLOW.index));
            }


            bodyFontName = gridXmlInfo.getBodyFontName();
            bodyFontSize = gridXmlInfo.getBodyFontSize();
            bodyFontColor = gridXmlInfo.getBodyFontColor();
            bodyFontBold = gridXmlInfo.getBodyFontBold();
            if(!bodyFontName.equals("") || !bodyFontSize.equals("") || !bodyFontColor.equals("") || !bodyFontBold.equals("")) {
                setFontStyle(cellBodyStyleB, bodyFontName, bodyFontSize, bodyFontColor, bodyFontBold);
            }

            if(gridXmlInfo.getBodyWordwrap().equals("true")) {
                cellBodyStyleB.setWrapText(true);
            }

            if(!"none".equals(bgColor.toLowerCase())) {
                cellBodyStyleB.setFillPattern(CellStyle.SOLID_FOREGROUND);
            }
        }
    }

    /**
     * Sets up the footer cell style from the grid settings and makes it the current style.
     */
    @SuppressWarnings("deprecation")
    private void setFooterCellStyle() {
        // Footer cells have thin black borders on all sides.
        cellFooterStyle.setBorderBottom(CellStyle.BORDER_THIN);
        cellFooterStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellFooterStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellFooterStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellFooterStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellFooterStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellFooterStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellFooterStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        String bgColor = gridXmlInfo.getFooterColor();
        if(xlsxFlag == 1) {
            if(bgColor.indexOf("#") == 0) {
                ((XSSFCellStyle)cellFooterStyle).setFillForegroundColor(getXSSFColor(bgColor));
            }else {
                cellFooterStyle.setFillForegroundColor(getColor(bgColor, HSSFColor.PINK.index));
            }
        }else {
            cellFooterStyle.setFillForegroundColor(getColor(bgColor, HSSFColor.PINK.index));
        }

        String footerFontName = gridXmlInfo.getFooterFontName();
        String footerFontSize = gridXmlInfo.getFooterFontSize();
        String footerFontColor = gridXmlInfo.getFooterFontColor();
        String footerFontBold = gridXmlInfo.getFooterFontBold();
        // A footer font is made only when at least one footer font setting is given.
        if(!footerFontName.equals("") || !footerFontSize.equals("") || !footerFontColor.equals("") || !footerFontBold.equals("")) {
            setFontStyle(cellFooterStyle, footerFontName, footerFontSize, footerFontColor, footerFontBold);
        }
        if(!"none".equals(bgColor.toLowerCase())) {
            cellFooterStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        }
        if(gridXmlInfo.getFooterWordwrap().equals("true")) {
            cellFooterStyle.setWrapText(true);
        }

        // The footer base style becomes the current style.
        cellStyle = cellFooterStyle;
    }

    /**
     * Sets up the subtotal cell style from the grid settings and makes it the current style.
     */
    @SuppressWarnings("deprecation")
    private void setSubtotalCellStyle() {
        // Subtotal cells have thin black borders on all sides.
        cellSubtotalStyle.setBorderBottom(CellStyle.BORDER_THIN);
        cellSubtotalStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellSubtotalStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellSubtotalStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellSubtotalStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellSubtotalStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellSubtotalStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellSubtotalStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        String bgColor = gridXmlInfo.getSubTotalColor();
        if(xlsxFlag == 1) {
            if(bgColor.indexOf("#") == 0) {
                ((XSSFCellStyle)cellSubtotalStyle).setFillForegroundColor(getXSSFColor(bgColor));
            }else {
                cellSubtotalStyle.setFillForegroundColor(getColor(bgColor, HSSFColor.PINK.index));
            }
        }else {
            cellSubtotalStyle.setFillForegroundColor(getColor(bgColor, HSSFColor.PINK.index));
        }

        String subTotalFontName = gridXmlInfo.getSubTotalFontName();
        String subTotalFontSize = gridXmlInfo.getSubTotalFontSize();
        String subTotalFontColor = gridXmlInfo.getSubTotalFontColor();
        String subTotalBold = gridXmlInfo.getSubTotalFontBold();
        // A subtotal font is made only when at least one subtotal font setting is given.
        if(!subTotalFontName.equals("") || !subTotalFontSize.equals("") || !subTotalFontColor.equals("") || !subTotalBold.equals("")) {
            setFontStyle(cellSubtotalStyle, subTotalFontName, subTotalFontSize, subTotalFontColor, subTotalBold);
        }
        if(!"none".equals(bgColor.toLowerCase())) {
            cellSubtotalStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        }
        if(gridXmlInfo.getSubtotalWordwrap().equals("true")) {
            cellSubtotalStyle.setWrapText(true);
        }

        // The subtotal base style becomes the current style.
        cellStyle = cellSubtotalStyle;
    }

    /**
     * Sets up the row-number header cell style.
     */
    @SuppressWarnings("deprecation")
    private void setRowNumHeaderCellStyle() {
        // The row number header has thin black borders and wraps, since its text may hold
        // newlines.
        rowNumCellHeadStyle.setBorderBottom(CellStyle.BORDER_THIN);
        rowNumCellHeadStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        rowNumCellHeadStyle.setBorderLeft(CellStyle.BORDER_THIN);
        rowNumCellHeadStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        rowNumCellHeadStyle.setBorderRight(CellStyle.BORDER_THIN);
        rowNumCellHeadStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        rowNumCellHeadStyle.setBorderTop(CellStyle.BORDER_THIN);
        rowNumCellHeadStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        String bgColor = gridXmlInfo.getRowNumHeaderColor();
        if(xlsxFlag == 1) {
            if(bgColor.indexOf("#") == 0) {
                ((XSSFCellStyle)rowNumCellHeadStyle).setFillForegroundColor(getXSSFColor(bgColor));
            }else {
                rowNumCellHeadStyle.setFillForegroundColor(getColor(bgColor, HSSFColor.BLUE.index));
            }
        }else {
            rowNumCellHeadStyle.setFillForegroundColor(getColor(bgColor, HSSFColor.BLUE.index));
        }

        String rowNumHeaderFontName = gridXmlInfo.getRowNumHeaderFontName();
        String rowNumHeaderFontSize = gridXmlInfo.getRowNumHeaderFontSize();
        String rowNumHeaderFontColor = gridXmlInfo.getRowNumHeaderFontColor();
        // The row number header font is never bold.
        if(!rowNumHeaderFontName.equals("") || !rowNumHeaderFontSize.equals("") || !rowNumHeaderFontColor.equals("")) {
            setFontStyle(rowNumCellHeadStyle, rowNumHeaderFontName, rowNumHeaderFontSize, rowNumHeaderFontColor, "false");
        }
        if(!"none".equals(bgColor.toLowerCase())) {
            rowNumCellHeadStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        }
        rowNumCellHeadStyle.setWrapText(true);

    }

    /**
     * Sets up the row-number body cell style.
     */
    @SuppressWarnings("deprecation")
    private void setRowNumBodyCellStyle() {
        // Row number body cells have thin black borders.
        rowNumCellBodyStyle.setBorderBottom(CellStyle.BORDER_THIN);
        rowNumCellBodyStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        rowNumCellBodyStyle.setBorderLeft(CellStyle.BORDER_THIN);
        rowNumCellBodyStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        rowNumCellBodyStyle.setBorderRight(CellStyle.BORDER_THIN);
        rowNumCellBodyStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        rowNumCellBodyStyle.setBorderTop(CellStyle.BORDER_THIN);
        rowNumCellBodyStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        String bgColor = gridXmlInfo.getRowNumBodyColor();
        if(xlsxFlag == 1) {
            if(bgColor.indexOf("#") == 0) {
                ((XSSFCellStyle)rowNumCellBodyStyle).setFillForegroundColor(getXSSFColor(bgColor));
            }else {
                rowNumCellBodyStyle.setFillForegroundColor(getColor(bgColor, HSSFColor.YELLOW.index));
            }
        }else {
            rowNumCellBodyStyle.setFillForegroundColor(getColor(bgColor, HSSFColor.YELLOW.index));
        }

        String rowNumBodyFontName = gridXmlInfo.getRowNumBodyFontName();
        String rowNumBodyFontSize = gridXmlInfo.getRowNumBodyFontSize();
        String rowNumBodyFontColor = gridXmlInfo.getRowNumBodyFontColor();
        if(!rowNumBodyFontName.equals("") || !rowNumBodyFontSize.equals("") || !rowNumBodyFontColor.equals("")) {
            setFontStyle(rowNumCellBodyStyle, rowNumBodyFontName, rowNumBodyFontSize, rowNumBodyFontColor, "false");
        }
        // The row number body wraps only when the body does.
        if(gridXmlInfo.getBodyWordwrap().equals("true")) {
            rowNumCellBodyStyle.setWrapText(true);
        }
        if(!"none".equals(bgColor.toLowerCase())) {
            rowNumCellBodyStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        }
    }

	/**
	 * Row number footer cells have thin black borders and a fill unless the colour is "none".
	 */
	private void setRowNumFooterCellStyle() {
		rowNumCellFooterStyle.setBorderBottom(CellStyle.BORDER_THIN);
		rowNumCellFooterStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		rowNumCellFooterStyle.setBorderLeft(CellStyle.BORDER_THIN);
		rowNumCellFooterStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		rowNumCellFooterStyle.setBorderRight(CellStyle.BORDER_THIN);
		rowNumCellFooterStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
		rowNumCellFooterStyle.setBorderTop(CellStyle.BORDER_THIN);
		rowNumCellFooterStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());

		String bgColor = gridXmlInfo.getRowNumFooterColor();

		if (xlsxFlag == 1) {
			if (bgColor.indexOf("#") == 0) {
				((XSSFCellStyle) rowNumCellFooterStyle).setFillForegroundColor(this.getXSSFColor(bgColor));
			} else {
				rowNumCellFooterStyle.setFillForegroundColor(getColor(bgColor, 14));
			}
		} else {
			rowNumCellFooterStyle.setFillForegroundColor(getColor(bgColor, 14));
		}

		String rowNumFooterFontName = gridXmlInfo.getRowNumFooterFontName();
		String rowNumFooterFontSize = gridXmlInfo.getRowNumFooterFontSize();
		String rowNumFooterFontColor = gridXmlInfo.getRowNumFooterFontColor();

		if (!rowNumFooterFontName.equals("") || !rowNumFooterFontSize.equals("") || !rowNumFooterFontColor.equals("")) {
			this.setFontStyle(rowNumCellFooterStyle, rowNumFooterFontName, rowNumFooterFontSize, rowNumFooterFontColor, "false");
		}

		if (!"none".equals(bgColor.toLowerCase())) {
			rowNumCellFooterStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		}

		rowNumCellFooterStyle.setWrapText(true);
		// The row number footer style becomes the current style.
		cellStyle = rowNumCellFooterStyle;
	}

	/**
	 * Row number subtotal cells have thin black borders and a fill unless the colour is "none".
	 */
	private void setRowNumSubtotalCellStyle() {
		rowNumCellSubtotalStyle.setBorderBottom(CellStyle.BORDER_THIN);
		rowNumCellSubtotalStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		rowNumCellSubtotalStyle.setBorderLeft(CellStyle.BORDER_THIN);
		rowNumCellSubtotalStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		rowNumCellSubtotalStyle.setBorderRight(CellStyle.BORDER_THIN);
		rowNumCellSubtotalStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
		rowNumCellSubtotalStyle.setBorderTop(CellStyle.BORDER_THIN);
		rowNumCellSubtotalStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());

		String bgColor = gridXmlInfo.getRowNumSubTotalColor();
		if (xlsxFlag == 1) {
			if (bgColor.indexOf("#") == 0) {
				((XSSFCellStyle) rowNumCellSubtotalStyle).setFillForegroundColor(this.getXSSFColor(bgColor));
			} else {
				rowNumCellSubtotalStyle.setFillForegroundColor(getColor(bgColor, 14));
			}
		} else {
			rowNumCellSubtotalStyle.setFillForegroundColor(getColor(bgColor, 14));
		}

		String rowNumSubTotalFontName = gridXmlInfo.getRowNumSubTotalFontName();
		String rowNumSubTotalFontSize = gridXmlInfo.getRowNumSubTotalFontSize();
		String rowNumSubTotalFontColor = gridXmlInfo.getRowNumSubTotalFontColor();

		if (!rowNumSubTotalFontName.equals("") || !rowNumSubTotalFontSize.equals("") || !rowNumSubTotalFontColor.equals("")) {
			this.setFontStyle(rowNumCellSubtotalStyle, rowNumSubTotalFontName, rowNumSubTotalFontSize, rowNumSubTotalFontColor, "false");
		}

		if (!"none".equals(bgColor.toLowerCase())) {
			rowNumCellSubtotalStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		}

		rowNumCellSubtotalStyle.setWrapText(true);
	}

	private void setEtcCellStyle() {
		// Each etc entry gets a new style, so changes made for one entry do not reach another.
		cellEtcStyle = workbook.createCellStyle();
		cellStyle = cellEtcStyle;
	}

	@SuppressWarnings("unused")
	private void setCellStyle(Cell cell, short halign, short valign) {
		// The current style object itself is changed, so every cell already using it takes the new
		// alignment too.
		cellStyle.setAlignment(halign);
		cellStyle.setVerticalAlignment(valign);

		cell.setCellStyle(cellStyle);
	}

	private void setCellSubtotalStyle(Cell cell, CellInfo cellInfo, short halign, short valign, int i, int j, short shortDataFormat, String cellData) {

		CellStyle cs = null;
		String cellType = cellInfo.getDataType();

		// An Excel cell type wins over the data type; the Excel format wins over the display
		// format; with automatic decimals a number format is derived from the value.
		if (!cellInfo.getExcelCellType().equals("")) {
			cellType = cellInfo.getExcelCellType();
		}

		String formatStr = cellInfo.getDisplayFormat();
		String excelFormat = cellInfo.getExcelFormat();
		if (!excelFormat.equals("")) {
			formatStr = excelFormat;
		} else if(gridXmlInfo.getDecimal().equals("auto") && (cellType.equals("number") || cellType.equals("bigDecimal"))) {
			formatStr = createDisplayFormat(cellData);
		}

		if (!gridXmlInfo.getUseStyle().equals("true")) {
			String styleKey = "";
			// Without user styles, cells share a style when colour, font, alignment, format and
			// type all match.
			styleKey = "ID" + gridXmlInfo.getSubTotalColor() + gridXmlInfo.getSubTotalFontName() + gridXmlInfo.getSubTotalFontSize() + gridXmlInfo.getSubTotalFontColor() + halign + valign + shortDataFormat + gridXmlInfo.getUseDataFormat() + cellType + formatStr;
			CellStyle cachedStyle = noneUserCellStyle.get(styleKey);
			if (cachedStyle == null) {
				cs = workbook.createCellStyle();
				cs.cloneStyleFrom(cellSubtotalStyle);
				cs.setAlignment(halign);
				cs.setVerticalAlignment(valign);
				if (shortDataFormat != -1) {
					cs.setDataFormat(shortDataFormat);

				}
				this.setCellType(cs, cellInfo, cellData);
				noneUserCellStyle.put(styleKey, cs);
			} else {
				cs = cachedStyle;
			}
			cell.setCellStyle(cs);
		} else {

			// With user styles, a missing text-align is added from the cell's alignment, centre by
			// default.
			String subtotalStyle = cellInfo.getStyle();
			if (subtotalStyle.indexOf("text-align") == -1) {

				String textAlign = cellInfo.getTextAlign();
				if (textAlign.length() == 0) {
					textAlign = "center";
				}

				if (subtotalStyle.length() == 0) {
					subtotalStyle = "text-align:" + textAlign + ";";
				} else {
					subtotalStyle += ";text-align:" + textAlign + ";";
				}
			}

			/*
			 * Set font size
			 */
			if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getSubTotalFontSize().equals("")) {
				// The grid's subtotal font size replaces any size in the style text.
				subtotalStyle = subtotalStyle.replaceAll("[;]*\\s*font-size\\s*:\\s*\\d*\\s*[px]*", "");
				subtotalStyle += ";font-size:" + gridXmlInfo.getSubTotalFontSize() + ";";
			}

			subtotalStyle = subtotalStyle.replaceAll(";;", ";");
			// The key is the style text without commas plus format and type, so cells with equal
			// text share one style.
			String csKey = subtotalStyle.replaceAll(",", "");
			csKey += "format:" + shortDataFormat + cellType + formatStr;

			/*
			 * if use font-size.
			 */
			if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getSubTotalFontSize().equals("")) {
				csKey += "font-size:" + gridXmlInfo.getSubTotalFontSize();
			}

			CellStyle cachedStyle = userCellStyle.get(csKey);
			if (cachedStyle == null) {
				// A new style is cloned from the subtotal base and then has the style text applied
				// with ";" as separator.
				cs = getExcelCellStyle(csKey, subtotalStyle, cellSubtotalStyle, halign, valign, shortDataFormat);
				this.applyStyle(cell, cs, subtotalStyle, ";", "subtotal");
				this.setCellType(cs, cellInfo, cellData);
				if (cs != null) {
					if (userCellStyle.get(csKey) == null)
						userCellStyle.put(csKey, cs);
				} else {
					cs = cellSubtotalStyle;
					cs.setVerticalAlignment(valign);
					if (shortDataFormat != -1) {
						cs.setDataFormat(shortDataFormat);
					}
				}

			} else {
				cs = cachedStyle;
			}
			cell.setCellStyle(cs);
		}
	}

	private void setCellFooterStyle(Cell cell, CellInfo cellInfo, short halign, short valign, int i, int j, short shortDataFormat, String cellData) {
		CellStyle cs = null;
		String cellType = cellInfo.getDataType();
		if (!cellInfo.getExcelCellType().equals("")) {
			cellType = cellInfo.getExcelCellType();
		}
		String formatStr = cellInfo.getDisplayFormat();
		String excelFormat = cellInfo.getExcelFormat();
		if (!excelFormat.equals("")) {
			formatStr = excelFormat;
		} else if(gridXmlInfo.getDecimal().equals("auto") && (cellType.equals("number") || cellType.equals("bigDecimal"))) {
			formatStr = createDisplayFormat(cellData);
		}

		if (!gridXmlInfo.getUseStyle().equals("true")) {
			String styleKey = "";
			// Without user styles, footer cells share a style when colour, font, alignment, format
			// and type all match.
			styleKey = "ID" + gridXmlInfo.getFooterColor() + gridXmlInfo.getFooterFontName() + gridXmlInfo.getFooterFontSize() + gridXmlInfo.getBodyFontBold() + gridXmlInfo.getFooterFontColor() + halign + valign + shortDataFormat + gridXmlInfo.getUseDataFormat() + cellType + formatStr;
			CellStyle cachedStyle = noneUserCellStyle.get(styleKey);
			if (cachedStyle == null) {
				cs = workbook.createCellStyle();
				cs.cloneStyleFrom(cellFooterStyle);
				cs.setAlignment(halign);
				cs.setVerticalAlignment(valign);
				if (shortDataFormat != -1) {
					cs.setDataFormat(shortDataFormat);
				}
				this.setCellType(cs, cellInfo, cellData);
				noneUserCellStyle.put(styleKey, cs);
			} else {
				cs = cachedStyle;
			}
			cell.setCellStyle(cs);
		} else {

			// With user styles, a missing text-align is added from the cell's alignment, centre by
			// default.
			String footerStyle = cellInfo.getStyle();
			if (footerStyle.indexOf("text-align") == -1) {

				String textAlign = cellInfo.getTextAlign();
				if (textAlign.length() == 0) {
					textAlign = "center";
				}

				if (footerStyle.length() == 0) {
					footerStyle = "text-align:" + textAlign + ";";
				} else {
					footerStyle += ";text-align:" + textAlign + ";";
				}
			}

			/*
			 * Set font size
			 */
			if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getFooterFontSize().equals("")) {
				// The grid's footer font size replaces any size in the style text.
				footerStyle = footerStyle.replaceAll("[;]*\\s*font-size\\s*:\\s*\\d*\\s*[px]*", "");
				footerStyle += ";font-size:" + gridXmlInfo.getFooterFontSize() + ";";
			}

			/*
			 * Set font bold
			 */
			if (gridXmlInfo.getFooterFontBold().equals("true") && !gridXmlInfo.getFooterFontBold().equals("")) {
				// A bold footer setting replaces any font weight in the style text.
				footerStyle = footerStyle.replaceAll("[;]*\\s*font-weight\\s*:\\s*\\d*\\s*", "");
				footerStyle += ";font-weight:bold;";
			}

			footerStyle = footerStyle.replaceAll(";;", ";");
			// The "FOOTER:" prefix keeps footer entries apart from subtotal and body entries in
			// the shared userCellStyle cache; the data type and format keep apart cells of one style text.
			String csKey = footerStyle.replaceAll(" ", "").replaceAll(",", "");
			csKey = "FOOTER:" + csKey + "format:" + shortDataFormat + cellType + formatStr;

			/*
			 * if use font-size.
			 */
			if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getFooterFontSize().equals("")) {
				csKey += "font-size:" + gridXmlInfo.getFooterFontSize();
			}

			/*
			 * if use font-bold.
			 */
			if (gridXmlInfo.getFooterFontBold().equals("true") && !gridXmlInfo.getFooterFontBold().equals("")) {
				csKey += "font-weight:" + gridXmlInfo.getFooterFontBold();
			}

			CellStyle cachedStyle = userCellStyle.get(csKey);
			if (cachedStyle == null) {
				// A new style is cloned from the footer base and then has the style text applied
				// with ";" as separator.
				cs = getExcelCellStyle(csKey, footerStyle, cellFooterStyle, halign, valign, shortDataFormat);
				this.applyStyle(cell, cs, footerStyle, ";", "footer");
				this.setCellType(cs, cellInfo, cellData);
				if (cs != null) {
					if (userCellStyle.get(csKey) == null) {
						userCellStyle.put(csKey, cs);
					}
				} else {
					cs = cellFooterStyle;
					cs.setVerticalAlignment(valign);
					if (shortDataFormat != -1) {
						cs.setDataFormat(shortDataFormat);
					}
				}
			} else {
				cs = cachedStyle;
			}
		}
		cell.setCellStyle(cs);
	}

	@SuppressWarnings("deprecation")
	private void setCellBodyStyle(Cell cell, CellInfo cellInfo, short valign, int i, int j, short shortDataFormat, int rowIndex, int colIndex, String cellData) {
		CellStyle cs = null;
		// The horizontal alignment comes from the cell info; only the vertical alignment is passed
		// in.
		short halign = cellInfo.getCellTextAlign();
		String cellType = cellInfo.getDataType();
		if (!cellInfo.getExcelCellType().equals("")) {
			cellType = cellInfo.getExcelCellType();
		}

		String formatStr = cellInfo.getDisplayFormat();
		String excelFormat = cellInfo.getExcelFormat();
		if (!excelFormat.equals("")) {
			formatStr = excelFormat;
		} else if(gridXmlInfo.getDecimal().equals("auto") && (cellType.equals("number") || cellType.equals("bigDecimal"))) {
			formatStr = createDisplayFormat(cellData);
		}

		if (!gridXmlInfo.getUseStyle().equals("true")) {
			String styleKey = "";
			String cellBackgroundColor = "WHITE";
			if (!gridXmlInfo.getOddRowBgColor().equals("") || !gridXmlInfo.getEvenRowBgColor().equals("")) {
				// rowIndex counts records from 0, so records 0, 2, 4 are odd rows and take the odd
				// colour; "WHITE" means no extra colour.
				if ((rowIndex + 1) % 2 == 1) { // odd
					if (!gridXmlInfo.getOddRowBgColor().equals("")) {
						cellBackgroundColor = gridXmlInfo.getOddRowBgColor();
					}
				} else { // even
					if (!gridXmlInfo.getEvenRowBgColor().equals("")) {
						cellBackgroundColor = gridXmlInfo.getEvenRowBgColor();
					}
				}
			}

			// Without user styles, body cells share a style when background, font, alignment,
			// format and type all match.
			styleKey = "ID" + cellBackgroundColor + gridXmlInfo.getBodyFontName() + gridXmlInfo.getBodyFontSize() + gridXmlInfo.getBodyFontColor() + halign + valign + shortDataFormat + gridXmlInfo.getUseDataFormat() + cellType + formatStr;
			CellStyle cachedStyle = noneUserCellStyle.get(styleKey);
			if (cachedStyle == null) {
				cs = workbook.createCellStyle();
				cs.cloneStyleFrom(cellBodyStyle);
				cs.setAlignment(halign);
				cs.setVerticalAlignment(valign);
				if (shortDataFormat != -1) {
					cs.setDataFormat(shortDataFormat);
				}
				this.setCellType(cs, cellInfo, cellData);
				// The background is set only for a row colour other than "WHITE".
				if (!cellBackgroundColor.equals("WHITE")) {
					setCellBackground(cs, cellBackgroundColor);
				}
				noneUserCellStyle.put(styleKey, cs);
			} else {
				cs = cachedStyle;
			}
			cell.setCellStyle(cs);
		} else {
			String cellStyle, colStyle, rowStyle;
			String uniqueStyle;

			// Styles are looked up by "CELL" plus record and cell position, "COL" plus part column
			// and "ROW" plus record; record 4, part row 1, column 2 with 5 columns gives
			// "CELL4,7".
			Hashtable<String, String> excelStyle = gridXmlInfo.getExcelStyle();
			int maxCol = gridXmlInfo.getBodyInfo().getMaxColumn();
			String colidx = ((i * maxCol) + j) + "";

			String cellId = "CELL" + rowIndex + "," + colidx;
			String colId = "COL" + j;
			String rowId = "ROW" + rowIndex;

			cellStyle = excelStyle.get(cellId);
			colStyle = excelStyle.get(colId);
			rowStyle = excelStyle.get(rowId);
			uniqueStyle = "";

			if (cellStyle == null) {
				cellStyle = "";
			}
			if (colStyle == null) {
				colStyle = "";
			}
			if (rowStyle == null) {
				rowStyle = "";
			}

			String[] colArray = null;
			String[] rowArray = null;

			colArray = colStyle.split(",");
			rowArray = rowStyle.split(",");

			// cell styles win over column styles, column styles over row styles
			uniqueStyle = cellStyle;
			// Column entries are added only when the cell style does not already set that
			// property; the same then applies to row entries.
			for (int s = 0; s < colArray.length; s++) {
				String[] colStyleKey = colArray[s].split(":");
				if (!this.getStyleFilter(uniqueStyle, colStyleKey[0])) {
					if (uniqueStyle.length() > 0) {
						// Comma splitting cuts rgb(r,g,b) into three pieces, so an rgb entry takes
						// the next two pieces with it.
						if (colArray[s].indexOf("rgb") > -1) {
							uniqueStyle += "," + colArray[s] + "," + colArray[s + 1] + "," + colArray[s + 2];
							s += 2;
						} else {
							uniqueStyle += "," + colArray[s];
						}
					} else {
						uniqueStyle = colArray[s];
					}
				}
			}
			for (int s = 0; s < rowArray.length; s++) {
				String[] rowStyleKey = rowArray[s].split(":");
				if (!this.getStyleFilter(uniqueStyle, rowStyleKey[0])) {
					if (uniqueStyle.length() > 0) {
						if (rowArray[s].indexOf("rgb") > -1) {
							uniqueStyle += "," + rowArray[s] + "," + rowArray[s + 1] + "," + rowArray[s + 2];
							s += 2;
						} else {
							uniqueStyle += "," + rowArray[s];
						}
					} else {
						uniqueStyle = rowArray[s];
					}
				}
			}

			/*
			 * Set font size
			 */
			if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getBodyFontSize().equals("")) {
				// A trailing comma is added so the font size can be appended as a new entry.
				if (uniqueStyle.length() > 0) {
					char lastChar = uniqueStyle.charAt(uniqueStyle.length() - 1);
					if (lastChar != ',') {
						uniqueStyle += ",";
					}
				}

				uniqueStyle = uniqueStyle.replaceAll("[;]*\\s*font-size\\s*:\\s*\\d*\\s*[px]*", "");
				uniqueStyle += "font-size:" + gridXmlInfo.getBodyFontSize() + ",";
			}

			// Row colours and record parity are part of the key, so odd and even records get
			// separate styles.
			String csKey = uniqueStyle.replaceAll(",", "");
			csKey += "format:" + formatStr;
			csKey += ";dataType:" + cellType;
			csKey += ";oddColor:" + gridXmlInfo.getOddRowBgColor();
			csKey += ";evenColor:" + gridXmlInfo.getEvenRowBgColor();
			csKey += ";evenOdd:" + rowIndex % 2;

			/*
			 * if use font-size
			 */
			if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getBodyFontSize().equals("")) {
				csKey += ";font-size:" + gridXmlInfo.getBodyFontSize();
			}

			/*
			 * if use inner border
			 */
			int rIndex = this.stRowIndex + i - gridXmlInfo.getStartRowIndex();
			int bodySize = gridXmlInfo.getBodyInfo().getMaxRow();

			if (gridXmlInfo.getUseHeader().equals("true")) {
				rIndex -= gridXmlInfo.getHeaderInfo().getMaxRow();
			}

			if (gridXmlInfo.getInnerBorder().equals("false") && bodySize >= 2) {
				if ((rIndex % bodySize) == 0) {
					csKey += ";font-size:" + gridXmlInfo.getBodyFontSize() + "T";
				} else if (((rIndex + 1) % bodySize) == 0) {
					csKey += ";font-size:" + gridXmlInfo.getBodyFontSize() + "B";
				} else {
					csKey += ";font-size:" + gridXmlInfo.getBodyFontSize() + "M";
				}
			} else {
				csKey += ";font-size:" + gridXmlInfo.getBodyFontSize();
			}

			// A left neighbour in the grid drawn with border-right:0 takes this cell's left border
			// away too; such styles are cached apart.
			Cell precell = colIndex > 0 ? cell.getRow().getCell(colIndex - 1) : null;
			// j > 0 means the left neighbour was created earlier in this row's loop.
			boolean noLeftBorder = j > 0 && precell.getCellStyle().getBorderRight() == 0;
			csKey += ";noLeftBorder:" + noLeftBorder;

			CellStyle cachedStyle = userCellStyle.get(csKey);
			if (cachedStyle == null) {
				// The base style follows the record row: T, B or M with inner borders off,
				// otherwise the plain body style.
				if (gridXmlInfo.getInnerBorder().equals("false") && bodySize >= 2) {
					if ((rIndex % bodySize) == 0) {
						cs = getExcelCellStyle(csKey, uniqueStyle, cellBodyStyleT, halign, valign, shortDataFormat);
					} else if (((rIndex + 1) % bodySize) == 0) {
						cs = getExcelCellStyle(csKey, uniqueStyle, cellBodyStyleB, halign, valign, shortDataFormat);
					} else {
						cs = getExcelCellStyle(csKey, uniqueStyle, cellBodyStyleM, halign, valign, shortDataFormat);
					}
				} else {
					cs = getExcelCellStyle(csKey, uniqueStyle, cellBodyStyle, halign, valign, shortDataFormat);
				}
				// The comma separator and record index let applyStyle add row colours when the
				// style text has no background.
				this.applyStyle(cell, cs, uniqueStyle, ",", rowIndex, colIndex, "body");
				if (noLeftBorder) {
					cs.setBorderLeft(CellStyle.BORDER_NONE);
				}
				if (cs != null) {
					if (userCellStyle.get(csKey) == null)
						userCellStyle.put(csKey, cs);
				} else {
					cs = cellBodyStyle;
					cs.setVerticalAlignment(valign);
					if (shortDataFormat != -1) {
						cs.setDataFormat(shortDataFormat);
					}
				}

			} else {
				cs = cachedStyle;
			}

			// A cell drawn with border-left:0 takes the right border away from its left neighbour,
			// through a copy of that cell's style, so no other cell changes.
			if (precell != null && cs.getBorderLeft() == 0 && precell.getCellStyle().getBorderRight() != 0) {
				String preKey = "noRightBorder:" + precell.getCellStyle().getIndex();
				if (userCellStyle.get(preKey) == null) {
					CellStyle precs = workbook.createCellStyle();
					precs.cloneStyleFrom(precell.getCellStyle());
					precs.setBorderRight(CellStyle.BORDER_NONE);
					userCellStyle.put(preKey, precs);
				}
				precell.setCellStyle(userCellStyle.get(preKey));
			}

			// The data format is set on the style each time, including on a cached one shared with
			// other cells.
			this.setCellType(cs, cellInfo, cellData);
			cell.setCellStyle(cs);
		}
	}

    private void setCellType(CellStyle cs, CellInfo cellInfo, String cellData) {
        String cellType = cellInfo.getDataType();
        String formatStr = cellInfo.getDisplayFormat();
        if (!cellInfo.getExcelCellType().equals(""))
            cellType = cellInfo.getExcelCellType();
        if (!cellInfo.getExcelFormat().equals("")) {
            formatStr = cellInfo.getExcelFormat();
        } else {
            if (gridXmlInfo.getDecimal().equals("auto") && (cellType.equals("number") || cellType.equals("bigDecimal")))
                formatStr = createDisplayFormat(cellData);
        }
        // Data formats are set only when body or header data formats are on.
        if (gridXmlInfo.getUseDataFormat().equals("true") || gridXmlInfo.getUseHeaderDataFormat().equals("true")) {
            if ("text".equals(cellType)) {// text form
                // Text cells get Excel's built-in text format "@".
                cs.setDataFormat(HSSFDataFormat.getBuiltinFormat("@"));
            } else if ("number".equals(cellType) || "bigDecimal".equals(cellType) || "float".equals(cellType)) {// 수치형
                // A format without "%" gets "_ " or "0_ " appended so a space's width follows the
                // number; "#,##0.##" becomes "#,##0.##0_ ", and an empty format becomes "0_ ".
                if (formatStr.length() > 0) {
                    if (formatStr.indexOf("%") == -1) {
                        if (formatStr.charAt(formatStr.length() - 1) == '0')
                            formatStr += "_ ";
                        else
                            formatStr += "0_ ";
                    }
                } else {
                    formatStr = "0_ ";
                }
                DataFormat format = workbook.createDataFormat();
                cs.setDataFormat(format.getFormat(formatStr));
            } else if ("date".equals(cellType)) {
                String dateDelim = "/"; // 구분자
                // The first non-letter character of the format is the date separator, "/" when
                // there is none.
                String delimChars = formatStr.replaceAll("[a-zA-Z]", "");
                if (delimChars.length() > 0)
                    dateDelim = delimChars.substring(0, 1);
                String dateFormat = "m/d/yy"; // default setting
                // Only the letters, lower-cased, pick the pattern; "yyyy-MM-dd" gives "yyyymmdd"
                // and the Excel format "yyyy-mm-dd;@". Unmatched patterns keep "m/d/yy".
                String displayDateFormat = formatStr.toLowerCase().replaceAll("[^a-zA-Z]", "");
                if (displayDateFormat.equals("mmddyyyy")) {
                    dateFormat = "mm" + dateDelim + "dd" + dateDelim + "yyyy;@";
                } else if (displayDateFormat.equals("ddmmyyyy")) {
                    dateFormat = "dd" + dateDelim + "mm" + dateDelim + "yyyy;@";
                } else if (displayDateFormat.equals("yyyymmdd")) {
                    // With dates stored as calendar values, year, month and day are written
                    // without leading zeros and with the separator quoted.
                    if (RenvaNixConfig.getInstance().getDateTypeDate().equals("calendar"))
                        dateFormat = "yyyy\"" + dateDelim + "\"m\"" + dateDelim + "\"d;@";
                    else
                        dateFormat = "yyyy" + dateDelim + "mm" + dateDelim + "dd;@";
                } else if (displayDateFormat.equals("yyyymm")) {
                    dateFormat = "yyyy" + dateDelim + "mm;@";
                } else if (displayDateFormat.equals("mmyyyy")) {
                    dateFormat = "mm" + dateDelim + "yyyy;@";
                } else if (displayDateFormat.equals("mmdd")) {
                    dateFormat = "mm" + dateDelim + "dd;@";
                } else if (displayDateFormat.equals("ddmm")) {
                    dateFormat = "dd" + dateDelim + "mm;@";
                }

                if (dtFormat == null) {
                    dtFormat = workbook.createDataFormat();
                }
                cs.setDataFormat(dtFormat.getFormat(dateFormat));
            }
            // "definedFormatN" selects the built-in data format with index N
            else if (cellType.startsWith("definedFormat")) {
                String indexStr = cellType.substring("definedFormat".length());

                // The text after the prefix must be a whole number; "definedFormat3" selects
                // built-in index 3.
                short index = Short.parseShort(indexStr);
                cs.setDataFormat(index);
            }
        }
    }

    /**
     * True when any comma-separated entry of the applied style has exactly this key;
     * ("color:red,font-size:12", "color") gives true.
     */
    public static boolean getStyleFilter(String appliedStyle, String style) {
        boolean result = false;
        String[] styleArray = appliedStyle.split(",");
        for (int i = 0; i < styleArray.length; i++) {
            String[] styleKey = styleArray[i].split(":");
            if (styleKey[0].equals(style)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A cached style object is reused, but it is cloned from the base again and gets the vertical
     * alignment, centre alignment and format, so a later text-align entry from applyStyle decides
     * the horizontal alignment.
     */
    private CellStyle getExcelCellStyle(String csKey, String style, CellStyle baseStyle, short halign, short valign,
                                        short shortDataFormat) {

        CellStyle cs = null;
        CellStyle cachedStyle = userCellStyle.get(csKey);
        if (cachedStyle == null) { //style 생성
            cs = workbook.createCellStyle();
        } else //css가 만들어져 있을 경우
        {
            cs = cachedStyle;
        }
        cs.cloneStyleFrom(baseStyle);
        cs.setVerticalAlignment(valign);
        cs.setAlignment(CellStyle.ALIGN_CENTER);
        if (shortDataFormat != -1) {
            cs.setDataFormat(shortDataFormat);
        }
        return cs;
    }

    private boolean applyStyle(Cell cell, CellStyle cs,
                               String style, String sep, String type) {
        // Without record and column indexes, no row colours are added and no neighbour border is
        // cleared.
        return applyStyle(cell, cs, style, sep, -1, -1, type);
    }

    private boolean applyStyle(Cell cell, CellStyle cs,
                               String style, String sep, int rowIndex, int colIndex, String type) {
        Font font = null;
        XSSFFont xfont = null;
        boolean applyStyle = false;
        boolean applyBackgroundColor = false;

        // rgb(r,g,b) comes out as three entries with either separator; the colour branches join them
        String[] styleStr = (sep.equals(";") ? style.replaceAll(",(?=[^()]*\\))", ";") : style).split(sep);
        boolean isFontFamily = false;
        for (int l = 0; l < styleStr.length; l++) {
            // Each entry is split at its first colon into key and value.
            String[] styleValue = styleStr[l].split(":", 2); //key, Value
            styleValue[0] = styleValue[0].trim(); //key
            if (styleValue[0].length() != 0 && styleValue.length == 2)
                styleValue[1] = styleValue[1].trim(); //Value

            //background color
            if (styleValue[0].toLowerCase().equals("background-color")) {
                String bgColor = "";
                if (styleValue[1].toLowerCase().indexOf("rgb(") > -1) {
                    // An rgb background takes the next two entries as its green and blue parts; an
                    // empty colour counts as white.
                    bgColor = styleValue[1] + "," + styleStr[l + 1] + "," + styleStr[l + 2];
                    l = l + 2;
                } else {
                    bgColor = styleValue[1];
                }
                if (bgColor.equals("")) bgColor = "WHITE";
                setCellBackground(cs, bgColor);
                applyBackgroundColor = true;
                applyStyle = true;
            }

            //text-align
            if (styleValue[0].toLowerCase().equals("text-align")) {
                // "left" gives 1, "right" 3, and "center" or anything else 2, matching POI's
                // alignment constants.
                String textAlign = styleValue[1].toLowerCase();
                int nTextAlign = 2;
                if (textAlign.equals("center"))
                    nTextAlign = 2;
                else if (textAlign.equals("left"))
                    nTextAlign = 1;
                else if (textAlign.equals("right"))
                    nTextAlign = 3;
                cs.setAlignment((short) nTextAlign);
                applyStyle = true;
            }
            //font style
            if (styleValue[0].toLowerCase().equals("font-size")
                    || styleValue[0].toLowerCase().equals("font-weight")
                    || styleValue[0].toLowerCase().equals("color")
                    || styleValue[0].toLowerCase().equals("font-family")
                    || styleValue[0].toLowerCase().equals("font-style")
                    || styleValue[0].toLowerCase().equals("text-decoration")) {

                // One font is created per call and holds every font property found in the style
                // text.
                if (font == null) {
                    if (xlsxFlag == 1) {
                        xfont = (XSSFFont) workbook.createFont();
                        font = xfont;
                    } else {
                        font = workbook.createFont();
                    }
                }
                //Font 상황, size, weight, color, family, style, decoration
                if (styleValue[0].toLowerCase().equals("font-size")) {
                    // The part's configured font size wins over the style's; "12px" becomes 12
                    // points.
                    if (type.equals("header") && !gridXmlInfo.getHeaderFontSize().equals("")) {
                        styleValue[1] = gridXmlInfo.getHeaderFontSize();
                    } else if (type.equals("body") && !gridXmlInfo.getBodyFontSize().equals("")) {
                        styleValue[1] = gridXmlInfo.getBodyFontSize();
                    } else if (type.equals("subtotal") && !gridXmlInfo.getSubTotalFontSize().equals("")) {
                        styleValue[1] = gridXmlInfo.getSubTotalFontSize();
                    } else if (type.equals("footer") && !gridXmlInfo.getFooterFontSize().equals("")) {
                        styleValue[1] = gridXmlInfo.getFooterFontSize();
                    }

                    int fontsize = Integer.parseInt(styleValue[1].replaceAll("px", ""), 10);
                    font.setFontHeightInPoints((short) fontsize);
                    applyStyle = true;
                } else if (styleValue[0].toLowerCase().equals("font-weight")) {
                    // "bold" or "700" makes the font bold; other weights leave it unchanged.
                    if (styleValue[1].toLowerCase().equals("bold") || styleValue[1].toLowerCase().equals("700"))
                        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                    applyStyle = true;
                } else if (styleValue[0].toLowerCase().equals("color")) {

                    // The header's configured font colour wins over the style's colour.
                    if (type.equals("header") && !gridXmlInfo.getHeaderFontColor().equals("")) {
                        styleValue[1] = gridXmlInfo.getHeaderFontColor();
                    }
                    if (xlsxFlag == 1) {
                        if (styleValue[1].indexOf("#") == 0) {
                            xfont.setColor(getXSSFFontColor(styleValue[1].toUpperCase()));
                        } else if (styleValue[1].toLowerCase().indexOf("rgb(") > -1) {
                            String rgb1 = styleValue[1].replaceAll("rgb\\(", "").replaceAll("\\)", "").replaceAll(" ", "");
                            // The green and blue parts of rgb(r,g,b) are the next two entries; the
                            // closing parenthesis is removed from the last one.
                            String rgb2 = styleStr[l + 1].replaceAll(" ", "");
                            String rgb3 = styleStr[l + 2].replaceAll("\\)", "").replaceAll(" ", "");
                            l = l + 2;
                            String rgb;
                            String[] rgbcolor = new String[3];
                            rgbcolor[0] = rgb1;
                            rgbcolor[1] = rgb2;
                            rgbcolor[2] = rgb3;
                            rgb = getRGBString(rgbcolor);
                            xfont.setColor(getXSSFFontColor(rgb));
                        } else {
                            xfont.setColor(getColor(styleValue[1].toUpperCase(), 8));
                        }
                        cs.setFont(font);
                    } else {
                        if (styleValue[1].toLowerCase().indexOf("rgb(") > -1) {
                            String rgb1 = styleValue[1].replaceAll("rgb\\(", "").replaceAll("\\)", "").replaceAll(" ", "");
                            String rgb2 = styleStr[l + 1].replaceAll(" ", "");
                            String rgb3 = styleStr[l + 2].replaceAll("\\)", "").replaceAll(" ", "");
                            l = l + 2;
                            String rgb;
                            String[] rgbcolor = new String[3];
                            rgbcolor[0] = rgb1;
                            rgbcolor[1] = rgb2;
                            rgbcolor[2] = rgb3;
                            rgb = getRGBString(rgbcolor);
                            font.setColor(getColor(rgb, 8));
                        } else {
                            font.setColor(getColor(styleValue[1].toUpperCase(), 8));
                        }
                    }
                    applyStyle = true;
                } else if (styleValue[0].toLowerCase().equals("font-family")) {
                    if (type.equals("header") && !gridXmlInfo.getHeaderFontName().equals("")) {
                        styleValue[1] = gridXmlInfo.getHeaderFontName();
                    }
                    if (styleValue[1].indexOf(",") > -1) {
                        String[] fontArr = styleValue[1].split(",");
                        styleValue[1] = fontArr[0].trim();
                    }
                    styleValue[1] = unicodeToChar(styleValue[1]);
                    font.setFontName(styleValue[1].replaceAll("\\\\", ""));
                    isFontFamily = true;
                } else if (styleValue[0].toLowerCase().equals("font-style")) {
                    if (styleValue[1].toLowerCase().equals("italic"))
                        font.setItalic(true);
                } else if (styleValue[0].toLowerCase().equals("text-decoration")) {
                    if (styleValue[1].toLowerCase().equals("underline"))
                        font.setUnderline(new Byte("1"));
                    else if (styleValue[1].toLowerCase().equals("line-through"))
                        font.setStrikeout(true);
                }
            }

            // A border removed earlier is also cleared on the neighbouring cell
            if (borderVt.size() > 0) {
                // borderVt is a field, so a border queued in one call is consumed here on the next
                // style entry, possibly in a later call for another cell. A left border clears the
                // right border of column colIndex - 1; with colIndex -1 nothing is touched. Body
                // cells queue nothing: setCellBodyStyle clears the neighbour's border on both sides.
                String borderName = (String) borderVt.remove(0);
                if (borderName.equals("left")) {
                    if ((colIndex - 1) >= 0) {

                        Row row = cell.getRow();
                        Cell precell = row.getCell(colIndex - 1);
                        CellStyle prestyle = precell.getCellStyle();
                        prestyle.setBorderRight(CellStyle.BORDER_NONE);
                    }

                }
            }

            //Border style
            int borderSize = 1;
            //CellStyle 타입과 BorderType을 넣어 준다.
            if (styleValue[0].toLowerCase().equals("border-right")) {
                //cellstyle에 오른쪽 보더를 그리는 것에 border를 넣는 것
                borderSize = StyleUtil.getBorder(styleValue[1]);
                // Only a zero width is written to the style (a left one outside the body is also
                // queued for the neighbouring cell); other border widths leave the style unchanged.
                if (borderSize == 0) {
                    cs.setBorderRight((short) borderSize);
                }
            } else if (styleValue[0].toLowerCase().equals("border-left")) {
                borderSize = StyleUtil.getBorder(styleValue[1]);
                if (borderSize == 0) {
                    cs.setBorderLeft((short) borderSize);
                    if (!type.equals("body")) {
                        borderVt.add("left");
                    }
                }
            }
        }

        // A font is always attached, so parts without font entries still get their configured
        // size, name and colour.
        if (font == null) {
            if (xlsxFlag == 1) {
                xfont = (XSSFFont) workbook.createFont();
                font = xfont;
            } else {
                font = workbook.createFont();
            }
        }
        // Each part applies its own configured font settings over what the style text set; the
        // "group" type keeps only the style text's font.
        if (type.equals("body")) {
            setWQFont(cs, font, gridXmlInfo.getBodyFontSize(), gridXmlInfo.getBodyFontName(), gridXmlInfo.getBodyFontColor());
        } else if (type.equals("header")) {
            setWQFont(cs, font, gridXmlInfo.getHeaderFontSize(), gridXmlInfo.getHeaderFontName(), gridXmlInfo.getHeaderFontColor());
        } else if (type.equals("subtotal")) {
            setWQFont(cs, font, gridXmlInfo.getSubTotalFontSize(), gridXmlInfo.getSubTotalFontName(), gridXmlInfo.getSubTotalFontColor());
        } else if (type.equals("footer")) {
            setWQFont(cs, font, gridXmlInfo.getFooterFontSize(), gridXmlInfo.getFooterFontName(), gridXmlInfo.getFooterFontColor());
        } else {
            cs.setFont(font);
        }

        // Only body calls pass indexes, so only body cells get row colours here, and only when the
        // style text set no background.
        if (!applyBackgroundColor && (rowIndex != -1 && colIndex != -1)) {
            String cellBackgroundColor = "WHITE";
            if (!gridXmlInfo.getOddRowBgColor().equals("") || !gridXmlInfo.getEvenRowBgColor().equals("")) {
                if ((rowIndex + 1) % 2 == 1) {
                    if (!gridXmlInfo.getOddRowBgColor().equals("")) {
                        cellBackgroundColor = gridXmlInfo.getOddRowBgColor();
                    }
                } else {
                    if (!gridXmlInfo.getEvenRowBgColor().equals("")) {
                        cellBackgroundColor = gridXmlInfo.getEvenRowBgColor();
                    }
                }
            }
            if (!cellBackgroundColor.equals("WHITE")) {
                setCellBackground(cs, cellBackgroundColor);
            }
        }
        return applyStyle;
    }


    /**
     * Empty size, name or colour leaves that font attribute unchanged. The font is always attached to cs.
     */
    private void setWQFont(CellStyle cs, Font font, String fontSize, String fontName, String fontColor) {

        // "12px" becomes 12 points; a size that is not a number after removing "px" throws.
        int fontPoints = 10;
        boolean fontSet = false;

        if (!fontSize.equals("")) {
            fontPoints = Integer.parseInt(fontSize.replaceAll("px", ""), 10);
            font.setFontHeightInPoints((short) fontPoints);
            fontSet = true;
        }
        if (!fontName.equals("")) {
            font.setFontName(fontName);
            fontSet = true;
        }
        if (!fontColor.equals("")) {
            setFontColor(font, fontColor);
            fontSet = true;
        }

        if (font != null)
            cs.setFont(font);
    }

    private void setCellHeaderStyle(Cell cell, CellInfo cellInfo, short halign, short valign, int i, int j, String cellData) {
        CellStyle cs = null;
        // An Excel cell type wins over the data type; the Excel format wins over the display
        // format.
        String cellType = cellInfo.getDataType();
        if (!cellInfo.getExcelCellType().equals(""))
            cellType = cellInfo.getExcelCellType();
        //데이타 타입
        String formatStr = cellInfo.getDisplayFormat();
        //데이타 형식
        if (!cellInfo.getExcelFormat().equals("")) {
            formatStr = cellInfo.getExcelFormat();
            //엑셀에 저장되는 형식
        } else {
            if (gridXmlInfo.getDecimal().equals("auto") && (cellType.equals("number") || cellType.equals("bigDecimal")))
                formatStr = createDisplayFormat(cellData);
            //자동일경우 형식
        }
        if (!gridXmlInfo.getUseStyle().equals("true")) {
            //사용자 style을 사용하지 않을 경우
            //style을 생성하지 않고 resue함.
            String styleKey = "";
            // Without user styles, header cells share a style when colour, font, alignment, type
            // and format match.
            styleKey = "ID" + gridXmlInfo.getHeaderColor() + gridXmlInfo.getHeaderFontName() + gridXmlInfo.getHeaderFontSize() + gridXmlInfo.getHeaderFontColor() + halign + valign + cellType + formatStr;
            CellStyle cachedStyle = noneUserCellStyle.get(styleKey);
            if (cachedStyle == null) {
                cs = workbook.createCellStyle();
                cs.cloneStyleFrom(cellHeadStyle);
                cs.setAlignment(halign);
                cs.setVerticalAlignment(valign);
                noneUserCellStyle.put(styleKey, cs);
            } else {
                cs = cachedStyle;
            }
        } else {
            //style 속성을 parsing 하여 style을 생성한다.
            short shortDataFormat = -1;
            String headerStyle = cellInfo.getStyle();

            // A header cell without style text uses the header base style itself, so all such
            // cells share it and its vertical alignment follows the last cell set.
            if (headerStyle != null && !headerStyle.equals("")) {
                if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getHeaderFontSize().equals("")) {
                    //font-size 구둔 제거
                    headerStyle = headerStyle.replaceAll("[;]*\\s*font-size\\s*:\\s*\\d*\\s*[px]*", "");
                    //font-size 기입
                    headerStyle = headerStyle + ";font-size:" + gridXmlInfo.getHeaderFontSize() + ";";
                }
                if (gridXmlInfo.getHeaderFontBold().equals("true") && !gridXmlInfo.getHeaderFontBold().equals("")) {
                    // A bold header setting replaces any font weight in the style text.
                    headerStyle = headerStyle.replaceAll("[;]*\\s*font-weight\\s*:\\s*\\d*\\s*", "");
                    headerStyle = headerStyle + ";font-weight:bold;";
                }
                String csKey = headerStyle.replaceAll(",", "");
                if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getHeaderFontSize().equals(""))
                    csKey = csKey + "font-size:" + gridXmlInfo.getHeaderFontSize();
                if (gridXmlInfo.getHeaderFontBold().equals("true") && !gridXmlInfo.getHeaderFontBold().equals(""))
                    csKey = csKey + "font-weight:" + gridXmlInfo.getHeaderFontBold();
                // Type and format are part of the key, so equal style text with different formats
                // gets separate styles.
                csKey = csKey + cellType + formatStr;
                CellStyle cachedStyle = userCellStyle.get(csKey);
                if (cachedStyle == null) {
                    cs = getExcelCellStyle(csKey, headerStyle, cellHeadStyle, halign, valign, shortDataFormat);
                    applyStyle(cell, cs, headerStyle, ";", "header");
                    if (cs != null) {
                        if (userCellStyle.get(csKey) == null) {
                            userCellStyle.put(csKey, cs);
                        }
                    } else {
                        cs = cellHeadStyle;
                        cs.setVerticalAlignment(valign);
                        if (shortDataFormat != -1)
                            cs.setDataFormat(shortDataFormat);
                    }
                } else //css가 만들어져 있을 경우
                    cs = cachedStyle;
            } else {
                //사용자 스타일이 없을때 무조건 여기를 탄다.
                cs = cellHeadStyle;
                cs.setVerticalAlignment(valign);
                if (shortDataFormat != -1)
                    cs.setDataFormat(shortDataFormat);
                cs.setAlignment(CellStyle.ALIGN_CENTER);
            }
            // Text columns get Excel's text format "@" when body data formats are on.
            if (gridXmlInfo.getUseDataFormat().equals("true") && "text".equals(cellInfo.getDataType())) {
                cs.setDataFormat(HSSFDataFormat.getBuiltinFormat("@"));
            }
        }
        // Header data formats are applied to the chosen style, including a shared or cached one.
        if (gridXmlInfo.getUseHeaderDataFormat().equals("true")) {
            setCellType(cs, cellInfo, cellData);
        }
        cell.setCellStyle(cs);
    }

	private void setCellGroupByStyle(Cell cell, CellInfo cellInfo,short halign, short valign, int depth){
		CellStyle cs = null;
		short shortDataFormat = -1;
		Hashtable<String,String> excelStyle = gridXmlInfo.getExcelStyle();
		// A style can be configured per group depth under "DEPTH" plus the depth.
		String cellStyle = excelStyle.get("DEPTH"+depth);
		// A depth without an excelStyle entry counts as an empty style.
		if(cellStyle==null)
			cellStyle = "";
		// The alignment is put first, so a text-align in the depth style comes later and wins.
		if(halign==HSSFCellStyle.ALIGN_CENTER)
			cellStyle = "text-align:center;"+cellStyle;
		else if(halign==HSSFCellStyle.ALIGN_LEFT)
			cellStyle= "text-align:left;"+cellStyle;
		else if(halign==HSSFCellStyle.ALIGN_RIGHT)
			cellStyle = "text-align:right;"+cellStyle;
	
		// background color by group depth
		if(gridXmlInfo.getGroupbyColor()!=null && gridXmlInfo.getGroupbyColor().length>0){
			// Colours are picked by depth, and deeper levels use the last colour; with 3 colours
			// depth 5 uses index 2.
			int colorLen = gridXmlInfo.getGroupbyColor().length-1;
			int colorIdx=depth;
			if(depth>=colorLen)	
				colorIdx=colorLen;
			cellStyle+="background-color:"+gridXmlInfo.getGroupbyColor()[colorIdx]+";";
		}
		if(gridXmlInfo.getGroupbyFontName().length()>0)
			cellStyle+="font-family:"+gridXmlInfo.getGroupbyFontName()+";";
		if(gridXmlInfo.getGroupbyFontSize().length()>0)
			cellStyle+="font-size:"+gridXmlInfo.getGroupbyFontSize()+";";
		if(gridXmlInfo.getGroupbyFontColor().length()>0)
			cellStyle+="color:"+gridXmlInfo.getGroupbyFontColor()+";";

		// The cache key is the full style string plus the data format and type. Cells with the same
		// look share one CellStyle instead of adding a new style per cell.
		String csKey = cellStyle;
		csKey+= "format:"+shortDataFormat+";dataType:"+cellInfo.getDataType();
		
		CellStyle cachedStyle = userCellStyle.get(csKey);

		if(cachedStyle==null){
			// Group styles are cloned from the body base style and then have the style text
			// applied with ";" as separator.
			cs = getExcelCellStyle(csKey,cellStyle,cellBodyStyle,halign, valign, shortDataFormat);
			applyStyle(cell, cs, cellStyle, ";", "group");

			// Text columns get Excel's text format "@" when data formats are on.
			if( gridXmlInfo.getUseDataFormat().equals("true") &&  "text".equals(cellInfo.getDataType())   ){
				cs.setDataFormat(HSSFDataFormat.getBuiltinFormat("@"));	
			}
			
			if(cs!=null && userCellStyle.get(csKey)==null){
				userCellStyle.put(csKey,  cs);
			}
		}else{
			cs = cachedStyle;
		}
		
		
		cell.setCellStyle(cs);
	}



	private void setFontStyle(CellStyle cs, String fontName, String fontSize, String fontColor, String bold){
		Font font = null;
		
		XSSFFont xfont = null;
		// A new font is made on every call, so each base style has its own font.
		if(xlsxFlag==1){
			xfont = (XSSFFont) workbook.createFont();
			font = xfont;
		}else{
			font = workbook.createFont();
		}
		

		if (!fontName.equals("")) {
			font.setFontName(fontName);
		}
		if (!fontSize.equals("")) {
			// The size must be plain digits here; "12px" throws, unlike in setWQFont.
			int nFontSize = Integer.parseInt(fontSize);
			font.setFontHeightInPoints((short) nFontSize);
		}
		if (!fontColor.equals("")) {
			setFontColor(font, fontColor);
		}
		// Only the exact value "true" makes the font bold.
		if (bold.equals("true")) {
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		}

	
		cs.setFont(font);
	}

	/**
	 * For .xlsx, a color starting with "#" becomes an RGB font color. A name, and any color in
	 * .xls, is mapped by getColor, falling back to black.
	 */
	private void setFontColor(Font font, String fontColor) {
		// A name, or any colour in .xls, goes to getColor, so for .xls a "#" colour gets the
		// nearest palette colour.
		if (xlsxFlag == 1 && fontColor.indexOf("#") == 0) {
			((XSSFFont) font).setColor(getXSSFFontColor(fontColor.toUpperCase()));
		} else {
			font.setColor(getColor(fontColor.toUpperCase(), IndexedColors.BLACK.getIndex()));
		}
	}
	
	private void setCellColor(Cell cell, String color){
		if(xlsxFlag == 1){
			// The fill colour of the current style, the etc style, is changed and the style is set
			// on the cell.
			if (color.indexOf("#") == 0) {
				((XSSFCellStyle) (cellStyle)).setFillForegroundColor(getXSSFColor(color
						.toUpperCase()));
			}else{
				((XSSFCellStyle) (cellStyle)).setFillForegroundColor(getColor(color.toUpperCase(),
						IndexedColors.BLACK.getIndex()));
			}
		}else{
			// For .xls the nearest palette colour or named colour is used.
			cellStyle.setFillForegroundColor(getColor(color, 15));	
		}
		
		cell.setCellStyle(cellStyle);
	}



	private Row getRow(int index) {
		// The main sheet becomes the working sheet first; an overflow row switches it to the
		// overflow sheet.
		Sheet sheet = getWorkingSheet();
		
		// Rows past maxExcelRowSize go to an overflow sheet, with the index made local to it. For
		// example, index 2,500,000 with the default 1,000,000 gives local row 500,000 on the sheet
		// named sheetName + "_2"; rows 1,000,000 to 1,999,999 go to sheetName + "_1".
		int sheetIndex = Math.abs(index / (maxExcelRowSize));
		// Only rows at or past maxExcelRowSize move to an overflow sheet.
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

	private Cell getCell(Row row, int index, int width) {
		Cell cell = getCell(row, index);
		// A column width is set only the first time the column is used on the current sheet; a
		// width 0 column is also set once.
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

	
	private Sheet getWorkingSheet() {
		// The sheet is fetched by name, and made if it does not exist yet.
		workingSheet = getSheet(sheetName);
		return workingSheet;
	}

	private Sheet getWorkingSheet(int sheetIndex) {
		// Overflow sheets are named after the grid sheet with "_" and the overflow number, and
		// made when first needed.
		workingSheet = getSheet(sheetName+"_"+sheetIndex);
		return workingSheet;
	}

	
	/**
	 * Print settings of the current grid on its sheet; GridGenerator calls it after each grid.
	 */
	public void applyPrintSetup() {
		PrintSetup printSetup =  workingSheet.getPrintSetup();
		// Fit to page uses setFitToPage for .xlsx and setAutobreaks for .xls; the numbers of pages
		// across and down come from the grid.
		if (gridXmlInfo.getFitToPage().equals("true")) {
			
			if(xlsxFlag == 1){
			
				workingSheet.setFitToPage(true);
				
			}else{
				workingSheet.setAutobreaks(true);
			}
			
			// Fit width, fit height and scale must be integer strings; bad values propagate.
			int fitWidth = Integer.parseInt(gridXmlInfo
					.getFitWidth());
			int fitHeight = Integer.parseInt(gridXmlInfo
					.getFitHeight());
			
			printSetup.setFitWidth((short) fitWidth);
			printSetup.setFitHeight((short) fitHeight);
		} else {
			// Without fit to page, a scale other than "100" is set; it must be a whole number.
			if (!gridXmlInfo.getExcelScale().equals("100")) {
				int scale = Integer.parseInt(gridXmlInfo.getExcelScale());
				
				printSetup.setScale( (short) scale);
			}
		}
		String sPageSize = gridXmlInfo.getPageSize();
		
		// Excel paper size codes: A4 = 9, A3 = 8, A5 = 11, B4 = 12
		int nPageSize = 9;
		// Unknown page sizes keep A4.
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
		// Only "true" switches to landscape; otherwise the sheet's default stays.
		if (gridXmlInfo.getlandScape().equals("true")) {
			printSetup.setLandscape(true);
		}
	}

	public void write(OutputStream os) throws IOException {
		try {
			// Creator and application metadata are cleared before writing; a failure here is
			// logged and writing goes on.
			try{
				if(xlsxFlag == 1){
					if(isSXSSFWorkbook){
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
			
			// The whole workbook is written to the stream, which the caller still owns and closes.
			workbook.write(os);
			
		} catch (IOException e) {
			// A write failure is printed and rethrown, so the caller does not send the file.
			e.printStackTrace();
			throw e;
		}
		
		
		
	}

	public void hideColumns(int[] foldColumns) {

		// Indexes are grid columns; hideColumn shifts each one to its sheet column.
		for (int i = 0; i < foldColumns.length; i++) {
			hideColumn(foldColumns[i]);
		}
	}

	public void hideColumn(int columnIndex) {
		// Negative indexes are ignored.
		if (columnIndex < 0)
			return;

		Sheet sheet = getWorkingSheet();

		// Column 2 with start column 1 and the row number column shown hides sheet column 4.
		sheet.setColumnHidden(columnIndex+stColIndex+rowNumIdx, true);
	}

	private Vector<Hashtable<String, String>> spliceRowEtcInfo(int index){
		// Entries whose row plus totalRowCount equals the sheet row are taken out, so each entry
		// is drawn once; a rowIndex that is not a number throws.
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
				// Entry rows are shifted by totalRowCount, and columns are absolute sheet columns.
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
				// A span of 0 counts as 1, so the cell is not merged.
				if(rowSpan==0) rowSpan = 1;
				if(colSpan==0) colSpan = 1;
				if(fontSize==null) fontSize = "";
				if(fontName==null) fontName = "";
				if(color==null) color = "";
				if(fontWeight==null) fontWeight = "";
				// Borders are drawn unless drawBorder is given and is not "true".
				if(drawBorder==null) drawBorder = "true";
				if(wordWrap==null) wordWrap = "";
				// A given height is used as the row height as it stands, without the * 15 used for
				// grid rows.
				if(heightStr!=null) height = Integer.parseInt(heightStr);
				
				if(excelExpression==null) excelExpression="";
				if(excelFormat==null) excelFormat="";
				if(dataType==null) dataType="";
				
				// Each entry gets a new style, which becomes the current style for setCellStyle
				// and setCellColor below.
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
						// For .xlsx a "#" colour is set as RGB on all four sides; other colours go
						// through getColor.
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
						// "medium" and "thick" widen the border; any other width keeps thin.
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

				// Etc cells always get a solid white fill unless a background colour replaces it
				// below.
				cellStyle.setFillForegroundColor(IndexedColors.WHITE
						.getIndex());
				cellStyle
				.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
				if(wordWrap.equals("true"))cellStyle.setWrapText(true);

				
				// Alignment is centre unless "right" or "left" is given in any case.
				short textAlignValue = HSSFCellStyle.ALIGN_CENTER;
				if("right".equals(textAlign.toLowerCase())){
					textAlignValue = HSSFCellStyle.ALIGN_RIGHT;
				}
				if("left".equals(textAlign.toLowerCase())){
					textAlignValue = HSSFCellStyle.ALIGN_LEFT;
				}
				
				// The main sheet becomes the working sheet before getRow, which may still switch
				// to an overflow sheet.
				getWorkingSheet();
				Row row = getRow(rowIndex);
				if(height>0) row.setHeight((short) height);
				

				
				Cell cell = getCell(row, colIndex);
				
				if(!excelExpression.equals("")){
					// A formula is set as given; it is not rewritten like grid formulas.
					cell.setCellFormula(excelExpression);
				}else{
					cell.setCellValue(text);
				}
				

			    // A font is made only when colour, size, name or weight is given.
			    if(!color.equals("") || !fontSize.equals("") || !fontName.equals("") || !fontWeight.equals("")){
					Font font = null;
					XSSFFont xfont = null;
					if(xlsxFlag==1){
					 	xfont = (XSSFFont) workbook.createFont();
					 	font = xfont;
					}else{
					 	font = workbook.createFont();
					}
						
				    if(!color.equals("") ){
						if(xlsxFlag==1){
							if(color.indexOf("#")==0){
								xfont.setColor(getXSSFColor(color.toUpperCase()));
							}else{
								font.setColor(getColor(color.toUpperCase(),IndexedColors.BLACK.getIndex()));
							}						
						}else{
							font.setColor(getColor(color.toUpperCase(),IndexedColors.BLACK.getIndex()));	
						}							
					}
			    
					if(!fontSize.equals("")){
						String size = fontSize.replaceAll("px","");
						// "12px" becomes 12 points.
						int fontsize = Integer.parseInt(size.replaceAll("px",""),10);
							
						font.setFontHeightInPoints((short)fontsize);
					}
					if(!fontName.equals("")){
						font.setFontName(fontName);
					}
					if(!fontWeight.equals("")){
						if(fontWeight.toLowerCase().equals("bold") || fontWeight.toLowerCase().equals("700"))
							font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
					}
					cellStyle.setFont(font);
				}
				
						
				short shortDataFormat = -1;	
				// "text" sets the built-in text format; "number" and "bigDecimal" write numbers
				// and a number format.
				if("text".equals(dataType)){
					cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("@"));	
				}else if("number".equals(dataType)){
					// 데이터 타입에 따라 type 변
					
					try{
						if(excelExpression.equals(""))
							cell.setCellValue(getCellNumberValue(text, excelFormat));
						if(! "".equals(excelFormat)){
							// A format ending in 0 gets "_ "; otherwise its last character is
							// replaced with "0_ ", so "#,##0.#" becomes "#,##0.0_ "; percent
							// formats stay and an empty format becomes "0_ ".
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
						
						shortDataFormat = createHelper.createDataFormat().getFormat(excelFormat);
						cellStyle.setDataFormat(shortDataFormat);
					}catch(Exception e){
						// A value that cannot be a number is written as text, and a second failure
						// is ignored.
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
				// The alignment is set on the entry's style and the style on the cell.
				setCellStyle(cell, textAlignValue, HSSFCellStyle.VERTICAL_CENTER);
	
				if(! "".equals(bgColor)){
					setCellColor(cell, bgColor.toUpperCase());
				}
				
				// Cells covered by a span get the entry's style now; the merges themselves are
				// added after all entries.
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
			// Every failure in the etc entries is reported as D302.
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
		// Every cell of the region except the first gets the current style; the first already has
		// it.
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
	 * decides the target. Rows are made local only when the start or end reaches maxExcelRowSize.
	 * For example, start 1,000,005 becomes 5.
	 */
	private void mergeRegion(int rowIndex, int colIndex, int rowSpan, int colSpan, short textAlignValue) {
		if (rowSpan == 0)
			rowSpan = 1;
		if (colSpan == 0)
			colSpan = 1;		
		Sheet sheet = workingSheet;
		// With the default 1,000,000 rows per sheet, a region starting at row 1,000,005 starts at
		// row 5.
		if(rowIndex>=maxExcelRowSize || (rowIndex+rowSpan-1)>=maxExcelRowSize){
			int sheetIndex = Math.abs(rowIndex / (maxExcelRowSize));
			rowIndex-=(sheetIndex*maxExcelRowSize);
		}

		// The region goes to the sheet last fetched, so its row must belong to that sheet.
		sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex + rowSpan
				- 1, colIndex, colIndex + colSpan - 1));

	}

	private void initMergeCell(String exMergeCellInfo, String type){
		int x = -1, y = -1, c = -1, r = -1;
		try{
			if(exMergeCellInfo.length() > 0){
				if(type.equals("head")){
					this.remainingMergeCellHeadVector = new Vector<Hashtable<String, String>>();
				}
				else if(type.equals("body")){
					this.remainingMergeCellBodyVector = new Vector<Hashtable<String, String>>();
				}
				// Doubled brackets are reduced to single ones, so a nested array reads as one flat
				// array of merge objects.
				exMergeCellInfo = exMergeCellInfo.replaceAll("\\[\\[", "[").replaceAll("\\]\\]", "]");
				JSONParser parser = new JSONParser();
				JSONArray mergeArray = (JSONArray) parser.parse(exMergeCellInfo);

				for(int i = 0; i < mergeArray.size(); i++){
					Hashtable mergeEntry = new Hashtable();
					x = -1; y = -1; c = -1; r = -1;
					JSONObject mergeObj = (JSONObject)mergeArray.get(i);
					Iterator<?> iterator = mergeObj.keySet().iterator();
					while(iterator.hasNext()){
						String key = (String)iterator.next();
						// Values must be JSON integers; any other value throws, the error is
						// printed, and entries read so far stay.
						String posValue = ((Long)mergeObj.get(key))+"";
						int posInt = Integer.parseInt(posValue);
						// x and y are the start column and row, c the column count and r the row
						// count; {"x":1,"y":0,"c":2,"r":1} merges two columns of one row.
						if(key.equals("x")){
							x = posInt;
							mergeEntry.put("x", x);
						}
						else if(key.equals("y")){
							y = posInt;
							mergeEntry.put("y", y);
						}
						else if(key.equals("c")){
							c = posInt;
							mergeEntry.put("c", c);
						}
						else if(key.equals("r")){
							r = posInt;
							mergeEntry.put("r", r);
						}
					}
					if(type.equals("head")){
						this.remainingMergeCellHeadVector.add(mergeEntry);
					}

					else if(type.equals("body")){
						this.remainingMergeCellBodyVector.add(mergeEntry);
					}
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	private Vector<Hashtable<String, Integer>> spliceRowMergeCellInfo(int index, String type){
		Vector<Hashtable<String, Integer>> result = new Vector<Hashtable<String,Integer>>();
		if(type.equals("body")){
			for(int i = 0; i < remainingMergeCellBodyVector.size(); i++){
				Hashtable mergeEntry = remainingMergeCellBodyVector.elementAt(i);
				int y = (int)mergeEntry.get("y");	
				int r = (int)mergeEntry.get("r");	
				// Body entries are taken once y + r is below the cursor; one at y 2 with r 3 is
				// taken when the cursor passes 5.
				if((y + r) < index){
					result.add(mergeEntry);
				}
			}
			remainingMergeCellBodyVector.removeAll(result);
		}
		else if(type.equals("head")){
			for(int i = 0; i < remainingMergeCellHeadVector.size(); i++){
				Hashtable mergeEntry = remainingMergeCellHeadVector.elementAt(i);
				int y = (int)mergeEntry.get("y");	
				int r = (int)mergeEntry.get("r");	
				// Header entries are taken once y + r reaches the cursor; one at y 0 with r 2 is
				// taken at cursor 2.
				if((y + r) <= index){
					result.add(mergeEntry);
				}
			}
			remainingMergeCellHeadVector.removeAll(result);
		}
		return result;
	}

	private void setMergeCell(Vector mergeVt, String type){
		int x = -1, y = -1, c = -1, r = -1;
		try{
			for(int i = 0; i < mergeVt.size(); i++){
				Hashtable mergeEntry = (Hashtable)mergeVt.get(i);
				x = -1; y = -1; c = -1; r = -1;
				x = (int)mergeEntry.get("x");	//col index
				y = (int)mergeEntry.get("y");	//row index
				c = (int)mergeEntry.get("c");	//가로 병합 갯수
				r = (int)mergeEntry.get("r");	//세로 병합 갯수		
				// An entry that has only a row is skipped.
				if(!(x == -1 && y != -1 && c == -1 && r == -1)){
					// Columns shift by the grid's start column and the row number column; rows by
					// the preset start row, plus header rows for body entries.
					x = x + gridXmlInfo.getStartColIndex() + rowNumIdx;					

					if(type.equals("header")){
						y = y + this.stPreRowIndex;
					}
					else{
						if(gridXmlInfo.getUseHeader().equals("true")){
							y = y + this.stPreRowIndex + gridXmlInfo.getHeaderInfo().getMaxRow();
						}
						else{
							y = y + this.stPreRowIndex;
						}	
					}

					// Body merges already inside the new region are removed first, so regions do
					// not overlap.
					unMergeCell(x,y,x+c-1,y+r-1,type);
					int SY = y;
					int EY = y + r - 1;
					int SX = x;
					int EX = x + c - 1;

					// With colMergeValue "false", every cell of the region except the first is
					// made empty.
					if(gridXmlInfo.getColMergeValue().equals("false")){
						boolean target = false;
						for(int yr = SY; yr <= EY; yr++){
							Row row = getRow(yr);
							for(int xr = SX; xr <= EX; xr++){
								Cell cell = getCell(row, xr);
								if(cell != null && target){
									cell.setCellValue("");
								}
								else{
									target = true;
								}
							}
						}
					}
					// A header entry at x 1, y 0, c 2, r 1 with start column 0, no row numbers and
					// start row 3 merges row 3, columns 1 to 2.
					workingSheet.addMergedRegion(new CellRangeAddress(SY, EY, SX, EX));		
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	private void unMergeCell(int x, int y, int xx, int yy, String type) {
		try {
			if(type.equals("body")){
				// Regions fully inside the rectangle are removed; the index steps back after each
				// removal, because the later regions move down by one.
				for (int j = 0; j < workingSheet.getNumMergedRegions(); j++) {
					CellRangeAddress range = workingSheet.getMergedRegion(j);
					if (x <= range.getFirstColumn() && range.getLastColumn() <= xx
							&& y <= range.getFirstRow() && range.getLastRow() <= yy) {
						workingSheet.removeMergedRegion(j--);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String unicodeToChar(String unicode){
		String str = "";
		try{
			int i = unicode.indexOf("\\u" );
			char ch = 0;
			while ( i > -1 ){
				ch = (char) Integer.parseInt( unicode.substring(i+2 , i+6) , 16 );
				str += unicode.substring( 0, i );
				str += String.valueOf( ch );
				unicode = unicode.substring( i+6 );
				i = unicode.indexOf("\\u");
			}
			str += unicode;
		}
		catch(Exception e){
			// On a bad escape, the part not yet converted is returned.
			str = unicode;
		}
		return str;
	}

	public void setSheetName(String sheetNM){
		this.sheetName = sheetNM;
	}

	public void setStartRowIndex(int idx){
		this.stRowIndex = idx;
	}
	
	public void setStartPreRowIndex(int idx){
		this.stPreRowIndex = idx;
	}

	public int getTotalRowCount(){
		return this.totalRowCount;
	}
	public void setTotalRowCount(int cnt){
		this.totalRowCount = cnt;
	}
	
	public String getExcelFormula(String type, int rowIndex, String excelExpression, GridPartInfo partInfo){
		StringBuffer sb = new StringBuffer();
		// Tokens in single quotes are column ids: 'id' refers to the same row of the part, '#id'
		// to the row number given as the part row.
		Matcher matcher = expressionPattern.matcher(excelExpression);

		while(matcher.find()){
			boolean isId = true;
			boolean exLoop = false;
			String colId = "";
			String group = matcher.group();
			String excelColumn = "";
			group = group.replaceAll("'", "");
			String excelPosition = "";
			// A leading "#" marks a reference written with the raw row number instead of one
			// counted from the cursor.
			if(group.length() > 1 && group.charAt(0) == '#'){
				colId = group.substring(1);
				isId = false;
			}
			else{
				colId = group;
				isId = true;
			}			
			if(isId){
				// Column letters are cached per part type, column id and, for same-row references,
				// part row.
				excelColumn = expressionHash.get(type + colId + rowIndex);
			}
			else{
				excelColumn = expressionHash.get(type + colId);
			}
			if(excelColumn == null){
				for(int i = 0; i < partInfo.getMaxRow(); i++){
					for(int j = 0; j < partInfo.getMaxColumn(); j++){
						CellInfo cellInfo = partInfo.getCellInfo(i,j);
						if(!cellInfo.getId().equals(colId)){
							continue;
						}
						else{
							int exIndex = 0;
							int idx = 0;
							// A column index at or past the part's column count wraps to the next
							// row of cells and starts counting from 1 again.
							if(partInfo.getMaxColumn() <= cellInfo.getColIndex()){
								idx = cellInfo.getColIndex()-partInfo.getMaxColumn() + 1;
							}
							else{
								idx = cellInfo.getColIndex();
							}
							// Columns are 1-based here and shifted by the start column and the row
							// number column; 'price' in column 2 with the row number column shown
							// gives index 4, letter "D".
							exIndex = idx + stColIndex + rowNumIdx + 1;
							excelColumn = convertIndexToExcelName(exIndex);
							if(isId){
								// Same-row references add the cursor and the part row, 1-based;
								// with the cursor at row 10 and part row 0, "D" becomes "D11".
								excelPosition = excelColumn + (stRowIndex + rowIndex + 1);
								expressionHash.put(type + colId + rowIndex, excelColumn);
							}
							else{
								excelPosition = excelColumn + rowIndex;
								expressionHash.put(type + colId, excelColumn);
							}							
							exLoop = true;
							break;
						}
					}
					if(exLoop){
						break;
					}
				}
			}
			else{
				if(isId){
					excelPosition = excelColumn + (stRowIndex + rowIndex + 1);
				}
				else{
					excelPosition = excelColumn + rowIndex;
				}				
			}
			// An id not found in the part leaves an empty position, so its token disappears from
			// the formula.
			matcher.appendReplacement(sb, excelPosition);
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Column numbers are 1-based: 1 gives "A", 26 gives "Z", 27 gives "AA", and 0 gives "".
	 */
	public String convertIndexToExcelName(int number){
		String str = "";
		while( number-- > 0){
			// Decrementing before each digit makes the letters 0-based per place; 27 becomes 26,
			// which gives "A" and then 1, which gives another "A".
			str = (char)( 'A' + (number % 26)) + str;
			number /= 26;
		}
		return str;
	}
	
	public String createDisplayFormat(String cellData){
		// The format has a thousands separator and one 0 per digit after the first dot; "1234.567"
		// gives "#,##0.000" and "12" gives "#,##0".
		String formatStr ="#,##0";
		String decimalStr = "";
		int deciCnt = 0;
		int dotIdx = cellData.indexOf(".");
		if(dotIdx > -1){
			deciCnt = cellData.length() - (dotIdx+1);
		}	
		for(int i=0; i< deciCnt; i++){
			if(i==0){
				decimalStr ="."; 
			}
			decimalStr += "0";
		}		
		return formatStr+decimalStr;
	}

	public void setDateCellValue(String cellData, CellInfo cellInfo, Cell cell){
		// Only digits stay; 8, 6 or 4 digits are read as a date, and with calendar dates every
		// value is read.
		String date = cellData.replaceAll("[^0-9]","");
		if(date.length() == 8|| date.length() == 6|| date.length() == 4
				|| (RenvaNixConfig.getInstance().getDateTypeDate().equals("calendar"))){
			try{
				// The letters of the display format decide the digit order; the first non-letter
				// character is the separator, "/" when there is none.
				String displayDateFormat = cellInfo.getDisplayFormat().toLowerCase().replaceAll("[^a-zA-Z]", "");
				String dateDelim = "/";

				String delimChars = cellInfo.getDisplayFormat().replaceAll("[a-zA-Z]","");
				if(delimChars.length() > 0){
					dateDelim = delimChars.substring(0,1);
				}
				int year = 0, month = 0, day = 0;
				if (date.length() == 8){
					if(displayDateFormat.equals("yyyymmdd")){
						year = Integer.parseInt(date.substring(0,4));
						month = Integer.parseInt(date.substring(4,6));
						day = Integer.parseInt(date.substring(6,8));
					}
					else if(displayDateFormat.equals("mmddyyyy")){
						// With the month-day-year format the first two digits are the month, the
						// next two the day and the last four the year.
						month = Integer.parseInt(date.substring(0,2));
						day = Integer.parseInt(date.substring(2,4));
						year = Integer.parseInt(date.substring(4,8));
					}
					else if(displayDateFormat.equals("ddmmyyyy")){
						day = Integer.parseInt(date.substring(0,2));
						month = Integer.parseInt(date.substring(2,4));
						year = Integer.parseInt(date.substring(4,8));
					}
					else{
						year = Integer.parseInt(date.substring(0,4));
						month = Integer.parseInt(date.substring(4,6));
						day = Integer.parseInt(date.substring(6,8));
					}
				}
				else if (date.length() == 6){
					if(displayDateFormat.equals("yyyymm")){
						year = Integer.parseInt(date.substring(0,4));
						month = Integer.parseInt(date.substring(4,6));
					}
					else if(displayDateFormat.equals("mmyyyy")){
						month = Integer.parseInt(date.substring(0,2));
						year = Integer.parseInt(date.substring(2,6));
					}
					else
					{
						year = Integer.parseInt(date.substring(0,4));
						month = Integer.parseInt(date.substring(4,6));
					}		
				}
				else if (date.length() == 4){
					if(displayDateFormat.equals("mmdd")){
						month = Integer.parseInt(date.substring(0,2));
						day = Integer.parseInt(date.substring(2,4));
					}
					else if(displayDateFormat.equals("ddmm")){
						day = Integer.parseInt(date.substring(0,2));
						month = Integer.parseInt(date.substring(2,4));
					}
					else
					{
						month = Integer.parseInt(date.substring(0,2));
						day = Integer.parseInt(date.substring(2,4));
					}	
				}

				// An Excel format replaces the display format for the output, but not for reading
				// the digits.
				String excelFormat = cellInfo.getExcelFormat().toLowerCase().replaceAll("[^a-zA-Z]", "");
				if(!excelFormat.equals("")){		
					displayDateFormat = excelFormat;
				}
				
				if(RenvaNixConfig.getInstance().getDateTypeDate().equals("calendar")){
					Calendar dt = Calendar.getInstance();	 
					// Calendar months start at 0, so the month is lowered by one; the time of day
					// comes from the current time with milliseconds set to 0.
					dt.set(year, (month-1), day);		
					dt.set(Calendar.MILLISECOND,0);		
					cell.setCellValue(dt.getTime());		
				}
				else{
					// Without calendar dates, only the year-month-day format becomes a real date;
					// the others are written as text with the separator.
					if(displayDateFormat.length() == 8){
						if(displayDateFormat.equals("yyyymmdd")){
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy"+dateDelim+"MM"+dateDelim+"dd");
							Date dt = dateFormat.parse(year+dateDelim+ StringUtil.FillZero(month, 2)+dateDelim+StringUtil.FillZero(day, 2));
							cell.setCellValue(dt);
						}
						else if(displayDateFormat.equals("mmddyyyy")){
							cell.setCellValue(StringUtil.FillZero(month, 2)+dateDelim+StringUtil.FillZero(day, 2)+dateDelim+year);
						}
						else if(displayDateFormat.equals("ddmmyyyy")){							
							cell.setCellValue(StringUtil.FillZero(day, 2)+dateDelim+StringUtil.FillZero(month, 2)+dateDelim+year);
						}
						else{
							cell.setCellValue(year+dateDelim+StringUtil.FillZero(month, 2)+dateDelim+StringUtil.FillZero(day, 2));
						}		
					}
					else if(displayDateFormat.length() == 6){
						if(displayDateFormat.equals("yyyymm")){
							cell.setCellValue(year + dateDelim + StringUtil.FillZero(month, 2));
						}
						else if(displayDateFormat.equals("mmyyyy")){
							cell.setCellValue(StringUtil.FillZero(month, 2)+dateDelim + year);
						}
						else{
							cell.setCellValue(year + dateDelim + StringUtil.FillZero(month, 2));
						}
					}
					else if(displayDateFormat.length() == 4){
						if(displayDateFormat.equals("mmdd")){
							cell.setCellValue(StringUtil.FillZero(month, 2) + dateDelim+ StringUtil.FillZero(day, 2));
						}
						else if(displayDateFormat.equals("ddmm")){
							cell.setCellValue(StringUtil.FillZero(day, 2) + dateDelim+StringUtil.FillZero(month, 2));
						}
						else{
							cell.setCellValue(StringUtil.FillZero(month, 2) + dateDelim+ StringUtil.FillZero(day, 2));
						}
					}
				}					
			
			}catch(Exception e){
				// Any parse failure writes the original text.
				cell.setCellValue(createHelper.createRichTextString(cellData));
			}					
		}
		else{
			// Values that are not 8, 6 or 4 digits are written as text when not empty.
			if(!cellData.equals("")){
				cell.setCellValue(createHelper.createRichTextString(cellData));
			}				
		}	

	}
}
