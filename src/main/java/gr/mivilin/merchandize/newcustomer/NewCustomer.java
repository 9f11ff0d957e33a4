/*
 * Extends Customer with a request id and a replid, both starting as empty strings, and converts
 * one database cursor row into such an object. The converter copies each known column only when
 * the cursor has it. Queries with different column sets can therefore share it, and absent columns
 * leave the object's defaults in place. It reads the row the cursor currently points at, so the
 * caller must position the cursor first.
 */
package gr.mivilin.merchandize.newcustomer;

import android.database.Cursor;

import gr.mivilin.merchandizeClasses.Customer;

@SuppressWarnings("serial")
public class NewCustomer extends Customer {

	/**
	 * Cursor column names that cursorRowToNewCustomerObject reads for the request id and the
	 * replid.
	 */
	public static final String NEW_CUSTOMER_DETAILS_REQUEST_ID = "requestid";
	public static final String NEW_CUSTOMER_DETAILS_REPLID = "replid";
	public static final String CUSTOMER_DETAILS_ADRIDDEST = "adrid";
	private static final long serialVersionUID = -2683767035017586650L;
	private String requestid;
	private String replid;

	public NewCustomer() {
		super();
		this.requestid = "";
		this.replid = "";
	}

	public void setRequestid(String requestid) {
		this.requestid = requestid;
	}

	public String getRequestid() {
		return requestid;
	}

	public void setReplid(String replid) {
		this.replid = replid;
	}

	public String getReplid() {
		return replid;
	}

	public static NewCustomer cursorRowToNewCustomerObject(Cursor getCategorycursor) throws Exception {
		NewCustomer newCustomer = new NewCustomer();
		// getColumnIndex returns -1 for a column the query lacks; that case is skipped rather than
		// passed to getString.
		if (getCategorycursor.getColumnIndex("leename") != -1) {
			newCustomer.setCustomerName(getCategorycursor.getString(getCategorycursor.getColumnIndex("leename")));
		}
		if (getCategorycursor.getColumnIndex("leeid") != -1) {
			newCustomer.setLeeid(getCategorycursor.getString(getCategorycursor.getColumnIndex("leeid")));
		}
		if (getCategorycursor.getColumnIndex("address") != -1) {
			newCustomer.setAddress(getCategorycursor.getString(getCategorycursor.getColumnIndex("address")));
		}
		if (getCategorycursor.getColumnIndex("adriddest") != -1) {
			newCustomer.setAdriddest(getCategorycursor.getString(getCategorycursor.getColumnIndex("adriddest")));
		}
		if (getCategorycursor.getColumnIndex("cusid") != -1) {
			newCustomer.setCusid(getCategorycursor.getString(getCategorycursor.getColumnIndex("cusid")));
		}

		if (getCategorycursor.getColumnIndex("coordsx") != -1) {
			newCustomer.setCoordsX(getCategorycursor.getString(getCategorycursor.getColumnIndex("coordsx")));
		}
		if (getCategorycursor.getColumnIndex("coordsy") != -1) {
			newCustomer.setCoordsY(getCategorycursor.getString(getCategorycursor.getColumnIndex("coordsy")));
		}

		if (getCategorycursor.getColumnIndex("remarks") != -1) {
			newCustomer.setCusRemarks(getCategorycursor.getString(getCategorycursor.getColumnIndex("remarks")));
		}
		// The SCID column fills the related id.
		if (getCategorycursor.getColumnIndex("SCID") != -1) {
			newCustomer.setRelatedID(getCategorycursor.getString(getCategorycursor.getColumnIndex("SCID")));
		}
		// When both task list columns exist, cusslmtasklistid wins and slmtasklistid is ignored.
		if (getCategorycursor.getColumnIndex("cusslmtasklistid") != -1) {
			newCustomer.setSLMTaskListID(getCategorycursor.getString(getCategorycursor
					.getColumnIndex("cusslmtasklistid")));
		} else if (getCategorycursor.getColumnIndex("slmtasklistid") != -1) {
			newCustomer.setSLMTaskListID(getCategorycursor.getString(getCategorycursor
					.getColumnIndex("slmtasklistid")));
		}
		// Read as an int, unlike the string columns around it; CategoryID and SubcategoryID below
		// are also read as ints.
		if (getCategorycursor.getColumnIndex("CheckServiceMinTime") != -1) {
			newCustomer.setCheckServiceMinTime(getCategorycursor.getInt(getCategorycursor
					.getColumnIndex("CheckServiceMinTime")));
		}
		if (getCategorycursor.getColumnIndex(NEW_CUSTOMER_DETAILS_REPLID) != -1) {
			newCustomer.setReplid(getCategorycursor.getString(getCategorycursor.getColumnIndex(NEW_CUSTOMER_DETAILS_REPLID)));
		}
		if (getCategorycursor.getColumnIndex(NEW_CUSTOMER_DETAILS_REQUEST_ID) != -1) {
			newCustomer.setRequestid(getCategorycursor.getString(getCategorycursor.getColumnIndex(NEW_CUSTOMER_DETAILS_REQUEST_ID)));
		}
		if (getCategorycursor.getColumnIndex("CategoryID") != -1) {
			newCustomer.setCategoryID(getCategorycursor.getInt(getCategorycursor.getColumnIndex("CategoryID")));
		}
		if (getCategorycursor.getColumnIndex("SubcategoryID") != -1) {
			newCustomer.setSubcategoryID(getCategorycursor.getInt(getCategorycursor.getColumnIndex("SubcategoryID")));
		}
		return newCustomer;
	}

}
