package gr.mivilin.merchandizeClasses;

import java.io.Serializable;

/**
 *	A MerchandizingProducts object. 
 *	
 *	This Class handle the Merchandizing Products.
 *	
 *
 */
public class MerchandizingProducts implements Serializable {

	/**
	 * Changing this id breaks deserialization of instances that were already serialized.
	 */
	private static final long serialVersionUID = 6141235946079589137L;

	/*
	 * merchProductID = The id of the product
	 * merchDataProductID = The data id of the product
	 * shortProductName = The short name of the product.
	 */
	private int merchProductID;
	/**
	 * Not set by the constructor. It stays 0 until setMerchDataProductID is called.
	 */
	private int merchDataProductID;
	private String shortProductName;
	private String productName;
	private String code;
	/**
	 * Not set by the constructor. sqlShownValue and companyID stay null until their setters run.
	 */
	private String sqlShownValue;
	private String companyID;

	/**
	 * Constructor
	 * @param merchProductId
	 * @param productName
	 * @param shortProductName
	 * @param code
	 */
	public MerchandizingProducts(int merchProductId, String productName, String shortProductName,  String code) {
		// Only the id, the two names and the code come from the constructor. Every other field
		// keeps its default.
		this.merchProductID = merchProductId;
		this.productName = productName;
		this.shortProductName = shortProductName;
		this.code = code;
	}

	
	/**
	 * @return the merchProductID
	 */
	public int getMerchProductID() {
		return merchProductID;
	}

	/**
	 * @param merchProductID the merchProductID to set
	 */
	public void setMerchProductID(int merchProductID) {
		this.merchProductID = merchProductID;
	}

	/**
	 * @return the merchDataProductID
	 */
	public int getMerchDataProductID() {
		return merchDataProductID;
	}

	/**
	 * @param merchDataProductID the merchDataProductID to set
	 */
	public void setMerchDataProductID(int merchDataProductID) {
		this.merchDataProductID = merchDataProductID;
	}

	/**
	 * @return the shortProductName
	 */
	public String getShortProductName() {
		return shortProductName;
	}

	/**
	 * @param shortProductName the shortProductName to set
	 */
	public void setShortProductName(String shortProductName) {
		this.shortProductName = shortProductName;
	}

	
	public String getProductName() {
		return productName;
	}

	
	/**
	 * Plain replacement. Nothing keeps productName and shortProductName consistent with each
	 * other.
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}


	public String getSqlShownValue() {
		return sqlShownValue;
	}


	public void setSqlShownValue(String sqlShownValue) {
		this.sqlShownValue = sqlShownValue;
	}


	public String getCompanyID() {
		return companyID;
	}


	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}
}
