/*
 * Keeps a customer list screen's state so it can be restored: the selected date, the near-me and
 * in-route checks, and the parsed list layouts for the old and new lists. It also keeps a
 * filters-disabled flag, one search keyword per list and the map visibility. Each member only
 * stores or returns a value, and setDateChecked writes the same in-route flag as
 * setInRouteChecked.
 */
package gr.mivilin.merchandizeClasses;

import gr.mivilin.customerlist.listxml.ListViewXMLParsing;

import java.util.Date;

public class CustomerListActivityCachedObj {
	private Date dateSelected;
	/**
	 * Boxed Booleans start as null; unboxing an unset value into a boolean throws a
	 * NullPointerException.
	 */
	private Boolean isNearMeChecked;
	private Boolean isInRouteChecked;
	/**
	 * Parsed layout of the older list; the newer list keeps its own in newCustomerListXmlParsing.
	 */
	private ListViewXMLParsing listXmlParsing;
	private ListViewXMLParsing newCustomerListXmlParsing;
	private boolean areFiltersDisabled = false;
	/**
	 * Both keywords start as empty strings, so reading them before any set gives empty rather than
	 * null.
	 */
	private String oldCustomerListSearchKeyword = "";
	private String newCustomerListSearchKeyword = "";
	private boolean isMapVisible = false;
	
	public Boolean isNearMeChecked() {
		return isNearMeChecked;
	}
	
	public void setNearMeChecked(Boolean isNearMeChecked) {
		this.isNearMeChecked = isNearMeChecked;
	}
	
	public Boolean isInRouteChecked() {
		return isInRouteChecked;
	}
	
	public void setInRouteChecked(Boolean isInRouteChecked) {
		this.isInRouteChecked = isInRouteChecked;
	}
	
	/**
	 * The route date check of the older customer list screen: the in-route check.
	 */
	public void setDateChecked(boolean dateChecked) {
		// Writes the in-route flag, so isInRouteChecked reads back whatever this sets.
		setInRouteChecked(dateChecked);
	}
	
	public Date getDateSelected() {
		return dateSelected;
	}
	
	public void setDateSelected(Date date) {
		this.dateSelected = date;
	}
	
	public ListViewXMLParsing getListXmlParsing() {
		return listXmlParsing;
	}
	
	public void setListXmlParsing(ListViewXMLParsing listXmlParsing) {
		this.listXmlParsing = listXmlParsing;
	}
	
	public ListViewXMLParsing getNewCustomerXmlParsing()
	{
		return newCustomerListXmlParsing;
	}
	
	public void setNewCustomerListXmlParsing(ListViewXMLParsing newCustomerListingXmlParsing)
	{
		this.newCustomerListXmlParsing=newCustomerListingXmlParsing;
	}
	
	/**
	 * Setter for the flag that areFiltersDisabled returns, despite its has prefix.
	 */
	public void hasFiltersDisabled(boolean isDisabled) {
		this.areFiltersDisabled = isDisabled;
	}
	
	public boolean areFiltersDisabled() {
		return this.areFiltersDisabled;
	}
	
	public String getOldCustomerListSearchKeyword() {
		return this.oldCustomerListSearchKeyword;
	}
	
	public void setOldCustomerListSearchKeyword(String input) {
		this.oldCustomerListSearchKeyword = input;
	}
	
	public String getNewCustomerListSearchKeyword() {
		return this.newCustomerListSearchKeyword;
	}
	
	public void setNewCustomerListSearchKeyword(String input) {
		this.newCustomerListSearchKeyword = input;
	}
	
	public boolean isMapVisible() {
		return this.isMapVisible;
	}
	
	/**
	 * Setter for the flag that isMapVisible returns.
	 */
	public void hasMapVisible(boolean isMapVisible) {
		this.isMapVisible = isMapVisible;
	}
	

}
