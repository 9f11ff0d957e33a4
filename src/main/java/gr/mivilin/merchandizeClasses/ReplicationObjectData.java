package gr.mivilin.merchandizeClasses;

import java.util.ArrayList;

/**
 * Describes one table's upsert batch. Entries in upsertFields and Datatypes are matched by index.
 */
public class ReplicationObjectData{
	
	/*The name of the table that the data are for*/
	private String tableName = "";

	/*The fields that the data are for*/
	private String[] upsertFields;
	
	/*The types of the values that handles*/
	private String[] Datatypes;
	
	/*The values that have to be upserted*/
	private ArrayList<Object[]> upsertValues = new ArrayList<Object[]>(1);
	
	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}


	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}


	/**
	 * @return the fields
	 */
	public String[] getUpsertFields() {
		return upsertFields;
	}


	/**
	 * @param fields the fields to set
	 */
	public void setUpsertFields(String[] fields) {
		this.upsertFields = fields;
	}


	/**
	 * @return the datatypes
	 */
	public String[] getDataTypes() {
		return Datatypes;
	}


	/**
	 * @param datatypes the datatypes to set
	 */
	public void setDataTypes(String[] datatypes) {
		Datatypes = datatypes;
	}


	/**
	 * Clamps the index instead of throwing. For three fields, -1 returns the first field and 7
	 * returns the last. An empty array still throws.
	 */
	public String getUpsertFieldAt(int index){
		
		if(index<0)
			return upsertFields[0];
		else if(index>=upsertFields.length)
			return upsertFields[upsertFields.length-1];
		else
			return upsertFields[index];
	}
	
	
	/**
	 * @return the upsertValues
	 */
	public ArrayList<Object[]> getUpsertValues() {
		return upsertValues;
	}


	/**
	 * @param values the upsertValues to set
	 */
	public void setUpsertValues(ArrayList<Object[]> values) {
		// Replaces the list. Later calls to addUpsertValue append to whichever list was set last.
		this.upsertValues = values;
	}


	public void addUpsertValue(Object[] array){
		
		this.upsertValues.add(array);
	}
}
