/*
 * Holds one grid column's settings as a serializable value object: name, width, position, data
 * member, alignment and display format, plus flags and optional search settings. Each constructor
 * fills a different subset of fields. Any field a constructor leaves out keeps the Java default
 * (0, false or null) until a setter changes it. The key and required flags can only be set through
 * their setters.
 */
package gr.mivilin.grid;

import java.io.Serializable;

public class GridColumnAttributes implements Serializable{

	private static final long serialVersionUID = -664020202474363244L;
	/**
	 * Alignment codes that the grid layouts compare with each column's alignment value to pick
	 * left, center or right gravity. An alignment of 0, which the first constructor leaves in
	 * place, matches none of them.
	 */
	public static final int ALIGNMENT_LEFT = 1;
	public static final int ALIGNMENT_RIGHT = 2;
	public static final int ALIGNMENT_CENTER = 3;
	private String name;
	private String datamember;
	private int position;
	private int alignment;
	private int width;
	private boolean visible;
	private boolean editable;
	private boolean key;
	private String format;
	private String formatType;
	private boolean required;
	/**
	 * Null unless passed to the full constructor or set through setSearchAttrs.
	 */
	private GridSearchAttributes searchAttrs;
	
	
	/**
	 * Leaves alignment at 0, visible and editable false, and the search settings and formats null.
	 */
	public GridColumnAttributes(String name, int width, int position, String datamember){
		super();
		this.name=name;
		this.width=width;
		this.position=position;
		this.datamember=datamember;

	}
	

	public GridColumnAttributes(String name, int width, int alignment, int position, String datamember){
		super();
		this.name=name;
		this.width=width;
		this.alignment=alignment;
		this.position=position;
		this.datamember=datamember;
	}
	

	public GridColumnAttributes(String name, int width, int alignment, int position, String datamember, boolean visible, boolean editable){
		super();
		this.name=name;
		this.width=width;
		this.alignment=alignment;
		this.position=position;
		this.datamember=datamember;
		this.visible = visible;
		this.editable = editable;
	}
	

	/**
	 * The only constructor that also sets the search settings; format_type is stored as
	 * formatType.
	 */
	public GridColumnAttributes(String name, int width, int alignment, int position, String datamember, boolean visible, boolean editable, GridSearchAttributes searchAttrs, String format, String format_type){
		super();
		this.name=name;
		this.width=width;
		this.alignment=alignment;
		this.position=position;
		this.datamember=datamember;
		this.visible = visible;
		this.editable = editable;
		this.searchAttrs = searchAttrs;
		this.format = format;
		this.formatType = format_type;
	}
	
	/**
	 * Sets the formats but leaves visible and editable false and the search settings null.
	 */
	public GridColumnAttributes(String name, int width, int alignment, int position, String datamember, String format, String format_type){
		super();
		this.name=name;
		this.width=width;
		this.alignment=alignment;
		this.position=position;
		this.datamember=datamember;
		this.format = format;
		this.formatType = format_type;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getDataMember(){
		return this.datamember;
	}
	
	public int getPosition(){
		return this.position;
	}
	
	public int getAlignment(){
		return this.alignment;
	}
	
	public int getWidth(){
		return this.width;
	}
	
	public void setVisible(boolean visible){
		this.visible = visible;
	}
	
	public boolean isVisible(){
		return this.visible;
	}
	
	public void setEditable(boolean editable){
		this.editable = editable;
	}
	
	public boolean isEditable(){
		return this.editable;
	}
	
	public void setKey(boolean key){
		this.key = key;
	}
	
	public boolean isKey(){
		return this.key;
	}

	public void setSearchAttrs(GridSearchAttributes search_attrs){
		this.searchAttrs = search_attrs;
	}
	
	public GridSearchAttributes getSearchAttrs(){
		return this.searchAttrs;
	}

	public void setFormatType(String formatType){
		this.formatType = formatType;
	}
	
	public String getFormatType(){
		return formatType;
	}
	
	public void setFormat(String format){
		this.format = format;
	}
	
	public String getFormat(){
		return this.format;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
	
}
