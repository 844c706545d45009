package renvanix.http.controller.grid.write;

import renvanix.http.controller.grid.excel.write.GridToExcel2;

/**
 * xmlToExcel.wq: the grid to Excel download under its older name.
 */
public class GridToExcel extends GridToExcel2 {
}
