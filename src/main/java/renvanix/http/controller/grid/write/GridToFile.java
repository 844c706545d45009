package renvanix.http.controller.grid.write;

/**
 * gridToFile.wq: the grid download as .csv when the file name ends with .csv, else as the
 * workbook of xmlToExcel2.wq (.xls or .xlsx).
 */
public class GridToFile extends GridToCSV {

	protected boolean isCSV() {
		return getFileName().toLowerCase().endsWith(".csv");
	}
}
