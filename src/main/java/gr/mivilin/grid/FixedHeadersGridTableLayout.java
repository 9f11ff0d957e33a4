package gr.mivilin.grid;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

import java.util.ArrayList;

/**
 * 
 * Custom Class for displaying a grid in android Table Layout, with fixed Headers and horizontal scroll.
 * Allows for querying the Textviews for each row, so they can be customized
 * 
 *
 */

public class FixedHeadersGridTableLayout extends LinearLayout {
	
	private Context context;
	private ArrayList<TextView> allTextViews;
	private int rowsHeight;
	private ArrayList<GridRow> rows;
	private boolean hasHTML;
	private int[] alignments;
	private int rowsHeaderHeight;
	private int rowsTextSize;
	private int rowsHeaderTextSize;
	private final float density;
	
	/**
	 * This constructor leaves rows null, so setRows must come before createGrid or it throws
	 * NullPointerException. Both heights default to 40 dp, and text sizes default to -1, which
	 * keeps the TextView default size.
	 */
	public FixedHeadersGridTableLayout(Context context, AttributeSet attrs3)
	{
		super(context,attrs3);
		this.context=context;
		this.rowsHeight=40;
		this.rowsHeaderHeight=40;
		this.hasHTML=false;
		this.rowsTextSize=-1;
		this.rowsHeaderTextSize=-1;
		density = context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * A rowsHeight of 0 keeps the 40 dp default; any other value sets both the data and the header
	 * height.
	 */
	public FixedHeadersGridTableLayout(Context context,ArrayList<GridRow> data,int rowsHeight) 
	{

		super(context);
		this.context=context;
		this.rows=data;
		this.rowsHeight=40; //default values, used when no height is given
		this.rowsHeaderHeight=40;
		if(rowsHeight!=0){ 
			this.rowsHeight=rowsHeight;
			this.rowsHeaderHeight=rowsHeight;
		}
		this.rowsTextSize=-1;
		this.rowsHeaderTextSize=-1;
		this.hasHTML=false;
		density = context.getResources().getDisplayMetrics().density;

	}
	
	/**
	 * Multiplies by the display density and adds 0.5 so a later int cast rounds instead of
	 * truncating: 40 at density 1.5 gives 60.5, cast to 60.
	 */
	private float convertToDpsFLOAT(float value){
		// Converts dps and pixels
		return value*density+0.5f;
	}
	
	/**
	 * 
	 *  
	 * @return the ArrayList of the GridRows used in this grid
	 */
	
	public ArrayList<GridRow> getRows(){
		return this.rows;
	}
	
	/**
	 * 
	 * 
	 * Sets the GridRows to be shown in the Grid
	 * Caution: You need to set the rows before creating the grid !
	 */
	
	public void setRows(ArrayList<GridRow> rows){
		this.rows=rows;
	}
	
	/**
	 * 
	 * @return the height of the rows in the Grid
	 */
	
	public int getRowHeight(){
		return this.rowsHeight;
	}
	
	/**
	 * 
	 * Set the height of the rows in the grid.
	 * Caution : You need to set the height before creating the grid
	 */
	
	public void setRowHeight(int rowsHeight){
		this.rowsHeight=rowsHeight;
	}
	
	/**
	 * 
	 * Returns all the TextViews in the table.
	 */
	
	public ArrayList<TextView> getTextViews(){
		return this.allTextViews;
	}
	
	/**
	 * 
	 * Set the grid to expect GridRows with HTML in their strings. Tries to parse the html and shows the formatted strings in the grid.
	 * 
	 */
	
	public void setHasHtml(boolean status){
		this.hasHTML=status;
	}
	
	/**
	 * 
	 * Returns true if the grid expects html, otherwise false
	 */
	
	public boolean hasHtml(){
		
		return this.hasHTML;
	}
	
	/**
	 * Needs one entry per column, indexed like the row 0 texts, and createGrid reads it without a
	 * null or length check. Values other than the three GridColumnAttributes constants leave the
	 * TextView default gravity.
	 */
	public void setAlignments(int[] alignments){
		this.alignments=alignments;
	}
	
	public int[] getAlignments(){
		return this.alignments;
	}
	
	public void setRowsHeaderHeight(int rowsHeaderHeight){
		this.rowsHeaderHeight=rowsHeaderHeight;
	}
	
	public int getRowsHeaderHeight(){
		return this.rowsHeaderHeight;
	}
	public void setRowsTextSize(int rowsTextSize){
		this.rowsTextSize=rowsTextSize;
	}
	public int getRowsTextSize(){
		return this.rowsTextSize;
	}
	
	public void setRowsHeaderTextSize(int rowsHeaderTextSize){
		this.rowsHeaderTextSize=rowsHeaderTextSize;
	}
	
	public int getRowsHeaderTextSize(){
		return this.rowsHeaderTextSize;
	}
	
	/**
	 * Row 0 becomes the fixed header and rows 1 onward the data, so at least one data row is
	 * needed. The header sits outside the vertical ScrollView, so only the data scrolls
	 * vertically. Both share one horizontal scroll view, so the columns scroll sideways together.
	 * Each call adds another scroll view to this layout.
	 */
	public void createGrid() throws Exception{
		
		if(rows.size()<2) throw new Exception("You haven't added any rows, please add at least 2");
		// Rebuilt on each call; the headers are made first, so their TextViews come before the
		// data ones.
		allTextViews=new ArrayList<TextView>();
		TableLayout table=makeHeaders();
		
		LinearLayout dataPlusHeaders=new LinearLayout(context);
		LinearLayout.LayoutParams params3=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		dataPlusHeaders.setLayoutParams(params3);
		dataPlusHeaders.setOrientation(LinearLayout.VERTICAL);
		
		
		ScrollView sv;

		sv = new ScrollView(context);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		sv.setLayoutParams(params4);
		sv.addView(makeData());
		
		dataPlusHeaders.addView(table);
		dataPlusHeaders.addView(sv);
		
		CustomHeadersHorizontalScrollView hv;
		hv=new CustomHeadersHorizontalScrollView(context);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		hv.setLayoutParams(params5);
		
		hv.addView(dataPlusHeaders);
		this.addView(hv);
		
	}
	
	private TableLayout makeHeaders(){
		TableLayout theTable=new TableLayout(context);
		TableLayout.LayoutParams params2=new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		theTable.setLayoutParams(params2);
		
		TableRow drow=new TableRow(context);
		TableRow.LayoutParams params3=new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		drow.setLayoutParams(params3);
		
		GridRow columns=rows.get(0);
		
		for(int i=0; i<columns.getColumnCount(); i++){
			
			int length=columns.getLengths()[i];
			TextView tv=new TextView(context);
			// Row 0 lengths are in dps, multiplied by density and truncated: 75 dp at density 1.5
			// gives 112 px. A zero length gives a zero-width column.
			TableRow.LayoutParams params = new TableRow.LayoutParams((int) (length * context.getResources().getDisplayMetrics().density),(int)(this.rowsHeaderHeight * context.getResources().getDisplayMetrics().density));
			tv.setLayoutParams(params);
			tv.setBackgroundResource(R.drawable.grid_textview_dark2_highlight);
			tv.setTextColor(Color.BLACK);
			String text=columns.getSingleText(i);
			if(this.alignments[i]==GridColumnAttributes.ALIGNMENT_LEFT) tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			if(this.alignments[i]==GridColumnAttributes.ALIGNMENT_CENTER) tv.setGravity(Gravity.CENTER);
			if(this.alignments[i]==GridColumnAttributes.ALIGNMENT_RIGHT) tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			tv.setSingleLine();
			// A null cell, or the literal text "null" in any case, shows as empty.
			if(text==null || text.equalsIgnoreCase("null"))text="";

			if(hasHTML){
				tv.setText(Html.fromHtml(text+""));
			}else{
				tv.setText(text+"");
			}
			// Only positive sizes apply, so the -1 default keeps the TextView size.
			if(this.rowsHeaderTextSize>0) tv.setTextSize(this.rowsHeaderTextSize);
			this.allTextViews.add(tv);
			drow.addView(tv);
		}
		
		theTable.addView(drow);

		return theTable;
	}
	
	private TableLayout makeData() throws Exception{
		
		ArrayList<GridRow> allRows=new ArrayList<GridRow>();
		for(int i=1; i<rows.size(); i++){
			allRows.add(rows.get(i));
		}
		
		SimpleGridTableLayout theTable=new SimpleGridTableLayout(context,allRows,this.rowsHeight);
		TableLayout.LayoutParams params2=new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		theTable.setLayoutParams(params2);
		
		if(hasHTML)theTable.setHasHtml(true);
		
		if(this.rowsHeight>0) theTable.setRowHeight(this.rowsHeight);
		if(this.rowsTextSize>0) theTable.setTextSize(this.rowsTextSize);
		theTable.setAlignments(this.alignments);

		theTable.createGrid();

		this.allTextViews.addAll(theTable.getTextViews());
		
		return theTable;
	}
	
	
	
}
