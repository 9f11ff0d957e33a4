/*
 * Holds one configurable customer field: its caption, shown value and stored value, the column it
 * maps to, a type tag, mandatory and editable flags, a category and a 0-based position, plus
 * optional SQL with lists of display and store values. It is a plain mutable bean with no
 * validation. NewCustomerMergeAdapter reads the category and the position to split a SparseArray
 * of these attributes into titled, ordered sections.
 */
package gr.mivilin.merchandize.newcustomer;

import java.util.ArrayList;

public class NewCustomerAttribute {

	/**
	 * Type tags that fieldType is compared against; a new attribute starts as NVARCHAR.
	 */
	public final static String INT_FIELD_TYPE = "INT";
	public final static String DATE_FIELD_TYPE = "DATE";
	public final static String FLOAT_FIELD_TYPE = "FLOAT";
	public final static String NVARCHAR_FIELD_TYPE = "NVARCHAR";
	public final static String SQL_FIELD_TYPE = "SQL";
	public final static String VATNUMBER_FIELD_TYPE = "VATNUMBER";

	private String title = "";
	private String displayValue = "";
	private String datamember = "";
	private boolean isMandatory = false;
	private boolean isEditable = true;
	private String fieldType = NVARCHAR_FIELD_TYPE;
	private String storeValue = "";
	private String category = "";
	/**
	 * -1 marks an attribute with no place, and categorizeAttributes then picks its key itself.
	 * Because setPosition subtracts one, setPosition(0) also stores -1.
	 */
	private int position = -1;
	private String sql = "";
	private String taxisfield = "";

	/**
	 * Left null until their setters run, unlike the string fields, which start empty.
	 */
	private ArrayList<String> sqlDisplayValues;
	private ArrayList<String> sqlStoreValues;


	// Getters - Setters

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}


	public void setMandatory(boolean isMandatory){
		this.isMandatory = isMandatory;
	}

	public boolean isMandatory(){
		return isMandatory;
	}


	public String getDatamember() {
		return datamember;
	}

	public void setDatamember(String datamember) {
		this.datamember = datamember;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public String getStoreValue() {
		return storeValue;
	}

	public void setStoreValue(String storeValue) {
		this.storeValue = storeValue;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		//The given position is 1-based; it is stored 0-based.
		this.position = position - 1;
	}

	public ArrayList<String> getSQLdisplayValues() {
		return sqlDisplayValues;
	}

	public void setSQLdisplayValues(ArrayList<String> sqlDisplayValues) {
		this.sqlDisplayValues = sqlDisplayValues;
	}

	public ArrayList<String> getSQLstoreValues() {
		return sqlStoreValues;
	}

	public void setSQLstoreValues(ArrayList<String> sqlStoreValues) {
		this.sqlStoreValues = sqlStoreValues;
	}

	public String getSQL() {
		return sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public String getTaxisField() {
		return taxisfield;
	}

	public void setTaxisField(String taxisfield) {
		this.taxisfield = taxisfield;
	}

}
