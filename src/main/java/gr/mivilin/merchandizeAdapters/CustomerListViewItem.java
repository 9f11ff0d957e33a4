/*
 * Holds one customer row's data: HTML title text, HTML detail text, whether to show the picture
 * marker, and the Customer it stands for.
 */
package gr.mivilin.merchandizeAdapters;

import gr.mivilin.merchandizeClasses.Customer;

public class CustomerListViewItem {
	
	/**
	 * Both texts default to empty strings, so an item whose text is never set still filters and
	 * displays.
	 */
	private String titleRow="";
	
	private String restRows="";
	
	private boolean picturePresent=false;
	
	private Customer cus;
	
	public boolean getPicture(){
		
		return picturePresent;
		
	}
	
	public void setPicture(boolean _picture){
		
		this.picturePresent=_picture;
		
	}
	
	public Customer getCustomer(){
		
		return cus;
		
	}
	
	public void setCustomer(Customer _cus){
		
		this.cus=_cus;
		
	}
	
	public void setTitleRow(String titleRow){
		
		this.titleRow=titleRow;
		
	}

	public String getTitleRow(){
		
		return titleRow;
				
	}
	
	public void setRestRows(String restRows){
		
		this.restRows=restRows;
		
	}

	public String getRestRows(){
		
		return restRows;
		
	}

}
