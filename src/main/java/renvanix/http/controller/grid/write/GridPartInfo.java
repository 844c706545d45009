package renvanix.http.controller.grid.write;

/**
 * The part of a grid (head, body or footer) that an IGridDocumentListener is handed.
 */
public class GridPartInfo {
}
