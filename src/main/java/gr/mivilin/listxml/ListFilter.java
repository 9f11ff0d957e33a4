/*
 * Holds the settings of one list filter: a caption, a field type matching one of the four type
 * constants, SQL text, a field name, display and store values, and selection values, all set and
 * read through plain accessors. A static helper rewrites a word so that each character belonging
 * to a replacement group becomes that group in brackets.
 */
package gr.mivilin.listxml;

/**
 * This object is used to declare a ListView's filter.
 */
public class ListFilter {
	
	public static int NVARCHAR_FIELD_TYPE = 1;
	public static int INT_FIELD_TYPE = 2 ;
	public static int FLOAT_FIELD_TYPE = 3;
	public static int SQL_FIELD_TYPE = 4;
	private String caption;
	
	private int fieldType;

	private String SQL;
	
	private int includeFieldName;
	private String fieldName;
	
	private int alphabetReplace;
	
	private String displayValue;
	
	private String storeValue;
	
	private int keepValue; 
	
	private String replaceToken;
	
	private String[][] selectionValues;
	
	public void setCaption(String caption){
		this.caption = caption;
	};
	public String getCaption(){
		return this.caption;
	};

	public void setReplaceToken(String replaceToken){
		this.replaceToken = replaceToken;
	};
	public String getReplaceToken(){
		return this.replaceToken;
	};

	public void setFieldName(String fieldName){
		this.fieldName = fieldName;
	};
	public String getFieldName(){
		return this.fieldName;
	};
	
	public void setIncludeFieldName(int includeFieldName){
		this.includeFieldName = includeFieldName;
	};
	/**
	 * Only the stored value 1 counts as true; 0 and every other value give false.
	 */
	public boolean getIncludeFieldName(){
		
		if(this.includeFieldName==1){
			return true;
		}
		return false;
	};

	public void setFieldType(int fieldType){
		this.fieldType = fieldType;
	};
	
	public int getFieldType(){
		return this.fieldType;
	};

	public void setSQL(String SQL){
		this.SQL = SQL;
	};
	
	public String getSQL(){
		return this.SQL;
	};

	public void setDisplayValue(String displayValue){
		this.displayValue = displayValue;
	};
	
	public String getDisplayValue(){
		return this.displayValue;
	};

	public void setStoreValue(String storeValue){
		this.storeValue = storeValue;
	};
	
	public String getStoreValue(){
		return this.storeValue;
	};

	public void setSelectionValues(String[][] selectionValues){
		this.selectionValues = selectionValues;
	};
	
	public String[][] getSelectionValues(){
		return this.selectionValues;
	};
	
	public int getAlphabetReplace() {
		return alphabetReplace;
	}
	public void setAlphabetReplace(int alphabetReplace) {
		this.alphabetReplace = alphabetReplace;
	}

	/**
	 * Walks the word one character at a time and replaces each character with the first
	 * replacement string that contains it, wrapped in brackets; characters with no match stay as
	 * they are. With groups {"ab", "cd"}, "xbc" becomes "x[ab][cd]". Null replacements return the
	 * word unchanged.
	 */
	public static String findAndReplaceValues(String[] replacements, String word){
		if(replacements!=null){
			String returnString = "";
			for(int i=0;i<word.length();i++){
				boolean found = false;
				for(int j=0;j<replacements.length;j++){
					if(replacements[j].contains(""+word.charAt(i))){
						returnString+="["+replacements[j]+"]";
						found = true;
						break;
					}
				}
				if(!found){
					returnString+=word.charAt(i);
				}
			}
			word = returnString;
		}
		return word;
	}
	public int getKeepValue() {
		return keepValue;
	}
	public void setKeepValue(int keepValue) {
		this.keepValue = keepValue;
	}

}
