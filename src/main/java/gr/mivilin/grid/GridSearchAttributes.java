/*
 * Describes how one grid column takes part in a search: its order, token, field name and field
 * type code. It also holds values filled in later, such as user input, SQL and selection lists. A
 * static helper rewrites search text by replacing characters with bracketed character groups.
 */
package gr.mivilin.grid;

import java.io.Serializable;

public class GridSearchAttributes implements Serializable{

	public final static int GRID_STARTING_ID = 1;
	
	/*
	 * Field types
	 */
	
	public final static int NVARCHAR = 1;
	public final static int INT = 2;
	public final static int FLOAT = 3;
	public final static int CATEGORY = 4;
	public final static int SQL = 5;
	private static final long serialVersionUID = -5246071644420232370L;
	private int searchOrder;
	
	/**
	 * Expected to be one of the field type codes above; the constructor stores it without
	 * checking.
	 */
	private int fieldType;
	private int alphabetreplace;
	private String token;
	private boolean includeFieldName;
	private String fieldName;
	private String sql;
	private String userInputFieldValue;
	private String[][] selectionValues;
	private String displayValue;
	private String storeValue;

	/**
	 * Sets only the order, token and field settings. The sql, selection, display, store and user
	 * input values stay null until their setters run.
	 */
	public GridSearchAttributes(int search_order, String token,
			boolean include_field_name, String field_name, int field_type, int alphabet_replace){
		
		setSearchOrder(search_order);
		setToken(token);
		setIncludeFieldName(include_field_name);
		setFieldType(field_type);
		setFieldName(field_name);
		setAlphabetreplace(alphabet_replace);
	}

	public void setSearchOrder(int search_order) {
		this.searchOrder = search_order;
	}

	public int getSearchOrder() {
		return searchOrder;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setIncludeFieldName(boolean include_field_name) {
		this.includeFieldName = include_field_name;
	}

	public boolean getIncludeFieldName() {
		return includeFieldName;
	}

	public void setFieldType(int field_type) {
		this.fieldType = field_type;
	}

	public int getFieldType() {
		return fieldType;
	}
	
	public void setFieldName(String field_name) {
		this.fieldName = field_name;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setUserInputFieldValue(String field_value) {
		this.userInputFieldValue = field_value;
	}

	public String getUserInputFieldValue() {
		return userInputFieldValue;
	}

	public void setAlphabetreplace(int alphabet_replace) {
		this.alphabetreplace = alphabet_replace;
	}

	public int getAlphabetreplace() {
		return alphabetreplace;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}
	
	public void setDisplayValue(String display_value) {
		this.displayValue = display_value;
	}

	public String getDisplayValue() {
		return displayValue;
	}
	
	public void setStoreValue(String store_value) {
		this.storeValue = store_value;
	}

	public String getStoreValue() {
		return storeValue;
	}
	
	public void setSelectionValues(String [][] selection_values) {
		this.selectionValues = selection_values;
	}

	public String[][] getSelectionValues() {
		return selectionValues;
	}

	// Replaces each character found in one of the given groups with "[group]"
	public static String findAndReplaceValues(String[] alphabet_replace, String search_text){

		// A null group list returns the text unchanged; with a non-null group list, a null
		// search_text would fail on length().
		if(alphabet_replace == null)
			return search_text;
		
		String searchable_text = "";
		for(int i = 0 ; i < search_text.length() ; i++){
			
			boolean found = false;
			
			// Groups are checked in order and the first group containing the character wins, so a
			// character listed in two groups always takes the earlier one.
			for(int j = 0 ; j < alphabet_replace.length ; j++){
			
				// Example: groups {"ab","cd"} and text "bx" give "[ab]x". An empty group never
				// matches.
				if(alphabet_replace[j].contains(search_text.charAt(i) + "")){
					
					searchable_text += "[" + alphabet_replace[j] + "]";
					found = true;
					break;
				}
			}
			// Characters outside every group are copied as they are; empty input returns an empty
			// string.
			if(!found)
				searchable_text += search_text.charAt(i);
			
		}
		
		return searchable_text;
	}
	
}
