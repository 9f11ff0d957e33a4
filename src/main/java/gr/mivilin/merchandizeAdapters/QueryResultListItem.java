package gr.mivilin.merchandizeAdapters;

/**
 * Contains data for each row needed for Analyzer Dialog activity to show
 */
public class QueryResultListItem {
	/**
	 * Both arrays are kept as given, not copied.
	 */
	private String[] mycolumns;
	private String[] mycolumnvalues;	

	/**
	 * 
	 * @param columns
	 * 		the arrays of each column name-sqlite query fetch
	 * @param columnvalues
	 * 		the arrays of each column's value for certain row	
	 */
	public QueryResultListItem(String[] columns, String[] columnvalues){
		mycolumns=columns;
		mycolumnvalues=columnvalues;
	}	
	
	public String getColumnName(int column){
		// An index past the end returns null. A negative index still throws.
		if(column>=mycolumns.length) return null;
		return mycolumns[column];
	}
	
	public String getColumnValue(int column){
		if(column>=mycolumnvalues.length) return null;
		return mycolumnvalues[column];
	}
	
	public String[] getColumnNames(){
		return mycolumns;
	}
}
