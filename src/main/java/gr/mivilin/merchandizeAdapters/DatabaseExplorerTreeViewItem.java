/*
 * Holds one tree node's level, display text and table name, all set once at construction; it
 * implements Serializable, so instances can be written with Java serialization.
 */
package gr.mivilin.merchandizeAdapters;

import java.io.Serializable;

/**
 * Very simple POJO representing one item in the tree.
 * 
 */
public class DatabaseExplorerTreeViewItem implements Serializable {

	private int 									level;
	private String 									text;
	private String 									table_name;

	public DatabaseExplorerTreeViewItem(final int level, final String text, final String table_name) {
		
		this.level = level;
		this.text = text;
		this.table_name = table_name;
	}

	public int getLevel() {
	
		return level;
	}

	public String getText() {
	
		return text;
	}
	
	public String getTableName(){
		
		return this.table_name;
	}
}
