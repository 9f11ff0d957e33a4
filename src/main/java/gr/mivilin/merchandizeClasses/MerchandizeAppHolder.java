/*
 * Serializable container for per-session merchandising state: current salesman and customer,
 * visit, pending order, request and task-list IDs, working, visit and sync dates, configuration
 * and a list of customer actions. Every member is a plain field with a getter and setter. No
 * method validates, copies or derives values, so whatever one caller stores is exactly what the
 * next reads.
 */
package gr.mivilin.merchandizeClasses;

import gr.mivilin.merchandizeAdapters.CustomerActionListItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class MerchandizeAppHolder implements Serializable{
	/**
	 * A fixed serial version keeps earlier serialized instances readable after recompiling, and
	 * changing it makes old data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 4989153573444694683L;
	private boolean isSimpleVisit;
	private String pendingRelatedId;
	private String SOFACATEGORYID;
	private String SOFAMODELID;
	private String visitID;
	/**
	 * Serializing a holder whose configObj, currentSlm, currentCus or list entries are non-null
	 * requires those types to be Serializable too, or writeObject throws NotSerializableException.
	 */
	private ConfigurationObject configObj;
	private boolean IsPendingVisitToBeDeleted = false;
	private Date workingdate = null;
	/**
	 * Pending customer and request IDs start as empty strings, while pendingSOID,
	 * PendingVisitTaskListID and pendingRelatedId start as null, so an "unset" check must match
	 * the field.
	 */
	private String PendingCusID = "";
	private String PendingVisitTaskListID;
	private String PendingRequestID = "";
	private String pendingSOID = null;
	
	
	public boolean isSimpleVisit() {
		return isSimpleVisit;
	}
	public void setSimpleVisit(boolean isSimpleVisit) {
		this.isSimpleVisit = isSimpleVisit;
	}
	public String getPendingRelatedId() {
		return pendingRelatedId;
	}
	public void setPendingRelatedId(String pendingRelatedId) {
		this.pendingRelatedId = pendingRelatedId;
	}
	public String getSOFAMODELID() {
		return this.SOFAMODELID;
	}
	public void setSOFAMODELID(String sOFAMODELID) {
		this.SOFAMODELID = sOFAMODELID;
	}
	public String getSOFACATEGORYID() {
		return SOFACATEGORYID;
	}
	public void setSOFACATEGORYID(String sOFACATEGORYID) {
		SOFACATEGORYID = sOFACATEGORYID;
	}
	private String simpleVisitSLMTaskListName = "";
	private String applicationVersion;
	/**
	 * Starts at -1, unlike the other int fields, which have no initializer and start at 0.
	 */
	private int start_day_check = -1;
	
	 /**
	  * Unlike its neighbours this date is public, so it can be read or replaced directly as well
	  * as through its accessors.
	  */
	 public Date start_visit_date = null; 
	 private Date visit_date = null;
	 private Date last_sync_date = null;
	 private boolean bypass_time_check = false;
	 
	 
	 public String getSimpleVisitSLMTaskListName() {
		return simpleVisitSLMTaskListName;
	}
	public void setSimpleVisitSLMTaskListName(String simpleVisitSLMTaskListName) {
		this.simpleVisitSLMTaskListName = simpleVisitSLMTaskListName;
	}
	public int getStart_day_check() {
		return start_day_check;
	}
	public void setStart_day_check(int start_day_check) {
		this.start_day_check = start_day_check;
	}
	/**
	 * Date getters return the stored Date object itself, so a caller calling setTime on it changes
	 * the holder's state.
	 */
	public Date getVisit_date() {
		return visit_date;
	}
	public void setVisit_date(Date visit_date) {
		this.visit_date = visit_date;
	}
	public Date getStart_visit_date() {
		return start_visit_date;
	}
	public void setStart_visit_date(Date start_visit_date) {
		this.start_visit_date = start_visit_date;
	}
	public Date getLast_sync_date() {
		return last_sync_date;
	}
	public void setLast_sync_date(Date last_sync_date) {
		this.last_sync_date = last_sync_date;
	}
	public boolean isBypass_time_check() {
		return bypass_time_check;
	}
	public void setBypass_time_check(boolean bypass_time_check) {
		this.bypass_time_check = bypass_time_check;
	}
	
	private Slm currentSlm;
	private Customer currentCus;
	
	public Slm getCurrentSlm() {
		return currentSlm;
	}
	public void setCurrentSlm(Slm currentSlm) {
		this.currentSlm = currentSlm;
	}
	public Customer getCurrentCus() {
		return currentCus;
	}
	public void setCurrentCus(Customer currentCus) {
		this.currentCus = currentCus;
	}
	public String getPendingSOID() {
		return pendingSOID;
	}
	public void setPendingSOID(String pendingSOID) {
		this.pendingSOID = pendingSOID;
	}
	public String getPendingCusID() {
		return this.PendingCusID;
	}
	public void setPendingCusID(String pendingCusID) {
		PendingCusID = pendingCusID;
	}
	public String getPendingVisitTaskListID() {
		return this.PendingVisitTaskListID;
	}
	public void setPendingVisitTaskListID(String pendingVisitTaskListID) {
		this.PendingVisitTaskListID = pendingVisitTaskListID;
	}
	public Date getWorkingdate() {
		return workingdate;
	}
	public void setWorkingdate(Date workingdate) {
		this.workingdate = workingdate;
	}
	public boolean isIsPendingVisitToBeDeleted() {
		return IsPendingVisitToBeDeleted;
	}
	public void setIsPendingVisitToBeDeleted(boolean isPendingVisitToBeDeleted) {
		this.IsPendingVisitToBeDeleted = isPendingVisitToBeDeleted;
	}
	public ConfigurationObject getConfigObj() {
		return configObj;
	}


	public void setConfigObj(ConfigurationObject configObj) {
		this.configObj = configObj;
	}
	
	public String getVisitID() {
		return visitID;
	}
	public void setVisitID(String visitID) {
		this.visitID = visitID;
	}
	public int getCurrentVisitAction() {
		return currentVisitAction;
	}
	public void setCurrentVisitAction(int currentVisitAction) {
		this.currentVisitAction = currentVisitAction;
	}
	/**
	 * Returns the held list, not a copy, so edits change the holder's own list, and it is null
	 * until setCustomerActions is called.
	 */
	public ArrayList<CustomerActionListItems> getCustomerActions() {
		return customerActions;
	}
	public void setCustomerActions(ArrayList<CustomerActionListItems> customerActions) {
		this.customerActions = customerActions;
	}
	public int getSlmTaksId() {
		return slmTaksId;
	}
	public void setSlmTaksId(int slmTaksId) {
		this.slmTaksId = slmTaksId;
	}

	public String getPendingRequestID() {
		return PendingRequestID;
	}
	public void setPendingRequestID(String PendingRequestID) {
		this.PendingRequestID = PendingRequestID;
	}
	public String getApplicationVersion() {
		return applicationVersion;
	}
	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}
	
	/**
	 * Declared below their accessors, which is legal for instance fields.
	 */
	private int currentVisitAction;
	private int slmTaksId;
	private ArrayList<CustomerActionListItems> customerActions;

	/**
	 * Defaults to false and is read through getLastFilterOpen rather than the is-prefix used by
	 * the other boolean accessors.
	 */
	private boolean lastFilterOpen;
	public boolean getLastFilterOpen() {
		return lastFilterOpen;
	}
	public void setLastFilterOpen(boolean lastFilterOpen) {
		this.lastFilterOpen = lastFilterOpen;
	}
}
