/*
 * Caches DBField records, each saying whether a column exists in a table, keyed by table name and
 * column name joined with one space, the same form DBField.getKey builds.
 */
package gr.mivilin.databasecommunication;

import android.util.LruCache;

import gr.mivilin.merchandizeClasses.DBField;

/**
 * Thread-safe wrapper over android.util.LruCache. Every method is synchronized on this instance, so lookups and
 * inserts never interleave.
 */
public class DBFieldsLRUCache{

	private LruCache<String, DBField> db_fields_cache = null; 
	
	public DBFieldsLRUCache(int max_size){
		db_fields_cache = new LruCache<String, DBField>(max_size);
	}
	
	public synchronized DBField get(String tableName, String columnName){
		
		String key = tableName + " " + columnName;
		return db_fields_cache.get(key);
	}
	
	public synchronized DBField remove(String tableName, String columnName){
		
		String key = tableName + " " + columnName;
		return db_fields_cache.remove(key);
	}
	
	public synchronized void clear(){
		int max_size = db_fields_cache.maxSize();
		// Clearing swaps in a new empty cache that keeps the old maximum size.
		db_fields_cache = new LruCache<String, DBField>(max_size);
		return;
	}
	
	public synchronized void put(String tableName, String columnName, boolean exists){
		
		String key = tableName + " " + columnName;
		// Inserts only when the key is missing, so an existing entry keeps its old exists flag;
		// remove it first to change it.
		if(db_fields_cache.get(key) == null){
			db_fields_cache.put(key, new DBField(tableName, columnName, exists));
		}
		return;
	}
}
