/*
 * Builds a striped table of single-line TextViews from a list of GridRow objects, with one
 * TableRow per GridRow and one cell per column. The row height, header flag, HTML flag, column
 * alignments and text size sit in fields that only createGrid reads, so they must be set before
 * that call. createGrid also gathers every cell it creates into a list that getTextViews returns
 * afterwards.
 */
package gr.mivilin.grid;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.R;

import java.util.ArrayList;

public class SimpleGridTableLayout extends TableLayout {
	private ArrayList<GridRow> rows;
	private int rowsHeight;
	private ArrayList<TextView> textViews;
	private boolean hasHeaders;
	private boolean hasHTML;
	/**
	 * Per-column codes read by createGrid: 1 is left, 2 is right and 3 is centered, while any
	 * other code leaves the TextView's own gravity. When the array is null, alignment is chosen
	 * from each cell's text instead.
	 */
	private int[] alignments;
	/**
	 * -1, or any other value that is not positive, keeps each TextView's own text size.
	 */
	private int textSize;

	private Resources.Theme theme;

	private Context context;

	public SimpleGridTableLayout(Context context, ArrayList<GridRow> rows, int rowsHeight) {
		super(context);
		this.context = context;
		this.rows = rows;
		// The height starts at 40 and is scaled by screen density later; a nonzero argument
		// replaces it, so passing 0 keeps 40.
		this.rowsHeight = 40;
		this.hasHeaders = false;
		this.hasHTML = false;
		this.alignments = null;
		this.textSize = -1;
		if (!(rowsHeight == 0)) {
			this.rowsHeight = rowsHeight;
		}

		theme = context.getTheme();

	}

	/**
	 * This inflation constructor sets the same defaults but leaves rows null, so setRows must be
	 * called before createGrid.
	 */
	public SimpleGridTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		this.rowsHeight = 40;
		this.hasHeaders = false;
		this.hasHTML = false;
		this.alignments = null;
		this.textSize = -1;

		theme = context.getTheme();

	}

	public ArrayList<GridRow> getRows() {
		return rows;
	}

	public void setRows(ArrayList<GridRow> rows) {
		this.rows = rows;
	}

	public int getRowHeight() {
		return rowsHeight;
	}

	public void setRowHeight(int rowsHeight) {
		this.rowsHeight = rowsHeight;
	}

	public ArrayList<TextView> getTextViews() {
		return textViews;
	}

	public void setAlignments(int[] alignment) {
		this.alignments = alignment;
	}

	public int[] getAlignments() {
		return this.alignments;
	}

	public void setHasHeaders(boolean hasHeaders) {
		this.hasHeaders = hasHeaders;
	}

	public boolean hasHeaders() {
		return this.hasHeaders;
	}

	public boolean hasHtml() {
		return hasHTML;
	}

	public void setHasHtml(boolean hasHTML) {
		this.hasHTML = hasHTML;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return this.textSize;
	}

	public void createGrid() throws Exception {

		TextView[] textViewArray;
		String singleText;

		// The cell list is rebuilt on each call, while new rows are appended after whatever this
		// layout already contains.
		textViews = new ArrayList<TextView>();
		for (int row = 0; row < rows.size(); row++) {
			TableRow tableRow = new TableRow(context);
			tableRow.setLayoutParams(new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			// The cell count comes from each row's own getColumnCount, so rows may differ in
			// width, and that row's lengths array must hold at least that many entries.
			textViewArray = new TextView[rows.get(row).getColumnCount()];

			int[] lenghts = rows.get(row).getLengths();
			for (int i = 0; i < textViewArray.length; i++) {
				int columnLength = lenghts[i];

				// a zero length means the default column width
				if (columnLength == 0)
					columnLength = 120;

				textViewArray[i] = new TextView(context);
				// Widths and heights are in dp and are turned into pixels by density. With density
				// 2.0, a 120-wide cell at the default height of 40 becomes 240 by 80 pixels.
				textViewArray[i].setLayoutParams(new TableRow.LayoutParams((int) (columnLength * context.getResources()
						.getDisplayMetrics().density), (int) (rowsHeight * context.getResources().getDisplayMetrics().density)));

				// Even rows (0, 2, ...) take the first theme background and odd rows take the
				// second, which gives alternating stripes.
				if (row % 2 == 0) {
					textViewArray[i].setBackgroundResource(Utils.getThemeAttrs(theme, R.attr.gridTextviewBackground1));
				} else {
					textViewArray[i].setBackgroundResource(Utils.getThemeAttrs(theme, R.attr.gridTextviewBackground2));
				}

				textViewArray[i].setSingleLine();

				singleText = rows.get(row).getSingleText(i);

				if (alignments == null) {
					if (hasHeaders && row == 0) {
						textViewArray[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					} else {
						try {
							// A cell whose text parses as a double, such as "12.5", is
							// right-aligned. Null, blank or text like "abc" throws
							// NumberFormatException and is only centered vertically. A header row,
							// when present, is left-aligned instead.
							Double.parseDouble(singleText == null ? "" : singleText);
							textViewArray[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						} catch (NumberFormatException nfe) {
							textViewArray[i].setGravity(Gravity.CENTER_VERTICAL);
						}

					}

				} else {
					if (alignments[i] == 1) {
						textViewArray[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					} else if (alignments[i] == 3) {
						textViewArray[i].setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
					} else if (alignments[i] == 2) {
						textViewArray[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

					}
				}

				// Null and the literal text "null", in any letter case, are both shown as empty.
				if (singleText == null || singleText.equalsIgnoreCase("null")) {
					singleText = "";
				}

				if (singleText.trim().equalsIgnoreCase("")) {
					// Blank cells get a non-breaking space, as an entity when Html.fromHtml is used,
					// so they still hold a visible character.
					singleText = hasHTML ? "&nbsp;" : "\u00A0";
				}

				if (hasHTML) {
					textViewArray[i].setText(Html.fromHtml(singleText));
				} else {
					textViewArray[i].setText(singleText);
				}

				if (textSize > 0) {
					textViewArray[i].setTextSize(textSize);
				}
				textViews.add(textViewArray[i]);
				tableRow.addView(textViewArray[i]);
			}

			this.addView(tableRow);

		}

	}
}
