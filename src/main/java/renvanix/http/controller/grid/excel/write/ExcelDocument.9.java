package renvanix.http.controller.grid.excel.write;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFFont;

import renvanix.RenvaNixConfig;
import renvanix.http.controller.util.StyleUtil;

// Cell style, font, border and number-format handling used when writing grid cells to Excel.
public class ExcelDocument {
    private Workbook workbook;
    private CellStyle cellHeadStyle;
    private Vector borderVt = new Vector();
    private GridXmlInfo gridXmlInfo;
    private Hashtable<String, CellStyle> userCellStyle = null;
    private Hashtable<String, CellStyle> noneUserCellStyle = null;
    private int xlsxFlag = 0;
    DataFormat dtFormat = null;

    private void setCellType(CellStyle cs, CellInfo cellInfo, String cellData) {
        String cellType = cellInfo.getDataType();
        String formatStr = cellInfo.getDisplayFormat();
        // excelCellType overrides dataType and excelFormat overrides displayFormat. The "auto"
        // decimal format is used only when no excelFormat is given.
        if (!cellInfo.getExcelCellType().equals(""))
            cellType = cellInfo.getExcelCellType();
        if (!cellInfo.getExcelFormat().equals("")) {
            formatStr = cellInfo.getExcelFormat();
        } else {
            if (gridXmlInfo.getDecimal().equals("auto") && (cellType.equals("number") || cellType.equals("bigDecimal")))
                formatStr = createDisplayFormat(cellData);
        }
        // With neither flag set, the style keeps whatever data format it already had.
        if (gridXmlInfo.getUseDataFormat().equals("true") || gridXmlInfo.getUseHeaderDataFormat().equals("true")) {
            if ("text".equals(cellType)) {// text form
                cs.setDataFormat(HSSFDataFormat.getBuiltinFormat("@"));
            } else if ("number".equals(cellType) || "bigDecimal".equals(cellType) || "float".equals(cellType)) {// 수치형
                if (formatStr.length() > 0) {
                    if (formatStr.indexOf("%") == -1) {
                        // Excel's "_ " pads the right edge by one space width. A format ending in
                        // '0' gets only the padding; otherwise a digit is added first. Example:
                        // "#,##0" becomes "#,##0_ " and "#,###" becomes "#,###0_ ". Percent
                        // formats are left unchanged.
                        if (formatStr.charAt(formatStr.length() - 1) == '0')
                            formatStr += "_ ";
                        else
                            formatStr += "0_ ";
                    }
                } else {
                    // An empty format becomes a plain integer with padding.
                    formatStr = "0_ ";
                }
                DataFormat format = workbook.createDataFormat();
                cs.setDataFormat(format.getFormat(formatStr));
            } else if ("date".equals(cellType)) {
                String dateDelim = "/"; // 구분자
                // The delimiter is the first non-letter in the display format. Example:
                // "yyyy-MM-dd" gives "-". With no delimiter the default "/" is used.
                String delimTmp = formatStr.replaceAll("[a-zA-Z]", "");
                if (delimTmp.length() > 0)
                    dateDelim = delimTmp.substring(0, 1);
                String dateFormat = "m/d/yy"; // default setting
                // Letters only, lowercased. Example: "yyyy-MM-dd" gives "yyyymmdd". Patterns not
                // listed below keep "m/d/yy".
                String displayDateFormat = formatStr.toLowerCase().replaceAll("[^a-zA-Z]", "");
                if (displayDateFormat.equals("mmddyyyy")) {
                    dateFormat = "mm" + dateDelim + "dd" + dateDelim + "yyyy;@";
                } else if (displayDateFormat.equals("ddmmyyyy")) {
                    dateFormat = "dd" + dateDelim + "mm" + dateDelim + "yyyy;@";
                } else if (displayDateFormat.equals("yyyymmdd")) {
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

                // Created once and reused by every later date cell.
                if (dtFormat == null) {
                    dtFormat = workbook.createDataFormat();
                }
                cs.setDataFormat(dtFormat.getFormat(dateFormat));
            }
            // "definedFormatN" selects the built-in data format with index N
            else if (cellType.startsWith("definedFormat")) {
                String indexStr = cellType.substring("definedFormat".length());

                // "definedFormat14" gives index 14. A missing or non-numeric suffix throws
                // NumberFormatException.
                short index = Short.parseShort(indexStr);
                cs.setDataFormat(index);
            }
        }
    }

    /**
     * True when any comma-separated entry's key, the part before ':', equals style. Example:
     * "color:red,font-size:12" with "font-size" gives true.
     */
    public static boolean getStyleFilter(String applystyle1, String style) {
        boolean result = false;
        String[] styleArray = applystyle1.split(",");
        for (int i = 0; i < styleArray.length; i++) {
            String[] StyleKey = styleArray[i].split(":");
            if (StyleKey[0].equals(style)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private CellStyle getExcelCellStyle(String csKey, String style, CellStyle cellStyle, short halign, short valign,
                                        short shortDataFormat) {

        CellStyle cs = null;
        // The cached style for csKey is reused and overwritten by cloneStyleFrom, so all holders
        // of that key see the new state.
        CellStyle tmpcs = userCellStyle.get(csKey);
        if (tmpcs == null) { //style 생성
            cs = workbook.createCellStyle();
        } else //css가 만들어져 있을 경우
        {
            cs = tmpcs;
        }
        cs.cloneStyleFrom(cellStyle);
        cs.setVerticalAlignment(valign);
        // 2 is the value applyStyle maps "center" to. A text-align in the style string can
        // override it afterwards.
        cs.setAlignment((short) 2);
        if (shortDataFormat != -1) {
            cs.setDataFormat(shortDataFormat);
        }
        return cs;
    }

    private boolean applyStyle(Cell cell, CellStyle cs,
                               String style, String sep, String type) {
        // Passes -1 indexes, so row striping and neighbour border clearing never happen.
        return applyStyle(cell, cs, style, sep, -1, -1, type);
    }

    private boolean applyStyle(Cell cell, CellStyle cs,
                               String style, String sep, int rowIndex, int colIndex, String type) {
        Object o = null;
        XSSFFont xfont = null;
        boolean applyStyle = false;
        boolean applyBackgroundColor = false;

        String[] styleStr = style.split(sep);
        boolean isFontFamily = false;
        for (int l = 0; l < styleStr.length; l++) {
            // Split at the first ':' only, so values may themselves contain ':'.
            String[] styleValue = styleStr[l].split(":", 2); //key, Value
            styleValue[0] = styleValue[0].trim(); //key
            if (styleValue[0].length() != 0 && styleValue.length == 2)
                styleValue[1] = styleValue[1].trim(); //Value

            //background color
            if (styleValue[0].toLowerCase().equals("background-color")) {
                String bgColor = "";
                // Rejoins an rgb() triple whose components the separator split into the next two
                // entries, then skips those entries. Example: "background-color:rgb(1", "2", "3)"
                // becomes "rgb(1,2,3)".
                if (styleValue[1].toLowerCase().indexOf("rgb(") > -1) {
                    bgColor = styleValue[1] + "," + styleStr[l + 1] + "," + styleStr[l + 2];
                    l = l + 2;
                } else {
                    bgColor = styleValue[1];
                }
                // An empty value falls back to WHITE.
                if (bgColor.equals("")) bgColor = "WHITE";
                setCellBackground(cs, bgColor);
                applyBackgroundColor = true;
                applyStyle = true;
            }

            //text-align
            if (styleValue[0].toLowerCase().equals("text-align")) {
                String textAlign = styleValue[1].toLowerCase();
                // Unknown values fall back to 2, as center does. Left is 1, right is 3.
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

                // One font is created per call, on the first font property, and shared by all
                // later font properties in the same style string.
                if (o == null) {
                    // xlsxFlag 1 means an XSSFFont, which can take RGB colours. Otherwise indexed
                    // colours come from getColor.
                    if (xlsxFlag == 1) {
                        xfont = (XSSFFont) workbook.createFont();
                        o = xfont;
                    } else {
                        o = workbook.createFont();
                    }
                }
                //Font 상황, size, weight, color, family, style, decoration
                if (styleValue[0].toLowerCase().equals("font-size")) {
                    // A grid-level font size for this section type replaces the cell's own value.
                    if (type.equals("header") && !gridXmlInfo.getHeaderFontSize().equals("")) {
                        styleValue[1] = gridXmlInfo.getHeaderFontSize();
                    } else if (type.equals("body") && !gridXmlInfo.getBodyFontSize().equals("")) {
                        styleValue[1] = gridXmlInfo.getBodyFontSize();
                    } else if (type.equals("subtotal") && !gridXmlInfo.getSubTotalFontSize().equals("")) {
                        styleValue[1] = gridXmlInfo.getSubTotalFontSize();
                    } else if (type.equals("footer") && !gridXmlInfo.getFooterFontSize().equals("")) {
                        styleValue[1] = gridXmlInfo.getFooterFontSize();
                    }

                    // "12px" becomes 12 points. Any other unit or text throws
                    // NumberFormatException.
                    int fontsize = Integer.parseInt(styleValue[1].replaceAll("px", ""), 10);
                    ((Font) o).setFontHeightInPoints((short) fontsize);
                    applyStyle = true;
                } else if (styleValue[0].toLowerCase().equals("font-weight")) {
                    // Only "bold" or "700" set bold; other weights leave the font as is.
                    if (styleValue[1].toLowerCase().equals("bold") || styleValue[1].toLowerCase().equals("700"))
                        ((Font) o).setBoldweight((short) 700);
                    applyStyle = true;
                } else if (styleValue[0].toLowerCase().equals("color")) {

                    if (type.equals("header") && !gridXmlInfo.getHeaderFontColor().equals("")) {
                        styleValue[1] = gridXmlInfo.getHeaderFontColor();
                    }
                    if (xlsxFlag == 1) {
                        if (styleValue[1].indexOf("#") == 0) {
                            xfont.setColor(getXSSFFontColor(styleValue[1].toUpperCase()));
                        } else if (styleValue[1].toLowerCase().indexOf("rgb(") > -1) {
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
                            xfont.setColor(getXSSFFontColor(rgb));
                        } else {
                            xfont.setColor(getColor(styleValue[1].toUpperCase(), 8));
                        }
                        cs.setFont((Font) o);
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
                            ((Font) o).setColor(getColor(rgb, 8));
                        } else {
                            ((Font) o).setColor(getColor(styleValue[1].toUpperCase(), 8));
                        }
                    }
                    applyStyle = true;
                } else if (styleValue[0].toLowerCase().equals("font-family")) {
                    if (type.equals("header") && !gridXmlInfo.getHeaderFontName().equals("")) {
                        styleValue[1] = gridXmlInfo.getHeaderFontName();
                    }
                    // Only the first family in a list is used. Example: "Arial, sans-serif" gives
                    // "Arial".
                    if (styleValue[1].indexOf(",") > -1) {
                        String[] fontArr = styleValue[1].split(",");
                        styleValue[1] = fontArr[0].trim();
                    }
                    styleValue[1] = unicodeTochar(styleValue[1]);
                    ((Font) o).setFontName(styleValue[1].replaceAll("\\\\", ""));
                    isFontFamily = true;
                } else if (styleValue[0].toLowerCase().equals("font-style")) {
                    if (styleValue[1].toLowerCase().equals("italic"))
                        ((Font) o).setItalic(true);
                } else if (styleValue[0].toLowerCase().equals("text-decoration")) {
                    if (styleValue[1].toLowerCase().equals("underline"))
                        ((Font) o).setUnderline(new Byte("1"));
                    else if (styleValue[1].toLowerCase().equals("line-through"))
                        ((Font) o).setStrikeout(true);
                }
            }

            // A border removed earlier is also cleared on the neighbouring cell
            if (borderVt.size() > 0) {
                // borderVt is a field, so a border queued in one call is consumed here on the next
                // style entry, possibly in a later call for another cell. Both branches clear the
                // opposite border on column colIndex - 1; with colIndex -1 nothing is touched.
                String borderName = (String) borderVt.remove(0);
                if (borderName.equals("right")) {
                    if ((colIndex - 1) >= 0) {
                        Row row = cell.getRow();
                        Cell precell = row.getCell(colIndex - 1);
                        CellStyle prestyle = precell.getCellStyle();
                        prestyle.setBorderLeft((short) 0);
                    }
                } else if (borderName.equals("left")) {
                    if ((colIndex - 1) >= 0) {

                        Row row = cell.getRow();
                        Cell precell = row.getCell(colIndex - 1);
                        CellStyle prestyle = precell.getCellStyle();
                        prestyle.setBorderRight((short) 0);
                    }

                }
            }

            //Border style
            int borderSize = 1;
            //CellStyle 타입과 BorderType을 넣어 준다.
            if (styleValue[0].toLowerCase().equals("border-right")) {
                //cellstyle에 오른쪽 보더를 그리는 것에 border를 넣는 것
                borderSize = StyleUtil.getBorder(styleValue[1]);
                // Only a zero width is written to the style and queued for the neighbouring cell;
                // other border widths leave the style unchanged.
                if (borderSize == 0) {
                    cs.setBorderRight((short) borderSize);

                    borderVt.add("right");
                }
            } else if (styleValue[0].toLowerCase().equals("border-left")) {
                borderSize = StyleUtil.getBorder(styleValue[1]);
                if (borderSize == 0) {
                    cs.setBorderLeft((short) borderSize);
                    borderVt.add("left");
                }
            }
        }

        // A font is always created so setWQFont can apply the grid defaults even when the style
        // had no font properties.
        if (o == null) {
            if (xlsxFlag == 1) {
                xfont = (XSSFFont) workbook.createFont();
                o = xfont;
            } else {
                o = workbook.createFont();
            }
        }
        if (type.equals("body")) {
            setWQFont(cs, (Font) o, gridXmlInfo.getBodyFontSize(), gridXmlInfo.getBodyFontName(), gridXmlInfo.getBodyFontColor());
        } else if (type.equals("header")) {
            setWQFont(cs, (Font) o, gridXmlInfo.getHeaderFontSize(), gridXmlInfo.getHeaderFontName(), gridXmlInfo.getHeaderFontColor());
        } else if (type.equals("subtotal")) {
            setWQFont(cs, (Font) o, gridXmlInfo.getSubTotalFontSize(), gridXmlInfo.getSubTotalFontName(), gridXmlInfo.getSubTotalFontColor());
        } else if (type.equals("footer")) {
            setWQFont(cs, (Font) o, gridXmlInfo.getFooterFontSize(), gridXmlInfo.getFooterFontName(), gridXmlInfo.getFooterFontColor());
        }

        // Striping applies only when positions are given and no background-color was set. rowIndex
        // 0 is the first row and takes the odd colour.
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
            // WHITE means no fill is set and any existing fill is kept.
            if (!cellBackgroundColor.equals("WHITE")) {
                setCellBackground(cs, cellBackgroundColor);
            }
        }
        return applyStyle;
    }


    /**
     * Empty size or name leaves that font attribute unchanged. The font is always attached to cs.
     */
    private void setWQFont(CellStyle cs, Font font, String fontSize, String fontName, String fontColor) {

        int fontsize = 10;
        boolean fontSet = false;

        if (!fontSize.equals("")) {
            // "11px" becomes 11 points.
            fontsize = Integer.parseInt(fontSize.replaceAll("px", ""), 10);
            font.setFontHeightInPoints((short) fontsize);
            fontSet = true;
        }
        if (!fontName.equals("")) {
            font.setFontName(fontName);
            fontSet = true;
        }

        if (font != null)
            cs.setFont(font);
    }

    private void setCellHeaderStyle(Cell cell, CellInfo cellInfo, short halign, short valign, int i, int j, String cellData) {
        CellStyle cs = null;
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
            // Style key for the non-user path. Every cell with the same header settings,
            // alignment, type and format shares one cached CellStyle, so later changes to it
            // affect all of them.
            styleKey = "ID" + gridXmlInfo.getHeaderColor() + gridXmlInfo.getHeaderFontName() + gridXmlInfo.getHeaderFontSize() + gridXmlInfo.getHeaderFontColor() + halign + valign + cellType + formatStr;
            CellStyle tmpcs = noneUserCellStyle.get(styleKey);
            if (tmpcs == null) {
                cs = workbook.createCellStyle();
                cs.cloneStyleFrom(cellHeadStyle);
                cs.setAlignment(halign);
                cs.setVerticalAlignment(valign);
                noneUserCellStyle.put(styleKey, cs);
            } else {
                cs = tmpcs;
            }
        } else {
            //style 속성을 parsing 하여 style을 생성한다.
            short shortDataFormat = -1;
            String headerStyle = cellInfo.getStyle();

            if (headerStyle != null && !headerStyle.equals("")) {
                if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getHeaderFontSize().equals("")) {
                    //font-size 구둔 제거
                    headerStyle = headerStyle.replaceAll("[;]*\\s*font-size\\s*:\\s*\\d*\\s*[px]*", "");
                    //font-size 기입
                    headerStyle = headerStyle + "font-size:" + gridXmlInfo.getHeaderFontSize() + ";";
                }
                // Any numeric font-weight is removed before bold is appended.
                if (gridXmlInfo.getHeaderFontBold().equals("true") && !gridXmlInfo.getHeaderFontBold().equals("")) {
                    headerStyle = headerStyle.replaceAll("[;]*\\s*font-weight\\s*:\\s*\\d*\\s*", "");
                    headerStyle = headerStyle + ";font-weight:bold;";
                }
                // Commas are stripped from the key. The cell type and format are appended so the
                // same style string with different number formats gets separate CellStyles.
                String csKey = headerStyle.replaceAll(",", "");
                if (gridXmlInfo.getSetFontSize().equals("true") && !gridXmlInfo.getHeaderFontSize().equals(""))
                    csKey = csKey + "font-size:" + gridXmlInfo.getHeaderFontSize();
                if (gridXmlInfo.getHeaderFontBold().equals("true") && !gridXmlInfo.getHeaderFontBold().equals(""))
                    csKey = csKey + "font-weight:" + gridXmlInfo.getHeaderFontBold();
                csKey = csKey + cellType + formatStr;
                // A cached style is returned as is; applyStyle is not run again for it.
                CellStyle tmpcs = userCellStyle.get(csKey);
                if (tmpcs == null) {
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
                    cs = tmpcs;
            } else {
                //사용자 스타일이 없을때 무조건 여기를 탄다.
                cs = cellHeadStyle;
                cs.setVerticalAlignment(valign);
                if (shortDataFormat != -1)
                    cs.setDataFormat(shortDataFormat);
                cs.setAlignment((short) 2);
            }
            // Checks the declared data type, not excelCellType.
            if (gridXmlInfo.getUseDataFormat().equals("true") && "text".equals(cellInfo.getDataType())) {
                cs.setDataFormat(HSSFDataFormat.getBuiltinFormat("@"));
            }
        }
        // Runs after the cache lookup and changes cs in place, which may be a cached or shared
        // style.
        if (gridXmlInfo.getUseHeaderDataFormat().equals("true")) {
            setCellType(cs, cellInfo, cellData);
        }
        cell.setCellStyle(cs);
    }
}
