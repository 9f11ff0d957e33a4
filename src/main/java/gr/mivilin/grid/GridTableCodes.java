package gr.mivilin.grid;

/**
 * Keys for passing grid rows and text view alignments.
 */
public class GridTableCodes {

	/**
	 * The key for the grid rows.
	 */
	public static String GRID_ROWS = "rows";
	
	/**
	 * The key for the text views alignments.
	 */
	public static String ALIGNMENTS = "alignments";
}
