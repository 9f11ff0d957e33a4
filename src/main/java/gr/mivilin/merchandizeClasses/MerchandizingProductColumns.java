package gr.mivilin.merchandizeClasses;

import java.io.Serializable;

/**
 * A MerchandizingProductColumns object.
 *
 * This Class handle the MerchandizingProductColumns of a visitline scenario. 
 * 
 */
public class MerchandizingProductColumns implements Serializable {

	/**
	 * Changing this id breaks deserialization of instances that were already serialized.
	 */
	private static final long serialVersionUID = -8419240446123377091L;
	/**
	 * Defaults to false. It is changed only through setRequired.
	 */
	boolean required;
	String name;
	int code;
	String valueName;
	String sqlParameter;
	boolean lastRecord;

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param valueName
	 * @param code
	 * @param sqlParameter
	 * @param lastRecord
	 */
	public MerchandizingProductColumns(String name, String valueName, int code, String sqlParameter, boolean lastRecord) {
		this.name = name;
		this.code = code;
		this.valueName = valueName;

		// The literal text "null" becomes a real null, so callers see no parameter.
		this.sqlParameter = "null".equals(sqlParameter)?null:sqlParameter;

		this.lastRecord = lastRecord;
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param valueName
	 * @param code
	 */
	public MerchandizingProductColumns(String name, String valueName, int code) {
		// This shorter form leaves sqlParameter null and lastRecord false.
		this.name = name;
		this.code = code;
		this.valueName = valueName;
	}


	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the valueName
	 */
	public String getValueName() {
		return valueName;
	}

	/**
	 * @return lastRecord
	 */
	public boolean hasLastRecord() {
		return lastRecord;
	}

	/**
	 * @param lr the lastRecord to set.
	 */
	public void setLastRecord(boolean lr) {
		this.lastRecord = lr;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return sqlParameter
	 */
	public String getSQLParameter() { 
		return sqlParameter;
	}

	/**
	 * @return required
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * @param required the required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}
}
