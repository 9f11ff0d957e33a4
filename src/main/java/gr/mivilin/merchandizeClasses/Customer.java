/*
 * Holds one customer as a serializable object and builds it from a database cursor row.
 * cursorRowToCustomerObject looks for each column named by the constants below and copies only the
 * columns the cursor has. Fields for missing columns keep the constructor defaults or stay null.
 * The setters for related id and remarks ignore null and keep their empty default, while the other
 * setters store whatever they get.
 */
package gr.mivilin.merchandizeClasses;

import android.database.Cursor;

import java.io.Serializable;

public class Customer implements Serializable {
	
	private static final long serialVersionUID = -4109447476540071157L;
	
	/**
	 * Column names that cursorRowToCustomerObject matches against the cursor; a query must return
	 * its columns under these names for them to be copied.
	 */
	public static final String CUSTOMER_DETAILS_ID = "cusid";
	public static final String CUSTOMER_DETAILS_NAME = "cusname";
	public static final String CUSTOMER_DETAILS_COORDX = "coordsx";
	public static final String CUSTOMER_DETAILS_COORDY = "coordsy";
	public static final String CUSTOMER_DETAILS_ADRIDDEST = "adriddest";
	public static final String CUSTOMER_DETAILS_ADDRESS = "address";
	public static final String CUSTOMER_DETAILS_LEEID = "leeid";
	public static final String CUSTOMER_DETAILS_LEENAME = "leename";
	public static final String CUSTOMER_DETAILS_SLMTASKLISTID = "cusslmtasklistid";
	/**
	 * Fallback name for the task list id, read only when cusslmtasklistid is missing from the
	 * cursor.
	 */
	public static final String CUSTOMER_SLMTASKLISTID = "slmtasklistid";
	public static final String CUSTOMER_SUBCATEGORYID = "SubcategoryID";
	/**
	 * The SCID column, not ID, feeds the related id.
	 */
	public static final String CUSTOMER_DETAILS_SERVICECALLID = "SCID";
	public static final String CUSTOMER_DETAILS_RELATEDID = "ID";
	public static final String CUSTOMER_DETAILS_CHECKSERVICEMINTIME = "CheckServiceMinTime";
	public static final String CUSTOMER_REMARKS = "remarks";
	public static final String CUSTOMER_CATEGORYID="CategoryID";
	public static final String CUSTOMER_ALREADY_VISITED = "alreadyVisited";
	

	private String customerName;
	private boolean is_visited_once;
	private String address;
	private String CoordsX;
	private String CoordsY;
	private String adriddest;
	private String cusslmtasklistid;
	private String cusid;
	private String leeid;
	private boolean is_slm;
	private String related_id;
	
	private int checkServiceMinTime;
	private String cusremarks;
	
	private int categoryid;
	private int subcategoryid;
	
	/**
	 * A new customer counts as visited once and not slm, with empty related id and remarks and a
	 * minimum service time of 0. The name, ids, address and coordinates stay null until set, and
	 * the category ids start at the int default of 0.
	 */
	public Customer() {
		is_visited_once = true;
		is_slm = false;
		related_id = "";
		checkServiceMinTime = 0;
		cusremarks = "";
	}
	
	public void setCustomerName(String name) {
		customerName = name;
	}

	public String getCustomerName() {
		return customerName;
	}

	public boolean getIsVisitedOnce() {
		return is_visited_once;
	}

	public void setIsVisitedOnce(boolean isVisitedOnce) {
		is_visited_once = isVisitedOnce;
	}
	
	public boolean getIsSlm() {
		return is_slm;
	}

	public void setIsSlm(boolean isSlm) {
		is_slm = isSlm;
	}
	
	public String getRelatedID() {
		return related_id;
	}

	public void setRelatedID(String relatedID) {
		// Null is ignored, so related_id keeps its last value (empty at first) and getRelatedID
		// never returns null.
		if (relatedID == null) return;
		related_id = relatedID;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCoordsX() {
		return CoordsX;
	}

	public void setCoordsX(String coordsX) {
		CoordsX = coordsX;
	}

	public String getCoordsY() {
		return CoordsY;
	}

	public void setCoordsY(String coordsY) {
		CoordsY = coordsY;
	}

	public String getAdriddest() {
		return adriddest;
	}

	public void setAdriddest(String adriddest) {
		this.adriddest = adriddest;
	}

	public String getSLMTaskListID() {
		return cusslmtasklistid;
	}

	public void setSLMTaskListID(String cusslmtasklistid) {
		this.cusslmtasklistid = cusslmtasklistid;
	}

	public void setCusid(String cusid) {
		this.cusid = cusid;
	}

	public String getCusid() {
		return cusid;
	}

	public void setLeeid(String leeid) {
		this.leeid = leeid;
	}

	public String getLeeid() {
		return leeid;
	}

	public void setCheckServiceMinTime(int minTime) {
		checkServiceMinTime = minTime;
	}

	public int getCheckServiceMinTime() {
		return checkServiceMinTime;
	}

	public void setCusRemarks(String remarks) {
		// Null is ignored, so remarks stay empty or keep their last value, and getCusRemarks never
		// returns null.
		if (remarks == null) return;
		cusremarks = remarks;
	}

	public String getCusRemarks() {
		return cusremarks;
	}
	
	public void setCategoryID(int id) {
		this.categoryid = id;
	}
	public int getCategoryID() {
		return categoryid;
	}
	
	public void setSubcategoryID(int id) {
		this.subcategoryid = id;
	}
	public int getSubcategoryID() {
		return subcategoryid;
	}
	
	/**
	 * Builds a Customer from the cursor's current row, so the cursor must already sit on a row.
	 * Each column is read only when getColumnIndex does not return -1, which lets queries with
	 * different column sets share this method. Example: a row with only leename, cusid and
	 * slmtasklistid gives a customer with name, cusid and task list id set, empty remarks and
	 * related id, null coordinates and 0 for the int fields.
	 */
	public static Customer cursorRowToCustomerObject(Cursor rowCursorObj) throws Exception {
		Customer customerObj = new Customer();
		// The customer name comes from the leename column, not from cusname.
		if (rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_LEENAME) != -1)
			customerObj.setCustomerName(rowCursorObj.getString(rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_LEENAME)));
		
		if (rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_LEEID) != -1)
			customerObj.setLeeid(rowCursorObj.getString(rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_LEEID)));
		
		if (rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_ADDRESS) != -1)
			customerObj.setAddress(rowCursorObj.getString(rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_ADDRESS)));
		
		if (rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_ADRIDDEST) != -1)
			customerObj.setAdriddest(rowCursorObj.getString(rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_ADRIDDEST)));
		
		if (rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_ID) != -1)
			customerObj.setCusid(rowCursorObj.getString(rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_ID)));
		
		if (rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_COORDX) != -1)
			customerObj.setCoordsX(rowCursorObj.getString(rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_COORDX)));
		
		if (rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_COORDY) != -1)
			customerObj.setCoordsY(rowCursorObj.getString(rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_COORDY)));

		if (rowCursorObj.getColumnIndex(CUSTOMER_REMARKS) != -1)
			customerObj.setCusRemarks(rowCursorObj.getString(rowCursorObj.getColumnIndex(CUSTOMER_REMARKS)));
		
		// If SCID holds null, the related id stays empty because setRelatedID ignores null.
		if (rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_SERVICECALLID) != -1)
			customerObj.setRelatedID(rowCursorObj.getString(rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_SERVICECALLID)));
		
		// When both task list columns exist, cusslmtasklistid wins and slmtasklistid is not read.
		if (rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_SLMTASKLISTID) != -1)
			customerObj.setSLMTaskListID(rowCursorObj.getString(rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_SLMTASKLISTID)));
		else if (rowCursorObj.getColumnIndex(CUSTOMER_SLMTASKLISTID) != -1)
			customerObj.setSLMTaskListID(rowCursorObj.getString(rowCursorObj.getColumnIndex(CUSTOMER_SLMTASKLISTID)));
		
		// These three are read with getInt; when a column is missing, its field keeps 0.
		if (rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_CHECKSERVICEMINTIME) != -1)
			customerObj.setCheckServiceMinTime(rowCursorObj.getInt(rowCursorObj.getColumnIndex(CUSTOMER_DETAILS_CHECKSERVICEMINTIME)));

		if (rowCursorObj.getColumnIndex(CUSTOMER_CATEGORYID) != -1)
			customerObj.setCategoryID(rowCursorObj.getInt(rowCursorObj.getColumnIndex(CUSTOMER_CATEGORYID)));

		if (rowCursorObj.getColumnIndex(CUSTOMER_SUBCATEGORYID) != -1)
			customerObj.setSubcategoryID(rowCursorObj.getInt(rowCursorObj.getColumnIndex(CUSTOMER_SUBCATEGORYID)));
		return customerObj;
	}
}
