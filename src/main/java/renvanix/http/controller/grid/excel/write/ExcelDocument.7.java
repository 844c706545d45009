package renvanix.http.controller.grid.excel.write;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;

/**
 * Maps colour names to palette indexes and applies border, fill and font settings
 * to the body, footer, subtotal and row-number cell styles.
 */
public class ExcelDocument {
    private Workbook workbook;
    /**
     * Stays null until setFooterCellStyle or setSubtotalCellStyle has run.
     */
    private CellStyle cellStyle = null;
    /**
     * These styles are not created in this class. Each must be assigned before its setup method
     * runs, because the setup methods only change an existing style.
     */
    private CellStyle cellBodyStyle;
    private CellStyle cellBodyStyleT;
    private CellStyle cellBodyStyleM;
    private CellStyle cellBodyStyleB;
    private CellStyle cellSubtotalStyle;
    private CellStyle cellFooterStyle;
    private CellStyle rowNumCellHeadStyle;
    private CellStyle rowNumCellBodyStyle;
    private GridXmlInfo gridXmlInfo;
    /**
     * Only 1 selects the xlsx paths. Any other value is handled as xls.
     */
    private int xlsxFlag = 0; // xls - 0 / xlsx - 1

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
        // bgColor must not be null. A value counts as a hex colour only when "#" is its first
        // character.
        if(bgColor.indexOf("#") == 0) {
            if(xlsxFlag == 1) {
                // For xlsx a "#" value gets black here. The setup methods below send such values
                // to getXSSFColor instead, which keeps the exact colour.
                return HSSFColor.BLACK.index;
            }else {
                int[] arr;
                arr = colorToByte(bgColor);
                // The cast holds only while xlsxFlag is not 1, so the workbook must be an
                // HSSFWorkbook here. An xlsx workbook that reaches this line with xlsxFlag left at
                // 0 throws ClassCastException.
                HSSFPalette pallet = ((HSSFWorkbook)workbook).getCustomPalette();
                // findSimilarColor picks the nearest entry of the workbook's custom palette. arr
                // holds red, green and blue in that order. The byte casts keep only the low eight
                // bits, so 200 is passed as -56.
                HSSFColor color = pallet.findSimilarColor((byte)arr[0], (byte)arr[1], (byte)arr[2]);
                return color.getIndex();
            }
        }else {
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
        // Any name not listed, including "none", an empty string or a name in lower case, ends up
        // here. The match above is case-sensitive.
        return 0;
    }

    /**
     * Sets up the body cell style and, when inner borders are off, the top, middle and
     * bottom body styles.
     */
    @SuppressWarnings("deprecation")
    private void setBodyCellStyle() {
        // Border width 1 is a thin line. Every side of the plain body style gets a thin black
        // border.
        cellBodyStyle.setBorderBottom((short)1);
        cellBodyStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellBodyStyle.setBorderLeft((short)1);
        cellBodyStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellBodyStyle.setBorderRight((short)1);
        cellBodyStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellBodyStyle.setBorderTop((short)1);
        cellBodyStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        String bgColor = gridXmlInfo.getBodyColor();
        // Only xlsx with a "#" value keeps the exact colour through the XSSFCellStyle cast. Named
        // colours use the palette index in both formats.
        if(xlsxFlag == 1) {
            if(bgColor.indexOf("#") == 0) {
                ((XSSFCellStyle)cellBodyStyle).setFillForegroundColor(getXSSFColor(bgColor));
            }else {
                // The second argument is not read, so an unknown name still gives index 0 and not
                // yellow. The same holds for every getColor call below.
                cellBodyStyle.setFillForegroundColor(getColor(bgColor, HSSFColor.YELLOW.index));
            }
        }else {
            cellBodyStyle.setFillForegroundColor(getColor(bgColor, HSSFColor.YELLOW.index));
        }

        String bodyFontName = gridXmlInfo.getBodyFontName();
        String bodyFontSize = gridXmlInfo.getBodyFontSize();
        String bodyFontColor = gridXmlInfo.getBodyFontColor();
        String bodyFontBold = gridXmlInfo.getBodyFontBold();
        // The font is touched only when at least one of the four settings is non-empty, so four
        // empty strings keep the workbook's default font. None of the getters may return null,
        // because equals is called on each result.
        if(!bodyFontName.equals("") || !bodyFontSize.equals("") || !bodyFontColor.equals("") || !bodyFontBold.equals("")) {
            setFontStyle(cellBodyStyle, bodyFontName, bodyFontSize, bodyFontColor, bodyFontBold);
        }

        // Only the exact string "true" turns wrapping on. Any other value leaves the style's
        // existing wrap setting.
        if(gridXmlInfo.getBodyWordwrap().equals("true")) {
            cellBodyStyle.setWrapText(true);
        }

        // A fill colour shows only with a fill pattern. "none" in any letter case therefore leaves
        // the cell unfilled, even though a fill colour was set above. Pattern 1 is the solid
        // foreground fill.
        if(!"none".equals(bgColor.toLowerCase())) {
            cellBodyStyle.setFillPattern((short)1);
        }

        // Only the exact string "false" builds the top, middle and bottom body styles. Otherwise
        // these three styles are left as they were. A run of rows drawn as T, then M for each
        // inner row, then B shows only an outer frame. T has top and side borders, M has sides
        // only, and B has bottom and sides.
        if(gridXmlInfo.getInnerBorder().equals("false")) {
            //-----------------------------Top---------------------------------------------
            cellBodyStyleT.setBorderBottom((short)0);
            // With the border width set to 0 this colour has no visible effect.
            cellBodyStyleT.setBottomBorderColor(IndexedColors.WHITE.getIndex());
            cellBodyStyleT.setBorderLeft((short)1);
            cellBodyStyleT.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleT.setBorderRight((short)1);
            cellBodyStyleT.setRightBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleT.setBorderTop((short)1);
            cellBodyStyleT.setTopBorderColor(IndexedColors.BLACK.getIndex());

            // The T, M and B blocks repeat the fill, font, wrap and pattern steps of the plain
            // body style. A change to any of them has to be made in all four places, or the
            // bordered and frameless bodies will differ.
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
                cellBodyStyleT.setFillPattern((short)1);
            }

            //-----------------------------Middle---------------------------------------------
            cellBodyStyleM.setBorderBottom((short)0);
            cellBodyStyleM.setBottomBorderColor(IndexedColors.WHITE.getIndex());
            cellBodyStyleM.setBorderLeft((short)1);
            cellBodyStyleM.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleM.setBorderRight((short)1);
            cellBodyStyleM.setRightBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleM.setBorderTop((short)0);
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
                cellBodyStyleM.setFillPattern((short)1);
            }

            //-----------------------------Bottom---------------------------------------------
            cellBodyStyleB.setBorderBottom((short)1);
            cellBodyStyleB.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleB.setBorderLeft((short)1);
            cellBodyStyleB.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleB.setBorderRight((short)1);
            cellBodyStyleB.setRightBorderColor(IndexedColors.BLACK.getIndex());
            cellBodyStyleB.setBorderTop((short)0);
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
                cellBodyStyleB.setFillPattern((short)1);
            }
        }
    }

    /**
     * Sets up the footer cell style from the grid settings and makes it the current style.
     */
    @SuppressWarnings("deprecation")
    private void setFooterCellStyle() {
        cellFooterStyle.setBorderBottom((short)1);
        cellFooterStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellFooterStyle.setBorderLeft((short)1);
        cellFooterStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellFooterStyle.setBorderRight((short)1);
        cellFooterStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellFooterStyle.setBorderTop((short)1);
        cellFooterStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        // The footer reads its own colour and font settings. It falls back to palette index 0 for
        // unknown names in the same way as the body.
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
        if(!footerFontName.equals("") || !footerFontSize.equals("") || !footerFontColor.equals("") || !footerFontBold.equals("")) {
            setFontStyle(cellFooterStyle, footerFontName, footerFontSize, footerFontColor, footerFontBold);
        }
        // As with the body, "none" in any letter case skips the solid fill.
        if(!"none".equals(bgColor.toLowerCase())) {
            cellFooterStyle.setFillPattern((short)1);
        }
        if(gridXmlInfo.getFooterWordwrap().equals("true")) {
            cellFooterStyle.setWrapText(true);
        }

        // The current style is replaced by whichever of the footer or subtotal setup ran last. The
        // body and row-number setups leave it unchanged.
        cellStyle = cellFooterStyle;
    }

    /**
     * Sets up the subtotal cell style from the grid settings and makes it the current style.
     */
    @SuppressWarnings("deprecation")
    private void setSubtotalCellStyle() {
        cellSubtotalStyle.setBorderBottom((short)1);
        cellSubtotalStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellSubtotalStyle.setBorderLeft((short)1);
        cellSubtotalStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellSubtotalStyle.setBorderRight((short)1);
        cellSubtotalStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellSubtotalStyle.setBorderTop((short)1);
        cellSubtotalStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        // The subtotal style reads its own colour, font and word-wrap settings. Its borders match
        // the footer's.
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
        String subTotalColor = gridXmlInfo.getSubTotalFontColor();
        String subTotalBold = gridXmlInfo.getSubTotalFontBold();
        if(!subTotalFontName.equals("") || !subTotalFontSize.equals("") || !subTotalColor.equals("") || !subTotalBold.equals("")) {
            setFontStyle(cellSubtotalStyle, subTotalFontName, subTotalFontSize, subTotalColor, subTotalBold);
        }
        if(!"none".equals(bgColor.toLowerCase())) {
            cellSubtotalStyle.setFillPattern((short)1);
        }
        if(gridXmlInfo.getSubtotalWordwrap().equals("true")) {
            cellSubtotalStyle.setWrapText(true);
        }

        // This overwrites a footer style set earlier as the current style.
        cellStyle = cellSubtotalStyle;
    }

    /**
     * Sets up the row-number header cell style.
     */
    @SuppressWarnings("deprecation")
    private void setRowNumHeaderCellStyle() {
        rowNumCellHeadStyle.setBorderBottom((short)1);
        rowNumCellHeadStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        rowNumCellHeadStyle.setBorderLeft((short)1);
        rowNumCellHeadStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        rowNumCellHeadStyle.setBorderRight((short)1);
        rowNumCellHeadStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        rowNumCellHeadStyle.setBorderTop((short)1);
        rowNumCellHeadStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        // The row-number header reads its own colour. The fill and border rules are the same as
        // for the body.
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
        if(!rowNumHeaderFontName.equals("") || !rowNumHeaderFontSize.equals("") || !rowNumHeaderFontColor.equals("")) {
            // Bold is always passed as "false", so the row-number header is never bold. Only name,
            // size and colour decide whether the font is set at all.
            setFontStyle(rowNumCellHeadStyle, rowNumHeaderFontName, rowNumHeaderFontSize, rowNumHeaderFontColor, "false");
        }
        if(!"none".equals(bgColor.toLowerCase())) {
            rowNumCellHeadStyle.setFillPattern((short)1);
        }
        // The header always wraps, whatever the grid settings say.
        rowNumCellHeadStyle.setWrapText(true);

    }

    /**
     * Sets up the row-number body cell style.
     */
    @SuppressWarnings("deprecation")
    private void setRowNumBodyCellStyle() {
        rowNumCellBodyStyle.setBorderBottom((short)1);
        rowNumCellBodyStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        rowNumCellBodyStyle.setBorderLeft((short)1);
        rowNumCellBodyStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        rowNumCellBodyStyle.setBorderRight((short)1);
        rowNumCellBodyStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        rowNumCellBodyStyle.setBorderTop((short)1);
        rowNumCellBodyStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        // The row-number body colour is read separately from the body colour. The same palette and
        // "#" rules apply.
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
            // As in the header, bold is fixed to "false" for row-number body cells.
            setFontStyle(rowNumCellBodyStyle, rowNumBodyFontName, rowNumBodyFontSize, rowNumBodyFontColor, "false");
        }
        // Row-number body cells follow the body word-wrap setting.
        if(gridXmlInfo.getBodyWordwrap().equals("true")) {
            rowNumCellBodyStyle.setWrapText(true);
        }
        if(!"none".equals(bgColor.toLowerCase())) {
            rowNumCellBodyStyle.setFillPattern((short)1);
        }
    }
}
