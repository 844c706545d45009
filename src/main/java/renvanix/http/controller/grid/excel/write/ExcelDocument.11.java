package renvanix.http.controller.grid.excel.write;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import renvanix.RenvaNixConfig;
import renvanix.util.StringUtil;

@SuppressWarnings("unchecked")
public class ExcelDocument {


	private CreationHelper createHelper;
	
	private Sheet workingSheet = null;
	private String sheetName = "01";
	private int stRowIndex = 0;
	private int stPreRowIndex = 0;
	private int stColIndex = 0;

	private GridXmlInfo gridXmlInfo;

	private int rowNumIdx = 0;

	private int totalRowCount = 0;
	
	private Vector<Hashtable<String,String>> remainingMergeCellHeadVector; //헤더 분배 변수
	private Vector<Hashtable<String, String>> remainingMergeCellBodyVector; //바디 분배 변수
	
	private void initMergeCell(String exMergeCellInfo, String type){
		int x = -1, y = -1, c = -1, r = -1;
		try{
			// Empty info leaves the vector for that type as it was, which may still be null.
			if(exMergeCellInfo.length() > 0){
				if(type.equals("head")){
					this.remainingMergeCellHeadVector = new Vector<Hashtable<String, String>>();
				}
				else if(type.equals("body")){
					this.remainingMergeCellBodyVector = new Vector<Hashtable<String, String>>();
				}
				// Double brackets are collapsed so the text parses as one flat array of merge
				// objects. For example, "[[{...}]]" becomes "[{...}]".
				exMergeCellInfo = exMergeCellInfo.replaceAll("\\[\\[", "[").replaceAll("\\]\\]", "]");
				JSONParser parser = new JSONParser();
				JSONArray jsonObject = (JSONArray) parser.parse(exMergeCellInfo);

				for(int i = 0; i < jsonObject.size(); i++){
					Hashtable hash = new Hashtable();
					x = -1; y = -1; c = -1; r = -1;
					JSONObject mergeObj = (JSONObject)jsonObject.get(i);
					Iterator<?> iterator = mergeObj.keySet().iterator();
					while(iterator.hasNext()){
						String key = (String)iterator.next();
						// json-simple returns numbers as Long. The Hashtable is raw, so the values
						// are stored as Integer even though the vectors are declared with String
						// values. The (int) casts elsewhere rely on this.
						String posValue = ((Long)mergeObj.get(key))+"";
						int posInt = Integer.parseInt(posValue);
						if(key.equals("x")){
							x = posInt;
							hash.put("x", x);
						}
						else if(key.equals("y")){
							y = posInt;
							hash.put("y", y);
						}
						else if(key.equals("c")){
							c = posInt;
							hash.put("c", c);
						}
						else if(key.equals("r")){
							r = posInt;
							hash.put("r", r);
						}
					}
					if(type.equals("head")){
						this.remainingMergeCellHeadVector.add(hash);
					}

					else if(type.equals("body")){
						this.remainingMergeCellBodyVector.add(hash);
					}
				}
			}
		}
		catch (Exception e){
			// A parse failure is only printed. Entries added before the failure are kept.
			e.printStackTrace();
		}
	}

	private Vector<Hashtable<String, Integer>> spliceRowMergCellInfo(int index, String type){
		Vector<Hashtable<String, Integer>> result = new Vector<Hashtable<String,Integer>>();
		if(type.equals("body")){
			for(int i = 0; i < remainingMergeCellBodyVector.size(); i++){
				Hashtable etcHash = remainingMergeCellBodyVector.elementAt(i);
				int y = (int)etcHash.get("y");	
				int r = (int)etcHash.get("r");	
				// Body merges are released only once their last row, y+r, is strictly below index.
				// Head merges also accept equality.
				if((y + r) < index){
					result.add(etcHash);
				}
			}
			// Returned entries are removed so that each merge is applied only once.
			remainingMergeCellBodyVector.removeAll(result);
		}
		else if(type.equals("head")){
			for(int i = 0; i < remainingMergeCellHeadVector.size(); i++){
				Hashtable etcHash = remainingMergeCellHeadVector.elementAt(i);
				int y = (int)etcHash.get("y");	
				int r = (int)etcHash.get("r");	
				if((y + r) <= index){
					result.add(etcHash);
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
				Hashtable hash = (Hashtable)mergeVt.get(i);
				x = -1; y = -1; c = -1; r = -1;
				x = (int)hash.get("x");	//col index
				y = (int)hash.get("y");	//row index
				c = (int)hash.get("c");	//가로 병합 갯수
				r = (int)hash.get("r");	//세로 병합 갯수		
				// Entries with only y set, that is x, c and r all -1, are skipped.
				if(!(x == -1 && y != -1 && c == -1 && r == -1)){
					x = x + gridXmlInfo.getStartColIndex() + rowNumIdx;					

					// Only "header" keeps header rows as they are. Any other type, including
					// "head", is shifted below the header when a header is used.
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

					// Body regions lying inside the new range are removed first so the new region
					// does not overlap them.
					for(int j = x; j < x + c - 1; j++){
						unMergeCell(x,y,x+c-1,y+r-1,type);
					}
					int SY = y;
					int EY = y + r - 1;
					int SX = x;
					int EX = x + c - 1;

					// When column merging is off, every cell in the region except the top-left one
					// is blanked, so only the first value stays visible.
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
					// x and y are already shifted to sheet coordinates at this point. For example,
					// x 0, y 0, c 2, r 1 with no offsets covers row 0, columns 0 to 1.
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
			// Header regions are never removed here.
			if(type.equals("body")){
				for (int j = 0; j < workingSheet.getNumMergedRegions(); j++) {
					CellRangeAddress range = workingSheet.getMergedRegion(j);
					if (x <= range.getFirstColumn() && range.getLastColumn() <= xx
							&& y <= range.getFirstRow() && range.getLastRow() <= yy) {
						workingSheet.removeMergedRegion(j);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String unicodeTochar(String unicode){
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
	

	
	Hashtable<String, String> expressionHash = new Hashtable<String, String>();
	
	static Pattern expressionPattern;

	public String getExcelFormula(String type, int rowIndex, String excelExpression, GridPartInfo partInfo){
		StringBuffer sb = new StringBuffer();
		Matcher matcher = expressionPattern.matcher(excelExpression);

		while(matcher.find()){
			boolean isId = true;
			boolean exLoop = false;
			String colId = "";
			String group = matcher.group();
			String excelColumn = "";
			// Quotes are stripped so that a quoted id matches the same cell id as an unquoted one.
			group = group.replaceAll("'", "");
			String excelPosition = "";
			if(group.length() > 1 && group.charAt(0) == '#'){
				colId = group.substring(1);
				isId = false;
			}
			else{
				colId = group;
				isId = true;
			}			
			if(isId){
				// Column letters are cached per type and id, and per row for plain ids, so the
				// part layout is scanned only once for each key.
				excelColumn = expressionHash.get(type + colId + rowIndex);
			}
			else{
				excelColumn = expressionHash.get(type + colId);
			}
			// If no cell in the part matches colId, excelPosition stays "" and the reference is
			// removed from the formula.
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
							// A column index at or past maxColumn wraps back into range. For
							// example, with maxColumn 5, colIndex 6 gives idx 2.
							if(partInfo.getMaxColumn() <= cellInfo.getColIndex()){
								idx = cellInfo.getColIndex()-partInfo.getMaxColumn() + 1;
							}
							else{
								idx = cellInfo.getColIndex();
							}
							// The +1 is needed because convertIndexToExcelName is 1-based. For
							// example, idx 0 with no start column and no row-number column gives
							// 1, which is "A".
							exIndex = idx + stColIndex + rowNumIdx + 1;
							excelColumn = convertIndexToExcelName(exIndex);
							if(isId){
								// A plain id points at the data row. The row becomes 1-based and
								// is offset by stRowIndex, so rowIndex 0 with stRowIndex 2 gives
								// row 3.
								excelPosition = excelColumn + (stRowIndex + rowIndex + 1);
								expressionHash.put(type + colId + rowIndex, excelColumn);
							}
							else{
								// A '#'-prefixed id uses rowIndex exactly as passed, with no
								// start-row offset.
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
			matcher.appendReplacement(sb, excelPosition);
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Turns a 1-based column number into Excel letters. For example, 1 gives "A", 26 gives "Z" and
	 * 27 gives "AA". Zero or a negative number gives "".
	 */
	public String convertIndexToExcelName(int number){
		String str = "";
		// The post-decrement makes the digits bijective base 26, so there is no zero digit.
		while( number-- > 0){
			str = (char)( 'A' + (number % 26)) + str;
			number /= 26;
		}
		return str;
	}
	
	/**
	 * One zero is added per digit after the dot. For example, "1234.50" gives "#,##0.00", while
	 * "12" or "12." gives "#,##0".
	 */
	public String createDisplayFormat(String cellData){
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
		// Only 8, 6 or 4 digits are parsed into fields, unless the date type is "calendar". In
		// that case the fields not filled stay 0.
		String date = cellData.replaceAll("[^0-9]","");
		if(date.length() == 8|| date.length() == 6|| date.length() == 4
				|| (RenvaNixConfig.getInstance().getDateTypeDate().equals("calendar"))){
			try{
				String displayDateFormat = cellInfo.getDisplayFormat().toLowerCase().replaceAll("[^a-zA-Z]", "");
				String dateDelim = "/";

				// The separator is the first non-letter character of the display format, and
				// defaults to "/".
				String delimTmp = cellInfo.getDisplayFormat().replaceAll("[a-zA-Z]","");
				if(delimTmp.length() > 0){
					dateDelim = delimTmp.substring(0,1);
				}
				int year = 0, month = 0, day = 0;
				if (date.length() == 8){
					if(displayDateFormat.equals("yyyymmdd")){
						year = Integer.parseInt(date.substring(0,4));
						month = Integer.parseInt(date.substring(4,6));
						day = Integer.parseInt(date.substring(6,8));
					}
					else if(displayDateFormat.equals("mmddyyyy")){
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

				// A non-empty Excel format decides the output layout. The display format has
				// already decided how the input digits are read.
				String excelFormat = cellInfo.getExcelFormat().toLowerCase().replaceAll("[^a-zA-Z]", "");
				if(!excelFormat.equals("")){		
					displayDateFormat = excelFormat;
				}
				
				if(RenvaNixConfig.getInstance().getDateTypeDate().equals("calendar")){
					Calendar dt = Calendar.getInstance();	 
					// Calendar months are 0-based, hence month-1.
					dt.set(year, (month-1), day);		
					dt.set(Calendar.MILLISECOND,0);		
					cell.setCellValue(dt.getTime());		
				}
				else{
					if(displayDateFormat.length() == 8){
						if(displayDateFormat.equals("yyyymmdd")){
							// Only yyyymmdd is written as a real date value. The other layouts are
							// written as text.
							SimpleDateFormat datetemp = new SimpleDateFormat("yyyy"+dateDelim+"MM"+dateDelim+"dd");
							Date dt = datetemp.parse(year+dateDelim+ StringUtil.FillZero(month, 2)+dateDelim+StringUtil.FillZero(day, 2));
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
				// On any parse failure the original text is written unchanged.
				cell.setCellValue(createHelper.createRichTextString(cellData));
			}					
		}
		else{
			// Input that cannot be parsed and is empty leaves the cell untouched.
			if(!cellData.equals("")){
				cell.setCellValue(createHelper.createRichTextString(cellData));
			}				
		}	

	}

}
