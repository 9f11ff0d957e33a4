/*
 * Display settings for one row field: the data member it shows, an optional text size and colour
 * that stay null until set, and a badge string that starts empty rather than null.
 */
package gr.mivilin.customerlist.listxml;

public class RowItem {
	
	private String datamember;
	private Integer textSize;
	private Integer color;
	private String badge = "";

	
	public RowItem(String datamember){
		setDatamember(datamember);
	}
	public void setDatamember(String datamember) {
		this.datamember = datamember;
	}
	public String getDatamember() {
		return datamember;
	}
	
	public void setTextSize(Integer textSize) {
		this.textSize = textSize;
	}
	public Integer getTextSize() {
		return textSize;
	}
	
	public void setColor(Integer color) {
		this.color = color;
	}
	public Integer getColor() {
		return color;
	}
    public void setBadge(String badge) {
        this.badge = badge;
    }
    public String getBadge() {
        return badge;
    }
}
