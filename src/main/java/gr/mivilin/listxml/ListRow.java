/*
 * Describes one line of a list item: the data member it shows, plus a text size and a color, both
 * held as strings and set by the constructor to "12" and "#FFFFFF" until changed.
 */
package gr.mivilin.listxml;

public class ListRow {

	private String datamember;

	private String textSize;

	private String color;
	
	public ListRow(String datamember){
		this.setDatamember(datamember);
		this.setTextSize("12");
		this.setColor("#FFFFFF");
	}
	public void setDatamember(String datamember) {
		this.datamember = datamember;
	}

	public String getDatamember() {
		return datamember;
	}
	public void setTextSize(String textSize) {
		this.textSize = textSize;
	}
	public String getTextSize() {
		return textSize;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getColor() {
		return color;
	}	
	
}
