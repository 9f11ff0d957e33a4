/*
 * Pairs one grid row's source object with the strings shown in its cells and the width of each
 * column in dp. The fixed-headers grid uses the first row in its list as the header row and the
 * rest as data rows.
 */
package gr.mivilin.grid;

import java.io.Serializable;

public class GridRow implements Serializable{

	private static final long serialVersionUID = -6805768307027339129L;
	private Object object;
	private String[] shownText;
	private int columnCount;
	private int[] columnLengthInDps;
	
	/**
	 * The column count comes from the text array length, and the widths start as an all-zero array
	 * of that size.
	 */
	public GridRow(Object object, String[] shownText){
		super();
		this.object=object;
		this.shownText=shownText;
		this.columnCount=shownText.length;
		this.columnLengthInDps=new int[this.columnCount];
	}
	
	public GridRow(Object object, String[] shownText, int[] columnLengths){
		super();
		this.object=object;
		this.shownText=shownText;
		this.columnLengthInDps=columnLengths;
		this.columnCount=shownText.length;
	}
	
	public void setObject(Object object){
		this.object=object;
	}
	
	public Object getObject(){
		return this.object;
	}
	
	public String[] getText(){
		return this.shownText;
	}
	
	/**
	 * columnCount keeps the value set at construction and is not recomputed from the new array.
	 */
	public void setText(String[] shownText){
		this.shownText=shownText;
	}
	
	public void setSingleText(String text, int position) throws ArrayIndexOutOfBoundsException{
		shownText[position]=text;
	}
	
	public String getSingleText(int position) throws ArrayIndexOutOfBoundsException{
		return shownText[position];
	}
	
	public int getColumnCount(){
		return this.columnCount;
	}
	
	public int[] getLengths(){
		return this.columnLengthInDps;
	}
	
	public void setLengths(int[] lengthArray){

		this.columnLengthInDps=lengthArray;
	}
	
	
}
