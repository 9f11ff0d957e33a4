/*
 * Read-only holder for one table's upsert payload. With no setters or constructor, its private
 * fields stay null unless set through reflection, as a JSON library does.
 */
package gr.mivilin.usecase.sync.process.models;

import java.util.ArrayList;

public class GetDataValue {
	
	private String tableName;
	private String upsertFields;
	private String dataTypes;
	private ArrayList<UpsertValue> upsertValues;
	
	public String getTableName() {
		return tableName;
	}
	public String getUpsertFields() {
		return upsertFields;
	}
	public String getDataTypes() {
		return dataTypes;
	}
	public ArrayList<UpsertValue> getUpsertValues() {
		return upsertValues;
	}
	
	
}
