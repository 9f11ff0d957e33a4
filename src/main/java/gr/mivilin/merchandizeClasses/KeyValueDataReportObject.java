package gr.mivilin.merchandizeClasses;

import gr.mivilin.databasecommunication.JSONArray;

/**
 * Plain holder. Every field is null until it is set, and nothing is validated.
 */
public class KeyValueDataReportObject {
	
	/*Fields for display name and id of values*/
	private String showFieldName;
	/**
	 * Names the field in values that holds the id. showFieldName names the field to display.
	 */
	private String idFieldName;
	
	/*Object for data values*/
	private JSONArray values;

	/**
	 * @return the showFieldName
	 */
	public String getShowFieldName() {
		return showFieldName;
	}

	/**
	 * @param showFieldName the showFieldName to set
	 */
	public void setShowFieldName(String showFieldName) {
		this.showFieldName = showFieldName;
	}

	/**
	 * @return the idFieldName
	 */
	public String getIDFieldName() {
		return idFieldName;
	}

	/**
	 * @param idFieldName the idFieldName to set
	 */
	public void setIDFieldName(String idFieldName) {
		this.idFieldName = idFieldName;
	}

	/**
	 * @return the values
	 */
	public JSONArray getValues() {
		return values;
	}

	/**
	 * @param values the values to set
	 */
	public void setValues(JSONArray values) {
		// Stores the given array itself, so later changes made through the caller's reference show
		// here.
		this.values = values;
	}
}
