package renvanix.http.controller.grid.excel.read;

/**
 * One cell of a gridStyle part; the upload reads only how many there are.
 */
public class CellInfo {
}
