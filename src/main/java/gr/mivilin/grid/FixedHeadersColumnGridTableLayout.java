/*
 * Builds a scrollable grid from a list of GridRow objects, in which row 0 supplies the headers and
 * column 0 a fixed first column. The cells are split across four containers of an inflated layout:
 * a top-left cell, a header row, a first column and a SimpleGridTableLayout body holding the
 * remaining cells. createGrid runs the builders in order, each one clearing its container and
 * recording the TextViews it creates, then gathers every cell into one row-major list. Sizes are
 * set through setters before createGrid and given in dp, multiplied by the screen density. Two
 * horizontal scroll views report to onScrollChanged, which moves each one to the other's position
 * so headers and body scroll together.
 */
package gr.mivilin.grid;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

import java.util.ArrayList;

public class FixedHeadersColumnGridTableLayout extends LinearLayout implements HorizontalScrollViewListener {

	private Context context;
	
	/**
	 * Row 0 holds the header texts and the column widths used by the header and first column; rows
	 * 1 onward are data rows. Column 0 of each row goes to the fixed first column.
	 */
	private ArrayList<GridRow> rows;
	
	/**
	 * Body cells taken from the SimpleGridTableLayout during createGrid; null before that.
	 */
	private ArrayList<TextView> textViews;
	
	/**
	 * Heights in dp. Both start at 40.
	 */
	private int rowsHeight, rowsHeaderHeight;
	
	/**
	 * A value of -1, or any value not above zero, leaves the TextView's default text size.
	 */
	private int rowsHeaderTextSize, rowsTextSize;
	
	private boolean hasHTML;
	
	/**
	 * One entry per column, including column 0. Entry 0 is dropped before the rest go to the body
	 * table, so setAlignments must be called before createGrid.
	 */
	private int[] alignments;
	
	private ArrayList<TextView> headerTextViews;
	private ArrayList<TextView> columnTextViews;
	
	/**
	 * Every cell in row-major order, filled last by createAllTextViews; see there for how indexes
	 * map to cells.
	 */
	private ArrayList<TextView> allTextViews;
	
	private TextView firstItemTextView;
	
	/**
	 * Assigned in createGrid and compared by reference in onScrollChanged.
	 */
	private CustomHorizontalScrollView mainTableScrolling;
	private CustomHorizontalScrollView headersScrolling;
	
	public FixedHeadersColumnGridTableLayout(Context context, ArrayList<GridRow> rows, int rowsHeight){
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fixed_header_column_grid, this);
	
		this.context = context;
		this.rows = rows;
		// 40 dp is the default; only a nonzero argument replaces it.
		this.rowsHeight = 40;
		if(rowsHeight!=0){
			this.rowsHeight = rowsHeight;
		}
		this.setRowsHeaderHeight(40);
		this.hasHTML = false;
		this.rowsTextSize = -1;
		this.rowsHeaderTextSize = -1;
		
		density = context.getResources().getDisplayMetrics().density;
	}
	
	public FixedHeadersColumnGridTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fixed_header_column_grid, this);
	
		this.context = context;
		this.rowsHeight = 40;
		this.setRowsHeaderHeight(40);
		this.hasHTML = false;
		this.rowsTextSize = -1;
		this.rowsHeaderTextSize = -1;
		
		density = context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Re-inflating restores the empty containers that createGrid looks up by id. The scroll view
	 * fields still point at the removed views until createGrid runs again.
	 */
	public void clearTable(){
		this.removeAllViews();
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fixed_header_column_grid, this);
	}
	
	/**
	 * Set once in each constructor from the display metrics.
	 */
	private final float density;
	
	/**
	 * Scales dp to pixels and adds 0.5 so that truncating to int rounds; for example, 40 dp at
	 * density 1.5 gives 60.5.
	 */
	private float convertToDpsFLOAT(float number){
		return (density * number + 0.5f); 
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

	public void setRowHeight(int rowHeight) {
		this.rowsHeight = rowHeight;
	}

	public ArrayList<TextView> getTextViews() {
		return textViews;
	}

	public void setHasHtml(boolean html){
		hasHTML = html;
	}
	public boolean hasHtml(){
		return hasHTML;
	}
	
	public void setAlignments(int[] alignments) {
		this.alignments = alignments;
	}

	public int[] getAlignments() {
		return alignments;
	}

	public ArrayList<TextView> getHeaderTextViews() {
		return headerTextViews;
	}

	public ArrayList<TextView> getColumnTextViews() {
		return columnTextViews;
	}
	
	public ArrayList<TextView> getAllGridTextViews() {
		return allTextViews;
	}

	public void setRowsHeaderHeight(int rowsHeaderHeight) {
		this.rowsHeaderHeight = rowsHeaderHeight;
	}

	public int getRowsHeaderHeight() {
		return rowsHeaderHeight;
	}

	public void setRowsTextSize(int rowsTextSize) {
		this.rowsTextSize = rowsTextSize;
	}

	public int getRowsTextSize() {
		return rowsTextSize;
	}

	public void setRowsHeaderTextSize(int rowsHeaderTextSize) {
		this.rowsHeaderTextSize = rowsHeaderTextSize;
	}

	public int getRowsHeaderTextSize() {
		return rowsHeaderTextSize;
	}
	
	/**
	 * Needs a header row plus at least one data row, otherwise it throws. The four builders must
	 * run before createAllTextViews, which reads the view lists they fill.
	 */
	public void createGrid() throws Exception{
		if(this.rows == null || this.rows.size()<2){
			throw new Exception("Rows are either null or the size is less than 2.");
		}

		String text = this.rows.get(0).getSingleText(0);
		int columnWidth = this.rows.get(0).getLengths()[0];
		this.createFirstElement(text, columnWidth);
		
		this.createHeaders(this.rows.get(0));
		
		this.createColumn();
		
		this.createMainTable();
		
		// Both horizontal scroll views report to this object, so onScrollChanged can keep them in
		// step.
		this.mainTableScrolling = (CustomHorizontalScrollView) this.findViewById(R.id.HeaderHorizontalScrollView);
		this.headersScrolling = (CustomHorizontalScrollView) this.findViewById(R.id.TableHorizontalScrollViewForGrid);
		
		mainTableScrolling.setScrollViewListener(this);
    	headersScrolling.setScrollViewListener(this);
		
		this.createAllTextViews();
	}
	
	/**
	 * The width comes from row 0's first length and the height from the header height, both in dp
	 * times density; a width of 100 at density 2 gives 200 pixels.
	 */
	private void createFirstElement(String text, int columnWidth){
		TableLayout firstItem = (TableLayout) this.findViewById(R.id.FirstItemInGrid);
		firstItem.removeAllViews();
		TableRow singleRow = new TableRow(context);
		singleRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView firstItemText = new TextView(context);
		firstItemText.setLayoutParams(new TableRow.LayoutParams(
				(int)(columnWidth * context.getResources().getDisplayMetrics().density), 
				(int)(this.rowsHeaderHeight * context.getResources().getDisplayMetrics().density)));
		firstItemText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		firstItemText.setText(text);
		if(this.rowsHeaderTextSize>0){
			firstItemText.setTextSize(this.rowsHeaderTextSize);
		}
		firstItemText.setBackgroundResource(R.drawable.grid_textview_dark_highlight);
		singleRow.addView(firstItemText);
		firstItem.addView(singleRow);
		
		this.firstItemTextView = firstItemText;
	}
	
	/**
	 * Creates one header cell for each column from 1 to the column count minus one, so
	 * headerTextViews ends with columnCount - 1 views in column order.
	 */
	private void createHeaders(GridRow row){
		TableLayout headers = (TableLayout) this.findViewById(R.id.FixedHeaderForGrid);
		headers.removeAllViews();
		
		this.headerTextViews = new ArrayList<TextView>(); 
		
		TableRow headerRow = new TableRow(context);
		headerRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		for(int i=1;i<row.getColumnCount();i++){
			int columnWidth = row.getLengths()[i];
			TextView textView = new TextView(context);
			textView.setLayoutParams(new TableRow.LayoutParams(
					(int)(columnWidth * context.getResources().getDisplayMetrics().density), 
					(int)(this.rowsHeaderHeight * context.getResources().getDisplayMetrics().density)));
			textView.setText(row.getText()[i]);
			if(this.rowsHeaderTextSize>0){
				textView.setTextSize(this.rowsHeaderTextSize);
			}
			textView.setBackgroundResource(R.drawable.grid_textview_dark_highlight);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			this.headerTextViews.add(textView);
			
			headerRow.addView(textView);
		}
		headers.addView(headerRow);
	}

	private void createColumn(){
		TableLayout column = (TableLayout) this.findViewById(R.id.FixedColumnForGrid);
		column.removeAllViews();
		
		this.columnTextViews = new ArrayList<TextView>(); 
		
		// Every first-column cell takes row 0's width, so the column lines up with the top-left
		// cell above it.
		int columnWidth = this.rows.get(0).getLengths()[0];
		
		// Starts at 1 to skip the header row; columnTextViews gets one view per data row, in row
		// order.
		for(int i=1;i<this.rows.size();i++){
			TableRow tableRow = new TableRow(context);
			tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			TextView textView = new TextView(context);
			textView.setLayoutParams(new TableRow.LayoutParams(
					(int)(columnWidth * context.getResources().getDisplayMetrics().density), 
					(int)(this.rowsHeight * context.getResources().getDisplayMetrics().density)));
			
			String showText = this.rows.get(i).getSingleText(0);
			textView.setGravity(Gravity.NO_GRAVITY | Gravity.CENTER_VERTICAL);
			
			textView.setBackgroundResource(R.drawable.grid_textview_dark_highlight);
			textView.setTextColor(Color.BLACK);
			
			// Null and the literal text "null" both show as empty. Blank text is then replaced by
			// a non-breaking space, as an entity when Html.fromHtml is used.
			if(showText==null || showText.equalsIgnoreCase("null")){
				showText = "";
			}
			
			if(showText.trim().equalsIgnoreCase("")){
				showText = this.hasHTML ? "&nbsp;" : "\u00A0";
			}
			
			if(this.hasHTML){
				textView.setText(Html.fromHtml(showText));
			}
			else{
				textView.setText(showText);
			}
			if(this.rowsTextSize>0){
				textView.setTextSize(this.rowsTextSize);
			}
			
			this.columnTextViews.add(textView);
			
			tableRow.addView(textView);
			column.addView(tableRow);
		}
	}
	
	/**
	 * Hands the body table the rows and alignments without column 0, plus the row height and text
	 * size when they are positive, then keeps the TextViews it creates.
	 */
	private void createMainTable() throws Exception{
		SimpleGridTableLayout mainTable = (SimpleGridTableLayout) this.findViewById(R.id.TableLayoutForData); 
		mainTable.removeAllViews();
		
		ArrayList<GridRow> gridRows = this.prepareMainTableGridRows();
		mainTable.setRows(gridRows);
		
		int[] mainTableAlignemnts = this.prepareMainTableAlignments();
		mainTable.setAlignments(mainTableAlignemnts);
		
		if(this.rowsHeight>0){
			mainTable.setRowHeight(this.rowsHeight);
		}
		if(this.rowsTextSize>0){
			mainTable.setTextSize(this.rowsTextSize);
		}
		mainTable.setHasHtml(this.hasHTML);
		
		mainTable.createGrid();
		
		this.textViews = mainTable.getTextViews();
	}
	
	/**
	 * Copies columns 1 through columnCount - 1 of each data row and keeps the row's object. A row
	 * with texts A, B, C, D becomes B, C, D with that row's own widths. The array sizes come from
	 * row 0, so each row needs at least as many texts and lengths as row 0.
	 */
	private ArrayList<GridRow> prepareMainTableGridRows(){
		ArrayList<GridRow> returnRows = new ArrayList<GridRow>();
		int columnCount = this.rows.get(0).getColumnCount();
		
		for(int specificRow = 1 ; specificRow < rows.size(); specificRow++){
			String[] shownText = new String[this.rows.get(0).getText().length-1];
			int[] lengths = new int[this.rows.get(0).getLengths().length-1];
			for(int specificColumn=1; specificColumn<columnCount;specificColumn++){
				shownText[specificColumn-1] = this.rows.get(specificRow).getText()[specificColumn];
				lengths[specificColumn-1] = this.rows.get(specificRow).getLengths()[specificColumn];
			}
			returnRows.add(new GridRow(this.rows.get(specificRow).getObject(), shownText, lengths));
		}
		
		return returnRows;
	}
	
	/**
	 * Drops the first alignment, so {a0, a1, a2} becomes {a1, a2}. The array must have at least
	 * one entry.
	 */
	private int[] prepareMainTableAlignments(){
		int[] returnedAlignments = new int[this.alignments.length-1];
		for(int i=0; i<returnedAlignments.length; i++){
			returnedAlignments[i] = this.alignments[i+1];
		}
		
		return returnedAlignments;
	}
	
	/**
	 * Index i stands for row i / columns and column i % columns. Index 0 is the top-left cell, 1
	 * to columns - 1 are headers, multiples of columns are first-column cells, and the rest take
	 * body views in list order. With 3 columns and 3 rows: 0 top-left, 1 and 2 headers, 3 column
	 * cell 0, 4 and 5 body views 0 and 1, 6 column cell 1, 7 and 8 body views 2 and 3.
	 */
	private void createAllTextViews(){
		this.allTextViews = new ArrayList<TextView>();
		int totalRows = this.rows.size();
		int totalColumns = this.rows.get(0).getColumnCount();
		int totalSize = totalRows * totalColumns;
		
		this.allTextViews.add(this.firstItemTextView);
		int nextColumnTextView = 0;
		int nextRowTextView=0;
		for(int i=1; i<totalSize; i++){
			if(i<=totalColumns-1){
				this.allTextViews.add(this.headerTextViews.get(i-1));
			}
			else if(i%totalColumns==0){
				this.allTextViews.add(this.columnTextViews.get(nextColumnTextView));
				nextColumnTextView++;
			}
			else if(i%totalColumns!=0){
				this.allTextViews.add(this.textViews.get(nextRowTextView));
				nextRowTextView++;
			}
		}
	}
	
	/**
	 * Scrolling either view moves the other to the same position, so the headers stay over the
	 * body columns.
	 */
	@Override
	public void onScrollChanged(CustomHorizontalScrollView scrollView, int x, int y,
            int oldx, int oldy) {
		if(scrollView==this.headersScrolling){
			this.mainTableScrolling.scrollTo(x, y);
		}
		else if(scrollView==this.mainTableScrolling){
			this.headersScrolling.scrollTo(x, y);
		}
	}
	
}
