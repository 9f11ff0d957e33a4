/*
 * Records whether a column exists in a table; all three values are fixed by the constructor, with
 * no setters.
 */
package gr.mivilin.merchandizeClasses;

public class DBField {

	private String tableName = null;
	private String columnName = null;
	private boolean exists = false;
	
	public DBField(String _tableName, String _columnName, boolean _exists){
		this.tableName = _tableName;
		this.columnName = _columnName;
		this.exists = _exists;
	}
	
	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public boolean exists() {
		return exists;
	}
	
	public String getKey() {
		// Same key form DBFieldsLRUCache builds from the pair.
		return tableName + " " + columnName;
	}
	
}
