/*
 * Holds one list filter's settings as plain fields with getters and setters, plus numeric type
 * codes to compare against fieldType. Two static helpers rewrite a string one character at a time,
 * putting brackets around the first group in a value list that contains the character. Both
 * helpers give the same output: one joins Strings and the other uses a StringBuilder.
 */
package gr.mivilin.customerlist.listxml;

public class ListFilter {

	// Types
	public static int NVARCHAR_FIELD_TYPE = 1;
	public static int INT_FIELD_TYPE = 2;
	public static int FLOAT_FIELD_TYPE = 3;
	public static int SQL_FIELD_TYPE = 4;
	public static int SEARCHABLE_LIST_TYPE = 5;
	public static int MULTI_SELECT_LIST_TYPE = 6;
	public static int BOOLEAN=7;

	private String SQL;
	private String replaceToken;
	private String caption;
	private String fieldName;
	private int includeFieldName;
	private int fieldType;
	private String storeValue;
	private String displayValue;
	private String[][] selectionValues;
	
	private int keepValue;
	
	private int alphabetReplace;


	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
	}

	public void setReplaceToken(String replaceToken) {
		this.replaceToken = replaceToken;
	}

	public String getReplaceToken() {
		return replaceToken;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setIncludeFieldName(int includeFieldName) {
		this.includeFieldName = includeFieldName;
	}

	/**
	 * Only a stored 1 reads as true; 0, 2 or any other value reads as false.
	 */
	public boolean getIncludeFieldName() {
		if (includeFieldName == 1)
			return true;
		else
			return false;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setSQL(String SQL) {
		this.SQL = SQL;
	}

	public String getSQL() {
		return SQL;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setStoreValue(String storeValue) {
		this.storeValue = storeValue;
	}

	public String getStoreValue() {
		return storeValue;
	}

	public void setSelectionValues(String[][] tmp) {
		this.selectionValues = tmp;
	}

	public String[][] getSelectionValues() {
		return selectionValues;
	}
	
	public int getAlphabetReplace() {
		return alphabetReplace;
	}

	public void setAlphabetReplace(int alphabetReplace) {
		this.alphabetReplace = alphabetReplace;
	}
	
	/**
	 * Checks each character of string against values in order. The first entry that contains it is
	 * appended in brackets in place of the character; otherwise the character itself is copied.
	 * E.g. values {"ab","cd"} and "a1c" give "[ab]1[cd]". A null values returns string unchanged;
	 * when values is non-null, string and every entry must be non-null.
	 */
	public static String findAndReplaceValues(String[] values, String string) {
		if (values == null) {
			return string;
		} else {
			String result = "";
			for (int i = 0; i < string.length(); i++) {

				boolean found = false;
				for (int k = 0; k < values.length; k++) {
					if (values[k].contains(string.charAt(i) + "")) {
						result += "[" + values[k] + "]";
						found = true;
						break;
					}
				}

				if (!found) {
					result += string.charAt(i);
				}
			}
			return result;
		}
	}
	
	/**
	 * Same scan and same output as findAndReplaceValues, but every piece is appended to one
	 * StringBuilder instead of building a new String each time.
	 */
	public static String findAndReplaceValuesWithBuilder(String[] values, String string) {
		if (values == null) {
			return string;
		} else {
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < string.length(); i++) {

				boolean found = false;
				for (int k = 0; k < values.length; k++) {
					if (values[k].contains(string.charAt(i) + "")) {
						result.append("[").append(values[k]).append("]");
						found = true;
						break;
					}
				}

				if (!found) {
					result.append(string.charAt(i));
				}
			}
			return result.toString();
		}
	}

	public int getKeepValue() {
		return keepValue;
	}

	public void setKeepValue(int keepValue) {
		this.keepValue = keepValue;
	}
}
